/*
 * Keeps one static progress dialog shared by all callers. showDialog first dismisses any dialog
 * that is showing, then creates a new non-cancelable dialog with a transparent window background;
 * dismissDialog closes it if it is showing.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import resources.StringIds;

public abstract class ProgressDialogHelper {
    private static Dialog progressDialog;
    /**
     * Tracks whether the stored dialog is on screen; it is set from isShowing after show and
     * cleared on dismiss.
     */
    private static boolean dialogVisible;

    public static void dismissDialog(Activity context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialogVisible = false;
        }
    }

    public static void showDialog(Activity context) {
        dismissDialog(context);
        // Skipped for a null activity or one that is finishing.
        if (context != null && !context.isFinishing() && !dialogVisible) {
            progressDialog = new Dialog(context);
            progressDialog.setContentView(StringIds.progressDialogLayout);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            dialogVisible = progressDialog.isShowing();
        }
    }
}
