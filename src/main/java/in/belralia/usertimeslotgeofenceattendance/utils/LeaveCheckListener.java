/*
 * Handles the person's leave requests for the month of the checked date and finds the first
 * non-rejected leave whose date range covers that date. If no leave covers it, the check passes
 * through the callback with the holiday flag from the holiday lookup. A full-day leave that is
 * pending or approved blocks with an alert. A half-day leave starts a second query for leaves
 * beginning on that date, which is handed to HalfDayLeaveListener. The final fields also serve as
 * the shared context that HalfDayLeaveListener reads.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.Activity;

import app.res.ResourceIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LeaveCheckListener implements ValueEventListener {
    /**
     * Start and end of the checked period in epoch milliseconds; LeaveAttendanceChecker derives
     * both from the same date string.
     */
    final long dateMillis;
    final long dateEndMillis;
    final PersonModel person;
    /**
     * Used to build the month key when the half-day query is issued.
     */
    final Date date;
    final String dateString;
    final Activity activity;
    /**
     * Whether the date is a public holiday the person may work on; it is passed unchanged to the
     * callback.
     */
    final boolean isHoliday;
    final LeaveAttendanceChecker.AttendanceCallback callback;

    LeaveCheckListener(long dateMillis, long dateEndMillis, PersonModel person,
                       Date date, String dateString, Activity activity, LeaveAttendanceChecker.AttendanceCallback callback, boolean isHoliday) {
        this.dateMillis = dateMillis;
        this.dateEndMillis = dateEndMillis;
        this.person = person;
        this.date = date;
        this.dateString = dateString;
        this.activity = activity;
        this.callback = callback;
        this.isHoliday = isHoliday;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        CommonMethods.hideProgressDialog(activity);
        CommonMethods.showToast(databaseError.getMessage());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            LeaveModel leaveModel = null;
            // Leaves that are null, rejected or have an unparsable from or to date are skipped;
            // leaveModel is reset each time, so it ends up non-null only when the loop breaks on a
            // match.
            for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                leaveModel = snapshot1.getValue(LeaveModel.class);
                if (leaveModel == null || leaveModel.getLeaveStatus().equals("REJECT")) {
                    leaveModel = null;
                    continue;
                }
                Date fromDate = DateUtils.parseDate(leaveModel.getFromDate(), LeaveAttendanceChecker.dateFormat);
                Date toDate = DateUtils.parseDate(leaveModel.getToDate(), LeaveAttendanceChecker.dateFormat);
                if (fromDate == null || toDate == null) {
                    leaveModel = null;
                    continue;
                }
                // For a leave from the 10th to the 12th, the 10th and the 12th match on the
                // endpoint tests, and the 11th matches through dateMillis > from && dateMillis <
                // to.
                long from = fromDate.getTime();
                long to = toDate.getTime();
                if (dateMillis == from || dateMillis == to) break;
                if (dateEndMillis == from || dateEndMillis == to) break;
                if (dateMillis > from && dateMillis < to) break; // within range
                if (dateEndMillis > from && dateMillis < to) break; // within range
                if (from > dateMillis && from < dateEndMillis) break; // within range
                if (to > dateMillis && to < dateEndMillis) break; // within range
                leaveModel = null;
            }
            if (leaveModel != null) {
                // The progress dialog stays open for the second query and is hidden by
                // HalfDayLeaveListener; that query matches fromDate against dateString, so it
                // finds the leaves that start on the checked date.
                if (leaveModel.isHalfDay()) {
                    AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                            .child(person.getFirebaseKey()).child(new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US).format(date))
                            .orderByChild("fromDate").equalTo(dateString).addListenerForSingleValueEvent(new HalfDayLeaveListener(LeaveCheckListener.this));
                } else {
                    CommonMethods.hideProgressDialog(activity);
                    // Pending and approved full-day leaves each block with an alert, and the
                    // callback is not called.
                    if (leaveModel.getLeaveStatus().equals("PENDING")) {
                        final String msg = LeaveAttendanceChecker.forSelf ? "You are not allowed to mark attendance because you have added 'Full Day' leave for today which is still " +
                                "pending for approval. Kindly ask authorised person to approve it or remove leave request by yourself and try again." :
                                "'" + person.getName() + "' has added 'Full Day' leave for '" + dateString + "' which is still pending for approval. Kindly ask" +
                                        " manager to approve leave request or delete leave it and try again.";
                        CommonMethods.showAlertDialog(activity, activity.getString(ResourceIds.alertTitle),
                                msg, null, activity.getString(ResourceIds.ok));
                    } else if (leaveModel.getLeaveStatus().equals("APPROVE")) {
                        final String msg = LeaveAttendanceChecker.forSelf ? "You are not allowed to mark attendance because today you are on 'Full Day' leave." :
                                "You are not allowed to edit attendance for '" + person.getName() + "' as '" + person.getName() + "' has taken " +
                                        "'Full Day' leave for '" + dateString + "' date.";
                        CommonMethods.showAlertDialog(activity, activity.getString(ResourceIds.alertTitle),
                                msg, null, activity.getString(ResourceIds.ok));
                    }
                }
            } else {
                // No non-rejected leave covers the date, so the check passes.
                CommonMethods.hideProgressDialog(activity);
                callback.onResult(dateString, isHoliday);
            }
        } else {
            // No leave requests are stored for that month, so the check passes.
            CommonMethods.hideProgressDialog(activity);
            callback.onResult(dateString, isHoliday);
        }
    }
}
