/*
 * Single-method callback that receives a time value in milliseconds.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

public interface TimeListener {
    void onTimeReached(long timeInMillis);
}
