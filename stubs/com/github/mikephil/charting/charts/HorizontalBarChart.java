// Stand-in for MPAndroidChart 2.x's HorizontalBarChart (not served): a plain view that draws one row per bar, label on the left.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars grow from the left edge in proportion to the largest value; the x axis labels stand before
 * them and each value after its bar. Without data the no-data text is drawn in the middle.
 */
public class HorizontalBarChart extends View {

    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "Description";
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    /**
     * The two zoom settings are only stored: this stub handles no touch at all, unlike the library
     * chart, which zooms on double tap and pinch.
     */
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    /**
     * Both y axes exist only for their setters and are never read by onDraw, while the library
     * draws its axes with their grid lines.
     */
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Share of each bar's length that is drawn, 0 to 1; animateXY runs it up from 0.
     */
    private float mPhase = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    /**
     * Drops the data; the chart shows the no-data text until new data is set.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getDataSet() == null || mData.getDataSet().getEntryCount() == 0;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Grows the bars from nothing to their length over the longer of the two durations.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // A single phase runs over the longer of the two durations; the library animates x and y
        // separately, each over its own duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (isEmpty()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mPaint.setColor(Color.rgb(247, 189, 51));
                mPaint.setTextSize(dp(12));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, mPaint);
            }
            return;
        }
        BarDataSet set = mData.getDataSet();
        List<BarEntry> entries = set.getYVals();
        List<String> labels = mData.getXVals();
        int rows = Math.max(mData.getXValCount(), entries.size());
        float rowHeight = height / (float) rows;

        // label column as wide as the longest label
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelWidth = 0f;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            for (String label : labels) {
                if (label != null) {
                    labelWidth = Math.max(labelWidth, mPaint.measureText(label));
                }
            }
            labelWidth += dp(8);
        }
        mPaint.setTextSize(dp(set.getValueTextSize()));
        float valueWidth = set.isDrawValuesEnabled() ? mPaint.measureText("00.00") + dp(8) : 0f;
        float left = getPaddingLeft() + labelWidth;
        float barSpace = Math.max(0f, width - labelWidth - valueWidth);
        float max = set.getYMax();

        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(left, getPaddingTop(), left, getPaddingTop() + height, mPaint);
        }
        for (BarEntry entry : entries) {
            int index = entry.getXIndex();
            float top = getPaddingTop() + index * rowHeight + rowHeight * 0.15f;
            float bottom = top + rowHeight * 0.7f;
            float length = max > 0 ? barSpace * (entry.getVal() / max) * mPhase : 0f;
            if (mDrawBarShadow) {
                mPaint.setColor(Color.argb(40, 0, 0, 0));
                canvas.drawRect(left, top, left + barSpace, bottom, mPaint);
            }
            mPaint.setColor(set.getColor());
            canvas.drawRect(left, top, left + length, bottom, mPaint);
            float baseline = (top + bottom) / 2f + dp(4);
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() && index < labels.size() && labels.get(index) != null) {
                mPaint.setColor(mXAxis.getTextColor());
                mPaint.setTextSize(dp(mXAxis.getTextSize()));
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(labels.get(index), left - dp(4), baseline, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextSize(dp(set.getValueTextSize()));
                mPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = mDrawValueAboveBar ? left + length + dp(4) : left + length - dp(4);
                // String.valueOf prints the float as Java does, so 3 shows as 3.0, rather than
                // going through the library's value formatter.
                canvas.drawText(String.valueOf(entry.getVal()), x, baseline, mPaint);
            }
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getPaddingLeft() + width, getPaddingTop() + height - dp(2), mPaint);
        }
        // The legend here is only the data set's label as text, without the colour square the
        // library draws beside it.
        if (mLegend.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty()) {
            mPaint.setColor(mLegend.getTextColor());
            mPaint.setTextSize(dp(mLegend.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), getPaddingLeft(), getPaddingTop() + height - dp(2), mPaint);
        }
    }
}
