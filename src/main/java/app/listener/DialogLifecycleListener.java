package app.listener;

import androidx.appcompat.app.c_2;

public interface DialogLifecycleListener {

    /**
     * Called once the dialog becomes visible.
     */
    void onDialogShow(c_2 dialog);

    void onDialogDismiss(c_2 dialog);

    void onDialogCancel(c_2 dialog);
}
