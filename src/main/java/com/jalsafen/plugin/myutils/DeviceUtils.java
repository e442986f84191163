/*
 * Tells an HS210 cashier terminal from any other device by looking for HS210 in the manufacturer
 * and model.
 */
package com.jalsafen.plugin.myutils;

import android.content.Context;
import android.os.Build;

/**
 * 终端类型
 */
public class DeviceUtils {

	public static final int TYPE_PHONE = 0;
	public static final int TYPE_HS210R = 1;

	/**
	 * 由 Build 的型号判断终端类型：HS210R 收银终端或普通设备
	 */
	public static int getDeviceType(Context context) {
		// Upper-casing makes the match ignore case, so a model reported as hs210r also gives
		// TYPE_HS210R.
		String model = (Build.MANUFACTURER + " " + Build.MODEL).toUpperCase();
		return model.contains("HS210") ? TYPE_HS210R : TYPE_PHONE;
	}
}
