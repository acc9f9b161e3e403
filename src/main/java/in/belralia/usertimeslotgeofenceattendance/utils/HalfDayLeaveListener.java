/*
 * Decides the outcome once the person's leaves starting on the checked date have been fetched,
 * after LeaveCheckListener found a half-day leave covering that date. A single leave passes if
 * rejected, blocks if pending, and otherwise shows an information dialog before passing. With
 * several leaves the statuses are tallied: any pending leave blocks, two approved count as a full
 * day off, one approved passes after the dialog, and none approved passes at once. Passing means
 * calling the callback held in the LeaveCheckListener, whose fields also supply the activity,
 * person, date and holiday flag.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import app.res.ResourceIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;

/**
 * Half day leave checking
 */
class HalfDayLeaveListener implements ValueEventListener {
    /**
     * Carries the whole context of the check, which is read directly through its package-private
     * fields.
     */
    final LeaveCheckListener leaveCheckListener;
    HalfDayLeaveListener(LeaveCheckListener leaveCheckListener) {
        this.leaveCheckListener = leaveCheckListener;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Both outcomes hide the progress dialog first, because it has stayed open since the
        // holiday lookup in LeaveAttendanceChecker.
        CommonMethods.hideProgressDialog(leaveCheckListener.activity);
        CommonMethods.showToast(databaseError.getMessage());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        CommonMethods.hideProgressDialog(leaveCheckListener.activity);
        String msg;
        // Positive button text for the information dialog; it stays "Mark Attendance" for the
        // user's own check and becomes the OK string when editing someone else's attendance.
        String posTxt = "Mark Attendance";
        if (snapshot.exists()) {
            // A snapshot that exists with at most one child holds a single leave, so the loop
            // below runs once at most.
            if (snapshot.getChildrenCount() <= 1) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    LeaveModel leaveModel = dataSnapshot.getValue(LeaveModel.class);
                    if (leaveModel != null) {
                        // A rejected half-day leave does not restrict the day, so the check passes
                        // with the holiday flag unchanged.
                        if (leaveModel.getLeaveStatus().equals("REJECT")) {
                            leaveCheckListener.callback.onResult(leaveCheckListener.dateString, leaveCheckListener.isHoliday);
                        } else if (leaveModel.getLeaveStatus().equals("PENDING")) {
                            // A pending half-day leave blocks the check: only an alert is shown
                            // and the callback is never called.
                            msg = LeaveAttendanceChecker.forSelf ? "You are not allowed to mark attendance because you have added 'Half Day' " +
                                    "leave for today which is still pending for approval. Kindly ask authorised person to approve " +
                                    "it or remove leave request by yourself and try again." : "You are not allowed to edit " +
                                    "attendance for '" + leaveCheckListener.person.getName() + "' employee as '" + leaveCheckListener.person.getName() +
                                    "' has added Half Day leave for '" + leaveCheckListener.dateString + "' date which is still pending for "
                                    + "approval. Kindly ask authorised person to approve or reject it and try again.";

                            CommonMethods.showAlertDialog(leaveCheckListener.activity, leaveCheckListener.activity.getString(ResourceIds.alertTitle),
                                    msg, null, leaveCheckListener.activity.getString(ResourceIds.ok));
                        } else {
                            // Any status other than REJECT or PENDING, such as APPROVE, lets
                            // attendance go ahead once the user acknowledges the reminder.
                            if (LeaveAttendanceChecker.forSelf) {
                                msg = "Today you are on 'Half Day' leave. So kindly mark your Punch OUT once after your half day hours gets complete.";
                            } else {
                                msg = "'" + leaveCheckListener.person.getName() + "' has taken 'Half Day' day leave for '" + leaveCheckListener.dateString + "' date.\n" +
                                        "So kindly edit Punch IN and Punch OUT time accordingly to meet 'Half Day' hours limit.";

                                posTxt = leaveCheckListener.activity.getString(ResourceIds.ok);
                            }
                            // The callback runs only from the dialog's button handler, so the
                            // caller continues after the dialog is closed; with a null callback
                            // the button just closes the dialog.
                            CommonMethods.showAlertDialog(leaveCheckListener.activity, "Information",
                                    msg, null, posTxt, dialog -> {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        if (leaveCheckListener.callback != null)
                                            leaveCheckListener.callback.onResult(leaveCheckListener.dateString, leaveCheckListener.isHoliday);
                                    });
                        }
                    }
                }
            } else if (snapshot.getChildrenCount() >= 2) {
                // Statuses other than PENDING and APPROVE, such as REJECT, are counted in neither
                // tally.
                int pendingCount = 0;
                int approveCount = 0;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    LeaveModel leaveModel = dataSnapshot.getValue(LeaveModel.class);
                    if (leaveModel != null) {
                        if (leaveModel.getLeaveStatus().equals("PENDING")) {
                            pendingCount++;
                        } else if (leaveModel.getLeaveStatus().equals("APPROVE")) {
                            approveCount++;
                        }
                    }
                }
                // Any pending leave takes precedence over approved ones; for example PENDING plus
                // APPROVE blocks, with pendingCount 1 shown in the message.
                if (pendingCount > 0) {
                    msg = LeaveAttendanceChecker.forSelf ? "You are not allowed to mark attendance because you have added " +
                            pendingCount + " 'Half Day' leaves for today which is still pending for approval. Kindly ask authorised " +
                            "person to approve it or remove leave request by yourself and try again." : "You are not allowed to edit" +
                            " attendance for '" + leaveCheckListener.person.getName() + "' as '" + leaveCheckListener.person.getName() + "' has added " + pendingCount + " 'Half Day' leaves for '" +
                            leaveCheckListener.dateString + "' date which is still pending for approval. Kindly ask authorised person to approve or reject it and try again.";
                    CommonMethods.showAlertDialog(leaveCheckListener.activity, leaveCheckListener.activity.getString(ResourceIds.alertTitle),
                            msg, null, leaveCheckListener.activity.getString(ResourceIds.ok));
                } else  if (approveCount >= 2) {
                    // Two approved half-day leaves on the same date add up to a whole day, so they
                    // are treated like a full-day leave and block the check.
                    msg = LeaveAttendanceChecker.forSelf ? "You are not allowed to mark attendance because today you are on 'Full Day' leave." :
                            "You are not allowed to edit attendance for '" + leaveCheckListener.person.getName() + "' as '" + leaveCheckListener.person.getName() +
                                    "' has taken 'Full Day' leave for '" + leaveCheckListener.dateString + "' date.";
                    CommonMethods.showAlertDialog(leaveCheckListener.activity, leaveCheckListener.activity.getString(ResourceIds.alertTitle),
                            msg, null, leaveCheckListener.activity.getString(ResourceIds.ok));
                } else {
                    // Reached with approveCount 0 or 1; for example APPROVE plus REJECT gives
                    // approveCount 1 and shows the half-day reminder before passing.
                    if (LeaveAttendanceChecker.forSelf) {
                        msg = "Today you are on 'Half Day' leave. So kindly mark your Punch OUT once after your half day hours gets complete.";
                    } else {
                        msg = "'" + leaveCheckListener.person.getName() + "' has taken 'Half Day' leave for '" + leaveCheckListener.dateString + "' date.\n" +
                                "So kindly edit Punch IN and Punch OUT time accordingly to meet 'Half Day' hours limit.";

                        posTxt = leaveCheckListener.activity.getString(ResourceIds.ok);
                    }
                    // With no approved leave, for example when all are rejected, the check passes
                    // without a dialog and with false as the flag instead of isHoliday.
                    if (approveCount != 0) {
                        CommonMethods.showAlertDialog(leaveCheckListener.activity, "Information",
                                msg, null, posTxt, dialog -> {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    if (leaveCheckListener.callback != null)
                                        leaveCheckListener.callback.onResult(leaveCheckListener.dateString, leaveCheckListener.isHoliday);
                                });
                    } else {
                        leaveCheckListener.callback.onResult(leaveCheckListener.dateString, false);
                    }
                }
            }
        }
    }
}
