/*
 * Fills AddPersonFragment's form when a timer fires, reading and writing that fragment's fields
 * directly. It first rebuilds the branch spinner's list with a placeholder entry. If a person is
 * being edited, it then copies that person's values into the inputs, checkboxes and radio groups,
 * locks the email and password fields, and marks the person's mapped locations as selected.
 * Without a person it only ticks the working-day checks and hides the info text. All view work is
 * posted to the UI thread, because a TimerTask runs on the timer's own thread.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.adapter.LocationAdapter2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DeviceOwnership;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Holds only the fragment reference; every value it reads or sets lives in that fragment.
 */
class PopulateFormTask extends TimerTask {
    final AddPersonFragment owner;

    PopulateFormTask(final AddPersonFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Checked on the timer thread, so a task firing after the fragment is detached does
        // nothing; requireActivity would throw then.
        if (!this.owner.isAdded()) {
            return;
        }
        // Timer threads must not touch views, so the whole fill runs inside runOnUiThread.
        owner.requireActivity().runOnUiThread(() -> {
            try {
                // Admins keep the branches already in allLocations and get the placeholder, with
                // code "-1", at index 0; other users see only the placeholder and their own branch
                // taken from preferences.
                if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                    LocationModel locationModel = new LocationModel();
                    locationModel.setName(this.owner.getString(StringIds.locationPlaceholder));
                    locationModel.setCode(String.valueOf(-1));
                    this.owner.allLocations.add(0, locationModel);
                } else {
                    this.owner.allLocations.clear();
                    LocationModel locationModel = new LocationModel();
                    locationModel.setName(this.owner.getString(StringIds.locationPlaceholder));
                    locationModel.setCode(String.valueOf(-1));
                    this.owner.allLocations.add(0, locationModel);
                    this.owner.allLocations.add(new LocationModel(AppPreferences.getString("KEY_WORK_FOR_BRANCH_NAME", ""), AppPreferences.getString("KEY_WORK_FOR_BRANCH_CODE", "")));
                }
                // The adapter is built on allLocations itself, once its entries are in place.
                LocationAdapter2 locationAdapter = new LocationAdapter2(this.owner.getActivity(), LayoutIds.spinnerItem, this.owner.allLocations);
                this.owner.branchSpinner.setAdapter(locationAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-null person means an existing record is being edited; null means a new one.
            if (this.owner.person != null) {
                if (this.owner.person.getProfileImage() != null && !this.owner.person.getProfileImage().trim().isEmpty())
                    this.owner.showProfileImage(this.owner.person.getProfileImage());

                this.owner.nameInput.setText(this.owner.person.getName());
                this.owner.countryCodePicker.setCountryForNameCode(this.owner.person.getCountryCode());
                this.owner.mobileInput.setText(this.owner.person.getMobileNo());
                this.owner.designationInput.setText(this.owner.person.getDesignation());
                this.owner.imageDeleteButton.setVisibility(View.VISIBLE);
                this.owner.emailInput.setText(this.owner.person.getEmailId());
                this.owner.passwordInput.setText(this.owner.person.getPassword());
                this.owner.dobInput.setText(this.owner.person.getDob());
                this.owner.joiningDateInput.setText(this.owner.person.getJoiningDate());
                this.owner.notifyPunchInCheck.setChecked(this.owner.person.isNotifyAdminForPunchIn());
                this.owner.notifyPunchOutCheck.setChecked(this.owner.person.isNotifyAdminForPunchOut());
                // Runs after the new adapter is set above, so findBranchPosition searches the
                // rebuilt entries.
                this.owner.branchSpinner.setSelection(this.owner.findBranchPosition(this.owner.branchSpinner, this.owner.person.getWorkForBranchCode()));
                this.owner.selfieCheck.setChecked(this.owner.person.isCaptureSelfiePhotoWhileMarkAttendance());

                // In edit mode, email and password stay visible but cannot be changed, and they
                // are greyed with the disabled text colour.
                this.owner.emailInput.setEnabled(false);
                this.owner.emailInput.setTextColor(ContextCompat.getColor(this.owner.requireActivity(), ColorIds.disabledText));
                this.owner.passwordInput.setEnabled(false);
                this.owner.passwordInput.setTextColor(ContextCompat.getColor(this.owner.requireActivity(), ColorIds.disabledText));

                //payment
                this.owner.salaryInput.setText(String.valueOf(this.owner.person.getAmount()));
                this.owner.overtimeCheck.setChecked(this.owner.person.isAllowOverTimeAllowance());
                // The overtime amount is filled only when the allowance is on; otherwise the field
                // keeps its current text.
                if (this.owner.person.isAllowOverTimeAllowance()) {
                    this.owner.overtimeInput.setText(String.valueOf(this.owner.person.getOverTimeAmount()));
                }

                //full or part time
                if (this.owner.person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_FULL_TIME))
                    this.owner.fullTimeRadio.setChecked(true);
                else if (this.owner.person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_PART_TIME))
                    this.owner.partTimeRadio.setChecked(true);

                this.owner.applyShopTimings(this.owner.person.getTimeSlotList());
                // When geofencing is off app-wide, the radio is forced to off whatever the
                // person's own setting is.
                if (CommonMethods.isGeoFenceEnabled()) {
                    //geofencing
                    this.owner.geoFenceGroup.check(this.owner.person.isAllowToMarkAttendanceFromGeoFence() ? ViewIds.geoFenceOnRadio : ViewIds.geoFenceOffRadio);
                } else
                    this.owner.geoFenceGroup.check(ViewIds.geoFenceOffRadio);

                //Currency
                this.owner.currencyInput.setText(this.owner.person.getCurrencySymbol());

                if (this.owner.person.isAllowToMarkAttendanceUsingMobile())
                    this.owner.mobileModeGroup.check(ViewIds.mobileAllowedRadio);
                else
                    this.owner.mobileModeGroup.check(ViewIds.mobileNotAllowedRadio);

                // When personal devices are allowed, THIS selects the this-device radio and any
                // other value selects the other-device radio; otherwise only ANY selects a radio,
                // and other values leave the group unchanged.
                if (this.owner.person.isAllowToMarkAttendanceFromPersonalDevice()) {
                    if (this.owner.person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString()))
                        this.owner.deviceOwnershipGroup.check(ViewIds.thisDeviceRadio);
                    else
                        this.owner.deviceOwnershipGroup.check(ViewIds.otherDeviceRadio);
                } else {
                    if (this.owner.person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.ANY.toString())) {
                        this.owner.deviceOwnershipGroup.check(ViewIds.anyDeviceRadio);
                    }
                }

                // This match is case-sensitive, unlike the device ownership check; both CREDENTIAL
                // and CRAENDITAL select the credential radio, and an unmatched value selects
                // nothing.
                if (this.owner.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CREDENTIAL.toString()) || this.owner.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CRAENDITAL.toString())) {
                    this.owner.showModeGroup.check(ViewIds.credentialRadio);
                } else if (this.owner.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString())) {
                    this.owner.showModeGroup.check(ViewIds.qrCodeRadio);
                } else if (this.owner.person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.FACE_RECOGNITION.toString())) {
                    this.owner.showModeGroup.check(ViewIds.faceRecognitionRadio);
                    // The face image is shown only in face recognition mode and only when the
                    // stored value is not blank.
                    if (this.owner.person.getFaceRecognitionImage() != null && !this.owner.person.getFaceRecognitionImage().trim().isEmpty())
                        this.owner.showFaceImage(this.owner.person.getFaceRecognitionImage());
                }

                ArrayList<LocationModel> locationModels = new ArrayList<>();
                String mappedLocations = this.owner.person.getMappedLocations();
                // mappedLocations holds a JSON array that Gson turns into LocationModel objects
                // through the TypeToken; a parse error is logged and leaves the empty list, and
                // Gson's null result for JSON null is caught by the check below.
                if (!mappedLocations.trim().isEmpty()) {
                    try {
                        Type type = new TypeToken<List<LocationModel>>() {
                        }.getType();
                        locationModels = new Gson().fromJson(mappedLocations, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (locationModels != null && !locationModels.isEmpty() && this.owner.locationItems != null && !this.owner.locationItems.isEmpty()) {
                    int allLocationSize = this.owner.locationItems.size();
                    int mappedLocationSize = locationModels.size();
                    // Marks each item whose code equals any mapped code, and break ends the inner
                    // search at the first match; e.g. items A, B, C with mapped C, A select A and
                    // C and leave B's flag as it was.
                    for (int i = 0; i < allLocationSize; i++) {
                        for (int j = 0; j < mappedLocationSize; j++) {
                            if (((LocationModel) this.owner.locationItems.get(i)).getCode().equals(locationModels.get(j).getCode())) {
                                ((LocationModel) this.owner.locationItems.get(i)).setSelected(true);
                                break;
                            }
                        }
                    }

                    if (this.owner.locationAdapter != null) {
                        // Passes the updated items back so the list redraws the selections.
                        this.owner.locationAdapter.setLocations(this.owner.locationItems);
                    }
                }
                // The HTML info text is shown for every module id except 16.
                if (this.owner.moduleId != 16) {
                    this.owner.infoText.setText(CommonMethods.fromHtml(this.owner.getString(StringIds.personFormInfo)));
                    this.owner.infoText.setVisibility(View.VISIBLE);
                } else {
                    this.owner.infoText.setText("");
                    this.owner.infoText.setVisibility(View.GONE);
                }

            } else {
                // A new person starts with Monday to Saturday ticked.
                this.owner.mondayCheck.setChecked(true);
                this.owner.tuesdayCheck.setChecked(true);
                this.owner.wednesdayCheck.setChecked(true);
                this.owner.thursdayCheck.setChecked(true);
                this.owner.mondayCheck.setChecked(true);
                this.owner.fridayCheck.setChecked(true);
                this.owner.saturdayCheck.setChecked(true);

                this.owner.infoText.setText("");
                this.owner.infoText.setVisibility(View.GONE);
            }
        });
    }
}
