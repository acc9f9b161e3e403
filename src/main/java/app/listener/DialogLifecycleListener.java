/*
 * Declares three callbacks, for an AlertDialog being shown, dismissed or cancelled, each receiving
 * that dialog.
 */
package app.listener;

import androidx.appcompat.app.AlertDialog;

public interface DialogLifecycleListener {

    void onDialogShow(AlertDialog dialog);

    void onDialogDismiss(AlertDialog dialog);

    void onDialogCancel(AlertDialog dialog);
}
