package app.res;

/**
 * Layout ids use type byte 0x0b. A layout id is only meaningful when passed to an inflater or a
 * content-view call.
 */
public abstract class LayoutIds {

    public static int layoutA = 0x7f0b0009;
}
