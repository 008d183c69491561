/*
 * Draws a translucent half circle across the top of the view, then a yellow arc over it whose
 * sweep is progress / max of 180 degrees. setMax and setProgress store their value and call
 * invalidate, which redraws the view.
 */
package com.sky.forecast.weather.radar.myview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The sun's path as an upper half circle, filled from the left up to progress / max. */
public class CircularSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 4 dp wide, e.g. 8 px at density 2, and the oval is inset by that width so
        // the stroke stays inside the view.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setColor(Color.YELLOW);
        // Angle 180 is the left end, and the sweep runs clockwise over the top: progress 25 of max
        // 100 sweeps 45 degrees. A max of 0 or less draws no arc.
        canvas.drawArc(oval, 180, max > 0 ? 180f * progress / max : 0, false, paint);
    }
}
