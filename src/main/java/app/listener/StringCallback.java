/*
 * Declares a callback that hands one String result to its receiver.
 */
package app.listener;

public interface StringCallback {
    void onResult(String result);
}
