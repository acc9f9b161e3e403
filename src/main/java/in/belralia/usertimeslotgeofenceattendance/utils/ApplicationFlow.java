package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Guide topics the help screens are opened with; the value names the topic.
 */
public enum ApplicationFlow {
    APPLICATION_FLOW,
    EMPLOYEE_SELF_REGISTRATION,
    DEVICE_OWNERSHIP,
    DESCRIBE_MARK_ATTENDANCE_FROM_LOCATIONS_CONCEPT;

    /**
     * The text stored in the records and compared by callers; it is the constant's name.
     */
    public String getValue() {
        // Stored and compared text. Renaming a constant changes the value.
        return name();
    }
}
