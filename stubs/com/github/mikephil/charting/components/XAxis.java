// Stand-in for MPAndroidChart 2.x's XAxis (not served): the label axis and where it sits.
package com.github.mikephil.charting.components;

/**
 * The axis that carries the entry labels (on a horizontal bar chart, the left side).
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
