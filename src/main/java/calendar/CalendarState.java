package calendar;

/**
 * Layout and selection of the month shown by AttendanceCalendarAdapter, shared through static
 * fields. -1 means "not known yet": the grid then shows only the weekday headers.
 */
public abstract class CalendarState {
    /** Blank cells between the weekday headers and day 1 of the month. */
    public static int headerOffset = -1;
    /** Number of days in the shown month. */
    public static int footerCount = -1;
    /** Selected day of the month (not a grid position). */
    public static int selectedDay = -1;
}
