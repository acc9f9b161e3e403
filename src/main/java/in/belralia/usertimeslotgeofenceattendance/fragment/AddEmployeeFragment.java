/*
 * Collects details for a new manager account, validates them and writes the record to the Firebase
 * Realtime Database under the current company code, optionally uploading a profile photo to
 * Firebase Storage first. The phone number arrives through the fragment arguments and cannot be
 * edited. The photo comes back from ImagePickerActivity as a Uri in onActivityResult and is kept
 * in imageUri until submit. Submitting runs validation, a network check and a confirmation dialog.
 * It then either calls uploadProfileImage, which calls saveUserModel once it has the download URL,
 * or calls saveUserModel directly. The progress dialog shown on confirm is hidden by whichever
 * upload or save callback ends the flow.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import in.belralia.usertimeslotgeofenceattendance.R;

import app.listener.DialogStateListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.storage.StorageReference;

import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.UserRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddEmployeeFragment extends Fragment implements View.OnClickListener {
    private ImageView mivProfile;
    private EditText metPhoneNo, metEmailId, metPassword, metEmployeeName, metDesignation;
    /**
     * Uri of the last photo picked. Null means no photo, so submit skips the upload and stores
     * empty image fields.
     */
    private Uri imageUri = null;
    /**
     * File name generated for the upload. It is set in uploadProfileImage and read again inside
     * its download-URL callback to store as the profile image name.
     */
    private String url = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_employee_fragment, container, false);
        // Consume touches so they don't reach the views beneath this fragment
        view.setOnTouchListener((v, event) -> true);
        findViews(view);
        return view;

    }

    private void findViews(@NonNull View view) {
        mivProfile = view.findViewById(R.id.iv_addEmployee_profile);
        metPhoneNo = view.findViewById(R.id.et_addEmployee_phoneNo);
        metEmailId = view.findViewById(R.id.et_addEmployee_emailId);
        metPassword = view.findViewById(R.id.et_addEmployee_password);
        metEmployeeName = view.findViewById(R.id.et_addEmployee_name);
        metDesignation = view.findViewById(R.id.et_addEmployee_designation);
        FloatingActionButton fabEmployeeSubmit = view.findViewById(R.id.fab_addEmployee_submit);
        // The caller supplies the number under the "MobileNo" argument. With no arguments the
        // field is blank, and because it is disabled below, submit is then always rejected by the
        // empty-field check.
        String mobileNo = getArguments() != null ? getArguments().getString("MobileNo") : "";
        metPhoneNo.setText(mobileNo);
        // Disabled and not focusable, so the number that the account and photo path are keyed on
        // can't be changed here.
        metPhoneNo.setEnabled(false);
        metPhoneNo.setFocusable(false);
        // AllCaps turns letters into upper case as they are entered, so name and designation are
        // always stored in upper case.
        metEmployeeName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        metDesignation.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Both clicks are handled by onClick in this fragment, which tells them apart by view id.
        mivProfile.setOnClickListener(this);
        fabEmployeeSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_addEmployee_profile) {
            pickProfileImage();
        } else if (v.getId() == R.id.fab_addEmployee_submit) {
            // Values are trimmed, so a field holding only spaces counts as empty.
            String phone = metPhoneNo.getText().toString().trim();
            String email = metEmailId.getText().toString().trim();
            String password = metPassword.getText().toString().trim();
            String employeeName = metEmployeeName.getText().toString().trim();
            String designationName = metDesignation.getText().toString().trim();


            if (phone.isEmpty() || email.isEmpty() || password.isEmpty() || employeeName.isEmpty() || designationName.isEmpty()) {
                CommonMethods.showToast(getString(R.string.fill_all_fields));

                return;
            }
            // Only a minimum length is checked. For example, "98765" is rejected, while any value
            // of 10 or more characters passes.
            if (phone.length() < 10) {
                CommonMethods.showToast(getString(R.string.invalid_mobile_number));
                return;
            }
            if (!CommonMethods.isValidEmail(email)) {
                CommonMethods.showToast(getString(R.string.invalid_email));
                return;
            }
            // Guards the requireActivity() calls below, which throw if the fragment is no longer
            // attached.
            if (!isAdded()) return;
            if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showNoInternetDialog(requireActivity());
                return;
            }
            // The account is created only from the listener's onDialogOpen callback. onDialogClose
            // just dismisses the dialog.
            CommonMethods.showAlertDialog(requireActivity(), "Create Account", getString(R.string.create_account_message), null, "Create Account Now", getResources().getString(R.string.cancel), new DialogStateListener() {
                @Override
                public void onDialogOpen(AlertDialog alertDialog) {
                    if (alertDialog != null) alertDialog.dismiss();
                    // Stays up until uploadProfileImage or saveUserModel hides it in a success or
                    // failure callback.
                    CommonMethods.showProgressDialog(requireActivity());
                    UserRegistrationInputModel userRegistrationInputModel = new UserRegistrationInputModel();
                    userRegistrationInputModel.setName(employeeName);
                    userRegistrationInputModel.setMobileNo(phone);
                    userRegistrationInputModel.setEmailId(email);
                    userRegistrationInputModel.setPassword(password);
                    // The account type is always the manager type, and the composite fields join
                    // it to phone and email with a hyphen. For example, phone "9876543210" gives
                    // USER_TYPE_MANAGER followed by "-9876543210". That phone composite is also a
                    // folder in the photo's storage path.
                    String userType = AppConstants.USER_TYPE_MANAGER;
                    userRegistrationInputModel.setUserType(userType);
                    userRegistrationInputModel.setUserType_mobileNo(userType + "-" + phone);
                    userRegistrationInputModel.setUserType_emailId(userType + "-" + email);
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.REGISTRATION_DATE_FORMAT, Locale.US);
                    // Current device time in REGISTRATION_DATE_FORMAT, formatted with Locale.US so
                    // month names and digits don't vary with the device language.
                    userRegistrationInputModel.setRegistrationDate(sdf.format(Calendar.getInstance().getTime()));
                    // New managers get leave approval rights. ApprovalAwaitingFragment checks this
                    // flag when it picks approvers from the cached employee list.
                    userRegistrationInputModel.setHasLeaveApprovalRights(true);
                    userRegistrationInputModel.setDesignation(designationName);
                    userRegistrationInputModel.setNotifyMeWhenWhenEmployeeComes(true);
                    // With a photo, saving waits for the upload and the download URL. Without one,
                    // the image fields are set to empty strings rather than left unset.
                    if (imageUri != null) {
                        uploadProfileImage(imageUri, userRegistrationInputModel);
                    } else {
                        userRegistrationInputModel.setProfileImage("");
                        userRegistrationInputModel.setProfileImageName("");
                        saveUserModel(userRegistrationInputModel);
                    }

                }

                @Override
                public void onDialogClose(AlertDialog alertDialog) {
                    if (alertDialog != null) alertDialog.dismiss();
                }
            });
        }

    }

    private void pickProfileImage() {
        showImageSourceDialog();
    }

    private void showImageSourceDialog() {
        ImagePickerActivity.showImagePickerOptions(getActivity(), new ImagePickerActivity.ImagePickerListener() {
            @Override
            public void onCameraSelected() {
                launchCamera();
            }

            @Override
            public void onGallerySelected() {
                launchGallery();
            }
        });
    }

    /**
     * Opens ImagePickerActivity in camera mode (option 0) with a locked 1:1 crop and the bitmap
     * capped at 1000 x 1000. The result returns to onActivityResult under request code 253.
     */
    private void launchCamera() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, 253);
    }

    /**
     * Gallery mode (option 1), with the same 1:1 crop lock but no size cap passed.
     */
    private void launchGallery() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, 253);
    }

    @Override
    public void onDestroy() {
        ImagePickerActivity.clearCache(requireActivity());
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results (253) that finished with RESULT_OK are handled, so a cancelled pick
        // keeps the earlier photo.
        if (requestCode == 253 && resultCode == Activity.RESULT_OK) {
            try {
                // A null data intent throws here. The exception is caught and printed, and
                // imageUri is left unchanged.
                Uri uri = data.getParcelableExtra("path");
                try {
                    // Assigned before the null check, so a result without a "path" extra clears an
                    // earlier pick.
                    imageUri = uri;
                    if (uri != null) {
                        showProfileImage(uri.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProfileImage(String path) {
        // The default profile drawable is passed as the placeholder for the image load.
        CommonMethods.loadImage(getActivity(), path, mivProfile, ContextCompat.getDrawable(requireActivity(), R.drawable.ic_default_profile_image));
    }

    /**
     * The storage path is profileImagesRef / company code / userType_mobileNo / a file name made
     * of the current time in ddMMMyyyy_HHmmss plus ".jpg". On upload failure the progress dialog
     * is hidden, the error text is toasted and no record is saved.
     */
    private void uploadProfileImage(Uri imageUri, final UserRegistrationInputModel userRegistrationInputModel) {

        SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy_HHmmss", Locale.US);
        url = format.format(new Date()) + ".jpg";
        final StorageReference storageReference = AttendanceApplication.profileImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(userRegistrationInputModel.getUserType_mobileNo()).child(url);
        storageReference.putFile(imageUri).addOnSuccessListener(taskSnapshot -> {
            CommonMethods.showToast(getString(R.string.image_uploaded));
            // Only after the download URL arrives are the URL and the file name from url put into
            // the model and the record saved.
            storageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                userRegistrationInputModel.setProfileImage(uri.toString());
                userRegistrationInputModel.setProfileImageName(url);
                saveUserModel(userRegistrationInputModel);
            });

        }).addOnFailureListener(e -> {
            CommonMethods.hideProgressDialog(getActivity());
            CommonMethods.showToast(e.getMessage());
        });
    }

    private void saveUserModel(UserRegistrationInputModel userRegistrationInputModel) {
        // push() on the root only generates a unique key locally. The record is then written under
        // the company code with that key, not at the root.
        String firebaseKey = AttendanceApplication.employeesRef.push().getKey();
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).setValue(userRegistrationInputModel).addOnSuccessListener(aVoid -> {
            CommonMethods.hideProgressDialog(getActivity());
            // On success the progress dialog is hidden. Only when the host is SignInActivity does
            // it go back and show the success dialog; other hosts stay on this form.
            if (getActivity() != null)
                if (getActivity() instanceof SignInActivity) {
                    getActivity().onBackPressed();
                    ((SignInActivity) getActivity()).showAdminAccountSuccessDialog();
                }
        }).addOnFailureListener(e -> {
            // On failure the database error text is shown in a dialog and the form keeps its
            // values, so the user can submit again.
            CommonMethods.hideProgressDialog(getActivity());
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.error_title), e.getMessage(), null, getString(R.string.ok));
        });

    }


}
