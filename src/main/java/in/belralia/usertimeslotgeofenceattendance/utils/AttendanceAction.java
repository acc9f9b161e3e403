package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * The four attendance actions; the label is the action text the attendance screens pass around
 * ("Punch In", "Break Stop", ...).
 */
public enum AttendanceAction {
    /**
     * Labels are compared as text; notifyAttendanceMarked checks "Punch In" and "Punch Out".
     */
    PUNCH_IN("Punch In"),
    PUNCH_OUT("Punch Out"),
    BREAK_START("Break Start"),
    BREAK_STOP("Break Stop");

    private final String label;

    AttendanceAction(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
