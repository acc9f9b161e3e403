// Stand-in for borax12 materialdaterangepicker's RadialPickerLayout (not served): one time picker of the range dialog.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Holds a platform TimePicker for one end of the range (start or end) and hands out its time.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker picker;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        picker = new TimePicker(context);
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        addView(picker);
    }

    public int getHours() {
        return picker.getHour();
    }

    public int getMinutes() {
        return picker.getMinute();
    }

    /**
     * Sets the shown time, as a user would by turning the dial.
     */
    public void setTime(int hourOfDay, int minute) {
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
    }
}
