// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// a line data set: its points and how they are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineDataSet implements ILineDataSet {
    public ArrayList<Entry> values;
    public String label;
    public boolean drawCircles = true;
    public boolean drawFilled;
    public int color = Color.CYAN;
    public float lineWidth = 1f;
    public float valueTextSize = 10f;
    public int circleColor = Color.CYAN;
    public ValueFormatter valueFormatter;
    public Drawable fillDrawable;
    public int fillColor = Color.CYAN;

    public LineDataSet(ArrayList<Entry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public void setValues(ArrayList<Entry> values) {
        this.values = values;
    }

    public void setDrawCircles(boolean value) {
        drawCircles = value;
    }

    public void setDrawFilled(boolean value) {
        drawFilled = value;
    }

    public void setColor(int value) {
        color = value;
    }

    /** In dp. */
    public void setLineWidth(float value) {
        // The width is kept as given; MPAndroidChart caps the line width at 10 dp.
        lineWidth = value;
    }

    /** In dp. */
    public void setValueTextSize(float value) {
        valueTextSize = value;
    }

    public void setCircleColor(int value) {
        circleColor = value;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int value) {
        fillColor = value;
    }

    public String getValueText(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
