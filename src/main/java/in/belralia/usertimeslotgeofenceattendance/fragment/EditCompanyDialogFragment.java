/*
 * Bottom-sheet dialog that lets the user rename the current company and replace its logo, with
 * fields prefilled from values cached in AppPreferences. Tapping the logo opens a camera or
 * gallery chooser. The picked image comes back through onActivityResult under request code 269 and
 * is only previewed until save. Saving checks the name, then writes to the company's database
 * record in one of two ways: it uploads the logo to Storage, gets its download URL and writes both
 * fields, or it writes the name alone. After a successful write the cached preferences are
 * updated, a parent CompanyDetailsFragment is refreshed and the dialog closes.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.storage.StorageReference;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class EditCompanyDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private ImageView logoImageView;
    private EditText companyNameInput;
    private TextView companyCodeText;

    /**
     * Logo picked but not yet uploaded; null means a save keeps the current logo.
     */
    private Uri selectedLogoUri = null;

    /**
     * Takes no arguments; bindViews reads everything it shows from AppPreferences.
     */
    public static EditCompanyDialogFragment newInstance() {
        return new EditCompanyDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_company_dialog, container, false);
        // Returning true consumes touches that reach the root layout, so taps on its empty areas
        // are not handled by views behind it.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        logoImageView = view.findViewById(R.id.company_logo);
        companyNameInput = view.findViewById(R.id.company_name_input);
        companyCodeText = view.findViewById(R.id.company_code_text);
        ImageView closeButton = view.findViewById(R.id.close_button);
        Button saveBtn = view.findViewById(R.id.save_button);

        // Letters typed, pasted or prefilled are turned to uppercase, so the name that gets saved
        // is uppercase.
        companyNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // A cached logo URL is loaded with the app logo as fallback; without one, a pick-image
        // placeholder is shown.
        if (!TextUtils.isEmpty(AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""))) {
            CommonMethods.loadImage(requireActivity(), AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""), logoImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.app_logo));
        } else {
            CommonMethods.setPlaceholderImage(requireActivity(), logoImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.img_pick_image));
        }
        companyNameInput.setText(AppPreferences.getString("KEY_COMPANY_NAME", ""));
        // The company code is shown for reference only and is never part of the update.
        companyCodeText.setText(AppPreferences.getString("KEY_COMPANY_CODE", ""));

        // Click listeners
        logoImageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            // Drops any picked logo so that closing never uploads it.
            this.selectedLogoUri = null;
            dismiss();
        } else if (v.getId() == R.id.company_logo) {
            onLogoClick();
        } else if (v.getId() == R.id.save_button) {
            // isAdded is checked because requireActivity and getString throw once the fragment is
            // detached.
            if (!isAdded()) return;
            String companyName = companyNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(companyName)) {
                CommonMethods.showToast(getString(R.string.please_enter_company_name));
            } else {

                if (!isAdded()) return;
                if (CommonMethods.isNetworkAvailable(requireActivity())) {
                    CommonMethods.showProgressDialog(requireActivity());
                    Map<String, Object> updateData = new HashMap<>();
                    updateData.put("name", companyName);
                    // Upload logo if a new one was selected
                    if (selectedLogoUri != null) {
                        // With a new logo, the name write waits until the image is uploaded and
                        // its URL is known, so both fields go in one update; otherwise only the
                        // name is written.
                        uploadLogo(selectedLogoUri, updateData);
                    } else {
                        updateCompany(updateData);
                    }
                } else {
                    CommonMethods.showNoInternetDialog(requireActivity());
                }
            }
        }
    }

    private void onLogoClick() {
        showImageSourceChooser();
    }

    private void showImageSourceChooser() {
        if (!isAdded()) return;
        ImagePickerActivity.showImagePickerOptions(requireActivity(), new ImagePickerActivity.ImagePickerListener() {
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

    private void launchCamera() {
        Intent intent = new Intent(requireActivity(), ImagePickerActivity.class);
        // Option 0 picks the camera in ImagePickerActivity; the crop is locked to 1:1 and the
        // bitmap is capped at 1000 by 1000 pixels.
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        // Camera and gallery share request code 269, so onActivityResult handles both results the
        // same way.
        startActivityForResult(intent, 269);
    }

    private void launchGallery() {
        Intent intent = new Intent(requireActivity(), ImagePickerActivity.class);
        // Option 1 picks the gallery, with the same 1:1 crop but no size cap.
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, 269);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled picks and other request codes are ignored, which leaves any earlier selection
        // in place.
        if (requestCode == 269 && resultCode == Activity.RESULT_OK) {
            try {
                // The cropped image URI comes back under the "path" extra. A null Intent throws
                // here and is caught below, which keeps the previous selection.
                Uri picUri = data.getParcelableExtra("path");
                try {
                    // Stored even when null, which clears an earlier pick; nothing is uploaded
                    // until save.
                    selectedLogoUri = picUri; // Store for later upload
                    if (picUri != null) {
                        showLogo(picUri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLogo(String logoUrl) {
        if (isAdded()) {
            // Previews the local image URI, with the app logo as fallback.
            CommonMethods.loadImage(requireActivity(), logoUrl, logoImageView,
                    ContextCompat.getDrawable(requireActivity(), R.drawable.app_logo));
        }
    }

    private void uploadLogo(Uri logoUri, Map<String, Object> data) {
        if (isAdded()) CommonMethods.showProgressDialog(requireActivity());

        // The object is named after the company code, so each upload replaces that company's
        // earlier logo at the same path.
        String fileName = AppPreferences.getString("KEY_COMPANY_CODE", "") + ".jpg";
        StorageReference logoRef = AttendanceApplication.companyLogosRef.child(fileName);

        logoRef.putFile(logoUri)
                .addOnSuccessListener(taskSnapshot -> {
                    if (isAdded()) {
                        CommonMethods.showToast(getString(R.string.logo_image_uploaded_successfully));
                    }
                    // updateCompany runs only after the download URL resolves, with the URL added
                    // under logoImageUrl next to the name.
                    logoRef.getDownloadUrl().addOnSuccessListener(uri -> {
                        data.put("logoImageUrl", uri.toString());
                        updateCompany(data);
                    });
                    // The progress dialog is hidden right after the URL is requested, before the
                    // database write finishes.
                    if (isAdded()) CommonMethods.hideProgressDialog(requireActivity());
                })
                .addOnFailureListener(e -> {
                    if (isAdded()) CommonMethods.hideProgressDialog(requireActivity());
                    CommonMethods.showToast(e.getMessage());
                });
    }

    private void updateCompany(Map<String, Object> data) {
        // The company record is keyed by the KEY_COMPANY_FCM_KEY preference, not by the company
        // code used for the logo file name. updateChildren changes only the keys present in data.
        AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .updateChildren(data)
                .addOnSuccessListener(unused -> {
                    if (isAdded()) CommonMethods.hideProgressDialog(requireActivity());
                    // The cached logo URL changes only when a logo was uploaded; a null value is
                    // cached as an empty string.
                    if (data.containsKey("logoImageUrl")) {
                        if (data.get("logoImageUrl") != null) {
                            AppPreferences.putString("KEY_COMPANY_LOGO_URL", data.get("logoImageUrl").toString());
                        } else {
                            AppPreferences.putString("KEY_COMPANY_LOGO_URL", "");
                        }
                    }
                    // The cached name is read again from the input when the write succeeds, not
                    // taken from data.
                    AppPreferences.putString("KEY_COMPANY_NAME", companyNameInput.getText().toString().trim());
                    Fragment parent = getParentFragment();
                    // The parent is refreshed only when this sheet was shown as a child of
                    // CompanyDetailsFragment.
                    if (parent != null && parent instanceof CompanyDetailsFragment) {
                        ((CompanyDetailsFragment) parent).refreshCompanyInfo();
                    }
                    if (isAdded()) dismiss();
                })
                .addOnFailureListener(e -> {
                    if (isAdded()) CommonMethods.hideProgressDialog(requireActivity());
                    CommonMethods.showToast("Failure : " + e.getMessage());
                });
    }

    @Override
    public void onDestroyView() {
        // Clears the pending pick so that a later save on this fragment instance cannot upload it.
        this.selectedLogoUri = null;
        super.onDestroyView();
    }
}
