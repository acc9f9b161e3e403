/*
 * Scans the camera once a second, reading either a QR code from the back lens or a face from the
 * front lens, and acts on the first hit. A hit stops the scan, then a Firebase lookup resolves a
 * company or an employee. For attendance, the employee's record for today decides the next action.
 * The phone's position may then be checked against the nearest branch geofence, and a photo may be
 * uploaded before the record is written. scannedPerson, todayAttendance and pendingAction carry
 * that state across these asynchronous steps. showResult clears the state, and the result dialog
 * restarts scanning through onRetryScan.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.listener.DialogStateListener;
import app.scan.CameraDevice;
import app.scan.ScanResult;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.PunchLocationSheet;
import in.belralia.usertimeslotgeofenceattendance.fragment.ResultDialogFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.LatLong;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceAction;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.ResultStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the camera scanning, by QR code or by face ("scanningOption" = a VerificationMode name),
 * and acts on each person or code it sees:
 * <ul>
 * <li>"forCompanyVerification": the code names a company, which is checked and saved before
 * sign-in opens;</li>
 * <li>"forMarkAttendance": the scanned employee's next action of the day (punch in, break stop or
 * punch out) is marked, after the branch geofence check in PunchLocationSheet when the company
 * and the person use geofencing;</li>
 * <li>otherwise the scanned employee is signed in.</li>
 * </ul>
 * Each outcome is shown in ResultDialogFragment, which restarts the scan when it closes.
 */
public class ContinuousFaceRecognitionActivity extends AppCompatActivity {
    /**
     * One frame per second is both captured for the preview and handed to CameraDevice for
     * recognition.
     */
    private static final long SCAN_INTERVAL_MILLIS = 1000L;

    private String scanningOption;
    /**
     * Read only from the launching Intent. When company verification is also set, it takes
     * priority over attendance in onCodeRead.
     */
    private boolean forMarkAttendance;
    private boolean forCompanyVerification;
    private ImageView previewImage;
    private final Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * Both the posted runnable and removeCallbacks use this same instance, so stopScanning can
     * cancel a pending tick.
     */
    private final Runnable scanTick = this::scanOnce;
    /**
     * Keeps startScanning from posting a second chain of ticks, and lets a tick that is already
     * running stop itself after stopScanning.
     */
    private boolean scanning = false;

    /**
     * The employee of the last scan and the action waiting for the geofence check.
     */
    private PersonModel scannedPerson;
    private AttendanceModel todayAttendance;
    private String pendingAction;

    /**
     * Both dates are set when the activity is created. loadTodayAttendance sets them again before
     * each lookup so that a long-running screen uses the current day.
     */
    private String todayDate = new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US).format(new Date());
    private String attendanceNode = new SimpleDateFormat(AppConstants.ATTENDANCE_NODE_DATE_FORMAT, Locale.US).format(new Date());

    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuous_face_recognition);
        Bundle extras = getIntent().getExtras();
        // Without extras, or without the key, QR scanning is used and neither attendance nor
        // company verification is active.
        scanningOption = VerificationMode.QR_CODE.toString();
        if (extras != null) {
            scanningOption = extras.getString("scanningOption", VerificationMode.QR_CODE.toString());
            forMarkAttendance = extras.getBoolean("forMarkAttendance", false);
            forCompanyVerification = extras.getBoolean("forCompanyVerification", false);
        }
        Toolbar toolbar = findViewById(R.id.scan_toolbar);
        toolbar.setTitle(getString(isFaceMode() ? R.string.title_face_recognition : R.string.title_scan_qr_code));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        previewImage = findViewById(R.id.iv_scan_preview);
        TextView hintText = findViewById(R.id.tv_scan_hint);
        hintText.setText(getString(isFaceMode() ? R.string.face_scan_hint : R.string.qr_scan_hint));
        // When permission is already granted, onResume starts scanning. Otherwise the grant
        // callback does.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private boolean isFaceMode() {
        // Any option other than the face-recognition name, including an unknown one, is treated as
        // QR scanning.
        return VerificationMode.FACE_RECOGNITION.toString().equals(scanningOption);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null answer is treated as a denial. The screen then closes without returning a result.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            startScanning();
        } else {
            CommonMethods.showToast(getString(R.string.camera_permission_denied));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result or a geofence sheet still open keeps the scan paused until it closes.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScanning();
    }

    // ---------------------------------------------------------------- scanning

    /**
     * Starts looking again. The scanned person and the pending action stay until they are marked
     * or the next scan replaces them, as the geofence sheet asks for the check right after this.
     */
    public void onRetryScan() {
        startScanning();
    }

    private void startScanning() {
        // The permission check keeps onResume and onRetryScan from scanning before access is
        // granted.
        if (!scanning && hasPermission(Manifest.permission.CAMERA)) {
            scanning = true;
            scanHandler.post(scanTick);
        }
    }

    private void stopScanning() {
        scanning = false;
        scanHandler.removeCallbacks(scanTick);
    }

    private void scanOnce() {
        // Guards a tick that was already running when stopScanning cleared the flag.
        if (!scanning) {
            return;
        }
        // Faces are read from the front lens and codes from the back lens. A null frame leaves the
        // previous preview on screen.
        Bitmap frame = CameraDevice.captureFrame(isFaceMode() ? CameraDevice.LENS_FACING_FRONT : CameraDevice.LENS_FACING_BACK);
        if (frame != null) {
            previewImage.setImageBitmap(frame);
        }
        if (isFaceMode()) {
            String personKey = CameraDevice.recognizeFace();
            if (personKey != null) {
                // Scanning stops before the asynchronous lookup, so a second hit cannot start a
                // competing lookup. showResult or a geofence sheet decides when scanning resumes.
                stopScanning();
                loadPerson(personKey);
                return;
            }
        } else {
            ScanResult result = CameraDevice.scanQrCode();
            if (result != null) {
                stopScanning();
                onCodeRead(result.getText());
                return;
            }
        }
        // Only a miss reschedules the tick, one interval later.
        scanHandler.postDelayed(scanTick, SCAN_INTERVAL_MILLIS);
    }

    /**
     * An employee's QR code holds JSON with "companyCode" and "firebaseKey"; for company
     * verification a code holding plain text is taken as the company code itself.
     */
    private void onCodeRead(String text) {
        // Text that is not a JSON object of strings leaves content null, and both keys then read
        // as null.
        Map<String, String> content = null;
        try {
            content = new Gson().fromJson(text, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String companyCode = content != null ? content.get("companyCode") : null;
        String personKey = content != null ? content.get("firebaseKey") : null;
        if (forCompanyVerification) {
            // When the JSON has no companyCode, the raw text, trimmed, is used as the code.
            // String.valueOf turns a null text into the word "null" instead of throwing.
            verifyCompany(!TextUtils.isEmpty(companyCode) ? companyCode : String.valueOf(text).trim());
            return;
        }
        if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(personKey)) {
            showResult(ResultStatus.FAIL, getString(R.string.invalid_qr_code), null);
        } else if (!companyCode.equals(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))) {
            showResult(ResultStatus.FAIL, getString(R.string.qr_code_other_company), null);
        } else {
            loadPerson(personKey);
        }
    }

    // ---------------------------------------------------------------- company verification

    private void verifyCompany(String companyCode) {
        if (!CommonMethods.isNetworkAvailable(this)) {
            showResult(ResultStatus.FAIL, getString(R.string.no_internet_connection), null);
            return;
        }
        CommonMethods.showProgressDialog(this);
        // Only the first matching company is considered, because the loop returns after it. An
        // empty result falls through to the not-found message.
        AttendanceApplication.companiesRef.orderByChild("code").equalTo(companyCode)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        CommonMethods.hideProgressDialog(ContinuousFaceRecognitionActivity.this);
                        for (DataSnapshot child : snapshot.getChildren()) {
                            CompanyRegistrationInputModel company = child.getValue(CompanyRegistrationInputModel.class);
                            if (company == null || Boolean.parseBoolean(company.getIsBlocked())) {
                                showResult(ResultStatus.FAIL, getString(R.string.company_blocked_message), null);
                            } else {
                                // Saving the company before SignInActivity opens lets sign-in read
                                // it. The clear-task flags leave sign-in as the only screen in the
                                // task.
                                CommonMethods.saveCompanyDetails(company, child.getKey());
                                Intent intent = new Intent(ContinuousFaceRecognitionActivity.this, SignInActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                            return;
                        }
                        showResult(ResultStatus.FAIL, getString(R.string.company_not_found_message), null);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(ContinuousFaceRecognitionActivity.this);
                        showResult(ResultStatus.FAIL, String.format(getString(R.string.database_error_format), error.getMessage()), null);
                    }
                });
    }

    // ---------------------------------------------------------------- the scanned person

    private void loadPerson(String personKey) {
        if (!CommonMethods.isNetworkAvailable(this)) {
            showResult(ResultStatus.FAIL, getString(R.string.no_internet_connection), null);
            return;
        }
        CommonMethods.showProgressDialog(this);
        // Employees are stored under the saved company code, so a face or code from another
        // company finds no record here.
        AttendanceApplication.employeesRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "")).child(personKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        CommonMethods.hideProgressDialog(ContinuousFaceRecognitionActivity.this);
                        PersonModel person = snapshot.getValue(PersonModel.class);
                        if (person == null) {
                            showResult(ResultStatus.FAIL, getString(R.string.employee_not_found), null);
                            return;
                        }
                        // The database key is copied into the model, because later writes address
                        // the employee by it.
                        person.setFirebaseKey(snapshot.getKey());
                        onPersonIdentified(person);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(ContinuousFaceRecognitionActivity.this);
                        showResult(ResultStatus.FAIL, String.format(getString(R.string.database_error_format), error.getMessage()), null);
                    }
                });
    }

    private void onPersonIdentified(PersonModel person) {
        // The checks run in order and the first failure wins. A blocked employee with an expired
        // plan sees only the blocked message.
        if (!AppConstants.USER_TYPE_EMPLOYEE.equals(person.getUserType())) {
            showResult(ResultStatus.FAIL, getString(R.string.scan_employees_only), null);
        } else if (Boolean.parseBoolean(person.getIsBlocked())) {
            showResult(ResultStatus.FAIL, getString(R.string.account_blocked), person);
        } else if (isPlanExpired(person)) {
            showResult(ResultStatus.FAIL, getString(R.string.plan_expired), person);
        } else if (!forMarkAttendance) {
            signIn(person);
        } else if (!scanningOption.equals(verificationModeOf(person))) {
            showResult(ResultStatus.FAIL, getString(R.string.scan_mode_not_allowed), person);
        } else {
            loadTodayAttendance(person);
        }
    }

    private static String verificationModeOf(PersonModel person) {
        String mode = person.getShowMarkAttendanceOptionWhenVerifyAccountThough();
        // The stored CRAENDITAL value is read as the credential mode. A null mode becomes the text
        // "null" and matches no scan option.
        return VerificationMode.CRAENDITAL.toString().equals(mode) ? VerificationMode.CREDENTIAL.toString() : String.valueOf(mode);
    }

    private static boolean isPlanExpired(PersonModel person) {
        // An empty or blank expiry date means the plan never expires.
        if (TextUtils.isEmpty(person.getSubscriptionPlanExpiryDate()) || person.getSubscriptionPlanExpiryDate().trim().isEmpty()) {
            return false;
        }
        Date expiry = DateUtils.parseDate(person.getSubscriptionPlanExpiryDate(),
                new SimpleDateFormat(AppConstants.EXPIRY_DATE_FORMAT, Locale.getDefault()));
        // A date that cannot be parsed also counts as not expired. The comparison is to the
        // instant of the parsed date.
        return expiry != null && new Date().after(expiry);
    }

    /**
     * Signs the scanned employee in on this phone, as a credential sign-in does: the phone becomes
     * the person's tracking device when it is not yet.
     */
    private void signIn(PersonModel person) {
        if (!scanningOption.equals(verificationModeOf(person))) {
            CommonMethods.showToast(getString(R.string.scan_mode_not_allowed));
        }
        CommonMethods.applyLoginSettings(this);
        String deviceId = CommonMethods.getDeviceId();
        // When this phone is already the tracking device, no database write is needed.
        if (deviceId != null && deviceId.equals(person.getTrackingDeviceId())) {
            CommonMethods.completeLogin(this, AppConstants.USER_TYPE_EMPLOYEE, person, scanningOption, false);
            return;
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("trackingDeviceId", deviceId);
        CommonMethods.showProgressDialog(this);
        AttendanceApplication.employeesRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .child(person.getFirebaseKey()).updateChildren(updates)
                .addOnSuccessListener(unused -> {
                    person.setTrackingDeviceId(deviceId);
                    CommonMethods.saveUserDetails(this, person, false, false);
                    CommonMethods.completeLogin(this, AppConstants.USER_TYPE_EMPLOYEE, person, scanningOption, false);
                })
                .addOnFailureListener(e -> {
                    CommonMethods.hideProgressDialog(this);
                    showResult(ResultStatus.FAIL, e.getMessage(), person);
                });
    }

    // ---------------------------------------------------------------- marking attendance

    /**
     * Reads the person's record for today and works out the next action: punch in when there is
     * none, break stop while a break is open, else punch out; a finished day marks nothing.
     */
    private void loadTodayAttendance(PersonModel person) {
        Date now = new Date();
        // Both strings come from one instant, so the month node and the punch date always refer to
        // the same day, even near midnight.
        todayDate = new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US).format(now);
        attendanceNode = new SimpleDateFormat(AppConstants.ATTENDANCE_NODE_DATE_FORMAT, Locale.US).format(now);
        CommonMethods.showProgressDialog(this);
        AttendanceApplication.attendanceRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .child(person.getFirebaseKey()).child(attendanceNode)
                .orderByChild("punchDate").equalTo(todayDate)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        CommonMethods.hideProgressDialog(ContinuousFaceRecognitionActivity.this);
                        AttendanceModel attendance = null;
                        // Only the first record that matches today's punch date is used. A record
                        // that fails to map stays null and is treated as no punch-in.
                        for (DataSnapshot child : snapshot.getChildren()) {
                            attendance = child.getValue(AttendanceModel.class);
                            if (attendance != null) {
                                attendance.setFirebaseKey(child.getKey());
                            }
                            break;
                        }
                        onTodayAttendanceLoaded(person, attendance);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(ContinuousFaceRecognitionActivity.this);
                        showResult(ResultStatus.FAIL, String.format(getString(R.string.database_error_format), error.getMessage()), person);
                    }
                });
    }

    private void onTodayAttendanceLoaded(PersonModel person, AttendanceModel attendance) {
        String action;
        // A record without a punch-in time counts as no record. In that case saveAttendance still
        // writes over that record's key.
        if (attendance == null || attendance.getPunchInTime() == null) {
            action = AttendanceAction.PUNCH_IN.getLabel();
        } else if (attendance.getPunchOutTime() != null) {
            showResult(ResultStatus.FAIL, getString(R.string.status_punched_out), person);
            return;
        } else if (findOpenBreak(attendance) != null) {
            action = AttendanceAction.BREAK_STOP.getLabel();
        } else {
            action = AttendanceAction.PUNCH_OUT.getLabel();
        }
        // These fields are set before the sheet opens, because the sheet calls checkGeoFence,
        // which reads them instead of taking arguments.
        scannedPerson = person;
        todayAttendance = attendance;
        pendingAction = action;
        // Punching out ends the day, so it is confirmed first.
        boolean showPunchOutAlert = AttendanceAction.PUNCH_OUT.getLabel().equals(action);
        if (isGeoFenceRequired(person)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", person);
            bundle.putString("PunchType", action);
            bundle.putBoolean("ShowPunchOutAlert", showPunchOutAlert);
            PunchLocationSheet sheet = PunchLocationSheet.newInstance(this, bundle);
            // The sheet cannot be dismissed by tapping outside it. While it is open, onResume does
            // not restart scanning.
            sheet.setCancelable(false);
            sheet.show(getSupportFragmentManager(), "PunchLocationSheet");
        } else {
            checkGeoFence(showPunchOutAlert);
        }
    }

    private static boolean isGeoFenceRequired(PersonModel person) {
        return CommonMethods.isGeoFenceEnabled() && person.isAllowToMarkAttendanceFromGeoFence();
    }

    private static BreakModel findOpenBreak(AttendanceModel attendance) {
        if (attendance.getBreakList() != null) {
            for (BreakModel breakModel : attendance.getBreakList()) {
                // The first break that has a start time but no stop time is the open one.
                if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) && TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                    return breakModel;
                }
            }
        }
        return null;
    }

    /**
     * Takes the phone's position and, when the person must be inside a branch geofence, checks it
     * against the nearest of the person's branches; then the pending action is marked, a punch-out
     * only after it is confirmed when showPunchOutAlert is set.
     */
    public void checkGeoFence(boolean showPunchOutAlert) {
        // Stops scanning again, because the sheet may have restarted it through onRetryScan.
        stopScanning();
        if (scannedPerson == null || pendingAction == null) {
            onRetryScan();
            return;
        }
        boolean geoFenceRequired = isGeoFenceRequired(scannedPerson);
        // Without fine location permission, only a person who does not need the geofence can mark,
        // and then with no coordinates.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (geoFenceRequired) {
                showResult(ResultStatus.FAIL, getString(R.string.invalid_location), scannedPerson);
            } else {
                confirmAndMark(showPunchOutAlert, null);
            }
            return;
        }
        // The last known fix is used and no new one is requested.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(this, location -> onLocationForPunch(location, geoFenceRequired, showPunchOutAlert));
    }

    private void onLocationForPunch(Location location, boolean geoFenceRequired, boolean showPunchOutAlert) {
        // A null here means showResult cleared the state while the location request was pending,
        // so nothing is marked.
        if (scannedPerson == null) {
            return;
        }
        LatLong phone = null;
        if (!CommonMethods.isInvalidLocation(location)) {
            phone = new LatLong();
            // Each coordinate is reformatted by CommonMethods and parsed back, so the stored value
            // carries that formatting.
            phone.setLat(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(location.getLatitude()))));
            phone.setLng(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(location.getLongitude()))));
        }
        if (geoFenceRequired) {
            if (phone == null) {
                showResult(ResultStatus.FAIL, getString(R.string.invalid_location), scannedPerson);
                return;
            }
            try {
                scannedPerson.setLatLong(CommonMethods.getBranchLatLongList(scannedPerson));
                // The person is replaced by the model that selectNearestBranch returns. Its
                // latitude, longitude, radius and branch code then describe the chosen branch.
                scannedPerson = CommonMethods.selectNearestBranch(scannedPerson.getLatLong(), phone, scannedPerson);
                float distance = CommonMethods.calculateDistance(Double.parseDouble(scannedPerson.getLatitude()),
                        Double.parseDouble(scannedPerson.getLongitude()), phone.getLat(), phone.getLng());
                // For example, a distance of 130 against a radius of 100 fails, and the message
                // shows the 30 by which the phone is outside.
                if (distance > scannedPerson.getRadius()) {
                    showResult(ResultStatus.FAIL, getString(R.string.title_out_of_range) + " ("
                            + CommonMethods.round(distance - scannedPerson.getRadius(), 1) + " M)", scannedPerson);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showResult(ResultStatus.FAIL, getString(R.string.location_error), scannedPerson);
                return;
            }
        }
        confirmAndMark(showPunchOutAlert, phone);
    }

    private void confirmAndMark(boolean showPunchOutAlert, LatLong phone) {
        // The time is read once, before the dialog opens. The time shown in the confirmation is
        // therefore the one saved, however long the user waits.
        String time = CommonMethods.getCurrentTime();
        if (!showPunchOutAlert) {
            markAttendance(time, phone);
            return;
        }
        CommonMethods.showAlertDialog(this, getString(R.string.title_punch_out), "",
                CommonMethods.fromHtml(String.format(getString(R.string.msg_confirm_punch_out), time)),
                getString(R.string.button_punch_out), getString(R.string.cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // This path marks with the stored time. onDialogClose only resumes
                        // scanning and leaves the pending state for the next scan to replace.
                        markAttendance(time, phone);
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        onRetryScan();
                    }
                });
    }

    /**
     * A person who must give a selfie gets the camera's current frame as the punch photo.
     */
    private void markAttendance(String time, LatLong phone) {
        // Local copies are used because showResult may clear the fields while the upload is in
        // flight.
        PersonModel person = scannedPerson;
        String action = pendingAction;
        if (person == null || action == null) {
            onRetryScan();
            return;
        }
        boolean isPunch = !AttendanceAction.BREAK_STOP.getLabel().equals(action);
        // A break stop never takes a photo. A punch takes one only when the person's setting
        // requires a selfie.
        if (!isPunch || !person.isCaptureSelfiePhotoWhileMarkAttendance()) {
            saveAttendance(person, action, time, phone, "", "");
            return;
        }
        Bitmap frame = CameraDevice.captureFrame(CameraDevice.LENS_FACING_FRONT);
        if (frame == null) {
            showResult(ResultStatus.FAIL, getString(R.string.camera_image_not_available), person);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, AppConstants.IMAGE_COMPRESSION_QUALITY, out);
        // The name is built from the date and the action, so repeating the same action on the same
        // day writes to the same storage path.
        String fileName = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date()).concat("_").concat(action).concat(".jpg");
        StorageReference reference = AttendanceApplication.attendanceImagesRef
                .child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "")).child(person.getFirebaseKey()).child(fileName);
        CommonMethods.showProgressDialog(this);
        reference.putBytes(out.toByteArray())
                .addOnSuccessListener(snapshot -> reference.getDownloadUrl()
                        .addOnSuccessListener(uri -> {
                            CommonMethods.hideProgressDialog(this);
                            saveAttendance(person, action, time, phone, uri.toString(), fileName);
                        })
                        .addOnFailureListener(e -> onSaveFailed(person, e)))
                .addOnFailureListener(e -> onSaveFailed(person, e));
    }

    private void saveAttendance(PersonModel person, String action, String time, LatLong phone, String imageUrl, String imageName) {
        // Without a fix the coordinates are stored as 0. The location code shows whether a branch
        // was enforced.
        double latitude = phone != null ? phone.getLat() : 0d;
        double longitude = phone != null ? phone.getLng() : 0d;
        String locationCode = isGeoFenceRequired(person) ? person.getBranchCode() : "Mark From AnyWhere";
        AttendanceModel model = new AttendanceModel();
        if (AttendanceAction.PUNCH_IN.getLabel().equals(action)) {
            model.setPersonName(person.getName());
            model.setPersonMobileNo(person.getMobileNo());
            model.setPersonFirebaseKey(person.getFirebaseKey());
            model.setPunchDate(todayDate);
            Date date = DateUtils.parseDate(todayDate, new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US));
            if (date != null) {
                model.setPunchDateInMillis(date.getTime());
            }
            model.setPunchInTime(time);
            // -1 marks the day as not yet valued. applyPresentDay sets the real value at
            // punch-out.
            model.setPresentDay(-1);
            model.setPunchInLocationCode(locationCode);
            model.setPunchInLatitude(latitude);
            model.setPunchInLongitude(longitude);
            model.setPunchInBy("User");
            model.setPunchInImageName(imageName);
            model.setPunchInImage(imageUrl);
        } else {
            // Break stop and punch out keep the whole day's record and change only their part.
            model = todayAttendance;
            if (AttendanceAction.BREAK_STOP.getLabel().equals(action)) {
                BreakModel openBreak = findOpenBreak(model);
                if (openBreak != null) {
                    openBreak.setBreakStopTime(time);
                    openBreak.setBreakStopLatitude(latitude);
                    openBreak.setBreakStopLongitude(longitude);
                }
            } else {
                model.setPunchOutTime(time);
                model.setPunchOutLocationCode(locationCode);
                model.setPunchOutLatitude(latitude);
                model.setPunchOutLongitude(longitude);
                model.setPunchOutBy("User");
                model.setPunchOutImageName(imageName);
                model.setPunchOutImage(imageUrl);
                // Worked hours are the punch-in to punch-out difference minus the break total. For
                // example, a span of 540 with 60 in breaks gives 480, which formatMinutes turns
                // into text.
                model.setTotalWorkingHours(CommonMethods.formatMinutes(CommonMethods.getTimeDifference(model.getPunchInTime(), time)
                        - CommonMethods.getTotalBreakTime(model.getBreakList())));
                applyPresentDay(person, model, time);
            }
        }
        DatabaseReference dayNode = AttendanceApplication.attendanceRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .child(person.getFirebaseKey()).child(attendanceNode);
        // A new key is pushed only when no record was found for today. Otherwise the existing
        // record is replaced.
        DatabaseReference reference = todayAttendance == null ? dayNode.push() : dayNode.child(todayAttendance.getFirebaseKey());
        // A single-assignment copy of the model, so the success lambda can capture it.
        AttendanceModel saved = model;
        CommonMethods.showProgressDialog(this);
        reference.setValue(saved)
                .addOnSuccessListener(unused -> {
                    CommonMethods.hideProgressDialog(this);
                    CommonMethods.notifyAttendanceMarked(this, person, saved, action);
                    showResult(ResultStatus.SUCCESS, String.format(getString(R.string.attendance_marked_result), action, time), person);
                })
                .addOnFailureListener(e -> onSaveFailed(person, e));
    }

    /**
     * The day's value from today's time slot (or the person's default timing when the slot is
     * empty): full, half or zero day, with overtime or grace time; work without time slots always
     * counts as a full day.
     */
    private static void applyPresentDay(PersonModel person, AttendanceModel model, String punchOutTime) {
        // This check comes before the time slots, so a person without time slots gets a full day
        // even with an empty slot list.
        if (AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT.equalsIgnoreCase(person.getWorkType())) {
            model.setPresentDay(1);
            return;
        }
        ArrayList<ShopTimingModel> slots = person.getTimeSlotList();
        if (slots == null || slots.isEmpty()) {
            return;
        }
        // Today's weekday is taken in US English and matched to the slot day ignoring case. A
        // missing slot leaves presentDay unchanged.
        String day = new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toUpperCase();
        ShopTimingModel slot = null;
        for (ShopTimingModel timing : slots) {
            if (timing != null && timing.getDay().equalsIgnoreCase(day)) {
                slot = timing;
                break;
            }
        }
        if (slot == null) {
            return;
        }
        // A slot with neither a start nor an end time falls back to the person's default timing.
        if (TextUtils.isEmpty(slot.getFromTime()) && TextUtils.isEmpty(slot.getToTime())) {
            slot = CommonMethods.getDefaultTiming(person);
        }
        if (slot == null) {
            return;
        }
        // result holds the day value in [0], overtime minutes in [1] and grace minutes in [2].
        double[] result = CommonMethods.calculatePresentDay(slot, model.getPunchInTime(), punchOutTime, model.getBreakList(), false);
        model.setPresentDay(result[0]);
        // Grace and overtime are never both recorded. For example, {0.5, 30, 0} stores a half day
        // with 30 overtime minutes, while {1, 30, 15} records only 15 grace minutes.
        if (result[2] > 0) {
            model.setGracePeriodApplied(true);
            model.setGracePeriodAddedInMinutes((int) result[2]);
        } else if (result[0] == 1.0 || result[0] == 0.5) {
            model.setOverTimeInMinutes(result[1]);
        }
    }

    private void onSaveFailed(PersonModel person, Exception e) {
        CommonMethods.hideProgressDialog(this);
        showResult(ResultStatus.FAIL, e.getMessage(), person);
    }

    /**
     * Shows the outcome, which ends the pending action; the dialog restarts the scan when it
     * closes.
     */
    private void showResult(ResultStatus status, String message, PersonModel person) {
        stopScanning();
        // The state is cleared first, so location or upload callbacks that finish late see null
        // and mark nothing.
        scannedPerson = null;
        todayAttendance = null;
        pendingAction = null;
        // A dialog cannot be committed once the state is saved. In that case no dialog is shown
        // and scanning stays stopped until onResume finds no fragments open.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", status.toString());
        bundle.putString("message", message);
        bundle.putSerializable("employeeModel", person);
        // The person may be null for failures that happen before an employee was loaded.
        ResultDialogFragment.newInstance(bundle).show(getSupportFragmentManager(), "ResultDialogFragment");
    }
}
