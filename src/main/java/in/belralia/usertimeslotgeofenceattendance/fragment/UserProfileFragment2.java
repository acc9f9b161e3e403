/*
 * Shows the signed-in user's profile in a bottom sheet, filled from AppPreferences, and lets the
 * user edit name, designation and photo. Edit switches to the input fields and enables the photo.
 * The image picker returns a Uri through onActivityResult, which is kept in selectedImageUri. Save
 * validates the input and builds a full admin record, then either uploads the new photo first or
 * reuses the stored image fields. saveUser writes the record under employees/<company code>/<user
 * key>. On success it copies the new values back into preferences, refreshes the dashboard image
 * and closes the sheet by clicking its own close button.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.UserRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles clicks for the close, photo, edit and save views itself and uses a transparent dialog
 * style.
 */
public class UserProfileFragment2 extends BottomSheetDialogFragment implements View.OnClickListener {
    private ImageView profileImageView, closeImageView;
    private TextView nameText, designationText, mobileText, emailText;
    private EditText nameEdit, designationEdit;
    private Button editButton, saveButton;
    /**
     * Null means no new photo has been picked, so Save keeps the stored image. It is cleared on
     * close, in onDestroyView, and by a picker result without a path.
     */
    private Uri selectedImageUri = null;
    /**
     * Set in uploadProfileImage and read again in onImageUrlReady once the upload finishes, so the
     * saved record names the same storage file that was written.
     */
    private String imageFileName = "";

    private void showImageSourceDialog() {
        if (!isAdded()) {
            return;
        }
        // The chosen source sends control to either the camera launcher or the gallery launcher,
        // and both return through onActivityResult.
        ImagePickerActivity.showImagePickerOptions(getActivity(), new ImagePickerActivity.ImagePickerListener() {
            @Override
            public void onCameraSelected() {
                openCamera();
            }

            @Override
            public void onGallerySelected() {
                openGallery();
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        // Option 0 is the camera, cropped to a locked 1:1 ratio, with the bitmap capped at 1000 by
        // 1000.
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        // Request code 269 is matched in onActivityResult; because it is started from the
        // fragment, the result comes back to this fragment.
        startActivityForResult(intent, 269);
    }

    private void openGallery() {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        // The gallery path passes the same ratio extras but no maximum-size extras.
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, 269);
    }

    private void bindViews(View view) {
        profileImageView = view.findViewById(R.id.iv_profile_image);
        nameText = view.findViewById(R.id.tv_name);
        nameEdit = view.findViewById(R.id.et_name);
        designationText = view.findViewById(R.id.tv_designation);
        designationEdit = view.findViewById(R.id.et_designation);
        mobileText = view.findViewById(R.id.tv_mobile_no);
        emailText = view.findViewById(R.id.tv_email_id);
        editButton = view.findViewById(R.id.btn_edit);
        saveButton = view.findViewById(R.id.btn_save);
        closeImageView = view.findViewById(R.id.iv_close);

        // Glide runs only for a non-blank stored URL; otherwise the layout's own image stays. The
        // 0.1f thumbnail shows a one-tenth-size preview first, and DiskCacheStrategy.ALL caches
        // both the original and the resized image.
        String profileImage = AppPreferences.getString("KEY_USER_PROFILE_IMAGE", "");
        if (!profileImage.trim().isEmpty()) {
            Glide.with(this)
                    .load(profileImage)
                    .placeholder(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_profile_with_border_placeholder))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImageView);
        }
        // Each label and its edit field start with the same stored value, so switching to edit
        // mode shows the current data.
        nameText.setText(AppPreferences.getString("KEY_USER_NAME", ""));
        nameEdit.setText(AppPreferences.getString("KEY_USER_NAME", ""));
        designationText.setText(AppPreferences.getString("KEY_USER_DESIGNATION", ""));
        designationEdit.setText(AppPreferences.getString("KEY_USER_DESIGNATION", ""));
        mobileText.setText(AppPreferences.getString("KEY_USER_MOBILE_NO", ""));
        emailText.setText(AppPreferences.getString("KEY_USER_EMAIL_ID", ""));

        // Disabled views get no clicks, so the picker cannot open until Edit enables the image.
        profileImageView.setEnabled(false);
        profileImageView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        rootView.setOnTouchListener((v, event) -> consumeTouch(v, event));
        return rootView;
    }

    // Swallows touches so they don't reach the views underneath
    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides three host menu items while the sheet is shown; each is null-checked because the
        // host menu may not contain it.
        MenuItem adminSettingsItem = menu.findItem(R.id.action_admin_settings);
        if (adminSettingsItem != null) {
            adminSettingsItem.setVisible(false);
        }
        MenuItem mapsItem = menu.findItem(R.id.action_maps);
        if (mapsItem != null) {
            mapsItem.setVisible(false);
        }
        MenuItem qrCodeItem = menu.findItem(R.id.action_qr_code);
        if (qrCodeItem != null) {
            qrCodeItem.setVisible(false);
        }
    }

    public static UserProfileFragment2 newInstance() {
        return new UserProfileFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu(true), onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        setStyle(STYLE_NORMAL, R.style.TransparentTheme);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Drops any picked but unsaved photo before the sheet closes.
            selectedImageUri = null;
            dismiss();
        } else if (id == R.id.iv_profile_image) {
            onProfileImageClick();
        } else if (id == R.id.btn_edit) {
            // Switches to edit mode by enabling the photo, swapping the labels for input fields
            // and the Edit button for Save.
            profileImageView.setEnabled(true);
            nameText.setVisibility(View.GONE);
            designationText.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            designationEdit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_save) {
            // Both values are trimmed, so whitespace-only input counts as empty and triggers the
            // matching toast.
            String name = nameEdit.getText().toString().trim();
            String designation = designationEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                CommonMethods.showToast("Enter Name");
            } else if (TextUtils.isEmpty(designation)) {
                CommonMethods.showToast("Enter Designation");
            } else {
                if (!isAdded()) {
                    return;
                }
                // setValue writes this whole object over the employee node, so every field the
                // record keeps is set here. Mobile and email come from the labels, password and
                // registration date from preferences, the user type is fixed to admin and leave
                // approval to true.
                UserRegistrationInputModel user = new UserRegistrationInputModel();
                user.setName(name);
                user.setDesignation(designation);
                user.setMobileNo(mobileText.getText().toString().trim());
                user.setEmailId(emailText.getText().toString().trim());
                user.setPassword(AppPreferences.getString("KEY_USER_PASSWORD", ""));
                user.setUserType(AppConstants.USER_TYPE_ADMIN);
                // These combined values are the admin type constant, a hyphen and the mobile
                // number or email; the mobile form also names a folder in the image storage path.
                user.setUserType_mobileNo(AppConstants.USER_TYPE_ADMIN + "-" + mobileText.getText().toString().trim());
                user.setUserType_emailId(AppConstants.USER_TYPE_ADMIN + "-" + emailText.getText().toString().trim());
                user.setRegistrationDate(AppPreferences.getString("KEY_USER_REGISTRATION_DATE", ""));
                user.setHasLeaveApprovalRights(true);
                // A new photo goes through upload, then download URL, then save; without one the
                // record is saved at once.
                if (selectedImageUri != null) {
                    uploadProfileImage(selectedImageUri, user);
                } else {
                    // With no stored image name, both image fields are written empty; otherwise
                    // the stored URL and name are copied so the existing photo is kept.
                    if (TextUtils.isEmpty(AppPreferences.getString("KEY_USER_PROFILE_IMAGE_NAME", ""))) {
                        user.setProfileImage("");
                        user.setProfileImageName("");
                        saveUser(user);
                    } else {
                        user.setProfileImage(AppPreferences.getString("KEY_USER_PROFILE_IMAGE", ""));
                        user.setProfileImageName(AppPreferences.getString("KEY_USER_PROFILE_IMAGE_NAME", ""));
                        saveUser(user);
                    }
                }
            }
        }
    }

    private void onProfileImageClick() {
        showImageSourceDialog();
    }

    private void uploadProfileImage(Uri imageUri, UserRegistrationInputModel user) {
        // This progress dialog is hidden in either upload callback; saveUser opens its own
        // afterwards.
        CommonMethods.showProgressDialog(requireActivity());
        String existingImageName = AppPreferences.getString("KEY_USER_PROFILE_IMAGE_NAME", "");

        // Reusing the stored name makes the upload replace the existing file. A first upload gets
        // a Locale.US timestamp name of day, month abbreviation, year, underscore and 24-hour
        // time, followed by ".jpg".
        if (!TextUtils.isEmpty(existingImageName)) {
            imageFileName = existingImageName;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy_HHmmss", Locale.US);
            String fineCurrentDateTime = sdf.format(new Date());
            imageFileName = fineCurrentDateTime + ".jpg";
        }

        StorageReference storageRef = AttendanceApplication.profileImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(user.getUserType_mobileNo()).child(imageFileName);
        storageRef.putFile(imageUri).addOnSuccessListener(taskSnapshot -> onUploadSuccess(storageRef, user, taskSnapshot)).addOnFailureListener(e -> onUploadFailure(e));
    }

    private void onUploadSuccess(StorageReference storageRef, UserRegistrationInputModel user, UploadTask.TaskSnapshot taskSnapshot) {
        if (!isAdded()) {
            return;
        }
        // The progress dialog is hidden right after the URL is requested; only a resolved URL
        // leads on to saveUser.
        CommonMethods.showToast(getString(R.string.image_uploaded_message));
        storageRef.getDownloadUrl().addOnSuccessListener(uri -> onImageUrlReady(user, uri));
        CommonMethods.hideProgressDialog(requireActivity());
    }

    private void onUploadFailure(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showToast(e.getMessage());
    }

    private void onImageUrlReady(UserRegistrationInputModel user, Uri uri) {
        // The URL and file name are stored together so later saves without a new photo can reuse
        // both.
        user.setProfileImage(uri.toString());
        user.setProfileImageName(imageFileName);
        saveUser(user);
    }

    private void saveUser(UserRegistrationInputModel user) {
        // When offline, the no-internet dialog is shown and nothing is written.
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());
            Task<Void> task = AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                    .setValue(user);
            task.addOnSuccessListener(aVoid -> onSaveSuccess(user, aVoid))
                    .addOnFailureListener(this::onSaveFailure);
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    private void onSaveSuccess(UserRegistrationInputModel user, Void unused) {
        // Preferences are updated even if the sheet has been detached, so the stored profile
        // matches the database; the UI steps after this still need the fragment attached.
        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }
        CommonMethods.showToast("Profile Updated Successfully.");
        AppPreferences.putString("KEY_USER_NAME", user.getName());
        AppPreferences.putString("KEY_USER_DESIGNATION", user.getDesignation());
        AppPreferences.putString("KEY_USER_PROFILE_IMAGE_NAME", user.getProfileImageName());
        AppPreferences.putString("KEY_USER_PROFILE_IMAGE", user.getProfileImage());
        if (!isAdded()) {
            return;
        }
        // Lets an AdminDashboardActivity host reload its own profile picture from the updated
        // preferences.
        if (requireActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).loadProfileImage();
        }
        // Reuses the close branch of onClick, which clears selectedImageUri and dismisses the
        // sheet.
        closeImageView.performClick();
    }

    private void onSaveFailure(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title),
                String.format(getString(R.string.profile_update_failed_message), e.getMessage()), null, getString(R.string.ok));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 269 is the request code used when launching ImagePickerActivity
        if (requestCode == 269 && resultCode == Activity.RESULT_OK) {
            try {
                // The "path" extra carries the picked image Uri. It is stored even when null,
                // which clears an earlier pick, but the preview loads only for a non-null value.
                Uri selectedUri = data.getParcelableExtra("path");
                try {
                    selectedImageUri = selectedUri;
                    if (selectedUri != null) {
                        loadProfileImage(selectedUri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadProfileImage(String profileImage) {
        // Shows the local picked image as a preview before any upload takes place.
        CommonMethods.loadImage(getActivity(), profileImage, profileImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.ic_profile_place_holder));
    }

    @Override
    public void onDestroyView() {
        // Cleared so a view created again does not carry over a pending photo.
        selectedImageUri = null;
        super.onDestroyView();
    }
}
