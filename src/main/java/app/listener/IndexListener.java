/*
 * Declares a callback that receives the int index chosen by a selection.
 */
package app.listener;

public interface IndexListener {

    void onIndexSelected(int index);
}
