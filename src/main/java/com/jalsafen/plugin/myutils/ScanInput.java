/*
 * Reads a laser scanner that types into an EditText: after attach, setListener and
 * setEnabled(true), every text change goes to onInput. The first newline closes one code, which
 * goes to onResult before the field is cleared. One shared instance serves the whole process, so
 * whichever screen attaches last owns it.
 */
package com.jalsafen.plugin.myutils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 激光扫码头输入：扫码头把条码连同换行输入到绑定的输入框，每次变化回调 onInput，
 * 遇到换行即为一条完整的码，回调 onResult 并清空输入框
 */
public class ScanInput implements TextWatcher {

	public interface ScanListener {
		void onInput(String result);

		void onResult(String result, boolean isSuccess);
	}

	/**
	 * Shared by every caller: attaching or setting a listener from one screen replaces what an
	 * earlier screen set.
	 */
	private static ScanInput instance;

	private EditText editText;
	private ScanListener listener;
	private boolean enabled;

	public static synchronized ScanInput getInstance() {
		if (instance == null) {
			instance = new ScanInput();
		}
		return instance;
	}

	public ScanInput attach(EditText editText) {
		// The watcher leaves the previous field first, so text typed there no longer reaches the
		// current listener.
		if (this.editText != null) {
			this.editText.removeTextChangedListener(this);
		}
		this.editText = editText;
		editText.addTextChangedListener(this);
		return this;
	}

	public ScanInput setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public ScanInput setListener(ScanListener listener) {
		this.listener = listener;
		return this;
	}

	public ScanInput start() {
		if (editText != null) {
			editText.requestFocus();
		}
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// enabled starts false, so nothing is reported until setEnabled(true). The empty-text
		// check also ends the second pass that s.clear() triggers below.
		if (!enabled || listener == null || s.length() == 0) {
			return;
		}
		String text = s.toString();
		// The raw text, newline included, is delivered before any result.
		listener.onInput(text);
		int end = text.indexOf('\n');
		if (end >= 0) {
			// For example "6901234567892\r\n" gives "6901234567892"; anything typed after the
			// first newline is lost when the field is cleared.
			String code = text.substring(0, end).replace("\r", "").trim();
			s.clear();
			// A newline with no code before it is reported with isSuccess false.
			listener.onResult(code, code.length() > 0);
		}
	}
}
