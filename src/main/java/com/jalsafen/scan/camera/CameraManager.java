/*
 * Owns the one Camera: open binds it to a SurfaceHolder in portrait orientation, startPreview and
 * stopPreview switch the preview, and requestPreviewFrame posts the next frame to a Handler. The
 * previewing flag makes start and stop safe to call twice, and frame requests are dropped while
 * not previewing. The static framing rect is shared by the decoder and the viewfinder overlay.
 */
package com.jalsafen.scan.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 摄像头管理：打开/关闭后置摄像头，预览，并按请求取一帧预览数据（NV21）交给解码线程
 */
public class CameraManager {

	private Camera camera;
	private boolean previewing;

	public CameraManager(Context context) {
	}

	public synchronized void open(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none, hence the check.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
		}
		// Runs on every call, so calling open again with a new holder rebinds an already open
		// camera.
		camera.setPreviewDisplay(holder);
		// 竖屏扫码
		camera.setDisplayOrientation(90);
	}

	public synchronized void close() {
		if (camera != null) {
			// Stopping first also clears any pending frame callback before the camera is released.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Drops a pending one-shot callback so no frame arrives after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 下一帧预览数据以 message(what, 宽, 高, 数据) 发给 handler
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		// While not previewing the request is silently dropped, so a caller waiting for a frame
		// gets none.
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// Width and height travel in arg1 and arg2 and the NV21 bytes in obj, and the
					// message is handled on the handler's own thread.
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 扫码框：居中的正方形，边长为短边的 3/4
	 */
	public static Rect getFramingRect(int width, int height) {
		// Multiplying before dividing keeps integer precision: 1080×1920 gives side 810, left 135,
		// top 555.
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * 只取扫码框内的亮度数据
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The rect comes from the frame's own size, e.g. 640×480 gives a 360 square at (140, 60),
		// so only that part of the frame is decoded.
		Rect rect = getFramingRect(width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
