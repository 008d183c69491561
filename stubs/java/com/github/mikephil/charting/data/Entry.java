// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// a chart entry (one point).
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y, Object data) {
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
