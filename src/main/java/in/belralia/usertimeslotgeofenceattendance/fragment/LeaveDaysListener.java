/*
 * Firebase single-value listener for one leave type that adds up the requested days of every
 * non-rejected request returned by the query, then emits one (leave type, days taken) Pair and
 * completes, feeding the per-type Flowable that LeaveApplicationFragment merges.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

class LeaveDaysListener implements ValueEventListener {
    final LeaveApplicationFragment fragment;

    final LeaveTypeModel leaveType;

    final FlowableEmitter emitter;

    LeaveDaysListener(
            LeaveApplicationFragment fragment, LeaveTypeModel leaveType, FlowableEmitter emitter) {
        this.fragment = fragment;
        this.leaveType = leaveType;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Starts at zero so a type with no requests emits 0.0; e.g. a PENDING 2-day leave, an
        // APPROVED 0.5-day leave and a REJECT 3-day leave total 2.5.
        double daysTaken = 0;
        if (snapshot.exists()) {
            for (DataSnapshot childSnapshot1 : snapshot.getChildren()) {
                LeaveModel leaveModel = childSnapshot1.getValue(LeaveModel.class);
                // Don't count for rejected leaves
                if (!leaveModel.getLeaveStatus().equals("REJECT")) {
                    daysTaken += leaveModel.getTotalRequestedDay();
                }
            }
        }
        Pair<LeaveTypeModel, Double> pair = new Pair<>(leaveType, daysTaken);
        emitter.onNext(pair);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    // Do nothing
    }
}
