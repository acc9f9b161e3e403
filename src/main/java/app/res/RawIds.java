/*
 * Holds one raw resource id as a plain, non-final static int with a literal value.
 */
package app.res;

public abstract class RawIds {

    public static int rawA = 0x7f130003;
}
