package in.belralia.usertimeslotgeofenceattendance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing that answers null instead of throwing, so callers test the result for null.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Parses text with the given format; null text or text the format cannot read gives null.
     */
    public static Date parseDate(String text, SimpleDateFormat format) {
        // A null text or format gives null rather than an exception.
        if (text == null || format == null) {
            return null;
        }
        try {
            // SimpleDateFormat is not thread-safe, so a format passed in must not be shared across
            // threads.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
