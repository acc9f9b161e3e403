/*
 * Holds integer resource ids under names the rest of the program reads. The first block is plain
 * static ints with literal values, and the second copies final ids from the generated R class; the
 * three at the end are animation ids even though the class groups attributes.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class AttrIds {

    /**
     * These fields are not final, so they are not constant expressions: callers read the current
     * field value at run time, and none of them can serve as a switch case label.
     */
    public static int attrA = 0x7f01000c;

    public static int attrB = 0x7f01000d;

    public static int attrC = 0x7f010034;
    public static int attrD = 0x7f010035;

    public static int attrE = 0x7f010036;

    public static int attrF = 0x7f010039;

    public static int attrG = 0x7f01003c;

    public static int attrH = 0x7f01003d;

    public static int attrI = 0x7f01003e;

    // Names the code reads, bound to the generated resource ids.
    public static final int fadeIn = R.anim.fade_in;
    public static final int slide_enter = R.anim.slide_in_right;
    public static final int slide_exit = R.anim.slide_out_right;
}
