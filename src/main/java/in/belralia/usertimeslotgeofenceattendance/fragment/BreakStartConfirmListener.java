/*
 * Holds the values chosen in the break-type dialog until the final start-break confirmation is
 * answered. Confirming dismisses the dialog and, if a network is available, passes the values to
 * the fragment's recordBreak as a Break Start. Without a network, or on cancel, the fragment's
 * request flags are cleared.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import androidx.appcompat.app.AlertDialog;

import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.model.LatLong;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

class BreakStartConfirmListener implements DialogStateListener {
    final AttendanceFragment3 fragment;
    final int breakCode;
    final String breakName;
    final String note;
    final String time;
    final LatLong latLong;

    BreakStartConfirmListener(AttendanceFragment3 fragment, int breakCode, String breakName, String note, String time, LatLong latLong) {
        this.fragment = fragment;
        this.breakCode = breakCode;
        this.breakName = breakName;
        this.note = note;
        this.time = time;
        this.latLong = latLong;
    }


    @Override
    public void onDialogOpen(AlertDialog dialog) {
        if (dialog != null) dialog.dismiss();
        if (!CommonMethods.isNetworkAvailable(fragment.requireActivity())) {
            CommonMethods.showNoInternetDialog(fragment.requireActivity());
            // With the flags cleared, the next tap starts again from the location check.
            fragment.clearActionFlags();
        } else {
            fragment.recordBreak("Break Start", breakCode, breakName, note, time, latLong);
        }
    }

    @Override
    public void onDialogClose(AlertDialog dialog) {
        if (dialog != null) dialog.dismiss();
        fragment.clearActionFlags();
    }
}
