package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Refinement of an attendance day, stored as its value in the record's subType field.
 */
public enum AttendanceSubType {
    HALF_DAY_LEAVE,
    FULL_DAY_LEAVE,
    NON_WORKING_DAY,
    PUBLIC_HOLIDAY;

    /**
     * The text stored in the records and compared by callers; it is the constant's name.
     */
    public String getValue() {
        // Stored text, so renaming a constant stops older records from matching it.
        return name();
    }
}
