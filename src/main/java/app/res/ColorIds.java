/*
 * Maps names to color resource ids for the rest of the program. The first block is plain static
 * ints set to literal values. The second block copies final ids from the generated R.color class,
 * so those follow whatever the build generates. Every field holds a resource id, not an ARGB
 * value, so it must be resolved through a color lookup before it can be painted; handing one
 * straight to a setter that expects a color would paint the id's bits as a color.
 */
package app.res;

import in.belralia.usertimeslotgeofenceattendance.R;

public abstract class ColorIds {

    /**
     * Being non-final, each of these is read from the field at run time rather than inlined, and a
     * write anywhere in the program changes what every later reader sees.
     */
    public static int colorA = 0x7f06002e;

    public static int colorB = 0x7f060030;

    public static int colorC = 0x7f060031;

    public static int colorD = 0x7f060038;

    public static int colorE = 0x7f060039;

    public static int colorF = 0x7f06003b;

    public static int colorG = 0x7f06003c;

    public static int colorH = 0x7f06003d;

    public static int colorI = 0x7f06003f;

    public static int colorJ = 0x7f060044;

    public static int colorK = 0x7f060045;

    public static int colorL = 0x7f060046;

    public static int colorM = 0x7f060048;

    public static int colorN = 0x7f060049;

    public static int colorO = 0x7f06004a;

    public static int colorP = 0x7f06004b;

    public static int colorQ = 0x7f06004d;

    public static int colorR = 0x7f06004e;

    public static int colorS = 0x7f06004f;

    // Names the code reads, bound to the generated resource ids.
    public static final int absentDayBackground = R.color.absentDayBackground;
    public static final int absent_day = R.color.absent_day;
    public static final int activeDay = R.color.activeDay;
    public static final int adminBreakTimeText = R.color.adminBreakTimeText;
    public static final int adminBreakTypeText = R.color.adminBreakTypeText;
    public static final int background = R.color.background;
    public static final int background_color = R.color.background_color;
    /**
     * balance_zero_text is the only balance entry in this class; the matching backgrounds are
     * drawables in DrawableIds.
     */
    public static final int balance_zero_text = R.color.balance_zero_text;
    public static final int breakColor = R.color.breakColor;
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorBackground = R.color.colorBackground;
    public static final int dayDefaultText = R.color.dayDefaultText;
    public static final int dayNumberText = R.color.dayNumberText;
    public static final int dayText = R.color.dayText;
    public static final int defaultCountColor = R.color.defaultCountColor;
    public static final int disabledText = R.color.disabledText;
    public static final int dot_active = R.color.dot_active;
    public static final int e = R.color.e;
    public static final int filter_left = R.color.filter_left;
    public static final int filter_left_gray = R.color.filter_left_gray;
    public static final int halfDayBackground = R.color.halfDayBackground;
    /**
     * half_day and half_day_leave are separate entries, so a change to one color leaves the other
     * as it was.
     */
    public static final int half_day = R.color.half_day;
    public static final int half_day_leave = R.color.half_day_leave;
    public static final int headerTextColor = R.color.headerTextColor;
    public static final int hiddenItemBackground = R.color.hiddenItemBackground;
    public static final int hint_text = R.color.hint_text;
    public static final int inactiveDay = R.color.inactiveDay;
    public static final int itemTextColor = R.color.itemTextColor;
    public static final int item_text = R.color.item_text;
    public static final int leaveDayText = R.color.leaveDayText;
    public static final int n = R.color.n;
    public static final int neutralText = R.color.neutralText;
    public static final int noAllocationColor = R.color.noAllocationColor;
    public static final int noPunchOutBackground = R.color.noPunchOutBackground;
    public static final int noTransactionDayText = R.color.noTransactionDayText;
    /**
     * no_punch_out and no_punch_out_time are likewise separate entries.
     */
    public static final int no_punch_out = R.color.no_punch_out;
    public static final int no_punch_out_time = R.color.no_punch_out_time;
    public static final int nonWorkingDayText = R.color.nonWorkingDayText;
    public static final int non_working_day = R.color.non_working_day;
    public static final int o = R.color.o;
    public static final int presentButAbsentBackground = R.color.presentButAbsentBackground;
    public static final int presentDayBackground = R.color.presentDayBackground;
    public static final int present_but_absent = R.color.present_but_absent;
    public static final int present_day = R.color.present_day;
    public static final int publicHolidayText = R.color.publicHolidayText;
    public static final int public_holiday = R.color.public_holiday;
    public static final int s = R.color.s;
    public static final int totalRowColor = R.color.totalRowColor;
    public static final int unread_background = R.color.unread_background;
    public static final int weekdayHeaderText = R.color.weekdayHeaderText;
    public static final int workColor = R.color.workColor;
}
