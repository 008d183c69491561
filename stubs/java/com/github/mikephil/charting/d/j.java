// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// the line data: the data sets of a chart.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.ArrayList;

public class j {
    private final ArrayList<e> dataSets;
    public boolean drawValues = true;

    public j(ArrayList<e> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    /** Data set count. */
    public int d() {
        return dataSets.size();
    }

    /** Data set by index. */
    public e a(int index) {
        return dataSets.get(index);
    }

    /** Notify data changed (nothing is cached here). */
    public void b() {
    }

    /** Draw values. */
    public void a(boolean value) {
        drawValues = value;
    }
}
