/*
 * Turns key-down events into KeyListener calls: one call per key while the soft keyboard is shown,
 * otherwise characters are buffered until Enter and sent as one string. release empties the buffer
 * and drops the listener.
 */
package com.jalsafen.plugin.myutils;

import android.view.KeyEvent;

/**
 * 按键处理：软键盘弹出时逐键转发键码；否则（扫码枪模拟键盘输入）收集字符，回车时整体转发
 */
public class KeyHandler {

	public interface KeyListener {
		/**
		 * @param key  down 为 true 时是十进制键码，为 false 时是扫码枪输入的整条码
		 * @param down 是否为单个按键
		 */
		void onKeyInput(String key, boolean down);
	}

	private KeyListener listener;
	private StringBuilder buffer = new StringBuilder();

	public KeyHandler(KeyListener listener) {
		this.listener = listener;
	}

	public void handleKeyEvent(KeyEvent event, boolean keyboardShown) {
		// Only ACTION_DOWN is handled, so each press is reported once rather than again on key-up.
		if (listener == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		if (keyboardShown) {
			listener.onKeyInput(String.valueOf(event.getKeyCode()), true);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			String code = buffer.toString();
			// The buffer is cleared before the callback so the next code starts empty; Enter with
			// nothing buffered reports an empty string.
			buffer.setLength(0);
			listener.onKeyInput(code, false);
		} else {
			int ch = event.getUnicodeChar(event.getMetaState());
			// Keys with no character, such as Shift, give 0 and are left out of the code.
			if (ch > 0) {
				buffer.append((char) ch);
			}
		}
	}

	public void release() {
		buffer.setLength(0);
		listener = null;
	}
}
