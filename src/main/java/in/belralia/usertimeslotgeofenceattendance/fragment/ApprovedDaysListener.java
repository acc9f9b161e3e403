/*
 * Sums the approved leave days for one leave type from a one-time Realtime Database read, then
 * passes that sum to an RxJava emitter. The sum is paired with the type. The query comes from
 * LeaveStatusFragment.fetchApprovedDays and is already narrowed to one year and one leave type.
 * Both the data callback and the cancel callback emit a Pair and complete, which lets the
 * fragment's toList step finish.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import java.util.Iterator;

class ApprovedDaysListener implements ValueEventListener {
    final LeaveStatusFragment fragment;

    final LeaveTypeModel model;

    final FlowableEmitter emitter;

    ApprovedDaysListener(LeaveStatusFragment leaveStatusFragment, LeaveTypeModel leaveTypeModel, FlowableEmitter emitter) {
        this.fragment = leaveStatusFragment;
        this.model = leaveTypeModel;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        double approvedDays = 0.0d;
        if (dataSnapshot.exists()) {
            Iterator it = dataSnapshot.getChildren().iterator();
            while (it.hasNext()) {
                LeaveModel leaveModel = (LeaveModel) ((DataSnapshot) it.next()).getValue(LeaveModel.class);
                if (leaveModel == null) {
                    return;
                }
                // A missing node leaves the sum at 0.0. For example, children of 2.0 APPROVE, 1.5
                // PENDING and 0.5 APPROVE give 2.5.
                if (leaveModel.getLeaveStatus().equals("APPROVE")) {
                    approvedDays += leaveModel.getTotalRequestedDay();
                }
            }
        }
        Pair pair = new Pair(this.model, approvedDays);
        this.emitter.onNext(pair);
        this.emitter.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // A failed read reports 0.0 approved days, so the type then shows its full allocation as
        // available.
        this.emitter.onNext(new Pair(this.model, 0.0d));
        this.emitter.onComplete();
    }
}
