// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// a chart component (description, legend, axis) that can be switched off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
