package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class Layouts {

    // Names the code reads, bound to the generated resource ids.
    public static final int dialog_reject_reason = R.layout.dialog_reject_reason;
    /**
     * These two layouts are read through this class rather than LayoutIds.
     */
    public static final int fragment_leave_requests = R.layout.fragment_leave_requests;
}
