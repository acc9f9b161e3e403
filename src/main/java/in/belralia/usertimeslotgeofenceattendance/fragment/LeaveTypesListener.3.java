package in.belralia.usertimeslotgeofenceattendance.fragment;

import G4.d_2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import java.util.ArrayList;

/**
 * Reads all leave types under the snapshot and emits them once as a single list. An empty or
 * missing node gives an empty list.
 */
class LeaveTypesListener implements ValueEventListener {

    private final LeaveStatusFragment2 owner;
    private final d_2 emitter;

    LeaveTypesListener(LeaveStatusFragment2 leaveStatusFragment, d_2 emitter) {
        owner = leaveStatusFragment;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        ArrayList<LeaveTypeModel> lstLeaveTypes = new ArrayList<>();
        if (dataSnapshot.exists()) {
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                LeaveTypeModel leaveType = data.getValue(LeaveTypeModel.class);
                lstLeaveTypes.add(leaveType);
            }
        }
        emitter.onNext(lstLeaveTypes);
        emitter.onComplete();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
