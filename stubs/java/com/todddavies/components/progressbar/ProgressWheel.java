package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ProgressWheel library (no registry serves it): a View that draws a spinning
 * arc with a text in its middle. Only the members LoadingDialog calls.
 */
public class ProgressWheel extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int spinSpeed = 2;
    private int progress;
    private boolean spinning;
    private String text = "";

    /**
     * The library's ProgressWheel takes its colours, bar width and text size from its XML
     * attributes, while this stub ignores those attributes and always uses the fixed values set
     * here.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8);
        arcPaint.setColor(0xFF1E88E5);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(32);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, progress - 90, 90, false, arcPaint);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        if (spinning) {
            progress = (progress + spinSpeed) % 360;
            postInvalidateDelayed(16);
        }
    }
}
