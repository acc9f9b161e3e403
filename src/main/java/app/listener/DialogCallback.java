/*
 * Declares a callback that receives an AlertDialog when a dialog event fires.
 */
package app.listener;

import androidx.appcompat.app.AlertDialog;

public interface DialogCallback {

    void onDialogEvent(AlertDialog dialog);
}
