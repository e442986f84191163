/*
 * Runs one payment session on a terminal screen and reports the outcome to the host app through
 * broadcasts. onCreate reads the amount, order number, shop JSON and mode from the launching
 * Intent. It then takes one of three paths: with no "type" extra it queries an existing order,
 * with "type" "0" it shows a scan screen for customer codes, and with any other "type" it shows a
 * merchant QR code for a channel; adaptMode records which layout is live. Customer codes arrive
 * from the camera decoder, the laser-scan field, the key handler or a "com.jalsafen.params"
 * broadcast. Each source calls PayOrderHelper.createPayOrder with the shared cid, sign, money and
 * orderNo, plus a callback that updates the screen. Closes started in code go through
 * finishWithResult or showMessageAndFinish, and finish() then clears the per-order fields and
 * Intent extras.
 */
package com.jalsafen.plugin.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.jalsafen.plugin.R;
import com.jalsafen.plugin.adapter.ChannelAdapter;
import com.jalsafen.plugin.callback.PayCallback;
import com.jalsafen.plugin.dtos.MainItemDTO;
import com.jalsafen.plugin.dtos.Shop_InitDto;
import com.jalsafen.plugin.dtos.backToDto;
import com.jalsafen.plugin.dtos.sentPayOrderDto;
import com.jalsafen.plugin.myutils.AppUtils;
import com.jalsafen.plugin.myutils.DoubleClickGuard;
import com.jalsafen.plugin.myutils.KeyHandler;
import com.jalsafen.plugin.myutils.LoadingDialog;
import com.jalsafen.plugin.myutils.PayOrderHelper;
import com.jalsafen.plugin.myutils.ScanInput;
import com.jalsafen.scan.camera.CameraManager;
import com.jalsafen.scan.decode.CaptureHandler;
import com.jalsafen.scan.decode.InactivityTimer;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zxing.android.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * PayCallback results arrive in onPaySuccess and onPayFailure. SurfaceHolder.Callback drives the
 * camera preview. KeyHandler.KeyListener receives the key input that dispatchKeyEvent forwards.
 */
public class PayActivity extends CheckPermissionsActivity implements SurfaceHolder.Callback, PayCallback, KeyHandler.KeyListener {

	private TextView title, storeName, channelTitle, methodTitle, timeTitle, numberTitle;
	/**
	 * Value views of the result panel inside finishLayout; showPayResult fills them from the
	 * returned backToDto.
	 */
	private TextView statusText, moneyText, channelText, methodText, timeText, numberText;
	private LinearLayout finishLayout;

	private ImageView back, ewmBackImage;
	private EditText inputEdit;

	/**
	 * Extra request parameters passed to every createPayOrder call. It is volatile because the
	 * params receiver, finish() and the Intent reload in onKeyInput all overwrite it.
	 */
	private volatile String params;
	/**
	 * Comes from the "port" extra and defaults to true. It picks the orientation, and
	 * AppUtils.largeText is set to its opposite, which later decides between the landscape-only
	 * layouts and the camera scanner.
	 */
	private boolean portrait;
	/**
	 * The customer code being entered. It grows digit by digit in onKeyInput and is replaced by a
	 * full scan. payReceiver reuses it as the auth code when new params arrive.
	 */
	private String inputBuffer = "";
	/**
	 * Merchant credentials read from the shop JSON; both stay null when the "data" extra is empty.
	 */
	private String cid, sign;
	private Shop_InitDto shopInit;

	public ArrayList<Shop_InitDto.channel> channels;
	private String shopData;
	/**
	 * 0 means there was no "type" extra and the screen only queries the order. 1 means the scan
	 * layouts. 2 means the QR-code layout. showPaySuccess and showScanFailure branch on this
	 * value.
	 */
	private int adaptMode;
	/**
	 * The result sent back to the host. It starts as an empty object in onCreate, so early cancels
	 * report blank fields. showPayResult replaces it with the server's result.
	 */
	private backToDto backDto;

	private TextView scanTipText, moneySaoText, yuanSaoText, payStatusSaoText, portMoneyText, payStatusTxtSao;
	private ImageView payStatusImgSao, backSaoImage;
	private ProgressBar saoProgress;

	private RelativeLayout ewmRootLayout, captureLayout;
	private LinearLayout ewmLayout;
	private TextView ewmTitleText, ewmMoneyText, ewmYuanText, ewmStatusText, ewmStatusTxt;
	private ImageView ewmImage, ewmStatusImg;
	private ProgressBar ewmProgress;
	private GridView channelGrid;

	/**
	 * Enabled channels after the filter in onCreate, kept in shop-data order. The grid adapter and
	 * its click handler both index into this list by position.
	 */
	private ArrayList<MainItemDTO> channelItems;
	private ChannelAdapter channelAdapter;

	private AutoLinearLayout portLayout;
	/**
	 * The "type" extra. Empty selects the order query, "0" selects scanning, and any other value
	 * selects the QR code. A non-empty value also enables the timed auto-close in showPayResult.
	 */
	private String payMode;

	/**
	 * Seconds the result panel stays up before closing, read from "exitTime" with a default of 1.
	 * A value of 0 closes the screen as soon as a result arrives.
	 */
	private int exitTime;
	/**
	 * Chooses the scan layout in mode 1 or the channel in mode 2. The countdown timer and
	 * onKeyInput also read it, and it is reloaded from the Intent before a keyed payment.
	 */
	private volatile String payType;

	private String productType, goodsTag;

	private PayCountDownTimer countDownTimer;

	private int resultCount = 0;

	/**
	 * Amount as an integer string in minor units. The layouts show Integer.parseInt(money) * 0.01,
	 * so "1250" becomes 12.5 before formatAmount. A value that is not an integer makes parseInt
	 * throw NumberFormatException.
	 */
	private volatile String money;
	private volatile String orderNo;
	private LocalBroadcastManager broadcastManager;
	private KeyHandler keyHandler;
	/**
	 * The loading dialog currently shown. Each payment start creates a new one, and callbacks
	 * release it and set the field to null, which lets later null checks skip a second release.
	 */
	private LoadingDialog loadingHelper;


	/**
	 * Maps a level from 0 to 255 onto the window's screenBrightness range of 0.0 to 1.0, using a
	 * factor of 1/255. For example, 255 gives 1.0 and 180 gives about 0.706. Only this activity's
	 * window changes, not the system setting.
	 */
	private void applyBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness * 0.003921569F;
		activity.getWindow().setAttributes(lp);
	}

	public void setBrightness(int brightness) {
		applyBrightness(this, brightness);
	}

	/**
	 * 支付倒计时，时间到时结束支付页面
	 */
	public class PayCountDownTimer extends CountDownTimer {
		/**
		 * timeView always shows the remaining seconds. cancelView also shows them inside its
		 * label, but only in the prompt_711 layout.
		 */
		private TextView timeView, cancelView;
		long secondsLeft;

		public PayCountDownTimer(long millisInFuture, long countDownInterval,
								 TextView cancelView, TextView timeView) {
			super(millisInFuture, countDownInterval);
			this.timeView = timeView;
			this.cancelView = cancelView;
		}

		@Override
		public void onFinish() {
			// Only logs. Closing is done from onTick, and onDestroy calls this method right after
			// cancel(), so any work added here would also run on destroy.
			LogUtils.e("pay_timeout_onFinish:");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates. With 1500 ms left, secondsLeft is 1 and the check below
			// closes the screen about a second before the timer would end on its own.
			secondsLeft = millisUntilFinished / 1000;
			timeView.setText(secondsLeft + "s");
			if ("prompt_711".equals(payType))
				cancelView.setText("取消支付(" + secondsLeft + "s)");
			if (secondsLeft <= 1) {
				LogUtils.e("pay_timeout_onTick: millisInFuture:" + secondsLeft);
				// Sends an empty backToDto. The host sees blank fields and, unless something set
				// lastResponse, the default 4004 cancel payload.
				finishWithResult(new backToDto());
			}
		}

	}

	/**
	 * Opens the camera on the preview surface and creates the CaptureHandler once. If opening
	 * throws, the method returns with no handler, so decoding does not start until a later call
	 * succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.open(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * Starts a mode-2 QR-code payment. type is the channel's type code, channelName is its label,
	 * the auth code is empty, and "二维码" is passed as the method label. The QR content comes back
	 * through onOrderCreated.
	 */
	private void startPay(final String type, String channelName) {
		loadingHelper = new LoadingDialog();
		loadingHelper.show(PayActivity.this);
		PayOrderHelper.createPayOrder(handler, this, cid, AppUtils.elapsedMillis() + "", sign, type, "", channelName, params, "二维码",
			money, orderNo, backDto, goodsTag, productType, new PayOrderHelper.PayCallback() {
			@Override
			public void onRetry() {
			}

			@Override
			public void onSuccess(backToDto data) {
				showPaySuccess(data);
			}

			@Override
			public void onOrderCreated(String qrContent) {
				// Draws the returned content as the QR image, then releases the dialog. Brightness
				// goes to the full 255 while the code is shown; showPaySuccess and showPayFailure
				// later drop it to 180.
				AppUtils.showQrCode(PayActivity.this, ewmImage, qrContent);
				if (loadingHelper != null) {
					loadingHelper.release();
					loadingHelper = null;
				}
				setBrightness(255);
				channelGrid.setVisibility(View.GONE);
				ewmLayout.setVisibility(View.VISIBLE);
				ewmStatusTxt.setText("支付中");
			}

			@Override
			public void onFailure(backToDto data) {
                // A pay_code of "0001" ends the session through showMessageAndFinish, which also
                // sends the logout broadcast. Any other failure stays on screen: it records code
                // and message in lastResponse for the eventual result broadcast, then shows the
                // failure state.
                if ("0001".equals(data.pay_code)) {
                    showMessageAndFinish(data.pay_status);
                } else {
                    AppUtils.showToast(PayActivity.this, data.pay_status, AppUtils.largeText);
                    AppUtils.lastResponse = "{\"code\":\"" + data.pay_code + "\",\"msg\":\"" + data.pay_status + "\"}";

                    showPayFailure(data.pay_code, data.pay_status);
                }
			}
		});
	}

	/**
	 * Stores the code and message as the JSON payload in lastResponse before finishing. The "data"
	 * field of both broadcasts then carries this reason instead of the default cancel payload.
	 */
	private void finishWithCode(String code, String codeDesc, backToDto data) {
		AppUtils.lastResponse = "{\"code\":\"" + code + "\",\"msg\":\"" + codeDesc + "\"}";
		finishWithResult(data);
	}

	/**
	 * Pays with a customer code from the camera or laser-scan field, using type "0" with the code
	 * as the auth code. A null shop JSON or a missing network only shows a toast and leaves the
	 * screen waiting for another scan.
	 */
	private void onScanCode(final String dataUrl) {
		if(shopData == null) {
			Toast.makeText(this, "扫描失败，请返回重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if((!AppUtils.isNetworkConnected(this))){
			AppUtils.showToast(this,"网络连接异常", AppUtils.largeText);
		}else{
			loadingHelper = new LoadingDialog();
			loadingHelper.show(PayActivity.this);
            PayOrderHelper.createPayOrder(handler, this, cid, AppUtils.elapsedMillis() + "", sign, "0", dataUrl, "一扫多付", params, "扫一扫",
                    money, orderNo, backDto, goodsTag, productType, new PayOrderHelper.PayCallback() {
                @Override
                public void onRetry() {
                    // Puts the scan status back to the spinner and in-progress text while
                    // PayOrderHelper retries.
                    payStatusImgSao.setVisibility(View.GONE);
                    saoProgress.setVisibility(View.VISIBLE);
                    payStatusTxtSao.setText("支付中");
                }

                @Override
                public void onSuccess(backToDto data) {
                    // Sets the success view here; showPaySuccess sets it again and then hands off
                    // to showPayResult.
                    saoProgress.setVisibility(View.GONE);
                    payStatusImgSao.setVisibility(View.VISIBLE);
                    payStatusImgSao.setImageResource(R.drawable.success);
                    payStatusTxtSao.setText("支付成功");
                    loadingHelper.release();
                    showPaySuccess(data);
                }

                @Override
                public void onOrderCreated(String qrContent) {
                }

                @Override
                public void onFailure(backToDto data) {
                    loadingHelper.release();
                    if ("0001".equals(data.pay_code)) {
                        showMessageAndFinish(data.pay_status);
                    } else {
                        showPayFailure(data.pay_code, data.pay_status);
                        AppUtils.lastResponse = "{\"code\":\"" + data.pay_code + "\",\"msg\":\"" + data.pay_status + "\"}";
                    }
                }

            });

		}
	}

	/**
	 * Closes any open loading dialog, lowers brightness from full to 180 of 255, and shows
	 * codeDesc. Callers write the code into lastResponse themselves.
	 */
	private void showPayFailure(String code, String codeDesc) {
		if (loadingHelper != null) {
			loadingHelper.release();
			loadingHelper = null;
		}
		setBrightness(180);
		showScanFailure(codeDesc);
	}

	/**
	 * adaptMode 1 updates the scan status views. Any other value updates the QR layout and
	 * replaces the order's QR image with the R.drawable.ewm placeholder.
	 */
	private void showScanFailure(String codeDesc) {
		if (adaptMode == 1) {
			saoProgress.setVisibility(View.GONE);
			payStatusImgSao.setVisibility(View.VISIBLE);
			payStatusImgSao.setImageResource(R.drawable.falie);
			// 0xFF616161 is an opaque grey in ARGB; it replaces the status colour to mark the
			// failure text.
			payStatusTxtSao.setTextColor(0xFF616161);
			payStatusTxtSao.setText(codeDesc);
		} else {
			ewmImage.setImageResource(R.drawable.ewm);
			ewmProgress.setVisibility(View.GONE);
			ewmStatusImg.setVisibility(View.VISIBLE);
			ewmStatusImg.setImageResource(R.drawable.falie);
			ewmStatusTxt.setTextColor(0xFF616161);
			ewmStatusTxt.setText(codeDesc);
		}
	}

	/**
	 * Shows the success state in whichever layout adaptMode selects, lowers brightness to 180,
	 * then passes data on to showPayResult, which decides between closing now and showing the
	 * result panel.
	 */
	private void showPaySuccess(backToDto data) {
		if (adaptMode == 1) {
			saoProgress.setVisibility(View.GONE);
			payStatusImgSao.setVisibility(View.VISIBLE);
			payStatusImgSao.setImageResource(R.drawable.success);
			payStatusTxtSao.setText("支付成功");
		} else {
			ewmProgress.setVisibility(View.GONE);
			ewmStatusImg.setVisibility(View.VISIBLE);
			ewmStatusImg.setImageResource(R.drawable.success);
			ewmStatusTxt.setText("支付成功");
		}
		setBrightness(180);
		showPayResult(data);
	}


	/**
	 * Removes the order extras from this activity's Intent, so any later getIntent() read, such as
	 * the reload in onKeyInput, finds them missing. It runs from finish(), from onPause while
	 * finishing, and from onDestroy. The log line reads the extras back after removal. Exceptions
	 * are caught and printed.
	 */
	private void clearIntentExtras() {
		try {
			Intent data = getIntent();
			if (data != null) {
				data.removeExtra("money");
				data.removeExtra("order_no");
				data.removeExtra("_params_");
				LogUtils.e("clearIntentExtra:" + data.getStringExtra("order_no") + "|" +
						data.getStringExtra("money") + "|" +
						data.getStringExtra("_params_"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the eight result fields of data into a Bundle, putting "" wherever a value is null or
	 * empty, and adds lastResponse as "data". The bundle goes out as the system broadcast
	 * "com.jalsafen.pay.success", and "data" alone goes out as the local broadcast
	 * "com.jalsafen.pay.data". Both are sent before finish(), which clears lastResponse. data must
	 * be non-null.
	 */
	private void finishWithResult(backToDto data) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (TextUtils.isEmpty(data.pay_money)) {
			bundle.putString("pay_money", "");
		} else {
			bundle.putString("pay_money", data.pay_money);
		}

		if (TextUtils.isEmpty(data.pay_no)) {
			bundle.putString("pay_no", "");
		} else {
			bundle.putString("pay_no", data.pay_no);
		}

		if (TextUtils.isEmpty(data.pay_sn)) {
			bundle.putString("pay_sn", "");
		} else {
			bundle.putString("pay_sn", data.pay_sn);
		}

		if (TextUtils.isEmpty(data.pay_channel)) {
			bundle.putString("pay_channel", "");
		} else {
			bundle.putString("pay_channel", data.pay_channel);
		}

		if (TextUtils.isEmpty(data.pay_time)) {
			bundle.putString("pay_time", "");
		} else {
			bundle.putString("pay_time", data.pay_time);
		}
		if (TextUtils.isEmpty(data.pay_code)) {
			bundle.putString("pay_code", "");
		} else {
			bundle.putString("pay_code", data.pay_code);
		}

		if (TextUtils.isEmpty(data.pay_status)) {
			bundle.putString("pay_status", "");
		} else {
			bundle.putString("pay_status", data.pay_status);
		}

		if (TextUtils.isEmpty(data.buyer_logon_id)) {
			bundle.putString("buyer_logon_id", "");
		} else {
			bundle.putString("buyer_logon_id", data.buyer_logon_id);
		}

		// An empty lastResponse means no server result or explicit reason was recorded. In that
		// case the close is reported as a user cancel with code 4004.
		if (TextUtils.isEmpty(AppUtils.lastResponse)) {
			AppUtils.lastResponse = "{\"code\":\"4004\",\"msg\":\"用户取消支付\"}";
			bundle.putString("data", AppUtils.lastResponse);
		}else {
			bundle.putString("data", AppUtils.lastResponse);
		}

		intent.setAction("com.jalsafen.pay.success");
		intent.putExtras(bundle);
		sendBroadcast(intent);


		Intent intent2 = new Intent();
		intent2.setAction("com.jalsafen.pay.data");
		Bundle bundle2 = new Bundle();
		bundle2.putString("data", AppUtils.lastResponse);
		intent2.putExtras(bundle2);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);

		finish();
	}

	/**
	 * Registered in onCreate on the local broadcast manager. On "com.jalsafen.params" it stores
	 * the new params and immediately retries a scan payment, reusing inputBuffer as the auth code.
	 * On success it shows the result. A "0001" failure ends the session; other failures only toast
	 * and record lastResponse.
	 */
	BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalsafen.params")) {
				params = intent.getStringExtra("params");
				loadingHelper = new LoadingDialog();
				loadingHelper.show(PayActivity.this);
                PayOrderHelper.createPayOrder(handler, PayActivity.this, cid, AppUtils.elapsedMillis() + "", sign, "0", inputBuffer, "一扫多付", params, "扫一扫",
                        money, orderNo, backDto, goodsTag, productType, new PayOrderHelper.PayCallback() {
                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onSuccess(backToDto data) {
                        if (loadingHelper != null) {
                            loadingHelper.release();
                            loadingHelper = null;
                        }
                        showPayResult(data);
                    }

                    @Override
                    public void onOrderCreated(String qrContent) {
                    }

                    @Override
                    public void onFailure(backToDto data) {
                        if (loadingHelper != null) {
                            loadingHelper.release();
                            loadingHelper = null;
                        }
                        if ("0001".equals(data.pay_code)) {
                            showMessageAndFinish(data.pay_status);
                        } else {
                            AppUtils.showToast(PayActivity.this, data.pay_status, AppUtils.largeText);
                            AppUtils.lastResponse = "{\"code\":\"" + data.pay_code + "\",\"msg\":\"" + data.pay_status + "\"}";
                        }
                    }
                });
            }
		}
	};


	/**
	 * Replaces backDto with data, then either closes at once when exitTime is 0 or fills the
	 * result panel. The amount gets a "+" prefix when pay_status contains "成功" and a "-" prefix
	 * when it contains "退款", so pay_status must be non-null here.
	 */
	public void showPayResult(backToDto data) {
		// Prints the previous result's pay_no, before it is replaced.
		System.out.println(backDto.pay_no + "*****************");
		backDto = data;

		if (exitTime == 0) {
			finishWithResult(backDto);
		} else {
			finishLayout.setVisibility(View.VISIBLE);
			numberText.setText(backDto.pay_no);
			channelText.setText(backDto.pay_channel);
			timeText.setText(backDto.pay_time);
			statusText.setText(backDto.pay_status);
			if (backDto.pay_status.contains("成功")) {
				moneyText.setText("+" + backDto.pay_money);
			} else if (backDto.pay_status.contains("退款")) {
				moneyText.setText("-" + backDto.pay_money);
			} else {

				moneyText.setText(backDto.pay_money + "");
			}
			// The timed close is scheduled only when payMode is non-empty. In the order-query mode
			// the panel stays up until the user leaves.
			if (!TextUtils.isEmpty(payMode)) {
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					public void run() {
						// Skips the delayed close if the activity is already finishing, so this
						// path sends the result broadcasts at most once. With exitTime 3 the delay
						// is 3000 ms.
						if (!isFinishing()) finishWithResult(backDto);
					}
				};
				handler.postDelayed(runnable, exitTime * 1000);
			}
		}
	}

	/**
	 * Shows message, then after 500 ms sends the system "com.jalsafen.pay.logout" broadcast and
	 * the local "com.jalsafen.pay.data" broadcast, then finishes. Unlike finishWithResult, it
	 * sends no "com.jalsafen.pay.success" bundle. When lastResponse is empty, the payload has an
	 * empty code and message as msg.
	 */
	public void showMessageAndFinish(final String message) {
		AppUtils.showToast(PayActivity.this, message, AppUtils.largeText);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setAction("com.jalsafen.pay.logout");
				sendBroadcast(intent);

                Intent intent2 = new Intent();
                intent2.setAction("com.jalsafen.pay.data");
                Bundle bundle = new Bundle();
				if (TextUtils.isEmpty(AppUtils.lastResponse)) {
					AppUtils.lastResponse = "{\"code\":\"\",\"msg\":\"" + message + "\"}";
					bundle.putString("data", AppUtils.lastResponse);
				}else {
					bundle.putString("data", AppUtils.lastResponse);
				}
                intent2.putExtras(bundle);
                LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(intent2);

				finish();
			}
		};
		handler.postDelayed(runnable, 500);
	}

	/**
	 * Releases everything this session started: it stops the countdown, unregisters the receiver,
	 * drops pending what-0 handler messages, and shuts down the key handler, inactivity timer,
	 * beep player and loading dialog. It also asks the system to kill background processes of the
	 * plugin package and strips the order extras.
	 */
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			// onFinish only logs, so this call adds a log line and nothing else.
			countDownTimer.onFinish();
		}
		try {
			broadcastManager.unregisterReceiver(payReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
		if (keyHandler != null) {
			keyHandler.release();
			keyHandler = null;
		}
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		ActivityManager activityMgr = (ActivityManager) getSystemService(
			ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses("com.jalsafen.plugin");
		if (loadingHelper != null) {
			loadingHelper.release();
			loadingHelper = null;
		}
		clearIntentExtras();
		super.onDestroy();
	}

	@Override
	public void onPaySuccess(backToDto data) {
		showPayResult(data);
	}

	/**
	 * Only "0001" is handled. Other failure codes reported through this interface leave the screen
	 * as it is.
	 */
	@Override
	public void onPayFailure(backToDto data) {
		if ("0001".equals(data.pay_code)) {
			showMessageAndFinish(data.pay_status);
		}
	}

	/**
	 * Every code path that closes this activity ends here. It empties the shared
	 * AppUtils.lastResponse and the per-order fields, so the next session starts without them,
	 * then strips the Intent extras.
	 */
	@Override
	public void finish() {
		AppUtils.lastResponse = "";
		money = "";
		orderNo = "";
		params = "";
		clearIntentExtras();
		super.finish();
	}

	/**
	 * Registers the receiver and KeyHandler first, so both exist even when a validation below
	 * returns early. It then reads the Intent, finishes with code 4004 when money or order_no is
	 * empty, and parses the shop JSON. Finally it builds the layout for the mode chosen by the
	 * "type" extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		org.xutils.x.view().inject(this);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter paramsFilter = new IntentFilter();
		paramsFilter.addAction("com.jalsafen.params");
		broadcastManager.registerReceiver(payReceiver, paramsFilter);
		keyHandler = new KeyHandler(this);
		try{
			params = getIntent().getStringExtra("_params_");
		} catch (Exception e) {
			params = "";
			e.printStackTrace();
		}
		try{
			AppUtils.deviceId = getIntent().getStringExtra("deviceId");
			if(TextUtils.isEmpty(AppUtils.deviceId)) AppUtils.deviceId = "";
		} catch (Exception e) {
			AppUtils.deviceId = "";
			e.printStackTrace();
		}
		//横屏
		portrait = getIntent().getBooleanExtra("port", true);
		// Portrait forces portrait orientation with normal text. Anything else forces landscape
		// and sets largeText, which later gates the "prompt" layout and the manual code field.
		if (portrait) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			AppUtils.largeText = false;
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			AppUtils.largeText = true;
		}
		setContentView(R.layout.pay_activity);
		back = (ImageView) findViewById(R.id.back);
		// Created before the checks below because finishWithCode passes it on to finishWithResult.
		backDto = new backToDto();
		finishLayout = (LinearLayout) findViewById(R.id.linear_finish);
		title = (TextView) findViewById(R.id.title);
		storeName = (TextView) findViewById(R.id.pay_storeName);
		channelTitle = (TextView) findViewById(R.id.pay_channel_text);
		methodTitle = (TextView) findViewById(R.id.pay_method_text);
		timeTitle = (TextView) findViewById(R.id.pay_time_text);
		numberTitle = (TextView) findViewById(R.id.pay_number_text);
		moneyText = (TextView) findViewById(R.id.pay_money);
		statusText = (TextView) findViewById(R.id.pay_text);
		channelText = (TextView) findViewById(R.id.pay_channel);
		methodText = (TextView) findViewById(R.id.pay_method);
		timeText = (TextView) findViewById(R.id.pay_time);
		numberText = (TextView) findViewById(R.id.pay_number);
		exitTime = getIntent().getIntExtra("exitTime", 1);
		payType = getIntent().getStringExtra("payType");
		shopData = getIntent().getStringExtra("data");
		money = getIntent().getStringExtra("money");
        if (TextUtils.isEmpty(money)) {
            AppUtils.showToast(this, "金额不能为空", AppUtils.largeText);
            finishWithCode("4004", "金额不能为空", backDto);
            return;
        } else {
            orderNo = getIntent().getStringExtra("order_no");
            if (TextUtils.isEmpty(orderNo)) {
                AppUtils.showToast(this, "订单号不能为空", AppUtils.largeText);
                finishWithCode("4004", "订单号不能为空", backDto);
                return;
            }
            LogUtils.e("onCreate: order_no: " + orderNo + " || money: " + money);
        }
        payMode = getIntent().getStringExtra("type");
		goodsTag = getIntent().getStringExtra("goods_tag");
		productType = getIntent().getStringExtra("productType");
		AppUtils.baseElapsed = getIntent().getLongExtra("service_time",0);
		AppUtils.startTime = getIntent().getLongExtra("pos_time",0);
		
		// With no shop JSON, cid, sign and channels stay null. The channel list then ends up
		// empty, so mode 1 and mode 2 sessions close with "没有开通应用".
		if (!TextUtils.isEmpty(shopData)){
			Gson gson = new Gson();
			shopInit = gson.fromJson(shopData, Shop_InitDto.class);
			cid = shopInit.data.cid;
			sign = shopInit.data.sign;
			channels = shopInit.channels;
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(backDto);
			}
		});

		// Order-query mode: it shows the result panel and calls PayOrderHelper.payOrder with this
		// activity, the dialog and orderNo. Results come back through onPaySuccess and
		// onPayFailure.
		if (TextUtils.isEmpty(payMode)) {
			finishLayout.setVisibility(View.VISIBLE);
			adaptMode = 0;
			if(!AppUtils.isNetworkConnected(this)){
				AppUtils.showToast(this,"网络连接异常", AppUtils.largeText);
				finishWithCode("4004", "网络连接异常", backDto);
			} else {
				loadingHelper = new LoadingDialog();
				loadingHelper.show(PayActivity.this);
				PayOrderHelper.payOrder(this, loadingHelper, cid, AppUtils.elapsedMillis() + "", sign, orderNo, backDto);
			}
		} else {
			channelItems = new ArrayList<>();
			if (channels != null) {
				for (int i = 0; i < channels.size(); i++) {
				    // Keeps a channel only when its switch_flag is "0" and its key is none of the
				    // three excluded keys; chann_desc becomes its grid label.
				    if (channels.get(i).switch_flag.equals("0") &&
                            (!channels.get(i).channels.equals("BOXPAYCHANNELS")) &&
                            (!channels.get(i).channels.equals("BAIDURICECHANNELS")) &&
                            (!channels.get(i).channels.equals("WINGPAYCHANNELS"))) {
                        MainItemDTO item = new MainItemDTO();
                        item.channelName = channels.get(i).chann_desc;
                        item.channels = channels.get(i).channels;
                        channelItems.add(item);
                    }
				}
			}
			if((!AppUtils.isNetworkConnected(this))){
				AppUtils.showToast(this,"网络连接异常", AppUtils.largeText);
				finishWithCode("4004", "网络连接异常", backDto);
			} else {
				if (channelItems.size() == 0) {
					AppUtils.showToast(this, "没有开通应用", AppUtils.largeText);
					finishWithCode("4004", "没有开通应用", backDto);
				} else {
					// "type" "0" selects scanning, and payType then picks one of five layouts.
					// prompt_port, prompt_711, prompt_self and prompt_wx each start a 120-second
					// countdown.
					if (payMode.equals("0")) {
						adaptMode = 1;
						// The "prompt" layout exists only for landscape. In portrait the session
						// ends with code 4004.
						if ("prompt".equals(payType)) {
							if(!AppUtils.largeText) {
								AppUtils.showToast(PayActivity.this,"当前界面未适配", AppUtils.largeText);
								finishWithCode("4004", "当前界面未适配", backDto);
							} else {
								ViewStub viewStub = findViewById(R.id.view_capture_prompt);
								View promptView = null;
								if (null != viewStub) {
									promptView = viewStub.inflate();
									captureLayout = (RelativeLayout) promptView.findViewById(R.id.capture_land);
									captureLayout.setVisibility(View.VISIBLE);
									TextView codeCancel = (TextView) promptView.findViewById(R.id.codeback_sao);
									codeCancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											finishWithResult(backDto);
										}
									});
									moneySaoText = (TextView) promptView.findViewById(R.id.text_money_sao);
									// The ¥ sign followed by the amount converted from minor
									// units; a money value of "500" displays as 5 before
									// formatAmount.
									moneySaoText.setText("\u00A5"+AppUtils.formatAmount(Integer.parseInt(money) * 0.01));
								}
							}
						} else if ("prompt_port".equals(payType) || "prompt_711".equals(payType)) {
							ViewStub viewStub = findViewById(R.id.view_helpbyface);
							View helpbyfaceView = viewStub.inflate();
							portLayout = (AutoLinearLayout) helpbyfaceView.findViewById(R.id.portlayout);
							portLayout.setVisibility(View.VISIBLE);
							AutoRelativeLayout helpbyface = (AutoRelativeLayout) helpbyfaceView.findViewById(R.id.logo_title_layout);
							AutoRelativeLayout helpbyface2 = (AutoRelativeLayout) helpbyfaceView.findViewById(R.id.logo_title_layout2);
							if ("prompt_711".equals(payType)) {
								helpbyface.setVisibility(View.GONE);
								helpbyface2.setVisibility(View.VISIBLE);
							} else {
								helpbyface.setVisibility(View.VISIBLE);
								helpbyface2.setVisibility(View.GONE);
							}
							TextView cancelTextView = (TextView) helpbyfaceView.findViewById(R.id.text_cancle);
							TextView cancelTextView2 = (TextView) helpbyfaceView.findViewById(R.id.text_cancle2);
							TextView timeTextView = (TextView) helpbyfaceView.findViewById(R.id.text_time);
							cancelTextView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finishWithResult(backDto);
								}
							});
							cancelTextView2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finishWithResult(backDto);
								}
							});
							portMoneyText = (TextView) helpbyfaceView.findViewById(R.id.text_money_port);

							portMoneyText.setText("支付\u00A5" + AppUtils.formatAmount(Integer.parseInt(money) * 0.01));

							// 120 000 ms total with one tick per 1000 ms. onTick closes the screen
							// when one second or less remains.
							countDownTimer = new PayCountDownTimer(120 * 1000, 1000, cancelTextView2, timeTextView);
							countDownTimer.start();
						} else if ("prompt_self".equals(payType)) {
							ViewStub viewStub = findViewById(R.id.view_helpbyself);
							View helpbyselfView = viewStub.inflate();
							portLayout = (AutoLinearLayout) helpbyselfView.findViewById(R.id.portlayout);
							portLayout.setVisibility(View.VISIBLE);
							TextView cancelTextView = (TextView) helpbyselfView.findViewById(R.id.text_cancle);
							TextView timeTextView = (TextView) helpbyselfView.findViewById(R.id.text_time);
							cancelTextView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finishWithResult(backDto);
								}
							});
							portMoneyText = (TextView) helpbyselfView.findViewById(R.id.text_money_port);
							portMoneyText.setText("支付\u00A5" + AppUtils.formatAmount(Integer.parseInt(money) * 0.01));
							countDownTimer = new PayCountDownTimer(120 * 1000, 1000, cancelTextView, timeTextView);
							countDownTimer.start();
						} else if ("prompt_wx".equals(payType)) {
							ViewStub viewStub = findViewById(R.id.wx_helpbyface);
							View wxView = viewStub.inflate();
							portLayout = (AutoLinearLayout) wxView.findViewById(R.id.portlayout);
							portLayout.setVisibility(View.VISIBLE);
							AutoRelativeLayout titleView = (AutoRelativeLayout) wxView.findViewById(R.id.wx_title_layout);
							TextView moneyTextView = (TextView) wxView.findViewById(R.id.text_money);
							TextView cancelTextView = (TextView) wxView.findViewById(R.id.text_cancle);
							TextView timeTextView = (TextView) wxView.findViewById(R.id.text_time);
							titleView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finishWithResult(backDto);
								}
							});
							moneyTextView.setText("\u00A5 " + AppUtils.formatAmount(Integer.parseInt(money) * 0.01));
							countDownTimer = new PayCountDownTimer(120 * 1000, 1000, cancelTextView, timeTextView);
							countDownTimer.start();
						} else {
							ViewStub viewStub = findViewById(R.id.view_capture);
							View saoView = viewStub.inflate();
							captureLayout = (RelativeLayout) saoView.findViewById(R.id.capturelayout);
							captureLayout.setVisibility(View.VISIBLE);
							scanTipText = (TextView) saoView.findViewById(R.id.text_sao);
							moneySaoText = (TextView) saoView.findViewById(R.id.text_money_sao);
							yuanSaoText = (TextView) saoView.findViewById(R.id.textyuan_sao);
							payStatusSaoText = (TextView) saoView.findViewById(R.id.pay_status_sao);
							payStatusTxtSao = (TextView) saoView.findViewById(R.id.pay_status_txt_sao);
							payStatusImgSao = (ImageView) saoView.findViewById(R.id.pay_status_img_sao);

							saoProgress = (ProgressBar) saoView.findViewById(R.id.progressBar_sao);
							moneySaoText.setText(AppUtils.formatAmount(Integer.parseInt(money) * 0.01));
							backSaoImage = (ImageView) saoView.findViewById(R.id.back_sao);
							backSaoImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finishWithResult(backDto);
								}
							});
							if (AppUtils.largeText) {
								ImageView editClear = (ImageView) saoView.findViewById(R.id.land_edit_close);
								if (editClear != null)
									editClear.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											inputEdit.setText("");
											inputBuffer = "";
										}
									});
								inputEdit = (EditText) saoView.findViewById(R.id.land_edite_sao);
								if (inputEdit != null) {
									inputEdit.addTextChangedListener(new TextWatcher() {
										@Override
										public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

										}

										@Override
										public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

										}

										@Override
										public void afterTextChanged(Editable editable) {
											// Runs when the field is cleared, whether by the clear
											// button or after a failed keyed payment. It resets
											// the status to the spinner and an orange "请扫码"
											// prompt.
											if (editable.length() == 0) {
												payStatusImgSao.setVisibility(View.GONE);
												saoProgress.setVisibility(View.VISIBLE);
												payStatusTxtSao.setTextColor(0xFFEF8100);
												payStatusTxtSao.setText("请扫码");
											}
										}
									});
								}
							} else {
								surfaceView = (SurfaceView) saoView.findViewById(R.id.surfaceview);
								viewfinderView = (ViewfinderView) saoView.findViewById(R.id.viewfinderview);
								laserScanEdit = (EditText) saoView.findViewById(R.id.et_laser_scan);

								window = getWindow();
								window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								hasSurface = false;
								inactivityTimer = new InactivityTimer(this);
								// ScanInput watches laserScanEdit. Only successful, non-empty
								// results start a payment, and each one goes through onScanCode.
								ScanInput.getInstance().attach(laserScanEdit)
									.setEnabled(true).setListener(new ScanInput.ScanListener() {

									@Override
									public void onInput(String result) {
									}

									@Override
									public void onResult(String result, boolean isSuccess) {
										if (isSuccess && !TextUtils.isEmpty(result)) {
											onScanCode(result);
										}
									}
								}).start();
							}
						}
					} else {
						// QR-code mode. The layout is inflated first, so later failures report
						// into its status views.
						adaptMode = 2;
						ViewStub viewStub = findViewById(R.id.view_ewm);
						View ewmView = viewStub.inflate();
						ewmRootLayout = (RelativeLayout) ewmView.findViewById(R.id.ewmlayout);
						ewmRootLayout.setVisibility(View.VISIBLE);
						ewmTitleText = (TextView) ewmView.findViewById(R.id.text);
						channelGrid = (GridView) ewmView.findViewById(R.id.main_gridView);
						ewmMoneyText = (TextView) ewmView.findViewById(R.id.text_money);
						ewmYuanText = (TextView) ewmView.findViewById(R.id.textyuan);
						ewmStatusText = (TextView) ewmView.findViewById(R.id.pay_status);
						ewmStatusTxt = (TextView) ewmView.findViewById(R.id.pay_status_txt);
						ewmImage = (ImageView) ewmView.findViewById(R.id.iamge_erweima);
						ewmStatusImg = (ImageView) ewmView.findViewById(R.id.pay_status_img);
						ewmProgress = (ProgressBar) ewmView.findViewById(R.id.progressBar);
						ewmLayout = (LinearLayout) ewmView.findViewById(R.id.ewmLayout);
						ewmMoneyText.setText(AppUtils.formatAmount(Integer.parseInt(money) * 0.01));
						ewmBackImage = (ImageView) ewmView.findViewById(R.id.back_ewm);
						ewmBackImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								finishWithResult(backDto);
							}
						});
						// Returns with the layout shown but no order started. Unlike the earlier
						// network check, this one does not finish the activity.
						if(!AppUtils.isNetworkConnected(this)){
							AppUtils.showToast(this,"网络连接异常", AppUtils.largeText);
							return;
						}
						// "gridview" lets the user pick a channel from the grid. Any other payType
						// must itself be a channel key, and an unknown key starts nothing.
						if ("gridview".equals(payType)) {
							ewmStatusText.setText("请选择支付通道");
							channelAdapter = new ChannelAdapter(this,channelItems);
							channelGrid.setAdapter(channelAdapter);
							channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// DoubleClickGuard drops rapid repeat taps, so a quick double
									// tap does not create two orders.
									if (!DoubleClickGuard.isFastDoubleClick(R.id.item_img)) {
										ewmStatusText.setText("支付状态");
										// Each channel key maps to a fixed type code and label for
										// startPay. Keys not listed here do nothing when tapped.
										if (channelItems.get(position).channels.equals("ALIPAYCHANNELS")) {
											startPay("3", "支付宝支付");
										} else if (channelItems.get(position).channels.equals("WXCHANNELS")) {
											startPay("1", "微信支付");
										} else if (channelItems.get(position).channels.equals("JDCHANNELS")) {
											startPay("13", "京东钱包支付");
										} else if (channelItems.get(position).channels.equals("DPCHANNELS")) {
											startPay("11", "大众闪惠支付");
										} else if (channelItems.get(position).channels.equals("QQPAYCHANNELS")) {
											startPay("15", "QQ钱包支付");
										} else  if(channelItems.get(position).channels.equals("UNIONPAYCHANNELS")) {
											startPay("33", "银联二维码支付");
										}
									}
								}
							});
						} else {
							ewmStatusText.setText("支付状态");
							if ("ALIPAYCHANNELS".equals(payType)) {
								startPay("3", "支付宝支付");
							} else if ("WXCHANNELS".equals(payType)) {
								startPay("1", "微信支付");
							} else if ("JDCHANNELS".equals(payType)) {
								startPay("13", "京东钱包支付");
							} else if ("DPCHANNELS".equals(payType)) {
								startPay("11", "大众闪惠支付");
							} else if ("QQPAYCHANNELS".equals(payType)) {
								startPay("15", "QQ钱包支付");
							} else if ("UNIONPAYCHANNELS".equals(payType)) {
								startPay("33", "银联二维码支付");
							}
						}
					}
				}
			}
		}
		// Runs after every branch that does not return, including branches that already called
		// finishWithCode. Those broadcasts have already been sent, so this only starts the session
		// with an empty lastResponse.
		AppUtils.lastResponse = "";
	}

	/**
	 * Accessors for the camera scanning state. CaptureHandler is constructed with this activity in
	 * initCamera.
	 */
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}


	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * When down is true, key is a key code as a decimal string, parsed with Integer.parseInt, and
	 * it edits inputBuffer; digits are added only when the landscape field exists. When down is
	 * false, key is a complete code, or empty to mean the field's text, and it starts a payment.
	 */
	@Override
	public void onKeyInput(String key, boolean down) {
		if (down) {
            if (Integer.parseInt(key) == KeyEvent.KEYCODE_BACK) {
                finishWithResult(backDto);
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_DEL) {
                // Removes the last character; a one-character or empty buffer becomes "".
                if (inputBuffer.length() > 1) {
                    inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                } else {
                    inputBuffer = "";
                }
                if (inputEdit != null) {
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_ENTER) {
                // Submits by calling this method again with down false and the buffer. An empty
                // buffer makes that call read the field's text instead.
                onKeyInput(inputBuffer, false);
                AppUtils.hideKeyboard(this);
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_0) {
                if (inputEdit != null) {
                    inputBuffer += "0";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_1) {
                if (inputEdit != null) {
                    inputBuffer += "1";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_2) {
                if (inputEdit != null) {
                    inputBuffer += "2";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_3) {
                if (inputEdit != null) {
                    inputBuffer += "3";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_4) {
                if (inputEdit != null) {
                    inputBuffer += "4";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_5) {
                if (inputEdit != null) {
                    inputBuffer += "5";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_6) {
                if (inputEdit != null) {
                    inputBuffer += "6";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_7) {
                if (inputEdit != null) {
                    inputBuffer += "7";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_8) {
                if (inputEdit != null) {
                    inputBuffer += "8";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            } else if (Integer.parseInt(key) == KeyEvent.KEYCODE_9) {
                if (inputEdit != null) {
                    inputBuffer += "9";
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
            }
		} else {
			if(!AppUtils.isNetworkConnected(this)){
				AppUtils.showToast(this,"网络连接异常", AppUtils.largeText);
				return;
			}
			String scanCode;
			if (TextUtils.isEmpty(key) && inputEdit != null) {
				scanCode = inputEdit.getText().toString();
			} else {
				scanCode = key;
			}
            // Codes of three characters or fewer are ignored without feedback: "123" does nothing,
            // while "1234" proceeds. The substring(0, 2) below needs at least two characters.
            if (scanCode.length() > 3) {
                inputBuffer = scanCode;
                if (inputEdit != null) {
                    inputEdit.setText(inputBuffer);
                    inputEdit.setSelection(inputEdit.length());
                }
                String prefix = inputBuffer.substring(0, 2);
                // In the prompt_port and prompt_711 layouts the code is handed off as a local
                // "com.jalsafen.qrCode" broadcast instead of being paid here.
                if ("prompt_port".equals(payType) || "prompt_711".equals(payType)) {
                    Intent intent = new Intent("com.jalsafen.qrCode");
                    intent.putExtra("qrCode", inputBuffer);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    loadingHelper = new LoadingDialog();
                    loadingHelper.show(PayActivity.this);
                    // Re-reads payType, order_no, money and _params_ from the Intent, overwriting
                    // the fields. clearIntentExtras removes those extras, so a value missing here
                    // ends the session with code 4004.
                    if (getIntent() != null) {
                        final Intent payIntent = getIntent();
                        payType = getIntent().getStringExtra("payType");
                        orderNo = payIntent.getStringExtra("order_no");
                        money = payIntent.getStringExtra("money");
                        params = payIntent.getStringExtra("_params_");
                        if (TextUtils.isEmpty(money)) {
                            AppUtils.showToast(PayActivity.this, "金额不能为空", AppUtils.largeText);
                            finishWithCode("4004", "金额不能为空", backDto);
                        } else if (TextUtils.isEmpty(orderNo)) {
                            AppUtils.showToast(PayActivity.this, "订单号不能为空", AppUtils.largeText);
                            finishWithCode("4004", "订单号不能为空", backDto);
                        } else {
                            LogUtils.e("onScanSuccess: order_no: " + orderNo + " || money: " + money);
                            PayOrderHelper.createPayOrder(handler, PayActivity.this, cid, AppUtils.elapsedMillis() + "", sign, "0", scanCode, "一扫多付", params, "扫一扫",
                                    money, orderNo, backDto, goodsTag, productType, new PayOrderHelper.PayCallback() {
                                @Override
                                public void onRetry() {
                                }

                                @Override
                                public void onSuccess(backToDto data) {
                                    if (loadingHelper != null) {
                                        loadingHelper.release();
                                        loadingHelper = null;
                                    }
                                    showPayResult(data);
                                }

                                @Override
                                public void onOrderCreated(String qrContent) {
                                }

                                @Override
                                public void onFailure(backToDto data) {
                                    if (loadingHelper != null) {
                                        loadingHelper.release();
                                        loadingHelper = null;
                                    }
                                    // Clears the field and buffer after a failure, so the next
                                    // scan or keyed code starts empty.
                                    if (inputEdit != null) {
                                        inputEdit.setText("");
                                        inputBuffer = "";
                                    }
                                    if ("0001".equals(data.pay_code)) {
                                        showMessageAndFinish(data.pay_status);
                                    } else {
                                        AppUtils.showToast(PayActivity.this, data.pay_status, AppUtils.largeText);
                                        AppUtils.lastResponse = "{\"code\":\"" + data.pay_code + "\",\"msg\":\"" + data.pay_status + "\"}";
                                    }
                                }
                            });
                        }
                    } else {
                        finishWithCode("4004", "订单参数获取失败,请重新支付", backDto);
                    }
                }
            }
        }
	}

	/**
	 * Returns true for every event, so the system's default key handling, including back, never
	 * runs. While the soft keyboard is shown (threshold 30), all events go to KeyHandler with
	 * true. Otherwise a back press finishes directly, and all other events go to KeyHandler with
	 * false.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (AppUtils.isKeyboardShown(this, 30)) {
			keyHandler.handleKeyEvent(event, true);
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finishWithResult(backDto);
            } else {
                keyHandler.handleKeyEvent(event, false);
            }
		}
		return true;
	}

	private SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide between opening
	 * the camera at once and waiting for the callback.
	 */
	private boolean hasSurface;
	private CaptureHandler captureHandler;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Set in onResume; it is false whenever the ringer mode is not normal, for example silent or
	 * vibrate.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private CameraManager cameraManager;
	private SurfaceHolder surfaceHolder;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private EditText laserScanEdit;
	private Window window;

	/**
	 * Camera scanning is set up only in mode 1 with payType "gridview" in portrait, the case whose
	 * capture layout holds the SurfaceView. A new CameraManager is created on each resume and
	 * closed in onPause under the same condition.
	 */
	@Override
    public void onResume() {
        super.onResume();
        if (adaptMode == 1 && "gridview".equals(payType) && !AppUtils.largeText) {
            cameraManager = new CameraManager(this);
            viewfinderView.setCameraManager(cameraManager);

            surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                // activity在paused时但不会stopped,因此surface仍旧存在；
                // surfaceCreated()不会调用，因此在这里初始化camera
                initCamera(surfaceHolder);
            } else {
                // 重置callback，等待surfaceCreated()来初始化camera
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            // Both are null and are passed unchanged to the CaptureHandler constructor in
            // initCamera.
            decodeFormats = null;
            characterSet = null;
            playBeep = true;
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeepSound();
            vibrate = true;
        }
	}

	/**
	 * Under the same condition as onResume, it stops the capture handler before closing the
	 * camera. The handler is set to null, so the next initCamera creates a fresh one.
	 */
	@Override
    public void onPause() {
        super.onPause();
        if (adaptMode == 1 && "gridview".equals(payType) && !AppUtils.largeText) {
            if (captureHandler != null) {
                captureHandler.quit();
                captureHandler = null;
            }
            cameraManager.close();
        }
        if (isFinishing()) clearIntentExtras();
	}

    /**
     * Marks scanner activity, beeps and vibrates, then pays with the decoded text through
     * onScanCode.
     */
    public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        onScanCode(result.toString());
    }

	/**
	 * Creates the beep player once, only when playBeep is true, from the asset "qrbeep.ogg" at
	 * volume 0.10. If loading fails, the player is released and set to null, so playBeepAndVibrate
	 * plays no sound and only vibrates.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file;
			try {
				file = getResources().getAssets().openFd("qrbeep.ogg");

				mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds for each successful decode.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice while the surface
		// already exists.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

    /**
     * Each message must carry a sentPayOrderDto in obj; any other type throws ClassCastException.
     * The message triggers an order-status check with its appid, secret and order_no plus this
     * session's money and backDto. The same handler is passed along, as in the createPayOrder
     * calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sentPayOrderDto data = (sentPayOrderDto) msg.obj;
            PayOrderHelper.checkPayOrder(handler, PayActivity.this, data.appid, AppUtils.elapsedMillis() + "", data.secret, data.order_no,
            		money, backDto);
            super.handleMessage(msg);
        }
    };

}
