/*
 * Holds a single theme id as a plain, non-final static int with a literal value.
 */
package app.res;

public abstract class ThemeIds {

    public static int themeA = 0x7f100000;

}
