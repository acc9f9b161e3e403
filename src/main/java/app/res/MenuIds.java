package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class MenuIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int menu_attendance_options = R.menu.menu_attendance_options;
    /**
     * Each value is the R.menu id of the same name, for use with a MenuInflater.
     */
    public static final int menu_leave_list = R.menu.menu_leave_list;
    public static final int menu_search = R.menu.menu_search;
}
