/*
 * Carries the choices from the break-type dialog into the fragment's break-start confirmation:
 * confirming re-checks the network and hands the stored break code, name, note, time and
 * coordinates to setPendingBreak as Break Start, while cancelling only dismisses.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import androidx.appcompat.app.AlertDialog;

import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.model.LatLong;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

class BreakStartListener implements DialogStateListener {

    @Override
    public void onDialogOpen(AlertDialog dialog) {

        if (dialog != null) {
            dialog.dismiss();
        }

        // Offline, all four request flags are cleared instead of recording the break.
        if (!CommonMethods.isNetworkAvailable(fragment.requireActivity())) {

            CommonMethods.showNoInternetDialog(fragment.requireActivity());

            fragment.clearRequests();

        } else {

            fragment.setPendingBreak(
                    "Break Start",
                    breakCode,
                    breakName,
                    note,
                    actionTime,
                    latLong
            );
        }
    }

    @Override
    public void onDialogClose(AlertDialog dialog) {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Values are captured when the dialog is built, so the break gets the clock time and
     * coordinates from the range check, not from the moment of confirmation.
     */
    private final AttendanceFragment fragment;

    private final int breakCode;

    private final String breakName;

    private final String note;

    private final String actionTime;

    private final LatLong latLong;

    BreakStartListener(
            AttendanceFragment fragment,
            int breakCode,
            String breakName,
            String note,
            String actionTime,
            LatLong latLong
    ) {

        this.fragment = fragment;

        this.breakCode = breakCode;

        this.breakName = breakName;

        this.note = note;

        this.actionTime = actionTime;

        this.latLong = latLong;
    }
}
