/*
 * Gathers Android resource ids as static ints in one abstract holder that callers read by field
 * name.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class MoreResourceIds {

	/**
	 * Unlike the final fields below, these literals aren't final, so any code may reassign them.
	 */
	public static int res7f15000b = 2132082699;
	public static int res7f150126 = 2132082982;
	public static int res7f15012a = 2132082986;
	public static int res7f150172 = 2132083058;

    // Names the code reads, bound to the generated resource ids.
    public static final int AlertDialogTheme = R.style.AlertDialogTheme;
    /**
     * This and dialogTheme alias AlertDialogTheme, so all three read R.style.AlertDialogTheme.
     */
    public static final int alert_dialog_theme = R.style.AlertDialogTheme;
    public static final int dialogStyle = R.style.BottomSheetDialogStyle;
    public static final int dialogTheme = R.style.AlertDialogTheme;
    public static final int menu_main = R.menu.menu_main;
}
