/*
 * Builds two NumberPickers from the Builder's settings, limits each starting value to its allowed
 * range, and places them side by side, or shows only the year picker. While the dialog is open,
 * turning a wheel calls the change listener stored in the Builder. OK reads both pickers' current
 * values, passes them to the date-set listener and closes the dialog.
 */
package in.belralia.monthandyearpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog to pick a month and a year (or a year only). Months are 0-based like
 * java.util.Calendar (0 = January). Built with {@link Builder}; OK reports the picked month and year
 * to the {@link OnDateSetListener}, Cancel closes without a report.
 */
public class MonthYearPickerDialog extends AlertDialog {

    /** Receives the picked month (0-11) and year when OK is pressed. */
    public interface OnDateSetListener {
        /**
         * Called only from the OK button, after any month or year change callbacks.
         */
        void onDateSet(int selectedMonth, int selectedYear);
    }

    /** Called every time the shown month changes while the dialog is open. */
    public interface OnMonthChangedListener {
        void onMonthChanged(int selectedMonth);
    }

    /** Called every time the shown year changes while the dialog is open. */
    public interface OnYearChangedListener {
        void onYearChanged(int selectedYear);
    }

    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    /**
     * Private: dialogs are made only through Builder.build.
     */
    private MonthYearPickerDialog(final Builder builder) {
        super(builder.context);

        monthPicker = new NumberPicker(builder.context);
        // The picker values are the Calendar month numbers themselves, so getValue gives 0-11
        // without conversion.
        monthPicker.setMinValue(builder.minMonth);
        monthPicker.setMaxValue(builder.maxMonth);
        String[] monthNames = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        // There is one label per month in the range, at index month - minMonth. For example, range
        // 3..5 gives 3 labels, and April sits at index 0. minMonth must not exceed maxMonth, and
        // both must lie in 0-11, or the array size or the monthNames lookup fails.
        String[] shownMonths = new String[builder.maxMonth - builder.minMonth + 1];
        for (int month = builder.minMonth; month <= builder.maxMonth; month++) {
            shownMonths[month - builder.minMonth] = monthNames[month];
        }
        monthPicker.setDisplayedValues(shownMonths);
        // Without wrapping, scrolling past December does not jump to January, so the month never
        // moves without the year.
        monthPicker.setWrapSelectorWheel(false);
        // A starting month outside the range snaps to its nearer end; for example, 11 with a range
        // of 0..5 starts at 5.
        monthPicker.setValue(clamp(builder.activatedMonth, builder.minMonth, builder.maxMonth));
        // The listener field is read from the builder each time a value changes, so a listener set
        // on the Builder after build still receives calls.
        monthPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (builder.monthChangedListener != null) {
                builder.monthChangedListener.onMonthChanged(newValue);
            }
        });

        yearPicker = new NumberPicker(builder.context);
        yearPicker.setMinValue(builder.minYear);
        yearPicker.setMaxValue(builder.maxYear);
        yearPicker.setWrapSelectorWheel(false);
        // For example, 1850 starts at 1900 under the default range.
        yearPicker.setValue(clamp(builder.activatedYear, builder.minYear, builder.maxYear));
        yearPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (builder.yearChangedListener != null) {
                builder.yearChangedListener.onYearChanged(newValue);
            }
        });

        LinearLayout pickers = new LinearLayout(builder.context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In year-only mode the month picker is not shown but keeps its clamped starting month,
        // which OK still reports.
        if (!builder.yearOnly) {
            pickers.addView(monthPicker, params);
        }
        pickers.addView(yearPicker, params);
        setView(pickers);

        if (builder.title != null) {
            setTitle(builder.title);
        }
        setButton(DialogInterface.BUTTON_POSITIVE, builder.context.getString(android.R.string.ok), (dialog, which) -> {
            if (builder.dateSetListener != null) {
                builder.dateSetListener.onDateSet(monthPicker.getValue(), yearPicker.getValue());
            }
            dialog.dismiss();
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, builder.context.getString(android.R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * For example, clamp(15, 0, 11) gives 11 and clamp(-2, 0, 11) gives 0; if min exceeds max, the
     * result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Collects the picker settings. Without further calls every month of the year is offered, and
     * years from 1900 to the current year plus 100.
     */
    public static class Builder {
        private final Context context;
        private final OnDateSetListener dateSetListener;
        private int activatedMonth;
        private int activatedYear;
        private int minMonth = Calendar.JANUARY;
        private int maxMonth = Calendar.DECEMBER;
        private int minYear = 1900;
        /**
         * Computed once, when the Builder is created.
         */
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 100;
        private String title;
        private boolean yearOnly;
        private OnMonthChangedListener monthChangedListener;
        private OnYearChangedListener yearChangedListener;

        /**
         * @param year  the year shown at first
         * @param month the month shown at first (0-11)
         */
        public Builder(Context context, OnDateSetListener callBack, int year, int month) {
            this.context = context;
            this.dateSetListener = callBack;
            this.activatedYear = year;
            this.activatedMonth = month;
        }

        public Builder setActivatedMonth(int activatedMonth) {
            this.activatedMonth = activatedMonth;
            return this;
        }

        public Builder setActivatedYear(int activatedYear) {
            this.activatedYear = activatedYear;
            return this;
        }

        /**
         * Changes only the lower bound; maxMonth stays as it was.
         */
        public Builder setMinMonth(int minMonth) {
            this.minMonth = minMonth;
            return this;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setMonthRange(int minMonth, int maxMonth) {
            this.minMonth = minMonth;
            this.maxMonth = maxMonth;
            return this;
        }

        public Builder setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Shows the year picker only; the month reported is the activated month. */
        public Builder showYearOnly() {
            this.yearOnly = true;
            return this;
        }

        public Builder setOnMonthChangedListener(OnMonthChangedListener listener) {
            this.monthChangedListener = listener;
            return this;
        }

        public Builder setOnYearChangedListener(OnYearChangedListener listener) {
            this.yearChangedListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog that reads the ranges and starting values at this moment.
         */
        public MonthYearPickerDialog build() {
            return new MonthYearPickerDialog(this);
        }
    }
}
