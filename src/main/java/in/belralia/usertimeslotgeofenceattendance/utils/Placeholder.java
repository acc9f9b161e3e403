/*
 * Declares an empty abstract class with no fields or methods.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

public abstract class Placeholder {
}
