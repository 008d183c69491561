// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// the X axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    protected int labelCount = 6;

    public void setLabelCount(int count) {
        labelCount = count;
    }
}
