/*
 * Runs the scan loop: the constructor sets ZXing hints, starts a decode thread and the preview,
 * then asks for one frame. Each frame is decoded on the decode thread, and the result goes back to
 * this main-thread handler. A failure asks for the next frame, and the first success stops the
 * loop and goes to PayActivity.handleDecode. quit ends the loop and must be called before the
 * camera is closed.
 */
package com.jalsafen.scan.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalsafen.plugin.activity.PayActivity;
import com.jalsafen.scan.camera.CameraManager;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程：开启预览，逐帧在解码线程中用 ZXing 解码，解出的码交给 PayActivity.handleDecode（只交一次）
 */
public final class CaptureHandler extends Handler {

	/**
	 * DECODE goes to decodeHandler on the decode thread; the other two come back to this handler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final PayActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	/**
	 * Stays true until the first success or quit, and turns away results that arrive after either.
	 */
	private boolean decoding = true;

	public CaptureHandler(PayActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper so handleMessage, handleDecode and drawViewfinder run on the UI
		// thread whichever thread builds this.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = activity.getCameraManager();
		// With no formats given, common QR and retail or industrial 1D formats are tried.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_128, BarcodeFormat.ITF));
		}
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		// The thread must be started before getLooper can supply a looper for decodeHandler.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		// The preview must be running first, because requestPreviewFrame ignores requests when it
		// is not.
		cameraManager.startPreview();
		requestDecode();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Runs only on the decode thread, so reader is never used by two threads at once.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					cameraManager.buildLuminanceSource(data, width, height))));
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} finally {
			// Clears reader state after every frame, found or not.
			reader.reset();
		}
		// A frame with no code reports DECODE_FAILED, which keeps the loop going.
		obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
	}

	private void requestDecode() {
		cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		// Redraws the overlay on every frame request.
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (!decoding) {
			return;
		}
		if (message.what == DECODE_SUCCEEDED) {
			// Cleared before handleDecode, and no further frame is requested, so exactly one
			// result is handed over.
			decoding = false;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == DECODE_FAILED) {
			requestDecode();
		}
	}

	/**
	 * decoding goes false first, so a decode still running on the other thread posts a result that
	 * is ignored. Stopping the preview drops any pending frame, quitting the thread drops a queued
	 * DECODE, and removeMessages drops results already queued here.
	 */
	public void quit() {
		decoding = false;
		cameraManager.stopPreview();
		decodeThread.quit();
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
