package app.res;

/**
 * View ids use type byte 0x09. This entry is index 0 of that type, and it is still a valid
 * non-zero id because the package and type bytes are set.
 */
public abstract class ViewIds {

    public static int viewA = 0x7f090000;

}
