// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// the value formatter that turns a point's value into its label.
package com.github.mikephil.charting.e;

public interface f {
    String a(float value);
}
