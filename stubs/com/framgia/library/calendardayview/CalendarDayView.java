// Stand-in for the framgia CalendarDayView library's CalendarDayView (not served): a day timeline with one row per hour and the events placed on it.
package com.framgia.library.calendardayview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.framgia.library.calendardayview.data.IEvent;
import com.framgia.library.calendardayview.decoration.CdvDecoration;
import com.framgia.library.calendardayview.decoration.CdvDecorationDefault;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Hours from the start limit to the end limit are drawn as labelled rows; each event is placed
 * from its start to its end time by the view its decoration makes. Events outside the limits, or
 * without converted times, are left out.
 */
public class CalendarDayView extends FrameLayout {

    private int mStartHour = 0;
    private int mEndHour = 24;
    private final int mHourHeight;
    private final int mSeparateHeight;
    private final int mTimeWidth;
    private CdvDecoration mDecoration;
    private final List<IEvent> mEvents = new ArrayList<>();
    private final List<View> mHourViews = new ArrayList<>();
    private final List<View> mEventViews = new ArrayList<>();

    public CalendarDayView(Context context) {
        this(context, null);
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHourHeight = (int) (64 * density);
        mSeparateHeight = (int) (1 * density);
        mTimeWidth = (int) (56 * density);
        mDecoration = new CdvDecorationDefault(context);
        drawHours();
    }

    /**
     * Shows only the hours from startHour up to endHour (0 to 24).
     */
    public void setLimitTime(int startHour, int endHour) {
        if (startHour >= endHour) {
            throw new IllegalArgumentException("start hour must be before end hour");
        }
        mStartHour = Math.max(0, startHour);
        mEndHour = Math.min(24, endHour);
        drawHours();
        drawEvents();
    }

    public CdvDecoration getDecoration() {
        return mDecoration;
    }

    /**
     * Replaces the shown events. The list is copied, so later changes to it show only after the
     * next call.
     */
    public void setEvents(List<? extends IEvent> events) {
        mEvents.clear();
        if (events != null) {
            mEvents.addAll(events);
        }
        drawEvents();
    }

    private void drawHours() {
        for (View view : mHourViews) {
            removeView(view);
        }
        mHourViews.clear();
        for (int hour = mStartHour; hour <= mEndHour; hour++) {
            TextView label = new TextView(getContext());
            label.setText(String.format(Locale.US, "%02d:00", hour));
            label.setTextColor(Color.GRAY);
            LayoutParams labelParams = new LayoutParams(mTimeWidth, LayoutParams.WRAP_CONTENT);
            labelParams.topMargin = (hour - mStartHour) * mHourHeight;
            addView(label, 0, labelParams);
            mHourViews.add(label);

            View line = new View(getContext());
            line.setBackgroundColor(Color.LTGRAY);
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, mSeparateHeight);
            lineParams.topMargin = (hour - mStartHour) * mHourHeight;
            lineParams.leftMargin = mTimeWidth;
            addView(line, 0, lineParams);
            mHourViews.add(line);
        }
        setMinimumHeight((mEndHour - mStartHour) * mHourHeight + mHourHeight / 2);
    }

    private void drawEvents() {
        for (View view : mEventViews) {
            removeView(view);
        }
        mEventViews.clear();
        for (IEvent event : mEvents) {
            Calendar start = event.getStartDateTimeConverted();
            Calendar end = event.getEndDateTimeConverted();
            if (start == null || end == null) {
                continue;
            }
            int startMinute = minuteOfDay(start);
            // an end on a later day runs to midnight
            int endMinute = isLaterDay(start, end) ? 24 * 60 : minuteOfDay(end);
            int from = Math.max(startMinute, mStartHour * 60);
            int to = Math.min(endMinute, mEndHour * 60);
            if (to <= from) {
                continue;
            }
            int top = (from - mStartHour * 60) * mHourHeight / 60;
            int bottom = (to - mStartHour * 60) * mHourHeight / 60;
            Rect bound = new Rect(mTimeWidth, top, getWidth(), bottom);
            EventView eventView = mDecoration.getEventView(event, bound, mHourHeight, mSeparateHeight);
            if (eventView == null) {
                continue;
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(bottom - top, mHourHeight / 2));
            params.topMargin = top;
            params.leftMargin = mTimeWidth;
            addView(eventView, params);
            mEventViews.add(eventView);
        }
    }

    private static int minuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static boolean isLaterDay(Calendar start, Calendar end) {
        return end.get(Calendar.YEAR) > start.get(Calendar.YEAR)
                || (end.get(Calendar.YEAR) == start.get(Calendar.YEAR)
                && end.get(Calendar.DAY_OF_YEAR) > start.get(Calendar.DAY_OF_YEAR));
    }
}
