// Stand-in for MPAndroidChart 2.x's YAxis (not served): a value axis of the chart.
package com.github.mikephil.charting.components;

/**
 * A value axis; a chart has a left and a right one.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /**
     * Ignores position, unlike MPAndroidChart.
     */
    public YAxis(AxisDependency position) {
    }
}
