// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// the base of both axes.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;

    public void setDrawGridLines(boolean value) {
        drawGridLines = value;
    }

    public void setDrawAxisLine(boolean value) {
        drawAxisLine = value;
    }
}
