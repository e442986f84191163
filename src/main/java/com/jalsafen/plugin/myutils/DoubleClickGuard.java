/*
 * Rejects repeat clicks on the same control within a time window, using static state shared by the
 * whole process, so calls from different screens affect each other.
 */
package com.jalsafen.plugin.myutils;

import android.util.Log;

/**
 * 多次点击控生，防护处理类
 *
 */

public class DoubleClickGuard {
	private static long lastClickTime = 0;
	// 设置默认间隔允许至少相隔2s后
	private static long intervalMs = 2000;
	// 上次点击事件的id
	private static int lastClickId = -1;
	/**
	 * 默认点击一次相应，频繁点击不会再相应
	 * @param clickId 点击事件的id
	 */
	public static boolean isFastDoubleClick(int clickId){
		return isFastDoubleClick(clickId, intervalMs);
	}

	/**
	 * 设置两次点击之间的间隔
	 * @param clickId 点击事件的id
	 * @param intervalMs 间隔
	 */
	public static boolean isFastDoubleClick(int clickId, long intervalMs){
		long now = System.currentTimeMillis();
		long timeInterval = now - lastClickTime;
		// Only a repeat of the same id is blocked. For example, id 5 at 1000 ms and then id 5 at
		// 2500 ms gives 1500 < 2000, so it returns true and keeps the old time; a first call or a
		// new id records the click and returns false.
		if (lastClickId == clickId && lastClickTime > 0 && timeInterval < intervalMs) {
			Log.v("isFastDoubleClick","短时间内按钮多次触发");
			return true;
		}
		lastClickTime = now;
		lastClickId = clickId;
		return false;
	}
}
