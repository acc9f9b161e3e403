// Stand-in for MPAndroidChart 2.x's BarEntry (not served): one bar's value at an x index.
package com.github.mikephil.charting.data;

/**
 * A bar: its value and the index of its label in the chart data's x values.
 */
public class BarEntry {

    private final float mVal;
    private final int mXIndex;

    public BarEntry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
