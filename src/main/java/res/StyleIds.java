package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class StyleIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int AlertDia = R.style.AlertDia;
    /**
     * dialogTheme points at FullWidthDialog; the field name does not follow the style name.
     */
    public static final int dialogTheme = R.style.FullWidthDialog;
    public static final int permission_dialog_theme = R.style.PermissionDialogTheme;
    public static final int time_picker_dialog_theme = R.style.time_picker_dialog_theme;
}
