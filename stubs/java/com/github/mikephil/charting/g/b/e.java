// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// the line data set type (a marker interface here).
package com.github.mikephil.charting.g.b;

public interface e {
}
