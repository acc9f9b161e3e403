/*
 * Turns one employee's Firebase leave-request node for the chosen period into a list of LeaveModel
 * and hands it to the fragment's second-stage stream, paired with that employee. Each callback
 * emits exactly one pair and then completes, so the fragment's toList waits for one answer per
 * employee.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.FlowableEmitter;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.util.ArrayList;

class LeaveListener implements ValueEventListener {
    final LeaveReportFragment fragment;
    final PersonModel model;
    final FlowableEmitter emitter;


    LeaveListener(LeaveReportFragment fragment, PersonModel model, FlowableEmitter emitter) {
        this.fragment = fragment;
        this.model = model;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        final ArrayList<LeaveModel> leaves = new ArrayList<>();
        if (snapshot.exists()) {
            for (DataSnapshot snap : snapshot.getChildren()) {
                final LeaveModel leaveModel = snap.getValue(LeaveModel.class);
                // Records the child key on each leave, since getValue only maps the child's
                // contents and not its key.
                leaveModel.setFirebaseKey(snap.getKey());
                leaves.add(leaveModel);
            }
        }
        // A node that does not exist yields an empty list, not an error.
        final Pair<PersonModel, ArrayList<LeaveModel>> pair = new Pair<>(model, leaves);
        emitter.onNext(pair);
        emitter.onComplete();
    }

    /**
     * A cancelled read emits an empty list, like a missing node, so the branch waiting on it still
     * completes (the subscriber has no error handler).
     */
    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        emitter.onNext(new Pair<>(model, new ArrayList<LeaveModel>()));
        emitter.onComplete();
    }
}
