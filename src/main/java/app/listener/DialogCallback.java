package app.listener;

import androidx.appcompat.app.c_2;

public interface DialogCallback {

    /**
     * Receives the dialog on which the event happened.
     */
    void onDialogEvent(c_2 dialog);
}
