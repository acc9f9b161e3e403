package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class MenuIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int b = R.menu.b;
    public static final int calendar_menu = R.menu.calendar_menu;
    public static final int location_item_menu = R.menu.location_item_menu;
    public static final int menu_branch_edit = R.menu.menu_branch_edit;
    public static final int menu_google_map_home = R.menu.menu_google_map_home;
    /**
     * Unlike the other fields, this one does not reuse its menu file's name,
     * menu_present_employees.
     */
    public static final int presentEmployeesMenu = R.menu.menu_present_employees;
}
