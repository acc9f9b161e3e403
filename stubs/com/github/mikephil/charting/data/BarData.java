// Stand-in for MPAndroidChart 2.x's BarData (not served): the x labels and the bar data set of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bar chart shows: a label per x index and one data set of bars.
 */
public class BarData {

    private final List<String> mXVals;
    private final BarDataSet mDataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        mXVals = xVals != null ? xVals : new ArrayList<>();
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }
}
