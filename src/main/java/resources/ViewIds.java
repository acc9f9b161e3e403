/*
 * Copies view ids from the generated R.id class into final fields, one field per id with no
 * aliases. Code that finds a view, or that compares a selected item's id against a known one, can
 * use these names and get the same int as R.id. Each value is an id to pass to a lookup, not a
 * view.
 */
package resources;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class ViewIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int actionFilter = R.id.actionFilter;
    public static final int actionRefresh = R.id.actionRefresh;
    public static final int btn_submit = R.id.btn_submit;
    public static final int et_description = R.id.et_description;
    public static final int et_sub_title = R.id.et_sub_title;
    public static final int et_title = R.id.et_title;
    public static final int iv_close = R.id.iv_close;
    /**
     * Each name here is a separate id, so comparing one against another never matches.
     */
    public static final int rb_admin = R.id.rb_admin;
    public static final int rb_both = R.id.rb_both;
    public static final int rb_employee = R.id.rb_employee;
    public static final int rb_method = R.id.rb_method;
    public static final int rb_text = R.id.rb_text;
    public static final int rb_youtube = R.id.rb_youtube;
    public static final int recyclerView = R.id.recyclerView;
    public static final int rg_attachment_type = R.id.rg_attachment_type;
    public static final int rg_display_for = R.id.rg_display_for;
    public static final int sc_visibility = R.id.sc_visibility;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_mode = R.id.tv_mode;
}
