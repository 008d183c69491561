// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// a line data set: its points and how they are drawn.
package com.github.mikephil.charting.d;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.e.f;
import com.github.mikephil.charting.g.b.e;

import java.util.ArrayList;

public class k implements e {
    public ArrayList<i> values;
    public String label;
    public boolean drawCircles = true;
    public boolean drawFilled;
    public int color = Color.CYAN;
    public float lineWidth = 1f;
    public float valueTextSize = 10f;
    public int circleColor = Color.CYAN;
    public f valueFormatter;
    public Drawable fillDrawable;
    public int fillColor = Color.CYAN;

    public k(ArrayList<i> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    /** Values. */
    public void a(ArrayList<i> values) {
        this.values = values;
    }

    /** Draw circles. */
    public void d(boolean value) {
        drawCircles = value;
    }

    /** Draw filled. */
    public void f(boolean value) {
        drawFilled = value;
    }

    /** Color. */
    public void c(int value) {
        color = value;
    }

    /** Line width in dp. */
    public void d(float value) {
        lineWidth = value;
    }

    /** Value text size in dp. */
    public void a(float value) {
        valueTextSize = value;
    }

    /** Circle color. */
    public void d(int value) {
        circleColor = value;
    }

    /** Value formatter. */
    public void a(f formatter) {
        valueFormatter = formatter;
    }

    /** Fill drawable. */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** Fill color. */
    public void i(int value) {
        fillColor = value;
    }

    public String getValueText(float value) {
        return valueFormatter != null ? valueFormatter.a(value) : String.valueOf(value);
    }
}
