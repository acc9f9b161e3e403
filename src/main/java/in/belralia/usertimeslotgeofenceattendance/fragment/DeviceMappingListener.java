/*
 * Checks whether the person shown in AddPersonFragment has a device mapping record. If any record
 * exists, the status is set to awaiting approval with the mapped device name. If none exists, the
 * employee record under the stored company code is looked up once and PersonLookupListener
 * resolves it. Both listeners update the same status and device views.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ApprovalStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

class DeviceMappingListener implements ValueEventListener {
    /**
     * Supplies the activity for dialogs, the person being edited and the device status icon.
     */
    final AddPersonFragment fragment;

    DeviceMappingListener(AddPersonFragment fragment, ImageView statusIcon, TextView statusText, RelativeLayout statusLayout, LinearLayout deviceLayout) {
        this.fragment = fragment;
        this.statusIcon = statusIcon;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
        this.deviceLayout = deviceLayout;
    }

    final ImageView statusIcon;
    final TextView statusText;
    final RelativeLayout statusLayout;
    final LinearLayout deviceLayout;

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Only the progress dialog is dismissed here, and the status and device rows keep whatever
        // visibility they had.
        CommonMethods.hideProgressDialog(this.fragment.getActivity());
    }


    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            CommonMethods.hideProgressDialog(this.fragment.getActivity());
            String mappedDeviceName = "";
            // Each child overwrites the name, so with several mapping records the last child
            // returned supplies the name shown.
            for (DataSnapshot ds : snapshot.getChildren()) {
                DeviceMappingInputModel mappingInputModel = ds.getValue(DeviceMappingInputModel.class);
                mappedDeviceName = mappingInputModel.getDeviceName();
            }

            CommonMethods.setApprovalStatus(this.fragment.requireActivity(), ApprovalStatus.APPROVAL_AWAITING, statusIcon, statusText, this.fragment.deviceStatusIcon, mappedDeviceName);
            statusLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        } else {//Check remain for user Approval
            // The progress dialog stays open on this path. PersonLookupListener dismisses it when
            // the lookup finishes or is cancelled.
            AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("firebaseKey").equalTo(this.fragment.person.getFirebaseKey())
                    .addListenerForSingleValueEvent(new PersonLookupListener(this));
        }
        // Runs on both branches, so the status row is visible even while the employee lookup is
        // still pending.
        statusLayout.setVisibility(View.VISIBLE);
    }
}
