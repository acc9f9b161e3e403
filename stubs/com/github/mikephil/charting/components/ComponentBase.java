// Stand-in for MPAndroidChart 2.x's ComponentBase (not served): the enabled flag, text colour and text size of a chart part.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A part of a chart (axis, legend) that can be switched off and has its own text style.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Size in dp; kept between 6 and 24 like the library does.
     */
    public void setTextSize(float size) {
        mTextSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return mTextSize;
    }
}
