package in.belralia.usertimeslotgeofenceattendance.fragment;

import G4.d_2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import java.util.ArrayList;

/**
 * Reads the user's leave types for one year. It emits one list, which may be empty, and then
 * completes. Entries are added even if getValue returns null.
 */
class LeaveTypesListener implements ValueEventListener {
    final LeaveApplicationFragment fragment;

    final d_2 emitter;

    LeaveTypesListener(LeaveApplicationFragment fragment, d_2 emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        ArrayList<LeaveTypeModel> leaveTypesList = new ArrayList<>();
        if (snapshot.exists()) {
            for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                LeaveTypeModel leaveTypeModel = childSnapshot.getValue(LeaveTypeModel.class);
                leaveTypesList.add(leaveTypeModel);
            }
        }

        // Add leave types to emitter
        emitter.onNext(leaveTypesList);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError error) {
// Do nothing
    }
}
