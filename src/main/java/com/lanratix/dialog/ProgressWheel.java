/*
 * Draws a light grey ring, a 90-degree orange arc and centred text, and turns the arc by six
 * degrees per frame while spinning is set. The setters only change state and call postInvalidate,
 * so they can run on any thread. onDraw reads that state on the UI thread and, while spinning,
 * asks for the next animation frame itself, so the loop keeps going until stopSpinning clears the
 * flag.
 */
package com.lanratix.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类名：ProgressWheel
 * 功能：加载对话框中转动的圆环，中间显示文字
 * 说明：stopSpinning 可在工作线程中调用
 */

public class ProgressWheel extends View {

    private static final int BAR_LENGTH = 90;
    private static final int STEP = 6;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Volatile because a worker thread may clear it while onDraw reads it on the UI thread.
     */
    private volatile boolean spinning;
    private int progress;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.set(rimPaint);
        barPaint.setColor(Color.rgb(255, 140, 0));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void resetCount() {
        progress = 0;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void spin() {
        spinning = true;
        postInvalidate();
    }

    public void stopSpinning() {
        spinning = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Inset by the whole stroke width so the stroke, which is centred on the arc path, stays
        // inside the view; for example, a 100x80 view with a 6 px stroke gives a radius of 40 - 6
        // = 34.
        float radius = Math.min(centerX, centerY) - rimPaint.getStrokeWidth();
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Canvas angles start at 3 o'clock and run clockwise, so subtracting 90 makes progress 0
        // start the arc at 12 o'clock.
        canvas.drawArc(bounds, progress - 90, BAR_LENGTH, false, barPaint);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the glyphs sit centred on centerY.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, centerX, baseline, textPaint);
        if (spinning) {
            // Keeps progress in 0..354 in steps of 6; for example, 354 + 6 wraps to 0.
            progress = (progress + STEP) % 360;
            postInvalidateOnAnimation();
        }
    }
}
