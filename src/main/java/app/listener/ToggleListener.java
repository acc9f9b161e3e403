/*
 * Declares a callback reporting a boolean on/off state after a toggle.
 */
package app.listener;

public interface ToggleListener {

    void onToggled(boolean isOn);
}
