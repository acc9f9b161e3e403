/*
 * Handles the approve-or-reject confirmation dialog: confirming dismisses it and either applies
 * the approval at once or opens the fragment's reject-reason dialog, while cancelling only
 * dismisses it.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import androidx.appcompat.app.AlertDialog;

import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;

class LeaveDialogListener implements DialogStateListener {
   final PendingLeavesFragment fragment;
    final boolean approve;
    final LeaveModel model;
    final int position;

    LeaveDialogListener(PendingLeavesFragment fragment, boolean approve, LeaveModel model, int position) {
        this.fragment=fragment;
        this.approve = approve;
        this.model = model;
        this.position = position;
    }

    @Override
    public void onDialogOpen(AlertDialog alertDialog) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (approve) {
            // No dialog is passed because the confirmation is already dismissed and an approval
            // needs no reason.
            fragment.updateLeaveStatus(null, model, position, approve);
        } else {
            fragment.showRejectDialog(model, position, approve);
        }
    }

    @Override
    public void onDialogClose(AlertDialog alertDialog) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
