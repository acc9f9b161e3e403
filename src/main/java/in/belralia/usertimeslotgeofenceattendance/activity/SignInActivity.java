/*
 * Drives the sign-in screen for the company cached under KEY_COMPANY_CODE: admin credential login,
 * employee login with QR attendance and verification, face recognition, self-registration, and
 * phone-verified admin sign-up or credential recovery. On creation it restores or auto-starts a
 * session from cached preferences, refreshes company settings from the Realtime Database and
 * purges notifications not dated today. signIn looks up one record by a composite type-email key,
 * and loginAdmin or loginEmployee checks password, block flag and company or plan state before
 * CommonMethods.completeLogin. isCredentialMode, set by the tab handlers, and pendingAction, set
 * before FirebaseUI phone sign-in, steer the asynchronous callbacks, so each must be set first.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AddEmployeeFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceRulesBottomSheet;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.UserRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AlarmScheduler;
import in.belralia.usertimeslotgeofenceattendance.utils.ApplicationFlow;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import io.github.florent37.shapeofview.shapes.DiagonalView;

import app.listener.DialogStateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the click listener for every clickable view wired in initViews and as the
 * show-password checkbox listener, so onClick dispatches on the view id.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView credentialTabText;
    private TextView qrTabText;
    private DiagonalView credentialBanner;
    private DiagonalView qrBanner;
    private FrameLayout fragmentContainer;
    public EditText emailEdit;
    public EditText passwordEdit;
    private TextView forgotPasswordText;
    private Button signUpButton;
    private ImageView companyLogoView;
    private Fragment currentFragment = null;
    /**
     * Only the phone provider is offered, so a successful FirebaseUI flow yields a user verified
     * by phone number, which handleSignInResult reads.
     */
    private final List<AuthUI.IdpConfig> idpProviders = Arrays.asList(
            new AuthUI.IdpConfig.PhoneBuilder().build()
    );
    /**
     * Records why phone sign-in was started, ACCOUNT_CREATE or FORGOT_CREDENTIAL;
     * handleSignInResult compares it case-insensitively and ignores a blank or other value. It is
     * not cleared after use, so each trigger overwrites it before calling startPhoneSignIn.
     */
    public String pendingAction = "";
    /**
     * True selects admin records in signIn and the admin wording of its alerts; false selects
     * employee records. The tab handlers in onClick flip it, and the query callbacks read it when
     * they run, not when the query was sent.
     */
    private boolean isCredentialMode = true;
    /**
     * Launches the FirebaseUI sign-in and routes its result to handleSignInResult. Like the other
     * launchers it is registered during construction, because AndroidX requires registration
     * before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> privacyPolicyLauncher =
            registerForActivityResult(
                    new FirebaseAuthUIActivityResultContract(),
                    result -> handleSignInResult(result)
            );
    public static String FORGOT_CREDENTIAL = "FORGOT CREDENTIAL";
    /**
     * Also the value passed to shouldShowRequestPermissionRationale and to both explanation
     * dialogs, which only build text for this exact permission.
     */
    private static String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    public static String ACCOUNT_CREATE = "ACCOUNT CREATE";
    /**
     * Runtime camera request; the granted flag lands in handleCameraPermission.
     */
    ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> handleCameraPermission(isGranted)
            );
    /**
     * Opens the app's system settings page; on return onReturnFromSettings rechecks the camera
     * permission, because that screen reports no grant result.
     */
    ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onReturnFromSettings(result)
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);
        // Registered before the views are built, so system back always goes through handleBack,
        // which closes an open fragment layer before finishing the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
        setCompanyCheckRequired(true);
        setupStatusBar();
        // Needs the inflated layout, since it binds views and may call signIn right away.
        initViews();

        NotificationsRoomDatabase notificationsRoomDatabase = NotificationsRoomDatabase.getInstance(this);
        // Locale.US keeps the formatted digits and names independent of the device locale;
        // deleteOtherDates gets this string to drop notifications from any other day.
        String todayDate = new SimpleDateFormat(AppConstants.NOTIFICATION_DATE_FORMAT, java.util.Locale.US).format(new Date());
        notificationsRoomDatabase.notificationDao().deleteOtherDates(todayDate);
    }

    private void initViews() {
        // Empties the cached branch and break lists, so screens opened from here only see lists
        // refilled during this visit; launchQrAttendance and the register flow refill the
        // locations list.
        AppPreferences.putString("KEY_LOCATIONS_LIST", "");
        AppPreferences.putString("KEY_TYPE_OF_BREAK_LIST", "");

        LinearLayout companyInfoLayout = findViewById(R.id.llCompanyInfo);
        LinearLayout appInfoLayout = findViewById(R.id.llAppInfo);
        companyLogoView = findViewById(R.id.ivCompanyLogo);
        TextView companyNameText = findViewById(R.id.tvCompanyName);
        credentialTabText = findViewById(R.id.tvCredentialTab);
        qrTabText = findViewById(R.id.tvQRTab);
        credentialBanner = findViewById(R.id.credentialBanner);
        qrBanner = findViewById(R.id.qrBanner);
        LinearLayout qrAttendanceLayout = findViewById(R.id.llQrAttendance);
        LinearLayout qrVerifyLayout = findViewById(R.id.llQrVerify);
        ConstraintLayout companyOnBoardingLayout = findViewById(R.id.registerLayout);
        ImageView companyOnBoardingRegisterIcon = findViewById(R.id.selfRegisterIcon);
        LinearLayout faceRecognitionLayout = findViewById(R.id.llFaceRecognition);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        FloatingActionButton loginFab = findViewById(R.id.fabLogin);
        signUpButton = findViewById(R.id.btnSignUp);
        emailEdit = findViewById(R.id.etEmail);
        passwordEdit = findViewById(R.id.etPassword);
        CheckBox showPasswordCheckBox = findViewById(R.id.cbShowPassword);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        TextView header = findViewById(R.id.tvHeader);
        header.setText(getResources().getString(R.string.sign_in_title));

        // Shows the cached name and code as "NAME (CODE)"; with name N and code C the text is "N
        // (C)".
        companyNameText.setText(AppPreferences.getString("KEY_COMPANY_NAME", "").concat(" (").concat(AppPreferences.getString("KEY_COMPANY_CODE", "")).concat(")"));
        // The face recognition entry is hidden unless the AppConstants flag is on.
        faceRecognitionLayout.setVisibility(AppConstants.FACE_RECOGNITION_ENABLED ? View.VISIBLE : View.GONE);

        // Set listeners
        companyInfoLayout.setOnClickListener(this);
        appInfoLayout.setOnClickListener(this);
        credentialTabText.setOnClickListener(this);
        qrTabText.setOnClickListener(this);
        loginFab.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        forgotPasswordText.setOnClickListener(this);
        qrAttendanceLayout.setOnClickListener(this);
        qrVerifyLayout.setOnClickListener(this);
        companyOnBoardingLayout.setOnClickListener(this);
        companyOnBoardingRegisterIcon.setOnClickListener(this);
        faceRecognitionLayout.setOnClickListener(this);

        // A non-empty back stack means the activity was recreated with a fragment layer already on
        // top, so only the container is shown again and no auto sign-in runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            fragmentContainer.setVisibility(View.VISIBLE);
        } else {
            // A cached logged-in session is replayed through signIn only when it was verified by
            // CREDENTIAL or CRAENDITAL; any other verification mode just leaves the user on the
            // selected tab.
            if (AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", false)) {
                if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                    // performClick runs the QR tab branch of onClick, setting isCredentialMode to
                    // false, so the signIn below queries employee records rather than admin
                    // records.
                    qrTabText.performClick();
                    if (AppPreferences.getString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", "").equals(VerificationMode.CREDENTIAL.toString())
                            || AppPreferences.getString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", "").equals(VerificationMode.CRAENDITAL.toString())) {
                        emailEdit.setText(AppPreferences.getString("KEY_USER_EMAIL_ID", ""));
                        passwordEdit.setText(AppPreferences.getString("KEY_USER_PASSWORD", ""));
                        signIn();
                    }
                } else {
                    // Admin

                    if (AppPreferences.getString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", "").equals(VerificationMode.CREDENTIAL.toString())
                            || AppPreferences.getString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", "").equals(VerificationMode.CRAENDITAL.toString())) {
                        emailEdit.setText(AppPreferences.getString("KEY_USER_EMAIL_ID", ""));
                        passwordEdit.setText(AppPreferences.getString("KEY_USER_PASSWORD", ""));
                        // The credential tab click must come before signIn: it sets
                        // isCredentialMode to true, and signIn reads the flag immediately to pick
                        // the admin query.
                        credentialTabText.performClick();
                        signIn();
                    }
                }
            } else {
                // Users without a session start on the credential tab, which also schedules the
                // sign-up tooltip.
                credentialTabText.performClick();
            }
        }

        forgotPasswordText.setOnClickListener(this);
        // The cached logo shows at once while fetchCompanySettings refreshes preferences from the
        // server in the background.
        loadCompanyLogo();
        fetchCompanySettings();
    }

    /**
     * Uses the cached logo URL with the app logo as fallback drawable, or the generic company icon
     * when the cached URL is empty.
     */
    private void loadCompanyLogo() {
        if (!TextUtils.isEmpty(AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""))) {
            CommonMethods.loadImage(this, AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""),
                    companyLogoView, ContextCompat.getDrawable(this, R.drawable.logo));
        } else {
            CommonMethods.setPlaceholderImage(this, companyLogoView, ContextCompat.getDrawable(this, R.drawable.ic_company));
        }
    }

    private void fetchCompanySettings() {
        // One-shot read: the listener fires once and is removed, so later server changes are not
        // pushed here. Each matching company record is applied in turn, so with duplicate codes
        // the last one read decides the cached settings.
        AttendanceApplication.companiesRef
                .orderByChild("code")
                .equalTo(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot data : snapshot.getChildren()) {
                                CompanyRegistrationInputModel model = data.getValue(CompanyRegistrationInputModel.class);
                                if (model != null) {
                                    applyCompanySettings(model);
                                    if (!AppPreferences.getString("KEY_COMPANY_LOGO_URL", "")
                                            .equals(model.getLogoImageUrl())) {
                                        AppPreferences.putString("KEY_COMPANY_LOGO_URL", model.getLogoImageUrl());
                                        loadCompanyLogo();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    /**
     * Handles the runtime request result. When denied, shouldShowRequestPermissionRationale is
     * true only while the app may still ask, so that case gets an explanation that can re-request;
     * otherwise the user is pointed to system settings. A grant goes straight to QR attendance.
     */
    private void handleCameraPermission(Boolean isGranted) {
        if (!isGranted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA_PERMISSION)) {
                showCameraPermissionRationale(CAMERA_PERMISSION);
            } else {
                showCameraPermissionDeniedDialog(CAMERA_PERMISSION);
            }
        } else {
            launchQrAttendance();
        }
    }

    /**
     * The settings screen returns no permission data, so the result is ignored and the permission
     * is checked afresh; if it is still missing nothing happens.
     */
    private void onReturnFromSettings(ActivityResult result) {
        if (PermissionHelper.hasCameraPermission(this)) {
            launchQrAttendance();
        }
    }

    /**
     * Anchored to the sign-up button and triggered from the credential tab handler after a short
     * delay; the flag and button label pass straight through to CommonMethods.showTooltip.
     */
    private void showSignUpTooltip() {
        CommonMethods.showTooltip(this,
                signUpButton,
                getString(R.string.sign_up_tooltip_title),
                getString(R.string.sign_up_tooltip_message),
                true,
                getString(R.string.sign_up_tooltip_button)
        );
    }

    /**
     * Runs after trackingDeviceId was written on the server. The local model gets the same id
     * before it is saved, so cached details match the server record, then login completes as an
     * employee. The Void argument from the success listener is not used.
     */
    private void onDeviceIdUpdated(PersonModel personModel,
                                             String account_verification_done_via, Void aVoid) {
        personModel.setTrackingDeviceId(CommonMethods.getDeviceId());
        CommonMethods.saveUserDetails(SignInActivity.this, personModel, false, false);
        CommonMethods.completeLogin(SignInActivity.this, AppConstants.USER_TYPE_EMPLOYEE, personModel, account_verification_done_via, false);
    }

    /**
     * Ends a login whose device binding write failed: the progress dialog opened by signIn is
     * closed and the exception message is shown, leaving the user on this screen.
     */
    private void onDeviceIdUpdateFailed(Exception e) {
        // Write failed
        CommonMethods.hideProgressDialog(SignInActivity.this);
        CommonMethods.showAlertDialog(
                SignInActivity.this,
                getString(R.string.alert_title),
                "Updating Device Id Failed : " + e.getMessage(),
                null,
                getString(R.string.ok)
        );
    }

    /**
     * Fetches company branches, caches them as JSON and opens the scanner activity for attendance.
     * The activity starts even when no branch exists, in which case KEY_LOCATIONS_LIST keeps the
     * empty value set in initViews.
     */
    private void launchQrAttendance() {
        CommonMethods.fetchCompanyLocations(this,
                true
                , new CommonMethods.LocationCallback2() {
                    @Override
                    public void onSuccess(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            ArrayList<LocationModel> itemList = new ArrayList<>();
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                LocationModel object = data.getValue(LocationModel.class);
                                if (object != null) {
                                    // The node key is not part of the stored value, so it is
                                    // copied onto each model to keep a reference back to its
                                    // database node.
                                    object.setFirebaseKey(data.getKey());
                                    itemList.add(object);
                                }
                            }

                            // Convert the list to a JSON string
                            Gson gson = new Gson();
                            // Serialized as a JSON array; two branches become a two-element array
                            // of LocationModel objects, read back by later screens from
                            // preferences.
                            String locationsJson = gson.toJson(itemList);
                            AppPreferences.putString("KEY_LOCATIONS_LIST", locationsJson);
                        }
                        Intent intent = new Intent(SignInActivity.this, ContinuousFaceRecognitionActivity.class);
                        Bundle bundle = new Bundle();
                        // Same scanner and scanningOption as the llQrVerify branch in onClick;
                        // only forMarkAttendance being true differs.
                        bundle.putString("scanningOption", VerificationMode.QR_CODE.toString());
                        bundle.putBoolean("forMarkAttendance", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled() {
                        // Cancellation and failure only show a toast; the scanner is not opened.
                        CommonMethods.showToast(SignInActivity.this.getString(R.string.location_fetch_failed));
                    }

                    @Override
                    public void onFailure(String err) {
                        CommonMethods.showToast(err);
                    }
                });

    }

    /**
     * Receives the FirebaseUI phone sign-in result. Any code other than RESULT_OK is ignored
     * silently, as is a missing current user. The verified phone number then feeds pendingAction:
     * account creation opens AddEmployeeFragment with it under "MobileNo", credential recovery
     * looks up the admin registered with that number.
     */
    private void handleSignInResult(@NonNull FirebaseAuthUIAuthenticationResult result) {
        result.getIdpResponse();
        if (result.getResultCode() == Activity.RESULT_OK) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) return;
            String userPhone = user.getPhoneNumber();
            if (!pendingAction.trim().isEmpty()) {
                if (pendingAction.equalsIgnoreCase(ACCOUNT_CREATE)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MobileNo", userPhone);
                    showFragment(new AddEmployeeFragment(), null, bundle);
                }else if (pendingAction.equalsIgnoreCase(FORGOT_CREDENTIAL)) {
                    lookupUserByMobile(user.getPhoneNumber());
                }
            }
        }
    }

    /**
     * Targets this app's details page through a "package:" URI built from the package name;
     * launching through settingsLauncher is what makes onReturnFromSettings run afterwards.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        settingsLauncher.launch(intent);
    }

    /**
     * Explains a refused camera permission with version-specific manual steps: Android 11 and
     * later name the only-while-using choice, Android 10 says Allow, older versions say to enable
     * the toggle. For any permission other than CAMERA the title and message stay empty.
     */
    private void showCameraPermissionDeniedDialog(String permission) {
        String title = "";
        String message = "";
        if (permission.equals(Manifest.permission.CAMERA)) {
            String string = String.format(getString(R.string.permission_required_title), "Camera");
            title = string;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                string = "Without camera permission " + getString(R.string.app_name) + " will not allow you to scan QR code.\n\n" +
                        "Allow permission manually:\n" +
                        "Settings > Permissions > Click on Camera permission > Allow only while using the app.";
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                string = "Without camera permission " + getString(R.string.app_name) + " will not allow you to scan QR code.\n\n" +
                        "Allow permission manually:\n" +
                        "Settings > Permissions > Click on Camera permission > Allow.";
            } else {
                string = "Without camera permission " + getString(R.string.app_name) + " will not allow you to scan QR code.\n\n" +
                        "Allow permission manually:\n" +
                        "Settings > Permissions > Click on Camera permission > enable Toggle.";
            }
            message = string;
        }

        // The listener's onDialogOpen callback dismisses the dialog and opens settings;
        // onDialogClose only dismisses it.
        CommonMethods.showAlertDialog(this, title, message, null,
                getString(R.string.go_to_settings), getResources().getString(R.string.cancel),
                new DialogStateListener() {
                    @Override
                    public void onDialogOpen(androidx.appcompat.app.AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        openAppSettings();
                    }

                    @Override
                    public void onDialogClose(androidx.appcompat.app.AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Shown when the system says a rationale is due. The wording differs only for Android 11 and
     * later; the Q branch and the older branch produce the same text.
     */
    private void showCameraPermissionRationale(String permission) {
        String title = "";
        String message = "";
        if (permission.equals(Manifest.permission.CAMERA)) {
            String string = String.format(getString(R.string.permission_required_title), "Camera");
            title = string;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                string = getString(R.string.app_name).concat(" requires camera permission as “While using the app“ to allow you to scan QR code.");
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                string = getString(R.string.app_name).concat(" requires camera permission as “Allow“ to allow you to scan QR code.");
            } else {
                string = getString(R.string.app_name).concat(" requires camera permission as “Allow“ to allow you to scan QR code.");
            }
            message = string;
        }

        // onDialogOpen dismisses and asks again through the launcher, whose result returns to
        // handleCameraPermission, so the ask-explain loop can repeat until the permission is
        // granted or no rationale is due; onDialogClose only dismisses.
        CommonMethods.showAlertDialog(this, title, message, null,
                getString(R.string.allow), getResources().getString(R.string.not_now),
                new DialogStateListener() {
                    @Override
                    public void onDialogOpen(androidx.appcompat.app.AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            requestCameraPermission();
                        }
                    }

                    @Override
                    public void onDialogClose(androidx.appcompat.app.AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Copies company-level configuration into preferences for later screens: back-dated leave
     * entry switch and limit, grace-time switch, usage limit and minutes, logo URL, subscription
     * plan and expiry, purchased employee count, and the geofencing permission. Values are stored
     * as given, with no range checks here.
     */
    private void applyCompanySettings(CompanyRegistrationInputModel model) {
        AppPreferences.putInt("KEY_IS_BACK_DATE_LEAVE_ENTRY_ENABLE", model.getIsBackDateLeaveEntryEnable());
        AppPreferences.putInt("KEY_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY", model.getBackDateLimitForLeaveEntry());
        AppPreferences.putInt("KEY_IS_GRACE_TIME_ENABLE", model.getIsGraceTimeEnable());
        AppPreferences.putInt("KEY_GRACE_TIME_USAGE_LIMIT", model.getGraceTimeUsageLimit());
        AppPreferences.putInt("KEY_GRACE_TIME_IN_MINUTE", model.getGraceTimeInMinutes());
        AppPreferences.putString("KEY_COMPANY_LOGO_URL", model.getLogoImageUrl());
        AppPreferences.putString("KEY_SUBSCRIBED_PLAN_DETAILS", model.getSubscriptionPlanDetail());
        AppPreferences.putString("KEY_SUBSCRIPTION_EXPIRY_DATE", model.getSubscriptionPlanExpiryDate());
        AppPreferences.putInt("KEY_PURCHASED_EMPLOYEES", model.getTotalBuyEmployees());
        CommonMethods.setGeofencingAllowed(model.isAllowGeofencingFeatureToMarkAttendance());
    }

    private void setupStatusBar() {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw behind the status bar while
        // keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // A status bar colour only takes effect while the translucent-status flag is not set, so
        // that flag is passed with false before the transparent colour is applied.
        CommonMethods.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Presents AttendanceRulesBottomSheet under a fixed tag and leaves it cancelable, so back or
     * an outside touch closes it.
     */
    public void showAdminAccountSuccessDialog() {
        DialogFragment dialog = AttendanceRulesBottomSheet.newInstance();
        dialog.show(getSupportFragmentManager(), "AdminAccountSuccessDialogFragment");
        dialog.setCancelable(true);
    }

    /**
     * Adds the fragment over the container instead of replacing, so earlier layers stay beneath,
     * and pushes a back stack entry that handleBack can pop. A null fragment is ignored; a null
     * bundle or tag is passed on unchanged. The four animations cover both entering and popping.
     */
    public void showFragment(Fragment fragment, String tag, Bundle bundle) {
        if (fragment == null) return;
        fragment.setArguments(bundle);
        fragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragmentContainer, fragment, tag)
                .addToBackStack(null)
                .commit();
        // Holds the latest shown fragment; popping does not update it.
        currentFragment = fragment;
    }

    /**
     * Recovers admin credentials for a verified phone number and fills the email and password
     * fields, so the user can then sign in. Only admin records are searched through the composite
     * key: admin type A and number M match a "userType_mobileNo" value of "A-M". With several
     * matches the last one read fills the fields. Without network only the no-internet dialog is
     * shown.
     */
    public void lookupUserByMobile(String mobileNo) {
        if (CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showProgressDialog(this);
            AttendanceApplication.employeesRef.
                    child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType_mobileNo")
                    .equalTo(AppConstants.USER_TYPE_ADMIN + "-" + mobileNo)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                                    UserRegistrationInputModel model = userSnapshot.getValue(UserRegistrationInputModel.class);
                                    if (model != null) {
                                        emailEdit.setText(model.getEmailId());
                                        passwordEdit.setText(model.getPassword());
                                    }
                                }
                            } else {
                                CommonMethods.showAlertDialog(
                                        SignInActivity.this,
                                        getString(R.string.alert_title),
                                        getString(R.string.mobile_not_registered),
                                        null,
                                        getString(R.string.ok)
                                );
                            }
                            // Closes the progress dialog on both the found and the not-found
                            // paths.
                            CommonMethods.hideProgressDialog(SignInActivity.this);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            CommonMethods.showAlertDialog(
                                    SignInActivity.this,
                                    getString(R.string.alert_title),
                                    error.getMessage(),
                                    null,
                                    getString(R.string.ok)
                            );

                            CommonMethods.hideProgressDialog(SignInActivity.this);
                        }
                    });
        } else {
            CommonMethods.showNoInternetDialog(this);
        }
    }

    /**
     * One back press pops one fragment layer and hides the container, even if further entries
     * remain on the stack; only when the container is already hidden does back finish the
     * activity.
     */
    public void handleBack() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            fragmentContainer.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

/**
 * Completes a login for an admin record found by signIn. The entered password must equal the
 * stored one exactly; isBlocked is a string, and only "true" in any letter case counts as blocked.
 * On success the profile is cached, admin mode is set with tracking and clock-in reminders off,
 * alarms are cancelled, and the company is fetched: login completes only through an existing,
 * non-blocked company. Failure paths close the progress dialog; all but an unreadable company
 * record also show an alert.
 */
public void loginAdmin(PersonModel personModel,
                                 DataSnapshot dataSnapshot,
                                 String credential_password,
                                 String account_verification_done_via) {
        if (personModel.getPassword().equals(credential_password)) {
        if (!Boolean.parseBoolean(personModel.getIsBlocked())) {
                AppPreferences.putString("KEY_USER_EMAIL_ID", personModel.getEmailId());
        AppPreferences.putString("KEY_USER_PASSWORD", personModel.getPassword());
        AppPreferences.putString("KEY_USER_NAME", personModel.getName());
        AppPreferences.putString("KEY_USER_MOBILE_NO", personModel.getMobileNo());
        AppPreferences.putString("KEY_USER_DESIGNATION", personModel.getDesignation());
        AppPreferences.putString("KEY_USER_PROFILE_IMAGE_NAME", personModel.getProfileImageName());
        AppPreferences.putString("KEY_USER_PROFILE_IMAGE", personModel.getProfileImage());
        AppPreferences.putBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", personModel.isHasLeaveApprovalRights());
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", true);
        AppPreferences.putBoolean("KEY_IS_TRACKING_ENABLE", false);
        AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", true);
        // The record's node key identifies this user for later reads and writes.
        AppPreferences.putString("KEY_USER_FIREBASE_KEY", dataSnapshot.getKey());
        AppPreferences.putString("KEY_USER_REGISTRATION_DATE", personModel.getRegistrationDate());
        AppPreferences.putString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", account_verification_done_via);
        AppPreferences.putBoolean("KEY_NOTIFY_ME_FOR_ATTENDANCE", personModel.isNotifyMeWhenWhenEmployeeComes());
        AppPreferences.putBoolean("KEY_IS_CLOCK_IN_REMINDER_ENABLE", false);
        CommonMethods.applyLoginSettings(this);
        AlarmScheduler.cancelAlarm();

        // The admin is accepted only through a company whose code matches the cached one; each
        // matching record that is not blocked applies its settings and completes login, a blocked
        // one shows the blocked alert.
        AttendanceApplication.companiesRef
        .orderByChild("code")
        .equalTo(AppPreferences.getString("KEY_COMPANY_CODE", ""))
        .addListenerForSingleValueEvent(new ValueEventListener() {
@Override
public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (snapshot.exists()) {
        for (DataSnapshot data : snapshot.getChildren()) {
        CompanyRegistrationInputModel model = data.getValue(CompanyRegistrationInputModel.class);
        if (model != null) {
        if (!Boolean.parseBoolean(model.getIsBlocked())) {
        applyCompanySettings(model);
        CommonMethods.completeLogin(SignInActivity.this, AppConstants.USER_TYPE_ADMIN, personModel, account_verification_done_via, false);
        } else {
        CommonMethods.hideProgressDialog(SignInActivity.this);
        CommonMethods.showAlertDialog(
        SignInActivity.this,
        getString(R.string.alert_title),
        getString(R.string.company_blocked),
        null,
        getString(R.string.ok)
        );
        }
        } else {
        // A company record that cannot be read as the model ends the callback without a message,
        // closing only the progress dialog.
        CommonMethods.hideProgressDialog(SignInActivity.this);
        return;
        }
        }
        } else {
        CommonMethods.hideProgressDialog(SignInActivity.this);
        // Company Doesn't Exists
        CommonMethods.showAlertDialog(
        SignInActivity.this,
        getString(R.string.alert_title),
        getString(R.string.company_not_found),
        null,
        getString(R.string.ok)
        );
        }
        }

@Override
public void onCancelled(@NonNull DatabaseError error) {
        CommonMethods.hideProgressDialog(SignInActivity.this);
        CommonMethods.showAlertDialog(
        SignInActivity.this,
        getString(R.string.alert_title),
        String.format(getString(R.string.company_fetch_failed), error.getMessage()),
        null,
        getString(R.string.ok)
        );
        }
        });
        } else {
                CommonMethods.hideProgressDialog(this);
                CommonMethods.showAlertDialog(
                        this,
                        getString(R.string.alert_title),
                        getString(R.string.account_blocked),
                        null,
                        getString(R.string.ok)
                );
            }
        } else {
            CommonMethods.hideProgressDialog(this);
            CommonMethods.showAlertDialog(
                    this,
                    getString(R.string.alert_title),
                    getString(R.string.invalid_admin_credentials),
                    null,
                    getString(R.string.ok)
            );
        }
    }

    /**
     * Completes a login for an employee record. After the password and block checks it refuses an
     * expired plan, warns when the account's configured verification mode is not the one used,
     * then binds the login to this device: a matching stored device id logs in directly, otherwise
     * the new id is written to the server first and login continues in onDeviceIdUpdated.
     */
    public void loginEmployee(PersonModel personModel,
                                DataSnapshot dataSnapshot,
                                String credential_password,
                                String account_verification_done_via) {
        if (personModel.getPassword().equals(credential_password)) {
            if (!Boolean.parseBoolean(personModel.getIsBlocked())) {
                /*
                 1. Check if employee plan has expired or not
                 2. Check If Mark Attendance option has checked in employee settings or not
                */
                boolean isPlanExpired = false;
                Date planExpiryDate = null;
                // A missing or blank expiry date means no expiry; a date DateUtils returns as null
                // is treated the same, so the plan counts as active.
                if (personModel.getSubscriptionPlanExpiryDate() != null
                        && !personModel.getSubscriptionPlanExpiryDate().trim().isEmpty()) {
                    planExpiryDate = DateUtils.parseDate(
                            personModel.getSubscriptionPlanExpiryDate(),
                            new SimpleDateFormat(AppConstants.EXPIRY_DATE_FORMAT, java.util.Locale.getDefault())
                    );
                }

                if (planExpiryDate != null) {
                    // Expired only when the current instant is strictly after the parsed expiry;
                    // if the format carries no time, the expiry is midnight at the start of that
                    // day, so that whole day already counts as expired.
                    if (new Date().after(planExpiryDate)) {
                        // Plan Expired
                        CommonMethods.hideProgressDialog(SignInActivity.this);
                        CommonMethods.showAlertDialog(
                                SignInActivity.this,
                                getString(R.string.alert_title),
                                getString(R.string.plan_expired),
                                null,
                                getString(R.string.ok)
                        );
                        isPlanExpired = true;
                    }
                }

                if (!isPlanExpired) {
                    // Mark Attendance Option Check
                    if (!personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(account_verification_done_via)) {
                        String msg = "";
                        if (personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CREDENTIAL.toString())) {
                            msg = String.format("Do login with '%s' to mark your attendance.", getString(R.string.credential_login_option));
                        } else if (personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString())) {
                            msg = String.format("Verify your account by scanning '%s' to mark your attendance.", getString(R.string.qr_code_option));

                        } else if (personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.FACE_RECOGNITION.toString())) {
                            msg = String.format("Verify your account using '%s' to mark your attendance.", getString(R.string.face_recognition_option));
                        }
                        if (!msg.isEmpty()) {
                            CommonMethods.showToast(msg);
                        }
                    }
                    // The node key is attached to the model, so the user details saved during
                    // login carry it.
                    personModel.setFirebaseKey(dataSnapshot.getKey());
                    CommonMethods.applyLoginSettings(this);
                    // A null stored device id counts as a different device and goes through the
                    // server update below.
                    if ((personModel.getTrackingDeviceId() != null
                            && personModel.getTrackingDeviceId().equals(CommonMethods.getDeviceId()))) {
                        CommonMethods.completeLogin(SignInActivity.this, AppConstants.USER_TYPE_EMPLOYEE, personModel, account_verification_done_via, false);
                    } else {
                        // => login with new device

                        // Update Data In FirebaseData
                        Map<String, Object> updates = new HashMap<>();
                        // updateChildren changes only trackingDeviceId under employees/<company
                        // code>/<record key>, leaving the record's other fields untouched.
                        updates.put("trackingDeviceId", CommonMethods.getDeviceId());
                        AttendanceApplication.employeesRef
                                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                .child(Objects.requireNonNull(dataSnapshot.getKey()))
                                .updateChildren(updates)
                                .addOnSuccessListener(unused -> {
                                    onDeviceIdUpdated(personModel, account_verification_done_via, unused);
                                })
                                .addOnFailureListener(e -> onDeviceIdUpdateFailed(e));
                    }
                }
            } else {
                CommonMethods.hideProgressDialog(this);
                CommonMethods.showAlertDialog(
                        this,
                        getString(R.string.alert_title),
                        getString(R.string.account_blocked),
                        null,
                        getString(R.string.ok)
                );
            }
        } else {
            CommonMethods.hideProgressDialog(this);
            CommonMethods.showAlertDialog(
                    this,
                    getString(R.string.alert_title),
                    getString(R.string.invalid_employee_credentials),
                    null,
                    getString(R.string.ok)
            );
        }
    }

    /**
     * Validates the form and starts the lookup for the current tab. A repeated tap caught by
     * CommonMethods.isDoubleClick is dropped; empty fields, an invalid email or no network stop
     * with a message before the progress dialog appears. The query matches the composite
     * "userType_emailId" child: credential mode with admin type A and email e matches "A-e",
     * employee mode uses the employee type instead.
     */
    public void signIn() {
        if (CommonMethods.isDoubleClick(this)) {
            return;
        }
        String email = emailEdit.getText().toString().trim();
        // Both inputs are trimmed, so leading or trailing spaces are never part of the password
        // compared in loginAdmin or loginEmployee.
        final String password = passwordEdit.getText().toString().trim();

        if (email.isEmpty() || password.isEmpty()) {
            CommonMethods.showToast(getString(R.string.enter_email_and_password));
            return;
        }

        if (!CommonMethods.isValidEmail(email)) {
            CommonMethods.showToast(getString(R.string.invalid_email));
            return;
        }

        if (CommonMethods.isNetworkAvailable(SignInActivity.this) == false) {
            CommonMethods.showNoInternetDialog(SignInActivity.this);
            return;

        }

        CommonMethods.showProgressDialog(SignInActivity.this);
        Query query;
        if (isCredentialMode) {
            query = AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType_emailId").
                    equalTo(AppConstants.USER_TYPE_ADMIN + "-" + email);
        } else {
            query = AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType_emailId").
                    equalTo(AppConstants.USER_TYPE_EMPLOYEE + "-" + email);
        }

        query
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Only the first matching user is considered
                            Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                            if (iterator.hasNext()) {
                                DataSnapshot data = iterator.next();
                                PersonModel model = data.getValue(PersonModel.class);
                                if (model != null) {
                                    // Written before the type dispatch, so it is stored even when
                                    // the password check that follows fails.
                                    AppPreferences.putBoolean("KEY_SHOW_LOGOUT_OPTION", true);
                                    // The record's own userType, not the tab, picks the login
                                    // path; a value matching neither constant leads to no further
                                    // step.
                                    if (model.getUserType().equals(AppConstants.USER_TYPE_ADMIN)) {
                                        // Admin
                                        loginAdmin(model, data, password, VerificationMode.CREDENTIAL.toString());

                                    } else if (model.getUserType().equals(AppConstants.USER_TYPE_EMPLOYEE)) {
                                        // Employee
                                        loginEmployee(model, data, password, VerificationMode.CREDENTIAL.toString());
                                    }
                                }
                            }
                        } else {
                            // User doesn't exist
                            CommonMethods.hideProgressDialog(SignInActivity.this);
                            // The not-found wording follows the tab selected when the callback
                            // runs.
                            if (isCredentialMode) {
                                CommonMethods.showAlertDialog(
                                        SignInActivity.this,
                                        getString(R.string.alert_title),
                                        getString(R.string.invalid_admin_credentials),
                                        null,
                                        getString(R.string.ok)
                                );

                            } else {
                                CommonMethods.showAlertDialog(
                                        SignInActivity.this,
                                        getString(R.string.alert_title),
                                        getString(R.string.invalid_employee_credentials),
                                        null,
                                        getString(R.string.ok)
                                );
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(SignInActivity.this);
                        // The database error text is formatted into the tab-specific failure
                        // template.
                        if (isCredentialMode) {
                            CommonMethods.showAlertDialog(
                                    SignInActivity.this,
                                    getString(R.string.alert_title),
                                    String.format(getString(R.string.admin_login_failed), error.getMessage()),
                                    null,
                                    getString(R.string.ok)
                            );
                        } else {
                            CommonMethods.showAlertDialog(
                                    SignInActivity.this,
                                    getString(R.string.alert_title),
                                    String.format(getString(R.string.employee_login_failed), error.getMessage()),
                                    null,
                                    getString(R.string.ok)
                            );
                        }
                    }
                });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null transformation method shows the text as typed; a new PasswordTransformationMethod
        // masks it again.
        if (isChecked) {
            // Show password
            passwordEdit.setTransformationMethod(null);
        } else {
            // Hide password
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    @Override
    public void onClick(View view) {
        // Several branches start one-shot database reads whose callbacks do the remaining work, so
        // this handler itself returns at once.
        int id = view.getId();

        if (id == R.id.selfRegisterIcon) {
            CommonMethods.showHelpDialog(this, ApplicationFlow.EMPLOYEE_SELF_REGISTRATION.getValue());
        } else if (id == R.id.llQrAttendance) {
            // Stops a quick second tap from launching the permission request or the branch fetch
            // twice.
            if (CommonMethods.isDoubleClick(this)) {
                return;
            }
            if (!PermissionHelper.hasCameraPermission(SignInActivity.this)) {
                requestCameraPermission();
            } else {
                launchQrAttendance();
            }
        } else if (id == R.id.llQrVerify) {
            // Same scanner as QR attendance, but with forMarkAttendance false and without the
            // camera check or branch fetch.
            Intent intent = new Intent(SignInActivity.this, ContinuousFaceRecognitionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("scanningOption", VerificationMode.QR_CODE.toString());
            bundle.putBoolean("forMarkAttendance", false);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.registerLayout) {
            // Self-registration requires an existing, non-blocked company with at least one
            // branch; the branch list is cached for AddNewPersonRegistrationRequestActivity before
            // it opens.
            CommonMethods.showProgressDialog(SignInActivity.this);
            AttendanceApplication.companiesRef
                    .orderByChild("code")
                    .equalTo(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot data : snapshot.getChildren()) {
                                    CompanyRegistrationInputModel model = data.getValue(CompanyRegistrationInputModel.class);
                                    // A company record that cannot be read is handled like a
                                    // blocked company and shows the blocked alert.
                                    if (model != null && !Boolean.parseBoolean(model.getIsBlocked())) {
                                        AppPreferences.putString("KEY_SUBSCRIBED_PLAN_DETAILS",
                                                model.getSubscriptionPlanDetail());
                                        AppPreferences.putString("KEY_SUBSCRIPTION_EXPIRY_DATE", model.getSubscriptionPlanExpiryDate());
                                        CommonMethods.setGeofencingAllowed(model.isAllowGeofencingFeatureToMarkAttendance());
                                        CommonMethods.fetchCompanyLocations(SignInActivity.this,
                                                true
                                                , new CommonMethods.LocationCallback2() {
                                                    @Override
                                                    public void onSuccess(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            ArrayList<LocationModel> itemList = new ArrayList<>();
                                                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                                                LocationModel object = data.getValue(LocationModel.class);
                                                                if (object != null) {
                                                                    object.setFirebaseKey(data.getKey());
                                                                    itemList.add(object);
                                                                }
                                                            }

                                                            // Convert the list to a JSON string
                                                            Gson gson = new Gson();
                                                            String locationsJson = gson.toJson(itemList);
                                                            AppPreferences.putString("KEY_LOCATIONS_LIST", locationsJson);
                                                            startActivity(new Intent(SignInActivity.this, AddNewPersonRegistrationRequestActivity.class));

                                                        } else {
                                                            CommonMethods.showAlertDialog(
                                                                    SignInActivity.this,
                                                                    getString(R.string.alert_title),
                                                                    "No Company Branches Found. Ask Admin User To Add Company Branches.",
                                                                    null,
                                                                    getString(R.string.ok)
                                                            );
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled() {
                                                        CommonMethods.showToast(SignInActivity.this.getString(R.string.location_fetch_failed));
                                                    }

                                                    @Override
                                                    public void onFailure(String err) {
                                                        CommonMethods.showToast(err);
                                                    }
                                                });

                                    } else {
                                        CommonMethods.hideProgressDialog(SignInActivity.this);
                                        CommonMethods.showAlertDialog(
                                                SignInActivity.this,
                                                getString(R.string.alert_title),
                                                getString(R.string.company_blocked),
                                                null,
                                                getString(R.string.ok)
                                        );
                                    }
                                }
                            } else {
                                CommonMethods.hideProgressDialog(SignInActivity.this);
                                // Company Doesn't Exists
                                CommonMethods.showAlertDialog(
                                        SignInActivity.this,
                                        getString(R.string.alert_title),
                                        getString(R.string.company_not_found),
                                        null,
                                        getString(R.string.ok)
                                );
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            CommonMethods.hideProgressDialog(SignInActivity.this);
                            CommonMethods.showAlertDialog(
                                    SignInActivity.this,
                                    getString(R.string.alert_title),
                                    String.format(getString(R.string.company_fetch_failed), error.getMessage()),
                                    null,
                                    getString(R.string.ok)
                            );
                        }
                    });

        } else if (id == R.id.llCompanyInfo) {
            CommonMethods.showCompanyInfo(this, "");
        } else if (id == R.id.llAppInfo) {
            CommonMethods.showHelpDialog(this, ApplicationFlow.APPLICATION_FLOW.getValue());
        } else if (id == R.id.tvForgotPassword) {
            if (CommonMethods.isDoubleClick(this)) {
                return;
            }
            // pendingAction must be set before startPhoneSignIn, since handleSignInResult reads it
            // when FirebaseUI returns.
            pendingAction = FORGOT_CREDENTIAL;
            startPhoneSignIn();
        } else if (id == R.id.tvCredentialTab) {
            // Switch to credential mode
            credentialTabText.setBackground(ContextCompat.getDrawable(this, R.drawable.left_one_sided_edged_blue));
            qrTabText.setBackground(ContextCompat.getDrawable(this, R.drawable.right_one_sided_edged_white));
            qrTabText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            credentialTabText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            // With true, signIn looks up admin records.
            isCredentialMode = true;
            credentialBanner.setVisibility(View.VISIBLE);
            forgotPasswordText.setVisibility(View.VISIBLE);
            qrBanner.setVisibility(View.GONE);
            // Posted 100 ms later on the main looper, so the tooltip appears after this click
            // handling finishes, anchored to the sign-up button.
            new Handler().postDelayed(() -> showSignUpTooltip(), 100);

        } else if (id == R.id.tvQRTab) {
            // Switch to QR mode
            qrTabText.setBackground(ContextCompat.getDrawable(this, R.drawable.right_one_sided_edged_blue));
            credentialTabText.setBackground(ContextCompat.getDrawable(this, R.drawable.left_one_sided_edged_white));
            credentialTabText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            qrTabText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            // With false, signIn looks up employee records; forgot-password is hidden on this tab,
            // and recovery in lookupUserByMobile searches admin records only.
            isCredentialMode = false;
            credentialBanner.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.GONE);
            qrBanner.setVisibility(View.VISIBLE);

        } else if (id == R.id.fabLogin) {
            signIn();
        } else if (id == R.id.btnSignUp) {
            // Sign-up is offered only while the company has no admin: the query below returns any
            // record whose userType equals the admin type.
            if (CommonMethods.isNetworkAvailable(this) == false) {
                CommonMethods.showNoInternetDialog(SignInActivity.this);
                return;

            }
            CommonMethods.showProgressDialog(SignInActivity.this);
            AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType")
                    .equalTo(AppConstants.USER_TYPE_ADMIN)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The progress dialog closes before either outcome; in the no-admin
                            // case phone sign-in continues in handleSignInResult with
                            // ACCOUNT_CREATE.
                            CommonMethods.hideProgressDialog(SignInActivity.this);
                            if (!snapshot.exists()) {
                                // No admin yet: verify phone number and create the admin account
                                pendingAction = ACCOUNT_CREATE;
                                startPhoneSignIn();
                            } else {
                                // Admin already registered with company
                                CommonMethods.hideProgressDialog(SignInActivity.this);
                                CommonMethods.showAlertDialog(
                                        SignInActivity.this,
                                        getString(R.string.alert_title),
                                        String.format(getString(R.string.admin_already_registered), AppPreferences.getString("KEY_COMPANY_NAME", "")),
                                        null,
                                        getString(R.string.ok)
                                );
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            CommonMethods.hideProgressDialog(SignInActivity.this);
                            CommonMethods.showAlertDialog(
                                    SignInActivity.this,
                                    getString(R.string.alert_title),
                                    error.getMessage(),
                                    null,
                                    getString(R.string.ok)
                            );
                        }
                    });

        } else if (id == R.id.llFaceRecognition) {
            // Sends no forMarkAttendance extra, leaving the scanner to its own default for that
            // flag.
            Intent intent = new Intent(SignInActivity.this, ContinuousFaceRecognitionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("scanningOption", VerificationMode.FACE_RECOGNITION.toString());
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks the VM to collect; it may do nothing.
        System.gc();
    }

    public void requestCameraPermission() {
        // The grant result is delivered to handleCameraPermission.
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    public void startPhoneSignIn() {
        // Builds the phone-only FirebaseUI flow with Smart Lock disabled, the sign-in theme, a
        // privacy policy page and the app logo; the result returns through privacyPolicyLauncher
        // to handleSignInResult.
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setIsSmartLockEnabled(false)
                .setAvailableProviders(idpProviders)
                .setTheme(R.style.SignInTheme)
                .setPrivacyPolicyUrl("https://superapp.example.com/privacy-policy.html")
                .setLogo(R.mipmap.app_logo)
                .build();
        privacyPolicyLauncher.launch(signInIntent);

    }
}
