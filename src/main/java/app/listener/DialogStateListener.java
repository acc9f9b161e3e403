/*
 * Declares callbacks that receive an AlertDialog when it opens and when it closes.
 */
package app.listener;

import androidx.appcompat.app.AlertDialog;

public interface DialogStateListener {

    void onDialogOpen(AlertDialog dialog);

    void onDialogClose(AlertDialog dialog);
}
