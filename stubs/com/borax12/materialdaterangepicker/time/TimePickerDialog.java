// Stand-in for borax12 materialdaterangepicker's TimePickerDialog (not served): a start and an end time picked in one dialog.
package com.borax12.materialdaterangepicker.time;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a "From" and a "To" picker, both starting at the given time; OK hands both times to the
 * listener and closes, Cancel only closes.
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * Receives the picked range; view is the start picker.
     */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private int initialHour;
    private int initialMinute;
    private boolean is24HourMode;
    private RadialPickerLayout startPicker;
    private RadialPickerLayout endPicker;

    /**
     * A recreated dialog comes back through this constructor with hour and minute 0, no listener
     * and no picked times, since this stub saves no state; the library's dialog keeps its picked
     * times in its saved state.
     */
    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView fromLabel = new TextView(getActivity());
        fromLabel.setText("From");
        layout.addView(fromLabel);
        startPicker = new RadialPickerLayout(getActivity(), initialHour, initialMinute, is24HourMode);
        layout.addView(startPicker);

        TextView toLabel = new TextView(getActivity());
        toLabel.setText("To");
        layout.addView(toLabel);
        endPicker = new RadialPickerLayout(getActivity(), initialHour, initialMinute, is24HourMode);
        layout.addView(endPicker);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (callback != null) {
                callback.onTimeSet(startPicker, startPicker.getHours(), startPicker.getMinutes(),
                        endPicker.getHours(), endPicker.getMinutes());
            }
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }
}
