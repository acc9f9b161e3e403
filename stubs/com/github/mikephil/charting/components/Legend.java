// Stand-in for MPAndroidChart 2.x's Legend (not served): the legend of the data sets, drawn when enabled.
package com.github.mikephil.charting.components;

/**
 * The chart's legend: one line naming each data set by its label.
 */
public class Legend extends ComponentBase {
}
