package app.res;

/**
 * Color ids use type byte 0x06. For example, 0x7f06002e splits into package 0x7f, type 0x06 and
 * entry 0x002e (46).
 */
public abstract class ColorIds {

    /**
     * Gaps such as 0x002f between colorA and colorB mean field order says nothing about adjacent
     * entries.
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
}
