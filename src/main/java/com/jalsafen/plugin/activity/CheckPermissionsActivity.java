/*
 * Asks, each time the activity is created on API 23 (Android 6.0) or later, for the permissions in
 * needPermissions that are not yet granted, all in one request. On earlier versions nothing is
 * asked, because permissions there are granted at install.
 */
package com.jalsafen.plugin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 运行时权限检查：请求插件用到但尚未授予的权限
 */
public class CheckPermissionsActivity extends Activity {

	/**
	 * Tags the request for onRequestPermissionsResult, which this class does not override, so the
	 * user's answer is not handled here.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0;

	protected String[] needPermissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> missing = new ArrayList<>();
			for (String permission : needPermissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
			if (!missing.isEmpty()) {
				// Only the missing permissions are requested; when all are already granted no
				// dialog appears.
				requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
			}
		}
	}
}
