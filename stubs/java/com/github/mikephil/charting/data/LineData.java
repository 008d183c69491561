// Stand-in for the chart renderer MPAndroidChart (com.github.mikephil.charting), with the members the app calls:
// the line data: the data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineData {
    private final ArrayList<ILineDataSet> dataSets;
    public boolean drawValues = true;

    public LineData(ArrayList<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Nothing is cached here. */
    public void notifyDataChanged() {
    }

    public void setDrawValues(boolean value) {
        drawValues = value;
    }
}
