/*
 * Sets up process-wide services at app start. onCreate stores the instance for static access,
 * starts crash reporting, builds the payment client, initialises xUtils, and only then configures
 * logging and crash dumps. getInstance and getSdkClient return null until onCreate has run.
 */
package com.jalsafen.plugin.myutils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalsafen.callback.PayOrderApi;
import com.jalsafen.callback.PayOrderClient;
import com.jalsafen.plugin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XddApp extends Application {
	private static XddApp instance;
	public static XddApp getInstance() {
		return instance;
	}

	private PayOrderApi sdkClient;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

  public PayOrderApi getSdkClient() {
    return sdkClient;
  }

  private void initLibraries() {
		Utils.init(this);
		// Log files go to a folder named after the app on external storage, with the current
		// four-digit year as the file prefix and the file filter set to debug level.
		LogUtils.getConfig()
				.setLogHeadSwitch(false)
				.setBorderSwitch(false)
				.setFilePrefix(TimeUtils.date2String(new Date(), new SimpleDateFormat("yyyy") ))
				.setDir(Environment.getExternalStorageDirectory().getPath()+"/"+getString(R.string.app_name)+"/")
				.setLog2FileSwitch(true)
				.setFileFilter(LogUtils.D)
				.setLogSwitch(true)
				.setGlobalTag("xddPlugin");
		// Crash dumps go to a crash subfolder inside that same app folder.
		CrashUtils.init(Environment.getExternalStorageDirectory().getPath()+"/"+getString(R.string.app_name)+"/crash");
  }

	@Override
	public void onCreate() {
		super.onCreate();
	  instance = this;

		//bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		//支付客户端初始化
		sdkClient = new PayOrderClient(this);

		//xUtils
		org.xutils.x.Ext.init(this);

		// Logging is configured only after the client and xUtils have been set up, so their setup
		// runs before this log configuration applies.
		initLibraries();
	}
}
