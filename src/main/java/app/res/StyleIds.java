/*
 * Maps names to resource ids: thirteen plain non-final static ints with literal values, then final
 * ids copied from the generated R class. The copied ids cover dialog styles and menus. The menu
 * ids must go to a menu inflater, and the style ids to a theme or dialog constructor; these uses
 * do not mix.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class StyleIds {

    public static int styleA = 0x7f0f0002;

    public static int styleB = 0x7f0f0003;

    public static int styleC = 0x7f0f0004;

    public static int styleD = 0x7f0f0005;

    public static int styleE = 0x7f0f0006;

    public static int styleF = 0x7f0f0007;

    public static int styleG = 0x7f0f0008;

    public static int styleH = 0x7f0f0009;

    public static int styleI = 0x7f0f000b;

    public static int styleJ = 0x7f0f000c;

    public static int styleK = 0x7f0f000d;

    public static int styleL = 0x7f0f000e;

    public static int styleM = 0x7f0f000f;

    // Names the code reads, bound to the generated resource ids.
    public static final int AlertDialogThemeCancelable = R.style.AlertDialogTheme;
    public static final int AppCompatAlertDialogStyle1 = R.style.AlertDialogTheme;
    public static final int bottomSheetStyle = R.style.BottomSheetDialogStyle;
    /**
     * The remaining names are menu ids, not style ids, despite the class they sit in.
     */
    public static final int employeeListMenu = R.menu.employee_list_menu;
    public static final int employeeMenu = R.menu.employee_menu;
    public static final int employeeOptions = R.menu.employee_options;
    public static final int main_menu = R.menu.main_menu;
    public static final int menuLeaveStatus = R.menu.menu_leave_status;
    public static final int menu_add_new_person_registration_request = R.menu.menu_add_new_person_registration_request;
    public static final int menu_leave_application = R.menu.menu_leave_application;
    public static final int menu_pending_leaves = R.menu.menu_pending_leaves;
    public static final int searchMenu = R.menu.search_menu;
    public static final int workAreaMenu = R.menu.menu_work_area;
}
