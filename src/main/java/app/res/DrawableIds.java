package app.res;

/**
 * Drawable ids use type byte 0x08. A name and its 0-suffixed partner hold unrelated entries, e.g.
 * drawableA 0x0205 and drawableA0 0x029f.
 */
public abstract class DrawableIds {

    public static int drawableA = 0x7f080205;
    public static int drawableA0 = 0x7f08029f;

    public static int drawableB = 0x7f080208;
    public static int drawableB0 = 0x7f0802a0;

    public static int drawableC = 0x7f08020a;
    public static int drawableC0 = 0x7f0802a2;

    public static int drawableD = 0x7f080219;
    public static int drawableD0 = 0x7f0802a3;

    public static int drawableE = 0x7f08021b;
    public static int drawableE0 = 0x7f0802a4;

    public static int drawableF = 0x7f080228;
    public static int drawableF0 = 0x7f0802be;

    public static int drawableG = 0x7f080229;
    public static int drawableG0 = 0x7f0802e7;

    public static int drawableH = 0x7f08022a;
    public static int drawableH0 = 0x7f080304;

    public static int drawableI = 0x7f080249;
    public static int drawableI0 = 0x7f080305;

    public static int drawableJ = 0x7f080250;
    public static int drawableJ0 = 0x7f08030c;

    public static int drawableK = 0x7f080251;
    public static int drawableK0 = 0x7f080325;

    /**
     * These single-letter names have no 0-suffixed partner. Their entries run 0x0252 to 0x027e.
     */
    public static int drawableL = 0x7f080252;
    public static int drawableM = 0x7f080253;
    public static int drawableN = 0x7f080254;
    public static int drawableO = 0x7f080261;
    public static int drawableP = 0x7f080264;
    public static int drawableQ = 0x7f080265;
    public static int drawableR = 0x7f080268;
    public static int drawableS = 0x7f08026a;
    public static int drawableT = 0x7f080273;
    public static int drawableU = 0x7f080279;
    public static int drawableV = 0x7f08027a;
    public static int drawableW = 0x7f08027b;
    public static int drawableX = 0x7f08027c;
    public static int drawableY = 0x7f08027d;
    public static int drawableZ = 0x7f08027e;

    /**
     * Lower-case names are separate fields from the upper-case ones, because Java names are
     * case-sensitive. Their base entries (0x0082 upward) come before the upper-case block, so name
     * order does not follow id order.
     */
    public static int drawablea = 0x7f080082;
    public static int drawablea0 = 0x7f08027f;

    public static int drawableb = 0x7f080083;
    public static int drawableb0 = 0x7f080280;

    public static int drawablec = 0x7f080089;
    public static int drawablec0 = 0x7f080281;

    public static int drawabled = 0x7f08008a;
    public static int drawabled0 = 0x7f080282;

    public static int drawablee = 0x7f08008b;
    public static int drawablee0 = 0x7f080283;

    public static int drawablef = 0x7f08008c;
    public static int drawablef0 = 0x7f080284;

    public static int drawableg = 0x7f08008d;
    public static int drawableg0 = 0x7f080285;

    public static int drawableh = 0x7f08008f;
    public static int drawableh0 = 0x7f080286;

    public static int drawablei = 0x7f080090;
    public static int drawablei0 = 0x7f080287;

    public static int drawablej = 0x7f080092;
    public static int drawablej0 = 0x7f080288;

    public static int drawablek = 0x7f080097;
    public static int drawablek0 = 0x7f080289;

    public static int drawablel = 0x7f08009a;
    public static int drawablel0 = 0x7f08028a;

    public static int drawablem = 0x7f08009c;
    public static int drawablem0 = 0x7f08028b;

    public static int drawablen = 0x7f08009d;
    public static int drawablen0 = 0x7f08028c;

    public static int drawableo = 0x7f08009e;
    public static int drawableo0 = 0x7f08028d;

    public static int drawablep = 0x7f08009f;
    public static int drawablep0 = 0x7f08028e;

    public static int drawableq = 0x7f0800a1;
    public static int drawableq0 = 0x7f08028f;

    public static int drawabler = 0x7f0800a4;
    public static int drawabler0 = 0x7f080290;

    public static int drawables = 0x7f0800a7;
    public static int drawables0 = 0x7f080291;

    public static int drawablet = 0x7f0800ad;
    public static int drawablet0 = 0x7f080292;

    public static int drawableu = 0x7f0800ae;
    public static int drawableu0 = 0x7f080293;

    public static int drawablev = 0x7f0800b4;
    public static int drawablev0 = 0x7f080294;

    public static int drawablew = 0x7f0800b8;
    public static int drawablew0 = 0x7f080295;

    public static int drawablex = 0x7f0800cb;
    public static int drawablex0 = 0x7f080296;

    public static int drawabley = 0x7f0800ef;
    public static int drawabley0 = 0x7f080298;

    /**
     * drawablez (0x0203) sits just below drawableA (0x0205). Sorting by name and sorting by value
     * give different orders.
     */
    public static int drawablez = 0x7f080203;
    public static int drawablez0 = 0x7f08029a;

}
