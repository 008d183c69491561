// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting): a line chart View that
// keeps its data and draws the first data set's line, fill, circles and values plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Empty, like the five setters below it, so the stub ignores touch, drag, scaling, pinch zoom,
     * drag deceleration and the grid background setting; MPAndroidChart applies all of these.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first data set is drawn, and the description, legend and axes are never drawn,
        // whether enabled or not; MPAndroidChart draws every data set and each enabled component.
        if (data == null || data.getDataSetCount() == 0 || !(data.getDataSetByIndex(0) instanceof LineDataSet)) return;
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
        int n = set.values.size();
        if (n == 0) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : set.values) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (axisLeft.axisMin != null) minY = axisLeft.axisMin;
        if (axisLeft.axisMax != null) maxY = axisLeft.axisMax;
        float density = getResources().getDisplayMetrics().density;
        float textSize = set.valueTextSize * density;
        float pad = set.lineWidth * density + (data.drawValues ? textSize : 0f);
        float left = getPaddingLeft() + pad, right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad, bottom = getHeight() - getPaddingBottom() - pad;
        float rangeX = maxX > minX ? maxX - minX : 1f, rangeY = maxY > minY ? maxY - minY : 1f;
        float[] px = new float[n], py = new float[n];
        Path line = new Path();
        for (int idx = 0; idx < n; idx++) {
            Entry e = set.values.get(idx);
            px[idx] = n == 1 ? (left + right) / 2 : left + (e.getX() - minX) / rangeX * (right - left);
            py[idx] = bottom - (e.getY() - minY) / rangeY * (bottom - top);
            if (idx == 0) line.moveTo(px[idx], py[idx]);
            else line.lineTo(px[idx], py[idx]);
        }
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(px[n - 1], getHeight());
            fill.lineTo(px[0], getHeight());
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            if (set.fillDrawable != null) {
                set.fillDrawable.setBounds(0, 0, getWidth(), getHeight());
                set.fillDrawable.draw(canvas);
            } else {
                canvas.drawColor(set.fillColor);
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.lineWidth * density);
        paint.setColor(set.color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        if (set.drawCircles) {
            paint.setColor(set.circleColor);
            // The circle radius is fixed at twice the line width here; MPAndroidChart sizes
            // circles by its own circle radius setting instead.
            for (int idx = 0; idx < n; idx++) canvas.drawCircle(px[idx], py[idx], 2 * set.lineWidth * density, paint);
        }
        if (data.drawValues) {
            paint.setColor(set.color);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int idx = 0; idx < n; idx++) {
                canvas.drawText(set.getValueText(set.values.get(idx).getY()), px[idx], py[idx] - pad / 2, paint);
            }
        }
    }
}
