/*
 * Decides whether a person with no punch record on the selected day counts as on leave or absent,
 * and ends that person's source in the presence chain. PunchStatusListener registers it on the
 * person's leave requests for the selected year and passes itself in. Through that listener it
 * reads the fragment's selected day, date format and status strings, and it writes to the same
 * person and emitter. Every path through onDataChange sets a presence type, emits one pair with a
 * null attendance and then completes, which lets the fragment's toList finish.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.util.Date;

/**
 * Keeps no state of its own; it works through the punch listener's fragment, person and emitter.
 */
class LeaveCheckListener implements ValueEventListener {

    final PunchStatusListener statusListener;
    LeaveCheckListener(PunchStatusListener statusListener){
        this.statusListener = statusListener;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // A missing node means no leave requests are recorded for that year, and the else branch
        // counts the person as absent.
        if(dataSnapshot.exists()){
            // Stays null unless a request covers the selected day; the first covering request wins
            // and ends the scan.
            LeaveModel leaveModel = null;
            for(DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                LeaveModel model = dataSnapshot1.getValue(LeaveModel.class);
                // Rejected requests never count. Any other status value can mark the day as leave.
                if(model != null && !model.getLeaveStatus().equals("REJECT")){
                    // Both bounds are parsed with the same format as the selected day, so their
                    // millis compare directly with selectedMillis. If either bound fails to parse,
                    // the request is skipped.
                    Date fromDate = DateUtils.parseDate(model.getFromDate(), statusListener.fragment.dateFormat);
                    Date toDate = DateUtils.parseDate(model.getToDate(), statusListener.fragment.dateFormat);
                    if(fromDate != null && toDate != null){
                        long startTime = fromDate.getTime();
                        long endTime = toDate.getTime();
                        // Taken together, the clauses match when start <= selectedMillis <= end.
                        // With start S and end E, a selected day equal to S or E, or strictly
                        // between them, matches. A one-day leave where S equals E matches only
                        // that day.
                        if (statusListener.fragment.selectedMillis == startTime ||
                                statusListener.fragment.selectedMillis == endTime ||
                                statusListener.fragment.selectedMillis == startTime ||
                                statusListener.fragment.selectedMillis == endTime ||
                                (statusListener.fragment.selectedMillis > startTime && statusListener.fragment.selectedMillis < endTime) ||
                                (statusListener.fragment.selectedMillis > startTime && statusListener.fragment.selectedMillis < endTime) ||
                                (startTime > statusListener.fragment.selectedMillis && startTime < statusListener.fragment.selectedMillis) ||
                                (endTime > statusListener.fragment.selectedMillis && endTime < statusListener.fragment.selectedMillis)) {

                            leaveModel = model;
                            break;
                        }
                    }
                }
            }

            if(leaveModel != null){
                // The null second element tells showResults that there is no attendance, so it
                // counts the person by this presence type.
                statusListener.person.setPresenceType(statusListener.fragment.leaveStatus);
                Pair<PersonModel, AttendanceModel> pair = new Pair<>(statusListener.person, null);
                statusListener.emitter.onNext(pair);
                statusListener.emitter.onComplete();
            }else{
                // Leave requests exist for the year, but none covers the selected day, so the
                // person is absent.
                statusListener.person.setPresenceType(statusListener.fragment.absentStatus);
                Pair<PersonModel, AttendanceModel> pair = new Pair<>(statusListener.person, null);
                statusListener.emitter.onNext(pair);
                statusListener.emitter.onComplete();
            }
        }else{
            statusListener.person.setPresenceType(statusListener.fragment.absentStatus);
            Pair<PersonModel, AttendanceModel> pair = new Pair<>(statusListener.person, null);
            statusListener.emitter.onNext(pair);
            statusListener.emitter.onComplete();
        }
    }

    /**
     * As in PunchStatusListener, on cancellation this person's source ends with the database error.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        statusListener.emitter.onError(databaseError.toException());
    }
}
