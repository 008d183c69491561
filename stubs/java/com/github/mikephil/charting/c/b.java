// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// a chart component (description, legend, axis) that can be switched off.
package com.github.mikephil.charting.c;

public class b {
    protected boolean enabled = true;

    /** Enabled. */
    public void d(boolean value) {
        enabled = value;
    }
}
