/*
 * Wraps a remote scanner service. connect registers with SmartService, and once the callback
 * supplies a service manager, the scanner service is fetched, initialised and given a scan
 * listener. Scan events arrive off the main thread and are posted to scanHandler, which trims a
 * trailing CRLF and passes the text to the listener from setListener. serviceManager is static, so
 * the scanner service can only be fetched after onServiceConnected has run.
 */
package com.jalsafen.plugin.myutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.elrero.npsdk.api.IServiceManager;
import com.elrero.npsdk.bind.IServiceConnector;
import com.elrero.npsdk.bind.SmartService;
import com.elrero.npsdk.scanner.IScanEventListener;
import com.elrero.npsdk.scanner.IScannerService;

public class ScannerManager {
	private static ScannerManager instance = null;
	private static String TAG = "HS210RTools";

	public static IServiceManager serviceManager = null;

	IScannerService scannerService = null;

	/**
	 * The second null check inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static ScannerManager getInstance() {
		if (instance == null) {
			synchronized (ScannerManager.class) {
				if (instance == null) {
					instance = new ScannerManager();
				}
			}
		}
		return instance;
	}


	/**
	 * If fetching returns null, the scanner is neither initialised nor given a listener, and
	 * nothing is reported.
	 */
	private void initScanner() {
		scannerService = fetchScannerService();
		try {
			if (scannerService != null) {
				scannerService.initScanner();
				registerScanListener();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Relies on serviceManager having been set by the connect callback; on RemoteException, the
	 * stack trace is printed and null is returned.
	 */
	private IScannerService fetchScannerService() {
		IScannerService iScannerService = null;
		try {
			 // 2 为扫码服务
			 iScannerService = IScannerService.Stub.asInterface(serviceManager.getService(2));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return iScannerService;
	}

	public void connect(Context context) {
		// startTime lets the callback log how long binding took.
		final long startTime = System.currentTimeMillis();
		SmartService.getInstance().register(context, new IServiceConnector() {
			@Override
			public void onServiceConnected(IServiceManager manager) {
				Log.i(TAG,"onServiceConnected:"+(System.currentTimeMillis()-startTime));
				Log.i(TAG, "onServiceConnected");
				// Stored statically, so a later connection replaces the manager for every caller.
				serviceManager = manager;
				if (serviceManager != null) {
					Log.i(TAG, "Bind SmartService Success");
					initScanner();
				}
			}

			@Override
			public void onServiceDisconnected() {

			}
		});
	}

	public interface ScanResultListener {
		/**
		 * 扫码结果回调
		 *
		 * @param text 扫码内容
		 */
		void onScanResult(String text);
	}

	private ScanResultListener listener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * getInstance must first run on a thread with a Looper, normally the main thread, for
	 * handleMessage to run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "HS210R_xdd_scan: " + msg.obj);

			if (listener != null) {
				String result = (String) msg.obj;
				if (result != null && result.length() != 0) {
					// 可能是扫码枪,扫码枪后面会加回车
					if (result.endsWith("\r\n") && result.length() >= 4) {
						// Reached only for text of at least 4 chars ending in CRLF, so "AB\r\n"
						// becomes "AB" while "A\r\n" stays unchanged; replaceAll removes every
						// CRLF pair, including any in the middle.
						result = result.replaceAll("\r\n", "");
					}
				}

				// Null or empty text is passed on as is.
				listener.onScanResult(result);
			}

		}
	};

	public void setListener(ScanResultListener listener) {
		this.listener = listener;
	}

	public ScannerManager self() {
		return this;
	}

	/**
	 * Needs scannerService to be set, as initScanner ensures before calling it.
	 */
	public void registerScanListener() {

		try {
			scannerService.setScanListener(new IScanEventListener.Stub() {

				@Override
				public void onScan(int result, String msg) throws RemoteException {
					// 此方法不是在主线程
					Message m = Message.obtain();
					// The result code goes in what and the text in obj; handleMessage reads only
					// obj.
					m.what = result;
					m.obj = msg;
					scanHandler.sendMessage(m);

				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing if the scanner service was never fetched.
	 */
	public void removeScanListener() {
		try {
			if (scannerService != null) {
				scannerService.removeScanListener();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The listener is removed first, while the service is still bound, and then the service is
	 * unregistered.
	 */
	public void disconnect() {
		// 取消监听
		removeScanListener();
		// 退出扫码功能，断开
		SmartService.getInstance().unregister();
	}
}
