// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// the base of both axes.
package com.github.mikephil.charting.c;

public class a extends b {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;

    /** Draw grid lines. */
    public void a(boolean value) {
        drawGridLines = value;
    }

    /** Draw axis line. */
    public void b(boolean value) {
        drawAxisLine = value;
    }
}
