/*
 * Receives one employee's leave requests for a year and files each pending request under the
 * approver it was sent to in the fragment's approverLeaveMap, copying the employee's details onto
 * the request. It then emits one item and completes the emitter it was given, which lets the
 * fragment's toList step finish. A cancelled read completes the same way, so one failed read
 * doesn't stall the chain.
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
import java.util.Map;

class LeaveLoadListener implements ValueEventListener {

    final FlowableEmitter emitter;
    final PersonModel model;
    final ApprovalAwaitingFragment fragment;

    /**
     * fg supplies the shared approver map, pm is the employee whose leaves are being read, and emi
     * is completed when the read ends.
     */
    LeaveLoadListener(ApprovalAwaitingFragment fg, PersonModel pm, FlowableEmitter emi) {
        model = pm;
        emitter = emi;
        fragment = fg;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (snapshot.exists()) {
            for (DataSnapshot ds : snapshot.getChildren()) {
                LeaveModel leaveModel = ds.getValue(LeaveModel.class);
                // Only requests with status "PENDING" are filed; any other status is skipped.
                if (!leaveModel.getLeaveStatus().equals("PENDING")) continue;

                if (!fragment.approverLeaveMap.isEmpty()) {
                    for (Object obj : fragment.approverLeaveMap.entrySet()) {
                        Map.Entry<PersonModel, ArrayList<LeaveModel>> entry = (Map.Entry) obj;
                        // Matched on the approver's database key. The first matching entry gets
                        // the request and the search stops.
                        if (entry.getKey().getFirebaseKey().equals(leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend())) {
                            leaveModel.setFirebaseKey(ds.getKey());
                            leaveModel.setEmployeeFirebaseKey(model.getFirebaseKey());
                            leaveModel.setEmployeeProfileImage(model.getProfileImage());
                            leaveModel.setEmployeeName(model.getName());
                            leaveModel.setEmployeeDesignation(model.getDesignation());
                            // The dialer code is prefixed when it is set and not blank, for
                            // example "+91" and "9876543210" give "+919876543210". Otherwise the
                            // plain number is used.
                            if (model.getMobileDialerCode() != null && !model.getMobileDialerCode().trim().isEmpty())
                                leaveModel.setEmployeeMobileNo(model.getMobileDialerCode().concat(model.getMobileNo()));
                            else leaveModel.setEmployeeMobileNo(model.getMobileNo());
                            entry.getValue().add(leaveModel);
                            break;
                        }
                    }
                }
            }
        }
        // The item's content is not read downstream; the emission and completion are what let
        // toList finish.
        emitter.onNext(new Pair<>(model, null));
        emitter.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        emitter.onNext(new Pair<>(model, null));
        emitter.onComplete();
    }
}
