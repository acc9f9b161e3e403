package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * What a day was before any adjustment, stored as its value in the record's originalType field.
 */
public enum OriginalAttendanceType {
    /**
     * Renaming a constant changes the stored text, and old records stop matching.
     */
    WORKING_DAY,
    LEAVE_DAY,
    NON_WORKING_DAY,
    PUBLIC_HOLIDAY;

    /**
     * The text stored in the records and compared by callers; it is the constant's name.
     */
    public String getValue() {
        return name();
    }
}
