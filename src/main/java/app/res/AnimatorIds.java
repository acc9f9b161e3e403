package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class AnimatorIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int fragment_enter = R.anim.fragment_enter;
    /**
     * Each value is the R.anim id of the same name. Renaming the animation file means renaming it
     * here too.
     */
    public static final int fragment_exit = R.anim.fragment_exit;
    public static final int fragment_pop_exit = R.anim.fragment_pop_exit;
    public static final int fragment_slide_out_right = R.anim.fragment_slide_out_right;
}
