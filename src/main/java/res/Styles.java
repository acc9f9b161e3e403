package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class Styles {

    // Names the code reads, bound to the generated resource ids.
    public static final int dialog_theme = R.style.AlertDialogTheme;
}
