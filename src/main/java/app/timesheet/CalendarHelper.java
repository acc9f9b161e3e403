package app.timesheet;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import in.belralia.usertimeslotgeofenceattendance.timesheets.CalenderActivity;
import in.belralia.usertimeslotgeofenceattendance.timesheets.DashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The month shown by the timesheet screens (CalenderActivity, DashboardActivity) and the layout of
 * its grid: 7 weekday header cells, then firstDayOffset blank cells, then one cell per day, so day d
 * sits at grid position 6 + firstDayOffset + d. The values are static and shared by the screen and
 * CalendarGridAdapter; -1 means not known yet.
 */
public class CalendarHelper {

    /**
     * Blank cells before the 1st of the month: 0 when it is a Sunday, 6 when a Saturday.
     */
    public static int firstDayOffset = -1;
    public static int daysInMonth = -1;
    /**
     * Highlighted day of the shown month: today when the current month is shown, else the day the
     * user tapped, -1 for none.
     */
    public static int selectedDay = -1;
    /**
     * Shown month, zero-based like Calendar.MONTH, and its year.
     */
    public static int selectedMonth = -1;
    public static int selectedYear = -1;
    /**
     * Today's day of the month.
     */
    public static int currentDay = -1;

    /**
     * Held weakly, so this static field does not keep a closed screen alive.
     */
    private static WeakReference<Activity> screen = new WeakReference<>(null);

    /**
     * Shows the month of the given calendar for the screen, which is asked to load the month again
     * whenever the user moves to another month.
     */
    public static void setupCalendar(Activity activity, Calendar calendar) {
        screen = new WeakReference<>(activity);
        setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    public static void showPreviousMonth(ImageView previousButton, TextView monthText, GridView calendarGrid, CalendarGridAdapter adapter) {
        moveMonth(-1, monthText, calendarGrid, adapter);
    }

    public static void showNextMonth(ImageView nextButton, TextView monthText, GridView calendarGrid, CalendarGridAdapter adapter) {
        moveMonth(1, monthText, calendarGrid, adapter);
    }

    /**
     * A tap on the grid: a day cell becomes the highlighted day; header and blank cells change
     * nothing.
     */
    public static void selectPosition(CalendarGridAdapter adapter, int position) {
        // Taps before setupCalendar are ignored.
        if (firstDayOffset == -1 || daysInMonth == -1) {
            return;
        }
        // Example: a month starting on a Wednesday has firstDayOffset 3, so position 10 is day 1.
        // Positions 0-6 are the weekday headers and 7-9 are blank.
        int day = position - (6 + firstDayOffset);
        if (day >= 1 && day <= daysInMonth) {
            selectedDay = day;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private static void moveMonth(int months, TextView monthText, GridView calendarGrid, CalendarGridAdapter adapter) {
        Calendar calendar = Calendar.getInstance();
        // Starts from day 1 so adding a month never clamps a long month's last day. Calendar.add
        // carries the year, so month 11 + 1 gives month 0 of the next year.
        calendar.set(selectedYear, selectedMonth, 1);
        calendar.add(Calendar.MONTH, months);
        setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        // The month label is also the key the screens read the month's timesheets under.
        if (monthText != null) {
            monthText.setText(new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(calendar.getTime()));
        }
        if (calendarGrid != null) {
            calendarGrid.clearChoices();
            if (selectedDay != -1) {
                // Uses the new month's offset. selectedDay is set only when the new month is the
                // current month.
                calendarGrid.setItemChecked(6 + firstDayOffset + selectedDay, true);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Runs after the static fields hold the new month, so the screen's reload reads that
        // month.
        Activity activity = screen.get();
        if (activity instanceof CalenderActivity) {
            ((CalenderActivity) activity).clearEntries();
            ((CalenderActivity) activity).loadMonthEntries();
        } else if (activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).reloadData();
        }
    }

    private static void setMonth(int year, int month) {
        Calendar first = Calendar.getInstance();
        // Clears time fields, so only year, month and day 1 decide the weekday and the month
        // length.
        first.clear();
        first.set(year, month, 1);
        selectedYear = year;
        selectedMonth = month;
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the offset is 0-6.
        firstDayOffset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar today = Calendar.getInstance();
        currentDay = today.get(Calendar.DAY_OF_MONTH);
        boolean isCurrentMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month;
        // Moving away from the current month drops the highlight, and returning to it highlights
        // today again.
        selectedDay = isCurrentMonth ? currentDay : -1;
    }
}
