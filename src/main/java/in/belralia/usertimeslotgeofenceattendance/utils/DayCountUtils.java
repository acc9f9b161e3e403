package in.belralia.usertimeslotgeofenceattendance.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Day arithmetic for one month named by its English month name (any case, full or short) and a
 * four-digit year, as the month and year formats print them.
 */
public final class DayCountUtils {

    private DayCountUtils() {
    }

    /**
     * Counts the days of a month: element 0 is the number of days in the month, and the elements
     * at Calendar.SUNDAY (1) to Calendar.SATURDAY (7) count how often each weekday falls in it.
     * A month or year that cannot be read gives all zeros.
     */
    public static int[] getDayCounts(String month, String year) {
        // Eight slots let Calendar.DAY_OF_WEEK (1 to 7) be used directly as an index. Slot 0 holds
        // the day count.
        int[] counts = new int[8];
        Calendar calendar = firstDayOf(month, year);
        if (calendar == null) {
            return counts;
        }
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        counts[0] = days;
        // For example, February 2024 gives {29, 4, 4, 4, 4, 5, 4, 4}: 29 days, and Thursday, the
        // 1st, falls five times.
        for (int i = 1; i <= days; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            counts[calendar.get(Calendar.DAY_OF_WEEK)]++;
        }
        return counts;
    }

    /**
     * Lists, in AppConstants.DATE_FORMAT, every date of the month that falls on the given weekday
     * ("MONDAY" ... "SUNDAY", any case). Anything that is not a weekday name, such as
     * "PUBLIC_HOLIDAY", gives an empty list.
     */
    public static List<String> getDatesOfDay(String day, String month, String year) {
        List<String> dates = new ArrayList<>();
        Calendar calendar = firstDayOf(month, year);
        if (calendar == null || day == null) {
            return dates;
        }
        // Locale.US keeps weekday names in English, so they match the given day on any device
        // language.
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= days; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            Date date = calendar.getTime();
            // The day is trimmed and compared ignoring case, so " monday" matches.
            if (weekdayFormat.format(date).equalsIgnoreCase(day.trim())) {
                dates.add(dateFormat.format(date));
            }
        }
        return dates;
    }

    /**
     * The first day of the named month at midnight, or null when the month or year cannot be read.
     */
    private static Calendar firstDayOf(String month, String year) {
        if (month == null || year == null) {
            return null;
        }
        // With Locale.US, "MMMM" reads English full or short month names.
        Date date = DateUtils.parseDate(month.trim() + " " + year.trim(), new SimpleDateFormat("MMMM yyyy", Locale.US));
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }
}
