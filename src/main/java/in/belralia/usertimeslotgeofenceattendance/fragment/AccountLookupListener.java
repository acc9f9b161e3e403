/*
 * Second step of the device check, for the case where no device-mapping request exists for the
 * person: it handles the employee lookup that DeviceCheckListener starts. It reaches the fragment
 * and the device views through the DeviceCheckListener it was built with, so it shares that
 * listener's views and the fragment's person. A matched employee record with a device ID marks the
 * device as approved and copies the ID and name onto the person. A record without one marks a
 * request as pending and reveals the pending layout.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.view.View;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ApprovalStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

class AccountLookupListener implements ValueEventListener {
    final DeviceCheckListener deviceCheckListener;

    AccountLookupListener(DeviceCheckListener deviceCheckListener) {
        this.deviceCheckListener = deviceCheckListener;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // DeviceCheckListener leaves the progress dialog open when it hands over to this lookup,
        // so it is closed here.
        CommonMethods.hideProgressDialog(deviceCheckListener.profileTask.fragment.getActivity());
        if (snapshot.exists()) {
            // Each matched child rewrites the same status views, so when several records match,
            // the last one with a readable model decides what is shown.
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                PersonModel model = dataSnapshot.getValue(PersonModel.class);
                if (model != null) {
                    if (model.getDeviceId() != null && !model.getDeviceId().isEmpty()) {
                        // Copying the linked device onto the shared person keeps later reads of
                        // fragment.person in step with the database record.
                        deviceCheckListener.profileTask.fragment.person.setDeviceId(model.getDeviceId());
                        deviceCheckListener.profileTask.fragment.person.setDeviceName(model.getDeviceName());
                        CommonMethods.setApprovalStatus(deviceCheckListener.profileTask.fragment.requireActivity(), ApprovalStatus.APPROVAL_SUCCESS, deviceCheckListener.deviceImage, deviceCheckListener.deviceText, deviceCheckListener.deviceIcon, deviceCheckListener.profileTask.fragment.person.getDeviceName());

                    } else {
                        // With no device ID, the status shows a pending request with an empty
                        // device name.
                        CommonMethods.setApprovalStatus(deviceCheckListener.profileTask.fragment.requireActivity(), ApprovalStatus.REQUEST_PENDING, deviceCheckListener.deviceImage, deviceCheckListener.deviceText, deviceCheckListener.deviceIcon, "");
                        deviceCheckListener.pendingLayout.setVisibility(View.VISIBLE);
                    }
                    // The device layout is revealed only when at least one child was read into a
                    // non-null model; an empty or unreadable result leaves it hidden.
                    deviceCheckListener.deviceLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        CommonMethods.hideProgressDialog(deviceCheckListener.profileTask.fragment.getActivity());
        // The database error message is put into the error_format string and shown in a warning
        // dialog with a single OK button.
        CommonMethods.showAlertDialog(deviceCheckListener.profileTask.fragment.requireActivity(), deviceCheckListener.profileTask.fragment.getString(R.string.warning), String.format(deviceCheckListener.profileTask.fragment.getString(R.string.error_format), error.getMessage()), null, deviceCheckListener.profileTask.fragment.getString(R.string.ok));

    }
}
