package app.listener;

import androidx.appcompat.app.c_2;

public interface DialogStateListener {

    /**
     * Called when the dialog opens; close is a separate callback.
     */
    void onDialogOpen(c_2 dialog);

    void onDialogClose(c_2 dialog);
}
