/*
 * Gives layout resource ids fixed Java names that screens and adapters use when inflating, so a
 * layout file can be renamed by editing only the right-hand side here. Fields come in two styles:
 * camelCase names chosen freely, and snake_case names spelled exactly like their layout files. A
 * class with the same simple name in the resources package holds other layouts, so an import must
 * name the package it means.
 */
package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class LayoutIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int breakHistoryFooter = R.layout.break_history_footer;
    public static final int breakHistoryItem = R.layout.break_history_item;
    public static final int breakListItem = R.layout.break_list_item;
    public static final int c = R.layout.c;
    public static final int calendarDayLayout = R.layout.calendar_day_layout;
    public static final int dailog_back_date_limit = R.layout.dailog_back_date_limit;
    public static final int dailog_grace_time_apply = R.layout.dailog_grace_time_apply;
    public static final int dailog_grace_time_usage_limit = R.layout.dailog_grace_time_usage_limit;
    public static final int dialogAddBranch = R.layout.dialog_add_branch;
    public static final int dialog_layout_input_type_2 = R.layout.dialog_layout_input_type_2;
    public static final int dialog_permission_rationale = R.layout.dialog_permission_rationale;
    public static final int dialog_permission_settings = R.layout.dialog_permission_settings;
    public static final int fragmentAnnouncementList = R.layout.fragment_announcement_list;
    /**
     * This field drops the resource's _editable suffix, so a search for the file name alone misses
     * its users; search for fragmentBranchList as well.
     */
    public static final int fragmentBranchList = R.layout.fragment_branch_list_editable;
    public static final int fragmentDashboardMenu = R.layout.fragment_dashboard_menu;
    public static final int fragment_attendance = R.layout.fragment_attendance;
    public static final int fragment_branch_edit = R.layout.fragment_branch_edit;
    public static final int fragment_company_details = R.layout.fragment_company_details;
    public static final int fragment_leave_status = R.layout.fragment_leave_status;
    public static final int fragment_privacy_policy = R.layout.fragment_privacy_policy;
    public static final int fragment_settings = R.layout.fragment_settings;
    public static final int item_empty = R.layout.item_empty;
    public static final int item_holiday = R.layout.item_holiday;
    public static final int item_location = R.layout.item_location;
    public static final int item_note = R.layout.item_note;
    public static final int item_notification = R.layout.item_notification;
    public static final int item_pager_page = R.layout.item_pager_page;
    public static final int item_selectable_location = R.layout.item_selectable_location;
    public static final int personPagerItem = R.layout.person_pager_item;
    /**
     * The words are in the reverse order of the resource fragment_present_employees that this
     * field reads.
     */
    public static final int presentEmployeesFragment = R.layout.fragment_present_employees;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int spinner_type_1 = R.layout.spinner_type_1;
    public static final int time_picker_title = R.layout.time_picker_title;
    public static final int u1 = R.layout.u1;
    public static final int v1 = R.layout.v1;
}
