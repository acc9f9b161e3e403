package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Outcome named in a result dialog's title.
 */
public enum ResultStatus {
    /**
     * Only two outcomes; there is no pending or partial state.
     */
    SUCCESS,
    FAIL
}
