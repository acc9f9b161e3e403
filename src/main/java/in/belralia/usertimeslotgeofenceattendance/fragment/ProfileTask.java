/*
 * Fills UserProfileFragment's profile screen from the fragment's person when a Timer fires this
 * task. run hands the work to the UI thread. There, populateProfile writes personal details, work
 * type, access rights, device status, geofence locations and verification instructions into the
 * views captured at construction. When the person may mark attendance from a personal device but
 * has no stored device ID, it starts an asynchronous query. DeviceCheckListener, and
 * AccountLookupListener if needed, update the device views later. All steps read and write the
 * shared fragment.person, and the requireActivity calls need the fragment attached when the
 * UI-thread code runs.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationAdapter4;
import app.adapter.ModuleImageAdapter;
import in.belralia.usertimeslotgeofenceattendance.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ApprovalStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.DeviceOwnership;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

class ProfileTask extends TimerTask {
    /**
     * Source of the person record and of fragment-owned views and helpers (profileImageView,
     * instructionText, timeSlotSummary, recyclerListener, fillTimeSlots); the device and image
     * listeners reach the fragment through this field.
     */
    final UserProfileFragment fragment;
    final TextView nameText;
    final TextView mobileText;
    final TextView designationText;
    final TextView emailText;
    final TextView passwordText;
    final TextView dobText;
    final TextView salaryText;
    final TextView workTypeText;
    final CardView timeSlotCard;
    final TextView workTypeLabel;
    final TextView overtimeText;
    final TextView branchText;
    final CardView accessRightsCard;
    final View accessRightsRoot;
    final RelativeLayout deviceLayout;
    final LinearLayout pendingLayout;
    final TextView attendanceModeText;
    final ImageView deviceImage;
    final TextView deviceText;
    final ImageView deviceIcon;
    final RecyclerView geofenceList;
    final LinearLayout geofenceLayout;
    final TextView geofenceText;

    ProfileTask(UserProfileFragment fragment, TextView nameText, TextView mobileText, TextView designationText, TextView emailText, TextView passwordText, TextView dobText, TextView salaryText, TextView workTypeText, CardView timeSlotCard, TextView workTypeLabel, TextView overtimeText, TextView branchText, CardView accessRightsCard, View accessRightsRoot, RelativeLayout deviceLayout, LinearLayout pendingLayout, TextView attendanceModeText, ImageView deviceImage, TextView deviceText, ImageView deviceIcon, RecyclerView geofenceList, LinearLayout geofenceLayout, TextView geofenceText) {
        this.fragment = fragment;
        this.nameText = nameText;
        this.mobileText = mobileText;
        this.designationText = designationText;
        this.emailText = emailText;
        this.passwordText = passwordText;
        this.dobText = dobText;
        this.salaryText = salaryText;
        this.workTypeText = workTypeText;
        this.timeSlotCard = timeSlotCard;
        this.workTypeLabel = workTypeLabel;
        this.overtimeText = overtimeText;
        this.branchText = branchText;
        this.accessRightsCard = accessRightsCard;
        this.accessRightsRoot = accessRightsRoot;
        this.deviceLayout = deviceLayout;
        this.pendingLayout = pendingLayout;
        this.attendanceModeText = attendanceModeText;
        this.deviceImage = deviceImage;
        this.deviceText = deviceText;
        this.deviceIcon = deviceIcon;
        this.geofenceList = geofenceList;
        this.geofenceLayout = geofenceLayout;
        this.geofenceText = geofenceText;
    }

    @Override
    public void run() {
        // A TimerTask runs on the Timer's background thread, so view work is posted to the UI
        // thread; if the fragment has no activity at that moment, the run is skipped.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> populateProfile(nameText, mobileText, designationText, emailText, passwordText,
                    dobText, salaryText, workTypeText, timeSlotCard, workTypeLabel, overtimeText, branchText,
                    accessRightsCard, accessRightsRoot, deviceLayout, pendingLayout, attendanceModeText,
                    deviceImage, deviceText, deviceIcon, geofenceList, geofenceLayout,
                    geofenceText));
        }
    }

    private void openProfileImage(View v) {
        // This handler is registered only after populateProfile has found a non-blank image URL,
        // and the trimmed URL is what the preview receives.
        CommonMethods.showImagePreview(fragment.requireActivity(), fragment.person.getProfileImage().trim());
    }

    private void populateProfile(TextView nameText, TextView mobileText, TextView designationText,
                                 TextView emailText, TextView passwordText, TextView dobText,
                                 TextView salaryText, TextView workTypeText, CardView timeSlotCard, TextView workTypeLabel,
                                 TextView overtimeText, TextView branchText, CardView accessRightsCard,
                                 View accessRightsRoot, RelativeLayout deviceLayout, LinearLayout pendingLayout,
                                 TextView attendanceModeText, ImageView deviceImage,
                                 TextView deviceText, ImageView deviceIcon,
                                 RecyclerView geofenceList, LinearLayout geofenceLayout,
                                 TextView geofenceText) {
        // A null or blank image URL hides the image view. Otherwise the view's visibility is left
        // to GlideImageListener, which shows it when the load ends either way.
        if (fragment.person.getProfileImage() != null && !fragment.person.getProfileImage().trim().isEmpty()) {
            fragment.profileImageView.setOnClickListener(this::openProfileImage);
            // The vector placeholder is shown while loading, a thumbnail at a tenth of full size
            // is requested alongside, and DiskCacheStrategy.ALL caches both source and transformed
            // data on disk.
            Glide.with(fragment).load(fragment.person.getProfileImage())
                    .placeholder(ContextCompat.getDrawable(fragment.requireActivity(), R.drawable.vector_profile))
                    .listener(new GlideImageListener(this))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(fragment.profileImageView);
        } else {
            fragment.profileImageView.setVisibility(View.GONE);
        }
        // The age suffix needs a dob that parses with Constants.DOB_DATE_FORMAT; if parsing yields
        // null, nameText is not set here at all. For a computed age of 30, the text reads '<name>,
        // 30 YRS'.
        Date dob = DateUtils.parseDate(fragment.person.getDob(), new SimpleDateFormat(Constants.DOB_DATE_FORMAT, Locale.US));
        if (dob != null) {
            int age = CommonMethods.calculateAge(dob);
            nameText.setText(fragment.person.getName().concat(", ").concat(String.valueOf(age)).concat(" YRS"));
        }
        // Dialer code and number are joined with no separator, so '+1' and '5550100' give
        // '+15550100'.
        mobileText.setText(fragment.person.getMobileDialerCode().concat(fragment.person.getMobileNo()));
        designationText.setText(fragment.person.getDesignation());
        emailText.setText(fragment.person.getEmailId());
        passwordText.setText(fragment.person.getPassword());
        dobText.setText(fragment.person.getDob());
        // Salary and overtime share one shape: currency symbol, a space, then the amount as
        // returned by formatAmount from its string form.
        salaryText.setText(fragment.person.getCurrencySymbol().concat(" ").concat(CommonMethods.formatAmount(String.valueOf(fragment.person.getAmount()))));

        // Work type is matched case-insensitively, but the constant itself is what is displayed. A
        // value matching none of the three leaves workTypeText, workTypeLabel and timeSlotCard
        // untouched. Only the time-slot and flexible types fill and show the time slot card.
        if (fragment.person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_TIME_SLOT)) {
            workTypeText.setText(Constants.WORK_TYPE_TIME_SLOT);
            timeSlotCard.setVisibility(View.VISIBLE);
            workTypeLabel.setText(fragment.getString(R.string.work_type_time_slot_info));
            fragment.fillTimeSlots(fragment.person.getTimeSlotList());
        } else if (fragment.person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_NO_TIME)) {
            workTypeText.setText(Constants.WORK_TYPE_NO_TIME);
            workTypeLabel.setText(fragment.getString(R.string.work_type_no_time_info));
            timeSlotCard.setVisibility(View.GONE);
        } else if (fragment.person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_FLEXIBLE)) {
            workTypeText.setText(Constants.WORK_TYPE_FLEXIBLE);
            workTypeLabel.setText(fragment.getString(R.string.work_type_flexible_info));
            fragment.fillTimeSlots(fragment.person.getTimeSlotList());
            timeSlotCard.setVisibility(View.VISIBLE);
        }
        overtimeText.setText(fragment.person.getCurrencySymbol().concat(" ").concat(CommonMethods.formatAmount(String.valueOf(fragment.person.getOverTimeAmount()))));

        branchText.setText(fragment.person.getWorkForBranchName());
        // Without assigned rights the whole card is hidden. With them, a horizontal fixed-size
        // list shows the modules from getAssignedModules, and the count label reads '3 Access
        // Rights' for three modules.
        if (!fragment.person.isHasAssignedRights()) {
            accessRightsCard.setVisibility(View.GONE);
        } else {
            RecyclerView recyclerView = accessRightsRoot.findViewById(R.id.module_list);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            ArrayList modules = CommonMethods.getAssignedModules(fragment.getActivity(), fragment.person);
            recyclerView.setAdapter(new ModuleImageAdapter(fragment.getActivity(), modules));

            TextView textView = accessRightsRoot.findViewById(R.id.moduleCountTextView);
            textView.setText(String.valueOf(modules.size()).concat(" Access Rights"));

            TextView allowedDisallowedTextView = accessRightsRoot.findViewById(R.id.tvAllowedDisallowed);
            // access_rights_format receives 'You', 'are' and the branch name as its three
            // arguments, and the result is rendered as HTML.
            allowedDisallowedTextView.setText(CommonMethods.fromHtml(String.format(fragment.getString(R.string.access_rights_format), "You", "are", fragment.person.getWorkForBranchName())));
        }

        // Both device layouts start hidden on every run; the branches below or the asynchronous
        // listeners reveal whichever one applies.
        deviceLayout.setVisibility(View.GONE);
        pendingLayout.setVisibility(View.GONE);

        // Device status is reached only when mobile attendance and then personal-device attendance
        // are both allowed; the outer cases just set an explanatory message and leave the device
        // layouts hidden.
        if (fragment.person.isAllowToMarkAttendanceUsingMobile()) {
            if (fragment.person.isAllowToMarkAttendanceFromPersonalDevice()) {
                // Ownership is compared case-insensitively with the string form of
                // DeviceOwnership.THIS; any other value gets the other-device text.
                if (fragment.person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString())) {
                    attendanceModeText.setText(CommonMethods.fromHtml(fragment.getString(R.string.attendance_from_this_device)));
                } else {
                    attendanceModeText.setText(CommonMethods.fromHtml(fragment.getString(R.string.attendance_from_other_device)));
                }

                // A stored device ID shows the approved state at once, with no database call.
                if (fragment.person.getDeviceId() != null && !fragment.person.getDeviceId().isEmpty()) {
                    CommonMethods.setApprovalStatus(fragment.requireActivity(), ApprovalStatus.APPROVAL_SUCCESS, deviceImage, deviceText, deviceIcon, fragment.person.getDeviceName());
                    deviceLayout.setVisibility(View.VISIBLE);
                } else {
                    // Without a stored ID, the mapping requests under the company code from
                    // preferences are queried by the person's Firebase key. The dialog opened here
                    // is closed by DeviceCheckListener or AccountLookupListener.
                    if (CommonMethods.isNetworkAvailable(fragment.requireActivity())) {
                        CommonMethods.showProgressDialog(fragment.requireActivity());
                        AttendanceApplication.phoneMappingRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                .orderByChild("personFireBaseKey").equalTo(fragment.person.getFirebaseKey())
                                .addListenerForSingleValueEvent(new DeviceCheckListener(this, deviceImage, deviceText,
                                        deviceIcon, deviceLayout, pendingLayout));
                    } else {
                        // Offline, the pending layout is shown without consulting the database.
                        CommonMethods.showNoInternetDialog(fragment.requireActivity());
                        pendingLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                attendanceModeText.setText(CommonMethods.fromHtml(fragment.getString(R.string.attendance_not_from_personal_device)));
            }
        } else {
            attendanceModeText.setText(CommonMethods.fromHtml(fragment.getString(R.string.attendance_mobile_not_allowed)));
        }

        // The geofence list is the intersection of the company-wide locations cached in
        // preferences and the person's mapped locations, both stored as JSON arrays of
        // LocationModel.
        if (fragment.person.isAllowToMarkAttendanceFromGeoFence()) {
            ArrayList<LocationModel> allLocations = new ArrayList<>();
            String json = AppPreferences.getString("KEY_LOCATIONS_LIST", "");
            if (!json.trim().isEmpty()) {
                // A parse failure is only logged and keeps the empty list. Gson returns null for a
                // literal JSON null, which the null checks before matching cover.
                try {
                    Type userType = new TypeToken<List<LocationModel>>() {
                    }.getType();
                    allLocations = new Gson().fromJson(json, userType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ArrayList<LocationModel> mappedLocations = new ArrayList<>();
            String mappedLocationsJson = fragment.person.getMappedLocations();
            if (!mappedLocationsJson.trim().isEmpty()) {
                try {
                    Type userType = new TypeToken<List<LocationModel>>() {
                    }.getType();
                    mappedLocations = new Gson().fromJson(mappedLocationsJson, userType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ArrayList<LocationModel> finalPersonLocations = new ArrayList<>();

            // Keep only the known locations that are mapped to this person
            if (mappedLocations != null && !mappedLocations.isEmpty() && allLocations != null && !allLocations.isEmpty()) {
                // Locations are matched by code and keep the order of allLocations. The break adds
                // each known location at most once, even when a code repeats in the mapped list;
                // all [A, B, C] with mapped [C, A, A] gives [A, C].
                int allLocationSize = allLocations.size();
                int mappedLocationSize = mappedLocations.size();

                for (int i = 0; i < allLocationSize; i++) {
                    for (int j = 0; j < mappedLocationSize; j++) {
                        if (allLocations.get(i).getCode().equals(mappedLocations.get(j).getCode())) {
                            finalPersonLocations.add(allLocations.get(i));
                            break;
                        }
                    }
                }
            }

            // The adapter is set even when the intersection is empty, so the geofence layout can
            // appear with an empty list; the fragment's recycler listener is attached for recycled
            // item views.
            geofenceList.setAdapter(new LocationAdapter4(fragment.getActivity(), finalPersonLocations));
            geofenceList.setRecyclerListener(fragment.recyclerListener);
            geofenceLayout.setVisibility(View.VISIBLE);
            geofenceText.setText(CommonMethods.fromHtml(fragment.getString(R.string.geofence_allowed_info)));
        } else {
            geofenceLayout.setVisibility(View.GONE);
            geofenceText.setText(CommonMethods.fromHtml(fragment.getString(R.string.geofence_not_allowed_info)));
        }

        // Either VerificationMode.CREDENTIAL or VerificationMode.CRAENDITAL selects the
        // email-and-password instruction, and QR_CODE selects the scan instruction. Matching is
        // case-sensitive, and any other value leaves instructionText as it was.
        if (fragment.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CREDENTIAL.toString()) ||
                fragment.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CRAENDITAL.toString())) {
            fragment.instructionText.setText(CommonMethods.fromHtml("Entering <b>'Email ID and Password'</b> Shared Via WhatsApp or Email"));
        } else if (fragment.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString())) {
            fragment.instructionText.setText(CommonMethods.fromHtml("Scanning <b>'QR Code'</b> Given By Your Company"));
        }
        // The time slot summary is set on every run, whatever the work type.
        fragment.timeSlotSummary.setText(CommonMethods.fromHtml(fragment.getString(R.string.time_slot_summary_info)));
    }
}
