/*
 * Reads the employee record that matches the person's key and decides whether the device mapping
 * is approved. It then updates the views held by the DeviceMappingListener that started the
 * lookup. A non-empty stored device id counts as approved, and the id and name are copied onto the
 * fragment's person. A null or empty id counts as still pending.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.view.View;

import res.StringIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ApprovalStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

class PersonLookupListener implements ValueEventListener {
    /**
     * Source of the fragment and the status icon, status text, status layout and device layout
     * that this listener changes.
     */
    final DeviceMappingListener owner;

    PersonLookupListener(final DeviceMappingListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        CommonMethods.hideProgressDialog(this.owner.fragment.getActivity());
        // Inserts the database error message into a formatted error string, so the alert tells the
        // user why the lookup failed.
        CommonMethods.showAlertDialog(this.owner.fragment.requireActivity(), this.owner.fragment.getString(StringIds.errorTitle), String.format(this.owner.fragment.getString(StringIds.errorMessageFormat), databaseError.getMessage()), null, this.owner.fragment.getString(StringIds.dialogButton));
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Dismissed first so the dialog closes even when no employee matches. With no match the
        // views stay as DeviceMappingListener left them.
        CommonMethods.hideProgressDialog(this.owner.fragment.getActivity());
        if (snapshot.exists()) {
            // Each matching child reapplies the status, so if several records share the key the
            // last one decides what is shown.
            for (DataSnapshot ds : snapshot.getChildren()) {
                PersonModel person = ds.getValue(PersonModel.class);
                if (person != null) {
                    if (person.getDeviceId() != null && !person.getDeviceId().isEmpty()) {
                        // Keeps the fragment's person in step with the stored record before the
                        // approved status is shown with that device name.
                        this.owner.fragment.person.setDeviceId(person.getDeviceId());
                        this.owner.fragment.person.setDeviceName(person.getDeviceName());

                        //Mapping approved
                        CommonMethods.setApprovalStatus(this.owner.fragment.requireActivity(), ApprovalStatus.APPROVAL_SUCCESS, this.owner.statusIcon, this.owner.statusText, this.owner.fragment.deviceStatusIcon, this.owner.fragment.person.getDeviceName());
                        this.owner.deviceLayout.setVisibility(View.GONE);
                    } else {//Mapping pending yet from admin side
                        CommonMethods.setApprovalStatus(this.owner.fragment.requireActivity(), ApprovalStatus.REQUEST_PENDING, this.owner.statusIcon, this.owner.statusText, this.owner.fragment.deviceStatusIcon, "");
                        // The device row stays visible while the request is pending, unlike the
                        // approved case, which hides it.
                        this.owner.deviceLayout.setVisibility(View.VISIBLE);
                    }
                    this.owner.statusLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
