package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class Strings {

    // Names the code reads, bound to the generated resource ids.
    public static final int cancel = R.string.cancel;
    /**
     * Holds a resource id, not text; resolve it with getString.
     */
    public static final int reject_reason_required = R.string.reject_reason_required;
}
