// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// the Y axis, with an optional fixed range.
package com.github.mikephil.charting.c;

public class i extends a {
    public Float axisMin;
    public Float axisMax;

    /** Axis minimum. */
    public void a(float min) {
        axisMin = min;
    }

    /** Axis maximum. */
    public void b(float max) {
        axisMax = max;
    }
}
