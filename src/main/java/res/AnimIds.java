package res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class AnimIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int checkedItemAnimation = R.anim.checked_item_animation;
    public static final int f = R.anim.f;
    public static final int g = R.anim.g;
    /**
     * Callers read these fields, so renaming a resource file only needs its binding here changed.
     */
    public static final int iconHighlight = R.anim.icon_highlight;
}
