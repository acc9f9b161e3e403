/*
 * Sets up crash reporting, the Places SDK and Firebase once per process, then exposes shared
 * Firebase Realtime Database and Storage references as static fields for the rest of the app.
 * onCreate creates every reference as a child of the configured root node or as a storage folder,
 * so they are null until the Application has been created. The application context is kept
 * statically for code that has no Context of its own. A connectivity broadcast receiver is
 * registered for the life of the process. updateLastLogin uses the shared employees reference to
 * record an employee's last login time.
 */
package in.belralia.usertimeslotgeofenceattendance.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.belralia.usertimeslotgeofenceattendance.BuildConfig;
import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import receiver.ConnectivityReceiver;

/**
 * This is the application class where we can maintain some global objects
 */
public class AttendanceApplication extends MultiDexApplication {
    /**
     * Base of every database reference below; all are children of this node, so changing ROOT_NODE
     * moves every database path.
     */
    public static DatabaseReference rootRef;
    public static DatabaseReference publicHolidaysRef;
    public static DatabaseReference companiesRef;
    public static DatabaseReference branchesRef;
    public static DatabaseReference breakTypesRef;
    public static DatabaseReference registrationRequestsRef;
    public static DatabaseReference employeesRef;
    public static DatabaseReference attendanceRef;
    public static DatabaseReference phoneMappingRequestsRef;
    public static DatabaseReference workAreasRef;
    public static DatabaseReference timeSheetsRef;
    public static DatabaseReference notificationsRef;
    public static DatabaseReference announcementsRef;
    public static DatabaseReference helpRef;
    public static DatabaseReference advancePayRef;
    /**
     * Storage references point at folders in the default bucket, not at nodes under rootRef.
     */
    public static StorageReference profileImagesRef;
    public static StorageReference companyLogosRef;
    public static StorageReference attendanceImagesRef;
    public static StorageReference timeSheetProofsRef;
    public static DatabaseReference employeeYearDetailsRef;
    public static StorageReference leaveProofsRef;
    public static DatabaseReference leaveRequestsRef;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Used only while the storage references are built in onCreate.
     */
    private FirebaseStorage storage;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Writes the current time to employees/<company code>/<employeeId>/lastLogInDateTime,
     * formatted with Constants.DATE_TIME_FORMAT in the device locale. updateChildren changes only
     * that key and leaves the employee's other fields as they are. The company code is read from
     * AppPreferences. An empty employeeId returns without writing. employeeId must not be null,
     * because isEmpty is called on it.
     */
    public static void updateLastLogin(String employeeId) {
        if (employeeId.isEmpty()) return;
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("lastLogInDateTime", new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault()).format(new Date()));
        employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(employeeId).updateChildren(updateMap)
                .addOnSuccessListener(AttendanceApplication::onLastLoginSuccess)
                .addOnFailureListener(AttendanceApplication::onLastLoginFailure);
    }

    private static void onLastLoginSuccess(Void o) {
    }

    private static void onLastLoginFailure(Exception e) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files during attachBaseContext, before onCreate and the rest of
        // the app's code run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reports are collected only in non-debug builds.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!BuildConfig.DEBUG);
        FirebaseFirestore.setLoggingEnabled(true);
        // Replaces the default handler for uncaught exceptions on every thread with CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        String apiKey = getString(R.string.map_key);
        // Places is initialized with the map key string resource only when the SDK is not already
        // set up.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        // Assigned here, so getAppContext returns null to anything that runs before this point.
        AttendanceApplication.appContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
        AppPreferences.init();
        FirebaseAnalytics.getInstance(this);
        rootRef = FirebaseDatabase.getInstance().getReference(Constants.ROOT_NODE);
        storage = FirebaseStorage.getInstance();
        publicHolidaysRef = rootRef.child(Constants.PUBLIC_HOLIDAYS_NODE);
        companiesRef = rootRef.child(Constants.COMPANIES_NODE);
        branchesRef = rootRef.child(Constants.BRANCHES_NODE);
        breakTypesRef = rootRef.child(Constants.BREAK_TYPES_NODE);
        registrationRequestsRef = rootRef.child(Constants.REGISTRATION_REQUESTS_NODE);
        employeesRef = rootRef.child(Constants.EMPLOYEES_NODE);
        attendanceRef = rootRef.child(Constants.ATTENDANCE_NODE);
        phoneMappingRequestsRef = rootRef.child(Constants.PHONE_MAPPING_REQUESTS_NODE);
        workAreasRef = rootRef.child(Constants.WORK_AREAS_NODE);
        timeSheetsRef = rootRef.child(Constants.TIME_SHEETS_NODE);
        notificationsRef = rootRef.child(Constants.NOTIFICATIONS_NODE);
        announcementsRef = rootRef.child(Constants.ANNOUNCEMENTS_NODE);
        helpRef = rootRef.child(Constants.HELP_NODE);
        advancePayRef = rootRef.child(Constants.ADVANCE_PAY_NODE);
        profileImagesRef = storage.getReference(Constants.PROFILE_IMAGES_FOLDER);
        companyLogosRef = storage.getReference(Constants.COMPANY_LOGOS_FOLDER);
        attendanceImagesRef = storage.getReference(Constants.ATTENDANCE_IMAGES_FOLDER);
        timeSheetProofsRef = storage.getReference(Constants.TIME_SHEET_PROOFS_FOLDER);
        employeeYearDetailsRef = rootRef.child(Constants.EMPLOYEE_YEAR_DETAILS_NODE);
        leaveProofsRef = storage.getReference(Constants.LEAVE_PROOFS_FOLDER);
        leaveRequestsRef = rootRef.child(Constants.LEAVE_REQUESTS_NODE);

        // ConnectivityReceiver gets connectivity broadcasts through the application context, so it
        // stays registered for as long as the process runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        registerReceiver(receiver, filter);
    }
}
