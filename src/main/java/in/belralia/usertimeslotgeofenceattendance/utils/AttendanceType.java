package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Status of one attendance day, stored as its value in the record's type field.
 */
public enum AttendanceType {
    PRESENT_DAY,
    HALF_DAY,
    NO_PUNCH_OUT,
    PRESENT_BUT_ABSENT,
    ABSENT_DAY,
    LEAVE_DAY,
    PUBLIC_HOLIDAY,
    NON_WORKING_DAY;

    /**
     * The text stored in the records and compared by callers; it is the constant's name.
     */
    public String getValue() {
        // Stored text, so renaming a constant stops older records from matching it.
        return name();
    }
}
