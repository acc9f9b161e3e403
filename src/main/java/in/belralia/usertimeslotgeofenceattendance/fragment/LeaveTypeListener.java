/*
 * Reads one employee's leave types for the period and reduces them to a single total of allocated
 * days, which LeaveReportFragment stores on the employee in onLeaveTypesLoaded. Both callbacks
 * emit exactly one pair and complete, so the fragment's toList always gets one entry per employee.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

class LeaveTypeListener implements ValueEventListener {
    final LeaveReportFragment fragment;
    final PersonModel model;
    final FlowableEmitter emitter;

    LeaveTypeListener(LeaveReportFragment fragment, PersonModel model, FlowableEmitter emitter) {
        this.fragment = fragment;
        this.model = model;
        this.emitter = emitter;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // A cancelled read counts as zero days, so the branch can still finish and be shown.
        Pair<PersonModel, Double> pair = new Pair<>(model, Double.valueOf(String.valueOf(0)));
        emitter.onNext(pair);
        emitter.onComplete();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // Sums over every child: types with 12 and 6 allocated days give 18.0, and a missing node
        // gives 0.
        double totalAllocatedDays = 0;
        if (snapshot.exists()) {
            for (DataSnapshot snap : snapshot.getChildren()) {
                final LeaveTypeModel type = snap.getValue(LeaveTypeModel.class);
                totalAllocatedDays += type.getAllocatedDays();
            }
        }
        Pair<PersonModel, Double> pair = new Pair<>(model, totalAllocatedDays);
        emitter.onNext(pair);
        emitter.onComplete();
    }
}
