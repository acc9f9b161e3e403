/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

public abstract class AbstractEmptyActivityY {
}
