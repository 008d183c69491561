// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// the Y axis, with an optional fixed range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public Float axisMin;
    public Float axisMax;

    public void setAxisMinimum(float min) {
        axisMin = min;
    }

    public void setAxisMaximum(float max) {
        axisMax = max;
    }
}
