// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// the X axis.
package com.github.mikephil.charting.c;

public class h extends a {
    protected int labelCount = 6;

    /** Label count (not the axis maximum). */
    public void b(int count) {
        labelCount = count;
    }
}
