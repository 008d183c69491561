// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), under the short names the app calls:
// a chart entry (one point).
package com.github.mikephil.charting.d;

public class i {
    private float x;
    private float y;
    private Object data;

    public i(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
