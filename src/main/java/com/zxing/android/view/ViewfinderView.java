/*
 * Draws the scan overlay over the camera preview: a dark translucent band around the framing
 * square from CameraManager.getFramingRect, computed for this view's size, and a green outline on
 * the square. drawViewfinder only schedules a redraw.
 */
package com.zxing.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalsafen.scan.camera.CameraManager;

/**
 * 覆盖在预览上的扫码框：框外半透明遮罩，框线
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until setCameraManager is called, although the rect itself comes from
		// the static method.
		if (cameraManager == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// A 1080×1920 view gives the square (135, 555)–(945, 1365).
		Rect frame = CameraManager.getFramingRect(width, height);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four bands cover the whole view except the square: full-width top and bottom, plus the
		// left and right strips beside the square.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		// The 4 px stroke is centred on the square's edges, 2 px inside and 2 px outside.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF00C853);
		canvas.drawRect(frame, paint);
	}
}
