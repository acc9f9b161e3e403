/*
 * Drives the app's start, company verification, sign-in, sign-up, logout and self-registration
 * screens under Robolectric, against a database and preferences that setUp empties before each
 * test. Helpers seed the database (a company under key c1, people under the employees node for
 * CODE) and the preferences (chosen company, saved session). Tests then build the real activities,
 * press their views and call TestSupport.idle so queued work finishes before anything is checked.
 * Screen changes are checked by popping each shadow activity's started-intent queue, so every pop
 * consumes an intent, and results from other screens are handed back through receiveResult as the
 * system would. Assertions read back the database, preferences, toasts and dialog messages.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AddNewPersonRegistrationRequestActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.CompanyVerificationActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.FindLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.OnBoardingActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.PermissionActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SplashActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardPermissionActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.BranchDetailsFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeListFragment;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.HelpModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ApplicationFlow;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Start, company verification, sign-in, sign-up and self-registration, run through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class StartSignInJobsTest {
    /**
     * Company code shared by every seeded record and by the preferences; the employees and
     * branches nodes are keyed by it, so seeding and lookups meet under the same child.
     */
    private static final String CODE = "DEMO01";

    /**
     * Runs before each test so no record, preference or click state from an earlier test carries
     * over. The secure ANDROID_ID is set to device-1, the same value person() stores as
     * trackingDeviceId, so seeded people match this device unless a test changes it.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase();
        TestSupport.resetPreferences();
        TestSupport.resetClick();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    // ---- helpers ----

    private static void company(boolean blocked) {
        // Writes one company under the fixed key c1. Calling it again, as company(true) does,
        // overwrites that record, so the same code turns blocked. The blocked flag is stored as
        // the string "true" or "false".
        CompanyRegistrationInputModel company = new CompanyRegistrationInputModel();
        company.setName("Sample Company");
        company.setCode(CODE);
        company.setIsBlocked(String.valueOf(blocked));
        TestSupport.write(AttendanceApplication.companiesRef.child("c1"), company);
    }

    private static PersonModel person(String key, String userType, String email, String password) {
        // Builds and saves a person under employees/CODE/key and returns the object, so a test can
        // change a field and write it again. The combined userType_emailId and userType_mobileNo
        // fields join type and value with a hyphen, the form that the sign-up and registration
        // assertions later query. Every seeded person has mobile 9000000001, which the
        // forgot-password test relies on.
        PersonModel person = new PersonModel();
        person.setName("Asha Rao");
        person.setUserType(userType);
        person.setEmailId(email);
        person.setUserType_emailId(userType + "-" + email);
        person.setMobileNo("9000000001");
        person.setUserType_mobileNo(userType + "-9000000001");
        person.setPassword(password);
        person.setIsBlocked("false");
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.CREDENTIAL.toString());
        person.setTrackingDeviceId("device-1");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child(key), person);
        return person;
    }

    private static void companyChosen() {
        // Marks onboarding and permissions as done and stores the company, the state left after a
        // code was accepted, so screens open past those steps.
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, true);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, true);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, CODE);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_NAME, "Sample Company");
    }

    private static void savedSession(boolean admin, String email, String password) {
        // Stores a logged-in session on top of a chosen company. It uses the same literal keys
        // that the sign-in assertions read, so the start path can go straight to a dashboard
        // without using the form.
        companyChosen();
        AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", true);
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", admin);
        AppPreferences.putString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", VerificationMode.CREDENTIAL.toString());
        AppPreferences.putString("KEY_USER_EMAIL_ID", email);
        AppPreferences.putString("KEY_USER_PASSWORD", password);
    }

    /** Opens the launcher, then the sign-in screen it leads to; returns that sign-in screen. */
    private static SignInActivity signInFromSplash() {
        // The splash screen picks its route from preferences. Popping its next intent both checks
        // that it targets sign-in and supplies the intent the sign-in screen is built with. idle()
        // lets sign-in finish its startup work, which for a saved session starts a dashboard.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        TestSupport.idle();
        return signIn;
    }

    private static String nextScreen(Activity activity) {
        // Pops one intent from the started queue, so a second call sees the next one; null means
        // nothing (more) was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SignInActivity signInScreen() {
        // Builds sign-in directly, skipping splash, after storing a chosen company so the screen
        // has a company to sign in to.
        companyChosen();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void signIn(SignInActivity activity, boolean employeeTab, String email, String password) {
        // Resets click state first, because several tests press the same buttons repeatedly on one
        // screen. The employee tab is chosen only when asked and is never switched back, so later
        // calls with employeeTab false stay on the tab last chosen. Text goes into the screen's
        // own email and password fields before the login button is pressed.
        TestSupport.resetClick();
        if (employeeTab) activity.findViewById(R.id.tvQRTab).performClick();
        activity.emailEdit.setText(email);
        activity.passwordEdit.setText(password);
        activity.findViewById(R.id.fabLogin).performClick();
        TestSupport.idle();
    }

    // ---- first start ----

    @Test
    public void firstStartWalksOnboardingAndPermissionsToCompanyVerification() {
        // With empty preferences, the splash screen routes to onboarding first.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());

        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        Button nextButton = onBoarding.findViewById(R.id.nextBtn);
        // Four clicks move from page one to the last page, where the button shows the finish label
        // and skip is hidden; the click after the loop leaves onboarding.
        for (int page = 1; page < 5; page++) {
            nextButton.performClick();
            TestSupport.idle();
        }
        assertEquals(onBoarding.getString(R.string.label_finish), nextButton.getText().toString());
        assertEquals(View.GONE, onBoarding.findViewById(R.id.skipBtn).getVisibility());
        nextButton.performClick();
        next = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        // Leaving onboarding records that it was shown, which is what later starts check to skip
        // it.
        assertTrue(AppPreferences.getBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, false));

        // notifications first (no Skip), then the camera (Skip allowed)
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // The notification step offers no skip. Accepting records a permission request, and the
        // test grants it in the shadow application, then calls onRequestPermissionsResult itself
        // with a granted result.
        assertEquals(View.GONE, permissions.findViewById(R.id.tv_skip).getVisibility());
        permissions.findViewById(R.id.btnAccept).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        // Once notifications are granted, the screen starts a permission-request intent for the
        // next permission and shows skip; skipping it leads on to company verification.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permissions).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.tv_skip).getVisibility());
        permissions.findViewById(R.id.tv_skip).performClick();

        next = shadowOf(permissions).getNextStartedActivity();
        assertEquals(CompanyVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, false));
    }

    // ---- company verification ----

    private static CompanyVerificationActivity submitCode(String code) {
        // Builds a fresh verification screen per call, so each submission in a test is judged on
        // its own. idle() after the click lets the database lookup return before the caller checks
        // dialogs or intents.
        CompanyVerificationActivity activity = Robolectric.buildActivity(CompanyVerificationActivity.class).setup().get();
        TestSupport.idle();
        ((EditText) activity.findViewById(R.id.et_company_code)).setText(code);
        activity.findViewById(R.id.btn_submit).performClick();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void aKnownCompanyCodeIsSavedAndLeadsToSignIn() {
        // A known, unblocked code stores both the code and the company name in preferences, starts
        // sign-in and finishes the verification screen.
        company(false);
        CompanyVerificationActivity activity = submitCode(CODE);
        assertEquals(SignInActivity.class.getName(), nextScreen(activity));
        assertEquals(CODE, AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        assertEquals("Sample Company", AppPreferences.getString(AppPreferences.KEY_COMPANY_NAME, ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewCompanyIsRegisteredWithItsMainBranchEvenIfThePhoneIsTurnedWhileSaving() {
        // Keeps the controller so the screen can be recreated later, as a rotation would, while
        // the registration is being saved.
        org.robolectric.android.controller.ActivityController<CompanyVerificationActivity> screen = Robolectric.buildActivity(CompanyVerificationActivity.class).setup();
        CompanyVerificationActivity activity = screen.get();
        TestSupport.idle();
        // btn_next opens the branch-details form as a fragment; TestSupport.shown returns it so
        // its view can be filled.
        activity.findViewById(R.id.btn_next).performClick();
        TestSupport.idle();
        View form = TestSupport.shown(activity, BranchDetailsFragment.class).requireView();
        ((EditText) form.findViewById(R.id.et_company_name)).setText("Acme Works");
        ((EditText) form.findViewById(R.id.et_branch_name)).setText("Head Office");
        // Picking a location starts the map screen for a result. The test builds that screen from
        // the recorded intent, taps the map at latitude 12.97, longitude 77.59, confirms, and
        // hands the map screen's result code and intent back to verification.
        form.findViewById(R.id.btn_pick_branch_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        FindLocationOnMapActivity map = Robolectric.buildActivity(FindLocationOnMapActivity.class, pick.intent).setup().get();
        TestSupport.idle();
        androidx.fragment.app.Fragment picker = map.getSupportFragmentManager().findFragmentById(R.id.locationFinderContainer);
        ((com.google.android.gms.maps.SupportMapFragment) picker.getChildFragmentManager().findFragmentById(ViewIds.mapFragment))
                .getMapAsync(googleMap -> googleMap.performClick(new com.google.android.gms.maps.model.LatLng(12.97, 77.59)));
        TestSupport.idle();
        picker.requireView().findViewById(ViewIds.confirmButton).performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        form.findViewById(R.id.btn_register_company).performClick();
        // Recreating right after the register click, before idle(), checks that the save still
        // completes and still reaches the preferences and the toast once the new instance is up.
        screen.recreate();
        TestSupport.idle();
        // The generated company code is found by looking the company up by name and is then used
        // to read its branch list. The first branch must carry the entered name, the picked
        // latitude and the main-branch flag.
        CompanyRegistrationInputModel company = TestSupport.readChildren(
                AttendanceApplication.companiesRef.orderByChild("name").equalTo("Acme Works"), CompanyRegistrationInputModel.class).get(0);
        LocationModel branch = TestSupport.readChildren(AttendanceApplication.branchesRef.child(company.getCode()), LocationModel.class).get(0);
        assertEquals("Head Office", branch.getName());
        assertEquals(12.97, branch.getLatitude(), 0.0001);
        assertTrue(branch.isMainBranch());
        assertEquals(company.getCode(), AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(company.getCode()));
    }

    @Test
    public void unknownBlockedAndEmptyCompanyCodesAreRefused() {
        company(false);
        // An unknown code shows the not-found dialog and starts nothing.
        CompanyVerificationActivity activity = submitCode("NOPE99");
        assertEquals(activity.getString(R.string.company_not_found_message), TestSupport.dialogMessage());
        assertNull(nextScreen(activity));

        // An empty code is refused with its own message.
        activity = submitCode("");
        assertEquals(activity.getString(R.string.enter_company_code_message), TestSupport.dialogMessage());

        // Overwrites c1 as blocked. The refused code is not stored, so the company code preference
        // stays empty.
        company(true);
        activity = submitCode(CODE);
        assertEquals(activity.getString(R.string.company_blocked_message), TestSupport.dialogMessage());
        assertNull(nextScreen(activity));
        assertEquals("", AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
    }

    @Test
    public void theSampleCompanyIsAcceptedAndHasNoAdminYet() throws Exception {
        // Reads the JSON at stubs/sample-data.json relative to the working directory, parses it
        // with Gson into a map, and writes its ROOT_NODE subtree to the database's ROOT_NODE
        // reference.
        String json = new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")));
        Map<?, ?> tree = new Gson().fromJson(json, Map.class);
        TestSupport.write(FirebaseDatabase.getInstance().getReference(Constants.ROOT_NODE), tree.get(Constants.ROOT_NODE));

        // The code is accepted, so the loaded data must hold an unblocked company with CODE.
        CompanyVerificationActivity verification = submitCode(CODE);
        assertEquals(SignInActivity.class.getName(), nextScreen(verification));
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.idle();
        // Sign-up starting the AuthUI sign-in action, not the already-registered dialog seen in
        // the sign-up test, shows that this company has no admin.
        signIn.findViewById(R.id.btnSignUp).performClick();
        TestSupport.idle();
        assertEquals(AuthUI.ACTION_SIGN_IN, shadowOf(signIn).getNextStartedActivity().getAction());
    }

    // ---- start paths ----

    @Test
    public void signedInAdminStartsOnTheAdminDashboard() {
        company(false);
        person("a1", AppConstants.USER_TYPE_ADMIN, "admin@demo.com", "secret1");
        // With a saved admin session, the route runs splash, then sign-in, then the admin
        // dashboard, without touching the form.
        savedSession(true, "admin@demo.com", "secret1");

        SignInActivity signIn = signInFromSplash();
        // signInFromSplash already popped the splash intent, so this pop reads what sign-in itself
        // started.
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(AdminDashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInEmployeeStartsOnTheEmployeeDashboard() {
        company(false);
        person("e1", AppConstants.USER_TYPE_EMPLOYEE, "emp@demo.com", "secret2");
        savedSession(false, "emp@demo.com", "secret2");

        SignInActivity signIn = signInFromSplash();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(UserDashboardPermissionActivity.class.getName(), next.getComponent().getClassName());
        // The employee dashboard receives the signed-in person as a serializable extra whose
        // firebase key is the record key e1.
        assertEquals("e1", ((PersonModel) next.getSerializableExtra("PersonModel")).getFirebaseKey());
    }

    // ---- admin sign-in ----

    @Test
    public void adminSignsInWithEmailAndPasswordAndSeesEmployeesByBranch() {
        company(false);
        person("a1", AppConstants.USER_TYPE_ADMIN, "admin@demo.com", "secret1");
        PersonModel employee = person("e1", AppConstants.USER_TYPE_EMPLOYEE, "emp@demo.com", "secret2");
        // The employee is given branch B1 and written again, and branch B1 is stored, so the
        // dashboard has one branch with one employee to group.
        employee.setWorkForBranchCode("B1");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), employee);
        TestSupport.write(AttendanceApplication.branchesRef.child(CODE).child("B1"), TestSupport.branch("B1", "Main"));
        SignInActivity activity = signInScreen();
        signIn(activity, false, "admin@demo.com", "secret1");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminDashboardActivity.class.getName(), next.getComponent().getClassName());
        // A successful admin sign-in stores the session flags, the admin's record key and the
        // email in preferences.
        assertTrue(AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", false));
        assertTrue(AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false));
        assertEquals("a1", AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
        assertEquals("admin@demo.com", AppPreferences.getString("KEY_USER_EMAIL_ID", ""));

        // the employee list groups the employees under the branches that sign-in loaded
        AdminDashboardActivity dashboard = Robolectric.buildActivity(AdminDashboardActivity.class, next).setup().get();
        TestSupport.idle();
        // clickModule with these arguments opens the employee list, which the next line fetches as
        // the shown fragment.
        TestSupport.clickModule(dashboard, ViewIds.b8, 4);
        EmployeeListFragment list = TestSupport.shown(dashboard, EmployeeListFragment.class);
        TestSupport.idle();
        ExpandableListAdapter groups = list.requireView().<ExpandableListView>findViewById(ViewIds.employeeList).getExpandableListAdapter();
        // One group for branch B1, holding one child.
        assertEquals(1, groups.getGroupCount());
        assertEquals(1, groups.getChildrenCount(0));
    }

    @Test
    public void adminSignInIsRefusedForWrongPasswordBlockedAccountAndBlockedCompany() {
        company(false);
        PersonModel admin = person("a1", AppConstants.USER_TYPE_ADMIN, "admin@demo.com", "secret1");
        SignInActivity activity = signInScreen();
        String title = activity.getString(R.string.alert_title);

        // One screen serves all three attempts; each attempt's message is checked right after it,
        // and the database is rewritten between attempts.
        signIn(activity, false, "admin@demo.com", "wrong");
        assertEquals(activity.getString(R.string.invalid_admin_credentials), TestSupport.dialogMessage());

        // The blocked account is tried with the right password, so the blocked dialog cannot come
        // from a password failure.
        admin.setIsBlocked("true");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("a1"), admin);
        signIn(activity, false, "admin@demo.com", "secret1");
        assertEquals(activity.getString(R.string.account_blocked), TestSupport.dialogMessage());

        // Unblocking the admin and blocking the company isolates the company check; after all
        // three refusals, nothing has been started.
        admin.setIsBlocked("false");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("a1"), admin);
        company(true);
        signIn(activity, false, "admin@demo.com", "secret1");
        assertEquals(activity.getString(R.string.company_blocked), TestSupport.dialogMessage());
        assertNull(nextScreen(activity));
    }

    @Test
    public void signInChecksTheFieldsBeforeAskingTheDatabase() {
        company(false);
        SignInActivity activity = signInScreen();
        // An empty email and a malformed one are each caught with a toast, and no dialog appears,
        // so both are rejected before any database refusal could be shown.
        signIn(activity, false, "", "secret1");
        assertEquals(activity.getString(R.string.enter_email_and_password), ShadowToast.getTextOfLatestToast());
        signIn(activity, false, "not-an-email", "secret1");
        assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- employee sign-in ----

    @Test
    public void employeeSignsInOnTheEmployeeTab() {
        company(false);
        person("e1", AppConstants.USER_TYPE_EMPLOYEE, "emp@demo.com", "secret2");
        SignInActivity activity = signInScreen();
        // The employee tab routes a valid employee to the employee dashboard and stores a
        // non-admin session. The admin-flag check uses true as its default, so a missing key would
        // fail it.
        signIn(activity, true, "emp@demo.com", "secret2");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDashboardPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", false));
        assertFalse(AppPreferences.getBoolean("KEY_IS_ADMIN_USER", true));
    }

    @Test
    public void employeeOnANewDeviceBindsItAndAnExpiredPlanIsRefused() {
        company(false);
        PersonModel employee = person("e1", AppConstants.USER_TYPE_EMPLOYEE, "emp@demo.com", "secret2");
        // The stored device id differs from the device-1 set in setUp. Sign-in still succeeds and
        // rewrites trackingDeviceId to this device, as the read-back shows.
        employee.setTrackingDeviceId("old-phone");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), employee);
        SignInActivity activity = signInScreen();
        signIn(activity, true, "emp@demo.com", "secret2");
        assertEquals(UserDashboardPermissionActivity.class.getName(), nextScreen(activity));
        assertEquals("device-1", TestSupport.read(AttendanceApplication.employeesRef.child(CODE).child("e1"),
                PersonModel.class).getTrackingDeviceId());

        // Yesterday's date, formatted with the app's expiry format, makes the plan already
        // expired. A fresh sign-in screen is built because the first one has already started a
        // dashboard.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        employee.setSubscriptionPlanExpiryDate(new SimpleDateFormat(AppConstants.EXPIRY_DATE_FORMAT, Locale.getDefault())
                .format(yesterday.getTime()));
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), employee);
        activity = signInScreen();
        signIn(activity, true, "emp@demo.com", "secret2");
        assertEquals(activity.getString(R.string.plan_expired), TestSupport.dialogMessage());
        assertNull(nextScreen(activity));
    }

    /** Signs the admin in through the sign-in screen and opens the dashboard it starts, with its menu shown. */
    private static AdminDashboardActivity adminDashboardMenu() {
        // Signs the admin in through the real form, so the dashboard gets the intent that sign-in
        // built. It then clicks menu item R.id.h3 and idles, after which the tests find views such
        // as rlLogout and rlCompanyDetails.
        company(false);
        person("a1", AppConstants.USER_TYPE_ADMIN, "admin@demo.com", "secret1");
        SignInActivity signIn = signInScreen();
        signIn(signIn, false, "admin@demo.com", "secret1");
        Intent toDashboard = shadowOf(signIn).getNextStartedActivity();
        AdminDashboardActivity dashboard = Robolectric.buildActivity(AdminDashboardActivity.class, toDashboard).setup().get();
        TestSupport.idle();
        shadowOf(dashboard).clickMenuItem(R.id.h3);
        TestSupport.idle();
        return dashboard;
    }

    /** The first activity the given one started of the given class, or null. */
    private static Intent started(Activity activity, Class<?> type) {
        // Pops intents until one targets the given class, so any intents before the match are
        // consumed and lost to later checks. Intents without a component, such as action-only
        // requests, are skipped. Returns null once the queue is empty.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    // ---- logout ----

    @Test
    public void logoutFromTheDashboardMenuClearsTheSessionAndShowsSignIn() {
        AdminDashboardActivity dashboard = adminDashboardMenu();
        // Logout asks for confirmation. Confirming clears the logged-in flag but keeps the company
        // code, so sign-in opens for the same company.
        dashboard.findViewById(R.id.rlLogout).performClick();
        TestSupport.confirmDialog();

        assertNotNull("sign-in not shown", started(dashboard, SignInActivity.class));
        assertFalse(AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", true));
        assertEquals(CODE, AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        // tracking and the live maps keep their default intervals and smallest displacement
        assertEquals(60000, AppPreferences.getLocationTrackingInterval());
        assertEquals(10, AppPreferences.getLocationTrackingSmallestDisplacement());
        assertEquals(60000, AppPreferences.getLocationTrackingIntervalToViewInMap());

        // the next start stays on sign-in
        SignInActivity again = signInFromSplash();
        assertNull(nextScreen(again));
    }

    // ---- admin sign-up ----

    @Test
    public void adminSignUpVerifiesThePhoneThenSavesTheAdmin() {
        company(false);
        SignInActivity activity = signInScreen();
        // Sign-up first starts phone sign-in. Answering it with a number leads to the admin form,
        // whose submit asks for confirmation before the admin is saved.
        activity.findViewById(R.id.btnSignUp).performClick();
        TestSupport.idle();
        answerPhoneSignIn(activity, "9876543210");
        ((EditText) activity.findViewById(R.id.et_addEmployee_emailId)).setText("boss@demo.com");
        ((EditText) activity.findViewById(R.id.et_addEmployee_password)).setText("pass12");
        ((EditText) activity.findViewById(R.id.et_addEmployee_name)).setText("Ravi");
        ((EditText) activity.findViewById(R.id.et_addEmployee_designation)).setText("Owner");
        activity.findViewById(R.id.fab_addEmployee_submit).performClick();
        TestSupport.confirmDialog();

        List<PersonModel> admins = TestSupport.readChildren(AttendanceApplication.employeesRef.child(CODE)
                .orderByChild("userType_emailId").equalTo("ADMIN-boss@demo.com"), PersonModel.class);
        assertEquals(1, admins.size());
        assertEquals("9876543210", admins.get(0).getMobileNo());
        assertEquals("RAVI", admins.get(0).getName());
        assertNotNull("attendance rules sheet not shown",
                activity.getSupportFragmentManager().findFragmentByTag("AdminAccountSuccessDialogFragment"));

        // now the company has an admin: a second sign-up is refused
        TestSupport.resetClick();
        activity.findViewById(R.id.btnSignUp).performClick();
        TestSupport.idle();
        assertEquals(String.format(activity.getString(R.string.admin_already_registered), "Sample Company"), TestSupport.dialogMessage());
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordVerifiesThePhoneAndFillsTheAdminsCredentials() {
        company(false);
        person("a1", AppConstants.USER_TYPE_ADMIN, "admin@demo.com", "secret1");
        SignInActivity activity = signInScreen();
        // backing out of the phone sign-in fills nothing
        activity.findViewById(R.id.tvForgotPassword).performClick();
        // With null, no phone property is set and the phone screen returns no number, so the email
        // field stays empty.
        answerPhoneSignIn(activity, null);
        assertEquals("", activity.emailEdit.getText().toString());

        TestSupport.resetClick();
        activity.findViewById(R.id.tvForgotPassword).performClick();
        // 9000000001 is the mobile that person() stored for the admin, so its email and password
        // are filled in; 9111111111 belongs to no one and gives the not-registered dialog.
        answerPhoneSignIn(activity, "9000000001");
        assertEquals("admin@demo.com", activity.emailEdit.getText().toString());
        assertEquals("secret1", activity.passwordEdit.getText().toString());

        TestSupport.resetClick();
        activity.findViewById(R.id.tvForgotPassword).performClick();
        answerPhoneSignIn(activity, "9111111111");
        assertEquals(activity.getString(R.string.mobile_not_registered), TestSupport.dialogMessage());
    }

    /**
     * Answers the phone sign-in screen that activity started, as the system would: the screen that the manifest
     * gives for its intent is built from the recorded intent, with phone as the setting (null: none), and its
     * result is handed back.
     */
    private static void answerPhoneSignIn(SignInActivity activity, String phone) {
        // The recorded intent is resolved through the package manager, so the screen is whichever
        // activity the manifest declares for it; the assertion fails early if none matches.
        Intent request = shadowOf(activity).getNextStartedActivity();
        ResolveInfo screen = activity.getPackageManager().resolveActivity(request, 0);
        assertNotNull("no screen for " + request.getAction(), screen);
        // The phone goes through the stub.auth.phone system property only while the screen is
        // created; finally clears it, so it never reaches later calls or tests.
        if (phone != null) System.setProperty("stub.auth.phone", phone);
        try {
            // Only create() runs on a copy of the request. The screen's result code and intent are
            // read straight after and delivered to the caller against the original request.
            Activity signInScreen = Robolectric.buildActivity(
                    Class.forName(screen.activityInfo.name).asSubclass(Activity.class), new Intent(request)).create().get();
            shadowOf(activity).receiveResult(request, shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());
        } catch (ClassNotFoundException e) {
            // A manifest entry naming a class that cannot be loaded fails the test instead of
            // being swallowed.
            throw new AssertionError(e);
        } finally {
            System.clearProperty("stub.auth.phone");
        }
        TestSupport.idle();
    }

    // ---- employee self-registration ----

    /** From sign-in's register link to the filled registration form of the company's one branch. */
    private static AddNewPersonRegistrationRequestActivity registrationForm(String email) {
        // Seeds the company and one unblocked branch with code B1 (stored under key b1), then
        // follows the register link. started() passes over any other intents sign-in started
        // first.
        company(false);
        LocationModel branch = new LocationModel();
        branch.setName("Main Branch");
        branch.setCode("B1");
        branch.setIsBlocked("false");
        TestSupport.write(AttendanceApplication.branchesRef.child(CODE).child("b1"), branch);
        SignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.registerLayout).performClick();
        TestSupport.idle();
        Intent next = started(signIn, AddNewPersonRegistrationRequestActivity.class);
        assertNotNull("registration form not opened", next);

        // Spinner position 1 picks the company's only branch, which the sent request carries as
        // B1.
        AddNewPersonRegistrationRequestActivity form =
                Robolectric.buildActivity(AddNewPersonRegistrationRequestActivity.class, next).setup().get();
        TestSupport.idle();
        ((EditText) form.findViewById(R.id.et_employee_name)).setText("Meena");
        ((EditText) form.findViewById(R.id.et_dob)).setText("01 Jan 1995");
        ((EditText) form.findViewById(R.id.et_joining_date)).setText("01 Jan 2024");
        ((EditText) form.findViewById(R.id.et_mobile_no)).setText("9000000002");
        ((EditText) form.findViewById(R.id.et_designation)).setText("Clerk");
        ((EditText) form.findViewById(R.id.et_currency_symbol)).setText("Rs");
        ((Spinner) form.findViewById(R.id.spinner_branch)).setSelection(1);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_password)).setText("pass12");
        ((EditText) form.findViewById(R.id.et_salary)).setText("15000");
        ((CheckBox) form.findViewById(R.id.cb_monday)).setChecked(true);
        TestSupport.idle();
        return form;
    }

    private static void send(AddNewPersonRegistrationRequestActivity form) {
        // Sends through the menu action, then confirms the dialog that sending shows.
        shadowOf(form).clickMenuItem(R.id.action_send);
        TestSupport.confirmDialog();
    }

    @Test
    public void employeeSendsARegistrationRequestWithAPhoto() throws Exception {
        AddNewPersonRegistrationRequestActivity form = registrationForm("meena@demo.com");
        // Writes a three-byte file to the form's cache directory so the returned image path points
        // at a real file. Item 1 in the chooser starts the image picker, whose result is delivered
        // by hand with the file Uri in the path extra.
        File photo = new File(form.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        form.findViewById(R.id.iv_profile_image).performClick();
        TestSupport.idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        TestSupport.idle();
        Intent picker = started(form, ImagePickerActivity.class);
        assertNotNull("image picker not opened", picker);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(photo)));
        TestSupport.idle();

        send(form);

        // Exactly one request is stored under CODE, with the entered email, branch and combined
        // mobile key. Its image is an existing file path, one notification is written for the
        // company, and messaging is subscribed to the mobile number as a topic.
        List<PersonModel> requests = TestSupport.readChildren(AttendanceApplication.registrationRequestsRef.child(CODE), PersonModel.class);
        assertEquals(1, requests.size());
        PersonModel request = requests.get(0);
        assertEquals("meena@demo.com", request.getEmailId());
        assertEquals("B1", request.getWorkForBranchCode());
        assertEquals("EMPLOYEE-9000000002", request.getUserType_mobileNo());
        assertTrue(new File(Uri.parse(request.getProfileImage()).getPath()).exists());
        assertEquals(1, TestSupport.readChildren(AttendanceApplication.notificationsRef.child(CODE), Object.class).size());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("9000000002"));
        assertEquals(form.getString(R.string.registration_request_sent), TestSupport.dialogMessage());
    }

    @Test
    public void aRegistrationWithAKnownEmailIsRefused() {
        // Seeds an employee with the email the form will use. registrationForm seeds the company
        // itself, and this person record stays in place.
        PersonModel employee = person("e1", AppConstants.USER_TYPE_EMPLOYEE, "emp@demo.com", "secret2");
        AddNewPersonRegistrationRequestActivity form = registrationForm("emp@demo.com");
        send(form);
        assertEquals(form.getString(R.string.email_already_exists), TestSupport.dialogMessage());

        // Storing the employee as pending request r1 makes both checks apply; the pending-request
        // message is the one shown. The count stays at one, the seeded r1, so no new request was
        // written.
        TestSupport.write(AttendanceApplication.registrationRequestsRef.child(CODE).child("r1"), employee);
        send(form);
        assertEquals(form.getString(R.string.registration_request_exists), TestSupport.dialogMessage());
        assertEquals(1, TestSupport.readChildren(AttendanceApplication.registrationRequestsRef.child(CODE), PersonModel.class).size());
    }

    // ---- links on sign-in ----

    @Test
    public void companyInfoAndTheAppGuideOpenFromSignIn() {
        company(false);
        HelpModel guide = new HelpModel();
        // The guide entry is matched through its method name, set to APPLICATION_FLOW's value, so
        // the app-info link shows its description.
        guide.setMethodName(ApplicationFlow.APPLICATION_FLOW.getValue());
        guide.setTitle("How it works");
        guide.setDescription("Verify the company, then sign in.");
        TestSupport.write(AttendanceApplication.helpRef.child("h1"), guide);
        SignInActivity activity = signInScreen();

        // Company info shows a dialog that holds both the company name and the code from
        // preferences.
        activity.findViewById(R.id.llCompanyInfo).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.dialogMessage().contains("Sample Company"));
        assertTrue(TestSupport.dialogMessage().contains(CODE));

        activity.findViewById(R.id.llAppInfo).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.dialogMessage().contains("Verify the company, then sign in."));

        // the self-registration guide has no entry: the code's own message
        activity.findViewById(R.id.selfRegisterIcon).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.common_help_not_available), TestSupport.dialogMessage());
    }

    // ---- switch company ----

    @Test
    public void switchCompanyClearsTheCompanyAndLeadsToCompanyVerification() {
        AdminDashboardActivity dashboard = adminDashboardMenu();
        // Switching company goes through company details and a confirmation. It clears the company
        // code and the session, and the started queue must hold a company verification intent.
        dashboard.findViewById(R.id.rlCompanyDetails).performClick();
        TestSupport.idle();
        dashboard.findViewById(R.id.switch_company_button).performClick();
        TestSupport.confirmDialog();

        assertNotNull("company verification not shown", started(dashboard, CompanyVerificationActivity.class));
        assertEquals("", AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        assertFalse(AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", true));
    }

    @Test
    public void employeeSignInIsRefusedForUnknownEmailWrongPasswordAndBlockedAccount() {
        company(false);
        PersonModel employee = person("e1", AppConstants.USER_TYPE_EMPLOYEE, "emp@demo.com", "secret2");
        SignInActivity activity = signInScreen();
        // An unknown email and a wrong password give the same message. The second call passes
        // false, yet the screen is still on the employee tab from the first call, so the employee
        // message is expected.
        signIn(activity, true, "other@demo.com", "secret2");
        assertEquals(activity.getString(R.string.invalid_employee_credentials), TestSupport.dialogMessage());
        signIn(activity, false, "emp@demo.com", "wrong");
        assertEquals(activity.getString(R.string.invalid_employee_credentials), TestSupport.dialogMessage());

        employee.setIsBlocked("true");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), employee);
        // A blocked account with the right password shows the blocked dialog, and none of the
        // three attempts started a screen.
        signIn(activity, false, "emp@demo.com", "secret2");
        assertEquals(activity.getString(R.string.account_blocked), TestSupport.dialogMessage());
        assertNull(nextScreen(activity));
    }
}
