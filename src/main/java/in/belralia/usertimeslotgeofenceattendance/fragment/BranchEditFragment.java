/*
 * Shows a form for adding a new branch location or editing an existing one, and saves the result
 * to the Firebase branches node under the company code kept in AppPreferences. onCreateView reads
 * the edited branch and the list of other branches from the arguments, then setupToolbar and
 * initViews fill the form. The pick-location controls check location permission before opening a
 * map-picker fragment, and a picked place comes back through onLocationSelected. The save menu
 * item runs saveBranch, which validates the fields, rejects overlaps with other branches, asks for
 * confirmation, and then either overwrites the existing record or pushes a new one once its code
 * is found unused. On success the record is also cached locally as JSON, the branch list screen is
 * reloaded and the fragment backs out.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.listener.DialogStateListener;
import res.LayoutIds;
import res.MenuIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One form serves two modes: when branch is non-null it edits that record, otherwise it creates a
 * new one. Both the click listener and the two result launchers live on the fragment itself.
 */
public class BranchEditFragment extends Fragment implements View.OnClickListener {

    private EditText nameInput, addressInput;
    private EditText latitudeInput, longitudeInput;
    private EditText radiusInput;
    /**
     * Other branches of the company, copied from the arguments without the one being edited. This
     * raw list feeds the overlap check, is passed on to the map picker, and is the base that
     * saveLocation appends to. It stays null when no list was passed.
     */
    private ArrayList branches = null;
    /**
     * Branch being edited, or null when adding. This choice decides the toolbar prefill, the
     * dialog labels and whether saving updates or pushes.
     */
    private LocationModel branch = null;

    /**
     * Appends the saved record to branches and rewrites the whole list as JSON under
     * KEY_LOCATIONS_LIST. Since branches excludes the edited branch, the cache ends up as the
     * other branches plus the record just written.
     */
    private void saveLocation(LocationModel newBranch) {
        // With no list from the arguments, the cache is started fresh, so it then holds only this
        // one record.
        if (branches == null) branches = new ArrayList();
        branches.add(newBranch);
        String json = new Gson().toJson(branches);
        AppPreferences.putString("KEY_LOCATIONS_LIST", json);
    }

    private void initViews(View view) {
        nameInput = view.findViewById(ViewIds.branch_name_input);
        addressInput = view.findViewById(ViewIds.branch_address_input);
        latitudeInput = view.findViewById(ViewIds.latitude_input);
        longitudeInput = view.findViewById(ViewIds.longitude_input);
        TextInputLayout locationInputLayout = view.findViewById(ViewIds.radius_input_layout);
        radiusInput = view.findViewById(ViewIds.radius_input);
        RelativeLayout locationLayout = view.findViewById(ViewIds.pick_location_layout);
        ImageView locationImageView = view.findViewById(ViewIds.pick_location_image);
        // The 50 and 10000 shown here are the same bounds saveBranch enforces on the radius;
        // change both places together.
        locationInputLayout.setHelperText(String.format(getString(ResourceIds.radius_helper_format), 50, 10000));
        // AllCaps upper-cases typed characters, so names and addresses are stored in capitals.
        nameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Tapping either the row or its icon goes to onClick, which checks permission before
        // opening the map picker.
        locationLayout.setOnClickListener(this);
        locationImageView.setOnClickListener(this);

        // Prefill only in edit mode. The radius is cast to int, so a fractional stored radius such
        // as 150.7 shows as 150 and is saved back as 150.
        if (branch != null) {
            nameInput.setText(branch.getName());
            addressInput.setText(branch.getAddress());
            latitudeInput.setText(String.valueOf(branch.getLatitude()));
            longitudeInput.setText(String.valueOf(branch.getLongitude()));
            radiusInput.setText(String.valueOf((int) branch.getRadius()));
        }
        // The guard keeps requireActivity from throwing when the fragment is not attached; the
        // tooltip is shown each time the view is built.
        if (isAdded()) {
            CommonMethods.showTooltip(requireActivity(), locationImageView, getString(ResourceIds.pick_location_hint_title), getString(ResourceIds.pick_location_hint_message), true, getString(ResourceIds.pick_location_hint_button));
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches the
     * created state, which registerForActivityResult requires. The callback opens the map picker
     * when permission is now held; otherwise it shows one dialog for the first denied permission.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> {
                if (PermissionHelper.hasLocationPermission(requireActivity())) {
                    // All required permissions granted
                    openMapPicker();
                } else {
                    // A lambda cannot assign to a captured local, so an AtomicBoolean serves as
                    // the flag. It stops the forEach from opening a second dialog after the first
                    // denied entry, in the map's iteration order.
                    AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                    permissions.forEach((permission, isGranted) -> {
                        if (!atomicBoolean.get()) {
                            if (!isGranted) {
                                atomicBoolean.set(true);
                                // True means the user refused but may still be asked again, so an
                                // explanation is shown. False after a refusal means the system
                                // will not prompt again, so the user is sent toward the settings
                                // screen instead.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                                    // Show rationale
                                    showPermissionRationale(permission);

                                } else {
                                    // Permanently denied
                                    showSettingsRationale(permission);
                                }
                            }
                        }
                    });

                }
            }
    );
    /**
     * Opens the app's settings screen; nothing is done with the result when the user returns.
     */
    ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSettingsResult(result)
    );

    /**
     * Builds a package: URI from this app's package name so the settings screen opens on this
     * app's details page.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        settingsLauncher.launch(intent);
    }

    /**
     * The title is always set. The toolbar becomes the action bar with an up arrow only when the
     * host is AdminDashboardActivity, and the navigation icon always goes back.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.branch_edit_title));
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(v -> {
                goBack(v);

            });
        }

    }

    /**
     * Delegates to the activity's back handling, so the up arrow behaves like the system back
     * button.
     */
    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Static and null-tolerant so it can be passed as a method reference for dialogs whose only
     * action is to close.
     */
    private static void dismissDialog(AlertDialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * The dialog has a single OK button, and the listener passed, dismissDialog, only closes the
     * dialog.
     */
    private void showDiscardDialog() {
        if (!isAdded()) return;
        CommonMethods.showAlertDialog(
                requireActivity(),
                getString(ResourceIds.discard_dialog_title),
                getString(ResourceIds.discard_dialog_message), null,
                getString(ResourceIds.ok),
                BranchEditFragment::dismissDialog);

    }

    /**
     * Title and message are filled only for the fine and coarse location permissions; any other
     * permission gives a dialog with empty title and message. From Q on, the steps end with
     * allowing location all the time; below Q they end with enabling the toggle.
     */
    private void showSettingsRationale(String permission) {
        if (!isAdded()) return;

        String title = "";
        String message = "";
        if (permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            title = String.format(getString(ResourceIds.permission_title_format), "Location");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                message = "Without location permission " + getString(ResourceIds.app_name) + " will not work properly.\n\n" +
                        "Allow permission manually:\n" +
                        "Settings > Permissions > Click on Location permission > Allow All the Time.";
            } else {
                message = "Without location permission " + getString(ResourceIds.app_name) + " will not work properly.\n\n" +
                        "Allow permission manually:\n" +
                        "Settings > Permissions > Click on Location permission > enable Toggle.";
            }
        }

        CommonMethods.showAlertDialog(
                requireActivity(),
                title, message, null,
                getString(ResourceIds.open_settings),
                getResources().getString(ResourceIds.cancel),
                new DialogStateListener() {
                    // Closes the dialog first, then opens this app's settings page through
                    // settingsLauncher.
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                        openAppSettings();
                    }

                    // Closes the dialog and then opens the map picker even though permission is
                    // still not granted.
                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                        openMapPicker();
                    }
                }
        );
    }

    /**
     * Static no-op used as the settingsLauncher callback. Permission is checked again on the next
     * tap of the pick-location controls.
     */
    private static void onSettingsResult(ActivityResult result) {
        // Returning from the app settings screen needs no handling.
    }

    /**
     * Same structure as showSettingsRationale, but one callback asks again for permission instead
     * of opening settings.
     */
    private void showPermissionRationale(String permission) {
        if (!isAdded()) return;

        String title = "";
        String message = "";
        if (permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            title = String.format(getString(ResourceIds.permission_title_format), "Location");
            // Three wordings by SDK level: R and above, exactly Q, and below Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                message = getString(ResourceIds.app_name) + " requires location permission as \u201cWhile using the app\u201c to determine your current location.";
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                message = getString(ResourceIds.app_name) + " requires location permission as \u201cAllow only while using the app\u201c to determine your current location.";
            } else {
                message = getString(ResourceIds.app_name) + " requires location permission as \u201cAllow\u201c to determine your current location.";
            }
        }

        CommonMethods.showAlertDialog(
                requireActivity(),
                title, message, null,
                getString(ResourceIds.grant_permission),
                getResources().getString(ResourceIds.not_now),
                new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                        // Only location permissions are requested again; for any other permission
                        // this callback just closes the dialog.
                        if (permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            requestLocationPermission();
                        }
                    }

                    // Closes the dialog and opens the map picker without the permission, the same
                    // as the settings dialog does.
                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                        openMapPicker();
                    }
                }
        );
    }

    /**
     * Runs the checks in a fixed order and shows the first failure as an error dialog: empty
     * fields, missing code, an address under 10 characters, a latitude or longitude without a
     * separator, a radius outside 50 to 10000, then overlap with another branch. Only when all
     * pass does it ask for confirmation and write.
     */
    private void saveBranch() {
        String name = nameInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        // One-element arrays let the confirmation listener replace the text with its normalized
        // form, which a plain captured local cannot allow.
        String[] latitude = {latitudeInput.getText().toString().trim()};
        String[] longitude = {longitudeInput.getText().toString().trim()};
        String radius = radiusInput.getText().toString().trim();
        // Edit mode keeps the stored code; add mode draws a random number from 0 to 99999 as text,
        // for example "4821". Every save draws a fresh code, so after a clash the user can simply
        // save again.
        String code = branch != null ? branch.getCode() : String.valueOf(new Random().nextInt(100000));

        if (name.isEmpty() || address.isEmpty() || latitude[0].isEmpty() || longitude[0].isEmpty() || radius.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.fill_all_fields), null, getString(ResourceIds.ok));
        } else if (TextUtils.isEmpty(code)) {
            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.branch_code_missing), null, getString(ResourceIds.ok));
        } else if (address.length() < 10) {
            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.address_too_short), null, getString(ResourceIds.ok));
        } else if (latitude[0].contains(".") || latitude[0].contains(",")) {
            if (longitude[0].contains(".") || longitude[0].contains(",")) {
                // Both bounds are inclusive: 50 and 10000 pass, while 49 or 10001 show the range
                // error.
                if (Integer.parseInt(radius) >= 50 && Integer.parseInt(radius) <= 10000) {
                    LocationModel location = null;
                    // The overlap check runs only when other branches exist, using normalized
                    // coordinates and the entered radius. A non-null result is the branch that
                    // clashes, and its name goes into the error dialog.
                    if (branches != null && !branches.isEmpty()) {
                        location = CommonMethods.findOverlappingLocation(branches, new LatLng(Double.parseDouble(CommonMethods.normalizeCoordinate(latitude[0])), Double.parseDouble(CommonMethods.normalizeCoordinate(longitude[0]))), Integer.parseInt(radius));
                    }
                    // The attached check comes before the dialog because getString and
                    // requireActivity need an attached fragment.
                    if (!isAdded()) return;
                    if (location == null) {
                        String title;
                        String message;
                        String positiveButton;
                        // Only the labels differ between modes here; the branch taken later
                        // decides update or create.
                        if (branch != null) {
                            title = getString(ResourceIds.update_branch_title);
                            message = getString(ResourceIds.update_branch_message);
                            positiveButton = "Update Branch Now";
                        } else {
                            title = getString(ResourceIds.add_branch_title);
                            message = getString(ResourceIds.add_branch_message);
                            positiveButton = "Add Branch Now";
                        }
                        CommonMethods.showAlertDialog(
                                requireActivity(),
                                title, message, null,
                                positiveButton,
                                getResources().getString(ResourceIds.cancel),
                                new DialogStateListener() {
                                    @Override
                                    public void onDialogOpen(AlertDialog dialog) {
                                        // Checked before the dialog is dismissed, so when offline
                                        // the confirmation stays open behind the no-internet
                                        // dialog and the user can retry.
                                        if (CommonMethods.isNetworkAvailable(
                                                requireActivity())) {
                                            dialog.dismiss();

                                            // The success and failure handlers below hide this
                                            // progress dialog again.
                                            CommonMethods.showProgressDialog(requireActivity());
                                            // The coordinate arrays are normalized only after the
                                            // user confirms and the network is available, right
                                            // before they are parsed and written.
                                            latitude[0] = CommonMethods.normalizeCoordinate(latitude[0]);
                                            longitude[0] = CommonMethods.normalizeCoordinate(longitude[0]);
                                            // Edit path: a new model is built with the same code
                                            // and main-branch flag and written over the existing
                                            // key, so setValue replaces the whole stored record.
                                            if (branch != null) {
                                                LocationModel locationModel = new LocationModel();
                                                locationModel.setName(name);
                                                locationModel.setAddress(address);
                                                locationModel.setLatitude(Double.parseDouble(latitude[0]));
                                                locationModel.setLongitude(Double.parseDouble(longitude[0]));
                                                locationModel.setRadius(Integer.parseInt(radius));
                                                locationModel.setCode(code);
                                                locationModel.setMainBranch(branch.isMainBranch());
                                                // Path is branchesRef, then the company code from
                                                // preferences, then the edited branch's Firebase
                                                // key.
                                                AttendanceApplication.branchesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(branch.getFirebaseKey())
                                                        .setValue(locationModel)
                                                        .addOnSuccessListener(unused -> {
                                                            // When the write finishes after the fragment has
                                                            // detached, the record is still cached, but all UI
                                                            // work is skipped because requireActivity would
                                                            // throw.
                                                            if (!isAdded()) {
                                                                saveLocation(locationModel);
                                                                return;
                                                            }
                                                            CommonMethods.hideProgressDialog(requireActivity());
                                                            saveLocation(locationModel);
                                                            CommonMethods.showToast(
                                                                    getString(ResourceIds.branch_updated));


                                                            // When more than one back-stack entry exists, the
                                                            // bottom entry's name is used as a fragment tag. If
                                                            // that fragment is a BranchListFragment it reloads
                                                            // before this screen pops, which relies on entries
                                                            // being named after their fragments' tags.
                                                            if (requireActivity() instanceof AdminDashboardActivity) {
                                                                if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                                                    String previousFragmentTag = requireActivity().getSupportFragmentManager()
                                                                            .getBackStackEntryAt(0).getName();
                                                                    Fragment previousFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(previousFragmentTag);
                                                                    if (previousFragment instanceof BranchListFragment) {
                                                                        ((BranchListFragment) previousFragment).loadBranches();
                                                                    }
                                                                }
                                                                // Navigate back
                                                                requireActivity().onBackPressed();
                                                            }
                                                        })
                                                        .addOnFailureListener(e -> {
                                                            // Hides progress and shows the failure text from the
                                                            // exception inside the formatted message.
                                                            CommonMethods.hideProgressDialog(requireActivity());
                                                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title),
                                                                    String.format(getString(ResourceIds.branch_update_failed_format), e.getMessage()), null,
                                                                    getString(ResourceIds.ok));
                                                        });
                                            } else {
                                                // Add new branch
                                                AttendanceApplication.branchesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("code").equalTo(code).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        // No match means the code is free, so the record can
                                                        // be written.
                                                        if (!snapshot.exists()) {
                                                            // Network is checked again because time has passed
                                                            // since the first check.
                                                            if (CommonMethods.isNetworkAvailable(
                                                                    requireActivity())) {
                                                                LocationModel locationModel = new LocationModel();

                                                                locationModel.setName(name);
                                                                locationModel.setAddress(address);
                                                                locationModel.setLatitude(Double.parseDouble(latitude[0]));
                                                                locationModel.setLongitude(Double.parseDouble(longitude[0]));
                                                                locationModel.setRadius(Integer.parseInt(radius));
                                                                // The main-branch flag is not set here, so a new
                                                                // branch keeps whatever default LocationModel has.
                                                                locationModel.setCode(code);

                                                                // push creates a new unique child key under the
                                                                // company node, so adds never overwrite an existing
                                                                // record.
                                                                AttendanceApplication.branchesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                                                        .push()
                                                                        .setValue(locationModel)
                                                                        .addOnSuccessListener(unused -> {
                                                                            // Same detached handling as the update path: cache
                                                                            // the record, skip the UI.
                                                                            if (!isAdded()) {
                                                                                saveLocation(locationModel);
                                                                                return;
                                                                            }
                                                                            CommonMethods.hideProgressDialog(requireActivity());
                                                                            saveLocation(locationModel);
                                                                            CommonMethods.showToast(
                                                                                    getString(ResourceIds.branch_added));

                                                                            // Same list refresh and back navigation as the
                                                                            // update path, but with a wording of success for
                                                                            // adding.
                                                                            if (isAdded() && requireActivity() instanceof AdminDashboardActivity) {
                                                                                if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                                                                    String previousFragmentTag = requireActivity().getSupportFragmentManager()
                                                                                            .getBackStackEntryAt(0).getName();
                                                                                    Fragment previousFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(previousFragmentTag);
                                                                                    if (previousFragment instanceof BranchListFragment) {
                                                                                        ((BranchListFragment) previousFragment).loadBranches();
                                                                                    }
                                                                                }
                                                                                // Navigate back
                                                                                requireActivity().onBackPressed();
                                                                            }

                                                                        })
                                                                        .addOnFailureListener(e -> {
                                                                            // Hides progress and reports the write error
                                                                            // message.
                                                                            CommonMethods.hideProgressDialog(requireActivity());
                                                                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title),
                                                                                    String.format(getString(ResourceIds.branch_add_failed_format), e.getMessage()), null,
                                                                                    getString(ResourceIds.ok));
                                                                        });
                                                            } else {
                                                                CommonMethods.showNoInternetDialog(requireActivity());
                                                            }

                                                        } else {
                                                            // The random code clashed with an existing branch.
                                                            // Saving again draws a new code.
                                                            CommonMethods.hideProgressDialog(requireActivity());
                                                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title),
                                                                    getString(ResourceIds.branch_code_exists), null, getString(ResourceIds.ok));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                        // The code query failed or was denied; progress is
                                                        // hidden and the database error message is shown.
                                                        CommonMethods.hideProgressDialog(requireActivity());
                                                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title),
                                                                String.format(getString(ResourceIds.branch_check_failed_format), error.getMessage()), null, getString(ResourceIds.ok));
                                                    }
                                                });

                                            }
                                        } else {
                                            CommonMethods.showNoInternetDialog(requireActivity());
                                        }
                                    }

                                    @Override
                                    public void onDialogClose(AlertDialog dialog) {
                                        // Cancelling only closes the confirmation; nothing is
                                        // written.
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                }
                        );
                    } else {
                        // The form stays as entered so the user can move the location or shrink
                        // the radius.
                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title),
                                String.format(getString(ResourceIds.branch_overlaps_format), location.getName()), null,
                                getString(ResourceIds.ok));
                    }
                } else {
                    // Fires for a parsed radius outside 50 to 10000, for example 20.
                    CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title),
                            String.format(getString(ResourceIds.radius_range_format), 50, 10000), null,
                            getString(ResourceIds.ok));
                }
            } else {
                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.invalid_longitude), null, getString(ResourceIds.ok));
            }

        } else {
            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.invalid_latitude), null, getString(ResourceIds.ok));
        }
    }


    /**
     * Takes a picked place and fills the form. A null LatLng clears the latitude, longitude,
     * address and radius fields.
     */
    public void onLocationSelected(String address, LatLng latLng, int radius) {
        if (latLng != null) {
            // %f gives six decimals in the default locale: 12.3456789 becomes "12.345679", or
            // "12,345679" where a comma is the decimal separator, which saveBranch accepts and
            // normalizes.
            latitudeInput.setText(String.format(Locale.getDefault(), "%f", latLng.latitude));
            longitudeInput.setText(String.format(Locale.getDefault(), "%f", latLng.longitude));
            addressInput.setText(address);
            // An empty picked address is replaced by a lookup from the coordinates that writes
            // into addressInput; the guard avoids requireActivity on a detached fragment.
            if (address.isEmpty()) {
                if (isAdded()) {
                    CommonMethods.setAddressFromLocation(requireActivity(), latLng.latitude, latLng.longitude, addressInput);
                }
            }
            radiusInput.setText(String.valueOf(radius));
        } else {
            latitudeInput.setText("");
            longitudeInput.setText("");
            addressInput.setText("");
            radiusInput.setText("");
        }
    }

    /**
     * Opens the picker only when the host is AdminDashboardActivity. It passes the other branches
     * and whether the edited branch is the main one; in add mode that flag is false.
     */
    public void openMapPicker() {
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("BranchList", branches);
                bundle.putBoolean("IsMainBranch", branch != null && branch.isMainBranch());
                FindCompanyBranchOnMapFragment fragment = new FindCompanyBranchOnMapFragment();
                ((AdminDashboardActivity) requireActivity()).showFragment(fragment, bundle);
            }
        }
    }

    /**
     * Below Q only fine location is requested; from Q on fine and coarse are requested together.
     * The outcome goes to the permissionLauncher callback.
     */
    public void requestLocationPermission() {
        String[] permissions = {
                android.Manifest.permission.ACCESS_FINE_LOCATION
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        permissionLauncher.launch(permissions);
    }

    /**
     * Both pick-location views land here. Without permission the request is handed to the host
     * activity's requestLocationPermission, not this fragment's launcher, so this fragment does
     * not open the picker in that case. With permission the picker opens directly.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.pick_location_image || id == ViewIds.pick_location_layout) {
            if (isAdded()) {
                if (!PermissionHelper.hasLocationPermission(requireActivity())) {
                    if (requireActivity() instanceof AdminDashboardActivity)
                        ((AdminDashboardActivity) requireActivity()).requestLocationPermission();
                } else {
                    openMapPicker();
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_branch_edit, menu);
        // The discard item is forced visible, whatever its visibility in the menu resource.
        menu.findItem(ViewIds.action_discard).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Swallows touches so they don't fall through to the view underneath.
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_branch_edit, container, false);
        view.setOnTouchListener(BranchEditFragment::consumeTouch);
        // Without arguments the fragment works in add mode with no other branches to check
        // against.
        if (getArguments() != null) {

            // A missing BranchModel leaves branch null, which means add mode.
            branch = (LocationModel) getArguments().getSerializable("BranchModel");
            ArrayList arrayList = (ArrayList) getArguments().getSerializable("BranchList");
            if (arrayList != null) {
                // ArrayList.clone is a shallow copy, so removing the edited branch and later
                // appends in saveLocation do not change the list held in the arguments.
                branches = (ArrayList) arrayList.clone();
                if (!branches.isEmpty() && branch != null) {
                    // Removal matches by LocationModel equality and keeps the edited branch from
                    // being reported as overlapping itself.
                    branches.remove(branch);
                }
            }
        }
        // The arguments must be read first, because initViews prefills from branch.
        setupToolbar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the activity is still reachable, before the view is torn down.
        if (isAdded()) {
            CommonMethods.hideKeyboard(requireActivity());
        }
        super.onDestroyView();
        // System.gc only suggests a collection to the runtime.
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Discard opens the confirmation dialog, save runs the full validation and write, and any
        // other item, such as home, goes to the default handling.
        if (id == ViewIds.action_discard) {
            showDiscardDialog();
            return true;
        } else if (id == ViewIds.action_save) {
            saveBranch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
