// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// the line data set type (a marker interface here).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
