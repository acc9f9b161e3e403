package app.res;

/**
 * String ids use type byte 0x0d. Each name family covers its own run: lower-case from 0x001c,
 * upper-case from 0x003e, a0 to z0 from 0x0069, A0 to Z0 from 0x0087, a1 upward from 0x00a3, A1 to
 * Z1 from 0x0134, then a2 to t2 from 0x014f.
 */
public abstract class StringIds {

    public static int stringA = 0x7f0d003e;

    public static int stringB = 0x7f0d004f;

    public static int stringC = 0x7f0d0050;

    public static int stringD = 0x7f0d0051;

    public static int stringE = 0x7f0d0052;

    public static int stringF = 0x7f0d0053;

    public static int stringG = 0x7f0d0054;

    public static int stringH = 0x7f0d0055;

    public static int stringI = 0x7f0d0056;

    public static int stringJ = 0x7f0d0057;

    public static int stringK = 0x7f0d0058;

    public static int stringL = 0x7f0d0059;

    /**
     * There is no field between stringL (0x0059) and stringM (0x005b), so treating ids as
     * consecutive would hit an entry this table does not name.
     */
    public static int stringM = 0x7f0d005b;

    public static int stringN = 0x7f0d005c;

    public static int stringO = 0x7f0d005d;

    public static int stringP = 0x7f0d005e;

    public static int stringQ = 0x7f0d005f;

    public static int stringR = 0x7f0d0060;

    public static int stringS = 0x7f0d0061;

    public static int stringT = 0x7f0d0062;

    public static int stringU = 0x7f0d0063;

    public static int stringV = 0x7f0d0064;

    public static int stringW = 0x7f0d0065;

    public static int stringX = 0x7f0d0066;

    public static int stringY = 0x7f0d0067;

    public static int stringZ = 0x7f0d0068;

    /**
     * stringa (0x001c) is smaller than stringA (0x003e). Any code that iterates the fields must
     * not assume that ascending names give ascending ids.
     */
    public static int stringa = 0x7f0d001c;

    public static int stringb = 0x7f0d001d;

    public static int stringc = 0x7f0d001e;

    public static int stringd = 0x7f0d001f;

    public static int stringe = 0x7f0d0020;

    public static int stringf = 0x7f0d0021;

    public static int stringg = 0x7f0d0022;

    public static int stringh = 0x7f0d0023;

    public static int stringi = 0x7f0d0024;

    public static int stringj = 0x7f0d0025;

    public static int stringk = 0x7f0d0026;

    public static int stringl = 0x7f0d0027;

    public static int stringm = 0x7f0d0028;

    public static int stringn = 0x7f0d0029;

    public static int stringo = 0x7f0d002a;

    public static int stringp = 0x7f0d002b;

    public static int stringq = 0x7f0d002c;

    public static int stringr = 0x7f0d002e;

    public static int strings = 0x7f0d002f;

    public static int stringt = 0x7f0d0030;

    public static int stringu = 0x7f0d0031;

    public static int stringv = 0x7f0d0032;

    public static int stringw = 0x7f0d0033;

    public static int stringx = 0x7f0d0034;

    public static int stringy = 0x7f0d0035;

    public static int stringz = 0x7f0d0036;

    public static int stringA0 = 0x7f0d0087;

    public static int stringB0 = 0x7f0d0088;

    public static int stringC0 = 0x7f0d0089;

    public static int stringD0 = 0x7f0d008a;

    public static int stringE0 = 0x7f0d008b;

    public static int stringF0 = 0x7f0d008c;

    public static int stringG0 = 0x7f0d008d;

    public static int stringH0 = 0x7f0d008e;

    public static int stringI0 = 0x7f0d008f;

    public static int stringJ0 = 0x7f0d0090;

    public static int stringK0 = 0x7f0d0091;

    public static int stringL0 = 0x7f0d0093;

    public static int stringM0 = 0x7f0d0094;

    public static int stringN0 = 0x7f0d0095;

    public static int stringO0 = 0x7f0d0096;

    public static int stringP0 = 0x7f0d0097;

    public static int stringQ0 = 0x7f0d0098;

    public static int stringR0 = 0x7f0d0099;

    public static int stringS0 = 0x7f0d009a;

    public static int stringT0 = 0x7f0d009b;

    public static int stringU0 = 0x7f0d009c;

    public static int stringV0 = 0x7f0d009d;

    public static int stringW0 = 0x7f0d009f;

    public static int stringX0 = 0x7f0d00a0;

    public static int stringY0 = 0x7f0d00a1;

    public static int stringZ0 = 0x7f0d00a2;

    public static int stringa0 = 0x7f0d0069;

    public static int stringb0 = 0x7f0d006a;

    public static int stringc0 = 0x7f0d006b;

    public static int stringd0 = 0x7f0d006c;

    public static int stringe0 = 0x7f0d006d;

    public static int stringf0 = 0x7f0d006e;

    public static int stringg0 = 0x7f0d006f;

    public static int stringh0 = 0x7f0d0070;

    public static int stringi0 = 0x7f0d0071;

    public static int stringj0 = 0x7f0d0072;

    public static int stringk0 = 0x7f0d0073;

    public static int stringl0 = 0x7f0d0074;

    public static int stringm0 = 0x7f0d0078;

    public static int stringn0 = 0x7f0d0079;

    public static int stringo0 = 0x7f0d007a;

    public static int stringp0 = 0x7f0d007b;

    public static int stringq0 = 0x7f0d007c;

    public static int stringr0 = 0x7f0d007d;

    public static int strings0 = 0x7f0d007e;

    public static int stringt0 = 0x7f0d007f;

    public static int stringu0 = 0x7f0d0080;

    public static int stringv0 = 0x7f0d0081;

    public static int stringw0 = 0x7f0d0082;

    public static int stringx0 = 0x7f0d0084;

    public static int stringy0 = 0x7f0d0085;

    public static int stringz0 = 0x7f0d0086;

    public static int stringA1 = 0x7f0d0134;

    public static int stringB1 = 0x7f0d0135;

    public static int stringC1 = 0x7f0d0136;

    public static int stringD1 = 0x7f0d0137;

    public static int stringE1 = 0x7f0d0138;

    public static int stringF1 = 0x7f0d0139;

    public static int stringG1 = 0x7f0d013a;

    public static int stringH1 = 0x7f0d013b;

    public static int stringI1 = 0x7f0d013c;

    public static int stringJ1 = 0x7f0d013d;

    public static int stringK1 = 0x7f0d013e;

    public static int stringL1 = 0x7f0d013f;

    public static int stringM1 = 0x7f0d0140;

    public static int stringN1 = 0x7f0d0141;

    public static int stringO1 = 0x7f0d0142;

    public static int stringP1 = 0x7f0d0143;

    public static int stringQ1 = 0x7f0d0144;

    public static int stringR1 = 0x7f0d0145;

    public static int stringS1 = 0x7f0d0146;

    public static int stringT1 = 0x7f0d0147;

    public static int stringU1 = 0x7f0d0149;

    public static int stringV1 = 0x7f0d014a;

    public static int stringW1 = 0x7f0d014b;

    public static int stringX1 = 0x7f0d014c;

    public static int stringY1 = 0x7f0d014d;

    public static int stringZ1 = 0x7f0d014e;

    public static int stringa1 = 0x7f0d00a3;

    public static int stringb1 = 0x7f0d00a4;

    public static int stringc1 = 0x7f0d00a5;

    public static int stringd1 = 0x7f0d00a6;

    public static int stringe1 = 0x7f0d00a7;

    public static int stringf1 = 0x7f0d00a8;

    public static int stringg1 = 0x7f0d00a9;

    public static int stringh1 = 0x7f0d00aa;

    public static int stringi1 = 0x7f0d00ab;

    public static int stringj1 = 0x7f0d00ac;

    public static int stringk1 = 0x7f0d00ae;

    public static int stringl1 = 0x7f0d00af;

    public static int stringm1 = 0x7f0d00b0;

    /**
     * This is a jump from 0x00b0 to 0x00cd, and later entries jump again to 0x0107 and 0x0118, so
     * the suffix-1 family is not a dense range.
     */
    public static int stringn1 = 0x7f0d00cd;

    public static int stringo1 = 0x7f0d00ce;

    public static int stringp1 = 0x7f0d00cf;

    public static int stringq1 = 0x7f0d00d0;

    public static int stringr1 = 0x7f0d0107;

    public static int strings1 = 0x7f0d0118;

    public static int stringt1 = 0x7f0d012c;

    public static int stringu1 = 0x7f0d012d;

    public static int stringv1 = 0x7f0d012e;

    public static int stringw1 = 0x7f0d012f;

    public static int stringx1 = 0x7f0d0131;

    public static int stringy1 = 0x7f0d0132;

    public static int stringz1 = 0x7f0d0133;

    public static int stringa2 = 0x7f0d014f;

    public static int stringb2 = 0x7f0d0150;

    public static int stringc2 = 0x7f0d0151;

    public static int stringd2 = 0x7f0d0152;

    public static int stringe2 = 0x7f0d0153;

    public static int stringf2 = 0x7f0d0154;

    public static int stringg2 = 0x7f0d0155;

    public static int stringh2 = 0x7f0d0156;

    public static int stringi2 = 0x7f0d0157;

    public static int stringj2 = 0x7f0d0158;

    public static int stringk2 = 0x7f0d015a;

    public static int stringl2 = 0x7f0d015b;

    public static int stringm2 = 0x7f0d015c;

    public static int stringn2 = 0x7f0d015d;

    public static int stringo2 = 0x7f0d015e;

    public static int stringp2 = 0x7f0d015f;

    public static int stringq2 = 0x7f0d0160;

    public static int stringr2 = 0x7f0d0161;

    public static int strings2 = 0x7f0d0162;

    /**
     * The last entry jumps from 0x0162 to 0x016f. This is the highest string id here.
     */
    public static int stringt2 = 0x7f0d016f;

}
