/*
 * Reads a leave-types node once and forwards its children as one list of LeaveTypeModel into an
 * RxJava emitter, then completes. The three constructors differ only in which fragment type they
 * accept and store. In LeaveStatusFragment, one listener is created for each leave-types read,
 * inside Flowable.create, and that Flowable is then flattened into one query per type.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import io.reactivex.rxjava3.core.FlowableEmitter;

import java.util.ArrayList;
import java.util.Iterator;

class LeaveTypesListener implements ValueEventListener {
    final Fragment fragment;

    final FlowableEmitter emitter;

    LeaveTypesListener(LeaveStatusFragment leaveStatusFragment, FlowableEmitter emitter) {
        this.fragment = leaveStatusFragment;
        this.emitter = emitter;
    }

    LeaveTypesListener(LeaveApplicationFragment fragment, FlowableEmitter emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    LeaveTypesListener(LeaveStatusFragment2 leaveStatusFragment, FlowableEmitter emitter) {
        this.fragment = leaveStatusFragment;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // A missing node emits an empty list, so the downstream fromIterable completes with no
        // leave types.
        ArrayList leaveTypeModelList = new ArrayList<>();
        if (dataSnapshot.exists()) {
            Iterator it = dataSnapshot.getChildren().iterator();
            while (it.hasNext()) {
                // Each child is mapped to LeaveTypeModel through Firebase's class mapping and
                // added in the snapshot's iteration order.
                leaveTypeModelList.add((LeaveTypeModel) ((DataSnapshot) it.next()).getValue(LeaveTypeModel.class));
            }
        }
        this.emitter.onNext(leaveTypeModelList);
        this.emitter.onComplete();
    }

    /**
     * A cancelled read emits an empty list, like a missing node, so the chain still completes
     * (the subscribers have no error handler).
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        this.emitter.onNext(new ArrayList<>());
        this.emitter.onComplete();
    }
}
