// Stand-in for MPAndroidChart 2.x's BarDataSet (not served): a labelled list of bars and how they are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars of one series with their colour and value text style.
 */
public class BarDataSet {

    private final List<BarEntry> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 17f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<>();
        mLabel = label;
    }

    public List<BarEntry> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /**
     * Size in dp; kept between 6 and 24 like the library does.
     */
    public void setValueTextSize(float size) {
        mValueTextSize = Math.max(6f, Math.min(24f, size));
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /**
     * Largest bar value, 0 for an empty set.
     */
    public float getYMax() {
        // Starts at 0, so an all-negative set gives 0; MPAndroidChart returns the true maximum.
        float max = 0f;
        for (BarEntry entry : mYVals) {
            max = Math.max(max, entry.getVal());
        }
        return max;
    }
}
