package resources;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class StringIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int progressDialogLayout = R.layout.progress_dialog_layout;
}
