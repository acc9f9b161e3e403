/*
 * Names layout resource ids: one plain non-final static int with a literal value, then final ids
 * copied from the generated R class. Not every copied id is a layout id: two of them are integer
 * resource ids and must go to an integer lookup rather than to a layout inflater, which expects a
 * layout id.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class LayoutIds {

    public static int layoutA = 0x7f0b0009;

    // Names the code reads, bound to the generated resource ids.
    public static final int a = R.integer.a;
    public static final int activity_location_finder = R.layout.activity_location_finder;
    public static final int activity_notification_list = R.layout.activity_notification_list;
    public static final int activity_onboarding = R.layout.activity_onboarding;
    public static final int activity_permission = R.layout.activity_permission;
    public static final int activity_punch_out_alarm = R.layout.activity_punch_out_alarm;
    public static final int activity_user_dashboard_permission = R.layout.activity_user_dashboard_permission;
    public static final int activity_user_leave_dashboard = R.layout.activity_user_leave_dashboard;
    public static final int empty_layout = R.layout.empty_layout;
    public static final int frag_person_list = R.layout.frag_person_list;
    public static final int layout_leave_request = R.layout.layout_leave_request;
    public static final int layout_leave_type = R.layout.layout_leave_type;
    public static final int layout_location_row = R.layout.layout_location_row;
    /**
     * locationListLayout reads fragment_location_list and punchSheetLayout reads
     * punch_location_sheet, so trace these layout files by the right-hand names.
     */
    public static final int locationListLayout = R.layout.fragment_location_list;
    public static final int punchSheetLayout = R.layout.punch_location_sheet;
    /**
     * toolbarInset is an integer resource id, not a layout id, so resolve it to a number before
     * use.
     */
    public static final int toolbarInset = R.integer.action_bar_inset_start_material;
}
