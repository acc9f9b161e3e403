/*
 * Declares a callback that delivers a single int value to its receiver.
 */
package app.listener;

public interface IntCallback {
    void onValue(int value);
}
