package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * Working time of one day in a person's time-slot list. day is "MONDAY" ... "SUNDAY", or
 * "PUBLIC_HOLIDAY" / "NON_WORKING_DAY" for the timing used on those days; a weekday with empty
 * from/to times is a weekly off. Times are TIME_FORMAT text, hours "HH:MM".
 */
public class ShopTimingModel implements Serializable {
    private String day;
    /**
     * A weekday with empty fromTime/toTime is a weekly off, so check for empty before parsing
     * either time.
     */
    private String fromTime;
    private String toTime;
    /**
     * Durations are "HH:MM" text such as "08:30", not numbers or minutes.
     */
    private String hoursForFullDay;
    private boolean halfDayAllow;
    private String hoursForHalfDay;

    public ShopTimingModel() {
    }

    /**
     * Every argument but halfDayAllow is a String, so swapped fromTime/toTime or full/half hours
     * still compile; keep this order.
     */
    public ShopTimingModel(String day, String fromTime, String toTime, String hoursForFullDay, boolean halfDayAllow, String hoursForHalfDay) {
        this.day = day;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.hoursForFullDay = hoursForFullDay;
        this.halfDayAllow = halfDayAllow;
        this.hoursForHalfDay = hoursForHalfDay;
    }

    public String getDay() {
        return day;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getHoursForFullDay() {
        return hoursForFullDay;
    }

    public String getHoursForHalfDay() {
        return hoursForHalfDay;
    }

    public String getToTime() {
        return toTime;
    }

    public boolean isHalfDayAllow() {
        return halfDayAllow;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setHalfDayAllow(boolean halfDayAllow) {
        this.halfDayAllow = halfDayAllow;
    }

    public void setHoursForFullDay(String hoursForFullDay) {
        this.hoursForFullDay = hoursForFullDay;
    }

    public void setHoursForHalfDay(String hoursForHalfDay) {
        this.hoursForHalfDay = hoursForHalfDay;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
