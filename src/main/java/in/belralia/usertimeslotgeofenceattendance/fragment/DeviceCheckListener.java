/*
 * First step of the device check that ProfileTask starts: it receives the result of the query for
 * device-mapping requests filed under the person's Firebase key. If any request exists, the device
 * is shown as awaiting approval under the requested device name. If none exists, it chains to an
 * employee lookup handled by AccountLookupListener. It passes itself to that listener so the same
 * ProfileTask and device views are reused.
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

class DeviceCheckListener implements ValueEventListener {
    final ProfileTask profileTask;
    final ImageView deviceImage;
    final TextView deviceText;
    final ImageView deviceIcon;
    final RelativeLayout deviceLayout;
    final LinearLayout pendingLayout;

    DeviceCheckListener(ProfileTask profileTask, ImageView deviceImage, TextView deviceText, ImageView deviceIcon, RelativeLayout deviceLayout, LinearLayout pendingLayout) {
        this.profileTask = profileTask;
        this.deviceImage = deviceImage;
        this.deviceText = deviceText;
        this.deviceIcon = deviceIcon;
        this.deviceLayout = deviceLayout;
        this.pendingLayout = pendingLayout;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            // The progress dialog is closed only on this branch; on the other branch it stays open
            // until AccountLookupListener closes it.
            CommonMethods.hideProgressDialog(profileTask.fragment.getActivity());
            String attachedDeviceName = "";
            // The name shown comes from the last child that yields a non-null model, so requests
            // for devices P then Q display Q.
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                DeviceMappingInputModel model = dataSnapshot.getValue(DeviceMappingInputModel.class);
                if (model != null) {
                    attachedDeviceName = model.getDeviceName();
                }
            }
            CommonMethods.setApprovalStatus(profileTask.fragment.requireActivity(), ApprovalStatus.APPROVAL_AWAITING, deviceImage, deviceText, deviceIcon, attachedDeviceName);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            // No pending device request; check whether a device is already linked to the person
            AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("firebaseKey").equalTo(profileTask.fragment.person.getFirebaseKey()).addListenerForSingleValueEvent(new AccountLookupListener(this));

        }
        // This runs after either branch, so the device layout is revealed even while the chained
        // employee lookup is still outstanding.
        deviceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // On failure only the dialog is closed; no message is shown, and the device layouts stay
        // hidden as ProfileTask left them.
        CommonMethods.hideProgressDialog(profileTask.fragment.getActivity());
    }
}
