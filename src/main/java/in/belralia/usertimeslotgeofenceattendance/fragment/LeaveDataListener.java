/*
 * Turns one employee's leave records for a year into a single stream item. The snapshot's children
 * are read as LeaveModel objects and kept only when they are pending and addressed to the
 * signed-in user. Kept leaves get the employee's key, picture, name, designation and mobile
 * number. They are then sent with that employee as a Pair, and the emitter completes.
 * PendingLeavesFragment creates one listener per employee, each with its own emitter.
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
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

class LeaveDataListener implements ValueEventListener {
    final PendingLeavesFragment fragment;
    final PersonModel employee;
    final FlowableEmitter emitter;

    LeaveDataListener(PendingLeavesFragment fragment, PersonModel employee, FlowableEmitter emitter) {
        this.fragment=fragment;
        this.employee = employee;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        ArrayList<LeaveModel> list = new ArrayList<>();

        // A missing node skips the loop but still reaches the emit below, giving the employee an
        // empty list.
        if (snapshot.exists()) {
            for (DataSnapshot instance : snapshot.getChildren()) {
                LeaveModel model = instance.getValue(LeaveModel.class);
                if (model == null) {
                    // A child that cannot be read ends the callback here, so this employee's
                    // emitter gets neither the pair nor completion.
                    return;
                }

                // Only pending requests addressed to the signed-in user
                if (model.getLeaveStatus().equals("PENDING") &&
                        model.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))) {
                    // The child key is kept so the later status update can address this exact
                    // record.
                    model.setFirebaseKey(instance.getKey());
                    model.setEmployeeFirebaseKey(employee.getFirebaseKey());
                    model.setEmployeeProfileImage(employee.getProfileImage());
                    model.setEmployeeName(employee.getName());
                    model.setEmployeeDesignation(employee.getDesignation());
                    model.setEmployeeMobileNo(CommonMethods.getMobileNumber(employee));
                    list.add(model);
                }
            }
        }

        Pair<PersonModel, ArrayList<LeaveModel>> pair = new Pair<>(employee, list);

        emitter.onNext(pair);
        // Completing after the single item lets the fragment's toList finish once every employee's
        // source has completed.
        emitter.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }
}
