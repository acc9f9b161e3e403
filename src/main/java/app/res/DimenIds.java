/*
 * Names dimension resource ids: five plain static ints with literal values, followed by final ids
 * copied from the generated R.dimen class for badge text size and for caption and item padding.
 * Each value is an id that must be resolved through the resources into a size.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class DimenIds {

    public static int dimenA = 0x7f070331;

    public static int dimenB = 0x7f070334;

    public static int dimenC = 0x7f07033d;

    public static int dimenD = 0x7f070343;

    public static int dimenE = 0x7f0705f8;

    // Names the code reads, bound to the generated resource ids.
    public static final int badgeTextSize = R.dimen.badgeTextSize;
    public static final int caption_padding = R.dimen.caption_padding;
    public static final int caption_padding_horizontal = R.dimen.caption_padding_horizontal;
    public static final int caption_padding_vertical = R.dimen.caption_padding_vertical;
    public static final int itemPaddingBottom = R.dimen.itemPaddingBottom;
    public static final int itemPaddingTop = R.dimen.itemPaddingTop;
}
