/*
 * Handles the one-time result of a leave request query for a single leave type, sums the days of
 * the approved requests, and emits one pair of type and total before completing the emitter that
 * LeaveStatusFragment2 handed it.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

class LeaveUsageListener implements ValueEventListener {

    private final LeaveStatusFragment2 owner;
    private final LeaveTypeModel leaveTypeModel;
    private final FlowableEmitter emitter;

    LeaveUsageListener(LeaveStatusFragment2 leaveStatusFragment, LeaveTypeModel leaveTypeModel, FlowableEmitter emitter) {
        owner = leaveStatusFragment;
        this.leaveTypeModel = leaveTypeModel;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // sum the days of the approved leaves of this type
        double totalDays = 0.0;
        if (dataSnapshot.exists()) {
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                LeaveModel leave = data.getValue(LeaveModel.class);
                if (leave == null) return;
                // Only requests whose status is "APPROVE" count; approved requests of 2 and 1.5
                // days plus a pending one of 3 give 3.5.
                if (leave.getLeaveStatus().equals("APPROVE")) {
                    totalDays += leave.getTotalRequestedDay();
                }
            }
        }

        // With no matching requests the pair carries 0.0, so the type still appears with all its
        // allocated days available.
        Pair<LeaveTypeModel, Double> pair = new Pair<>(leaveTypeModel, totalDays);
        emitter.onNext(pair);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
