/*
 * Drives an employee's attendance day end to end under Robolectric: signing in, opening the
 * dashboard, punching in and out, breaks, location tracking, selfie capture, QR and face scans
 * from the sign-in screen, reminders and the profile screen. Each test seeds the database and
 * preferences through TestSupport, builds the activities that the previous step started from their
 * intents, clicks the real views and then reads back what was stored under the company and person
 * keys. System properties named stub.* set the position, scan and face results that a test
 * expects, and setUp and tearDown reset them around every test. Helpers build one standard person,
 * one 100 m geofence branch and a punched-in record three hours old, so most tests change only
 * what they check.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkManager;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.CaptureSelfieActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.ContinuousFaceRecognitionActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.PunchOutAlarmActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardPermissionActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment3;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.service.LocationTrackingService;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;
import in.belralia.usertimeslotgeofenceattendance.utils.WorkManagerNotificationHandler;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The employee's attendance day, through the employee dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceDayJobsTest {
    /**
     * Company code used both in preferences and as the first database child under every reference
     * the tests read or write.
     */
    private static final String COMPANY = "C1";
    /**
     * Firebase key of the single person every test works with; records, tracking uploads and
     * profile writes are all looked up under it.
     */
    private static final String KEY = "p1";

    /**
     * Runs before each test so that no records, preferences or WorkManager state carry over from
     * an earlier one.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase();
        TestSupport.resetPreferences();
        // The company code in preferences decides which company subtree the screens read and
        // write, and the QR tests compare scanned codes against it.
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, COMPANY);
        Application app = RuntimeEnvironment.getApplication();
        // Fine and coarse location are granted up front so the punch screens can get a fix without
        // a permission prompt; tests that also need camera, background location or notifications
        // grant those themselves.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Default position is the branch centre of geofenceBranch(), 12.9716, 77.5946; the punch
        // records assert these values back, so tests that need another place override
        // stub.location.lat only.
        System.setProperty("stub.location.lat", "12.9716");
        System.setProperty("stub.location.lng", "77.5946");
        // The manifest's WorkManager start-up provider is not part of this build: start it here,
        // on this test's application.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        // WorkManager.initialize throws if an instance already exists, so the delegate is cleared
        // first; the Runnable::run executor runs each queued job inline on the calling thread,
        // which lets a test check uploads straight after enqueueing them.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    /**
     * Clears every stub property a test may have set so a QR payload or face match from one test
     * cannot leak into the next; stub.camera.frame is cleared inside the selfie test itself.
     */
    @After
    public void tearDown() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        System.clearProperty("stub.scan.qr");
        System.clearProperty("stub.face.match");
    }

    /**
     * Baseline employee: works without a time slot, may mark attendance from the phone and has no
     * geofence, so punches land with the location code "Mark From AnyWhere" unless a test turns
     * geofencing on.
     */
    private static PersonModel person() {
        PersonModel person = new PersonModel();
        person.setName("Asha");
        person.setFirebaseKey(KEY);
        person.setProfileImage("");
        person.setWorkForBranchName("Main");
        person.setWorkType(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT);
        person.setAllowToMarkAttendanceUsingMobile(true);
        return person;
    }

    /**
     * The person is written to the database before the dashboard opens, so every screen that
     * reloads the profile sees the same fields the test set.
     */
    private static UserDashboardActivity openDashboard(PersonModel person) {
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), person);
        return TestSupport.openEmployeeDashboard(person);
    }

    /**
     * Attendance is grouped per month under company, person and this node; the name comes from the
     * app's own date format applied to the current date, matching where the app writes today's
     * record.
     */
    private static String monthNode() {
        return new SimpleDateFormat(AppConstants.ATTENDANCE_NODE_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Punch date as the app formats it, compared directly with getPunchDate() and the tracking
     * date.
     */
    private static String today() {
        return new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Reads every record under this month's node for the person; the tests expect at most one,
     * today's.
     */
    private static List<AttendanceModel> stored() {
        return TestSupport.readChildren(AttendanceApplication.attendanceRef.child(COMPANY).child(KEY).child(monthNode()),
                AttendanceModel.class);
    }

    /**
     * The first punch with no geofence must create exactly one record, dated today, with the stub
     * latitude and the anywhere location code, and the dashboard status must then show its
     * punch-in time.
     */
    @Test
    public void markFromAnywherePunchInStoresTodaysRecord() {
        UserDashboardActivity activity = openDashboard(person());
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        Fragment screen = TestSupport.shown(activity, AttendanceFragment3.class);
        assertNotNull(screen);

        screen.getView().findViewById(app.res.ViewIds.punch_in_button).performClick();
        // Punch-in asks for confirmation; nothing is written until the dialog is confirmed.
        TestSupport.confirmDialog();

        List<AttendanceModel> records = stored();
        assertEquals(1, records.size());
        AttendanceModel record = records.get(0);
        assertEquals(today(), record.getPunchDate());
        assertNotNull(record.getPunchInTime());
        assertEquals("Mark From AnyWhere", record.getPunchInLocationCode());
        assertEquals(12.9716, record.getPunchInLatitude(), 0.001);
        TextView status = activity.findViewById(R.id.tv_user_attendance_status);
        // The dashboard status text is checked for the stored punch-in string, so its format must
        // match what the record keeps.
        assertTrue(status.getText().toString().contains(record.getPunchInTime()));
    }

    /**
     * With tracking enabled, the punch starts LocationTrackingService, the service keeps fixes
     * that move far enough, and the upload worker sends them to Firestore.
     */
    @Test
    public void aTrackedPersonsPunchInRecordsPositionsThatTheWorkerUploads() {
        PersonModel person = person();
        person.setTrackingEnable(true);
        // The person's key goes into preferences as well as onto the person record before the
        // dashboard opens.
        AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, KEY);
        UserDashboardActivity activity = openDashboard(person);
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        TestSupport.shown(activity, AttendanceFragment3.class).getView().findViewById(app.res.ViewIds.punch_in_button).performClick();
        TestSupport.confirmDialog();

        // Robolectric records started services instead of running them, so the service is taken
        // from the shadow and driven through create and startCommand by hand.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationTrackingService.class, started).create().startCommand(0, 1);
        TestSupport.idle();
        // A move under the smallest displacement (10 m) is not kept, one past it is.
        System.setProperty("stub.location.lat", "12.97165");
        // Advancing the main looper by one tracking interval makes the service take its next fix
        // at the position just set.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AppPreferences.getLocationTrackingInterval()));
        // 12.9730 is 0.0014 degrees away, about 156 m, well past 10 m, so this fix is kept as the
        // second point.
        System.setProperty("stub.location.lat", "12.9730");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AppPreferences.getLocationTrackingInterval()));
        // Uploading is done by a worker; with the inline executor from setUp the documents exist
        // once this returns and the looper idles.
        TestSupport.runUploadWorker();
        List<TrackingModel> uploaded = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection(KEY).get()
                .addOnSuccessListener(snapshot -> snapshot.forEach(doc -> uploaded.add(doc.toObject(TrackingModel.class))));
        TestSupport.idle();
        // The query's order is not relied on: sorting by timestamp puts the first fix (12.9716)
        // before the moved one (12.9730).
        uploaded.sort((a, b) -> Long.compare(a.getDateTimeInMillis(), b.getDateTimeInMillis()));
        assertEquals(2, uploaded.size());
        assertEquals(12.9716, uploaded.get(0).getLatitude(), 1e-6);
        assertEquals(12.9730, uploaded.get(1).getLatitude(), 1e-6);
        assertEquals(today(), uploaded.get(0).getDate());
    }

    /**
     * No punch happens in this test: preferences alone say tracking is on and attendance was
     * marked today, and opening the dashboard must restart the tracking service.
     */
    @Test
    public void trackingGoesOnWhenTheAppIsOpenedAgainAfterTheDaysPunchIn() {
        AppPreferences.putBoolean(AppPreferences.KEY_IS_TRACKING_ENABLE, true);
        AppPreferences.putString(AppPreferences.KEY_ATTENDANCE_MARKED_DATE, today());
        UserDashboardActivity activity = openDashboard(person());
        assertEquals(LocationTrackingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /** The branch B1 "Main" at 12.9716, 77.5946 with a 100 m radius. */
    private static LocationModel geofenceBranch() {
        // Radius is in metres; the geofence tests place the phone about 44 m or about 1.1 km from
        // this centre to land inside or outside it.
        LocationModel branch = TestSupport.branch("B1", "Main");
        branch.setLatitude(12.9716);
        branch.setLongitude(77.5946);
        branch.setRadius(100);
        return branch;
    }

    /** A person who punches at the geofence of the one branch, geofenceBranch(). */
    private static PersonModel geofencePerson() {
        // The company-wide geofence switch in preferences must be on as well as the person's own
        // geofence flag for the geofence screen to be used.
        AppPreferences.putBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, true);
        // Stores the branch as the company's branch list, which the geofence screen and
        // CommonMethods.getBranchList() read back.
        TestSupport.branches(geofenceBranch());
        PersonModel person = person();
        person.setAllowToMarkAttendanceFromGeoFence(true);
        person.setWorkForBranchCode("B1");
        return person;
    }

    /**
     * The geofence screen is AttendanceFragment rather than AttendanceFragment3; which one opens
     * depends on the person's geofence settings, so the assertNotNull fails fast if the wrong one
     * is shown.
     */
    private static Fragment openGeofenceScreen(UserDashboardActivity activity) {
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        Fragment screen = TestSupport.shown(activity, AttendanceFragment.class);
        assertNotNull(screen);
        return screen;
    }

    /**
     * Unlike the other dashboard tests this one goes through the real sign-in, so company, branch,
     * break types and person all have to be in the database first.
     */
    @Test
    public void aSignedInEmployeePunchesInInsideTheGeofenceAndStartsABreakOfThePickedType() {
        // 12.9720 is 0.0004 degrees north of the branch centre, about 44 m, inside the 100 m
        // radius.
        System.setProperty("stub.location.lat", "12.9720");
        // The company, its branch and its break types as the database keeps them: sign-in loads them.
        CompanyRegistrationInputModel company = new CompanyRegistrationInputModel();
        company.setCode(COMPANY);
        company.setIsBlocked("false");
        company.setAllowGeofencingFeatureToMarkAttendance(true);
        // The company is stored under the child "c1" while its code field holds C1.
        TestSupport.write(AttendanceApplication.companiesRef.child("c1"), company);
        TestSupport.write(AttendanceApplication.branchesRef.child(COMPANY).child("B1"), geofenceBranch());
        // Break type 1 is Tea and type 2 is Lunch; the picker later has to yield type 2.
        TestSupport.write(AttendanceApplication.breakTypesRef.child(COMPANY).child("t1"), new BreakTypeModel("Tea", 1, true, false, true));
        TestSupport.write(AttendanceApplication.breakTypesRef.child(COMPANY).child("t2"), new BreakTypeModel("Lunch", 2, false, false, true));
        PersonModel person = person();
        person.setAllowToMarkAttendanceFromGeoFence(true);
        person.setWorkForBranchCode("B1");
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setEmailId("asha@demo.com");
        person.setUserType_emailId(AppConstants.USER_TYPE_EMPLOYEE + "-asha@demo.com");
        person.setPassword("secret");
        person.setIsBlocked("false");
        // Credential verification makes sign-in accept the email and password typed below.
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.CREDENTIAL.toString());
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), person);
        // Background location, notifications and camera are granted so the permission screen after
        // sign-in can pass straight through to the dashboard.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.resetClick();
        signIn.findViewById(R.id.tvQRTab).performClick();
        signIn.emailEdit.setText("asha@demo.com");
        signIn.passwordEdit.setText("secret");
        // Robolectric does not launch started activities, so the permission activity and then the
        // dashboard are each built from the intent the previous screen started.
        signIn.findViewById(R.id.fabLogin).performClick();
        TestSupport.idle();
        UserDashboardPermissionActivity permissions = Robolectric.buildActivity(UserDashboardPermissionActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        UserDashboardActivity activity = Robolectric.buildActivity(UserDashboardActivity.class,
                shadowOf(permissions).getNextStartedActivity()).setup().get();
        TestSupport.idle();

        Fragment screen = openGeofenceScreen(activity);
        // With the phone about 44 m from the centre, the info line must name the branch as inside.
        TextView info = screen.getView().findViewById(res.ViewIds.text_fragment_attendance_info);
        assertEquals(activity.getString(R.string.inside_branch, "Main"), info.getText().toString());
        screen.getView().findViewById(res.ViewIds.image_fragment_attendance_button_punch_in).performClick();
        TestSupport.confirmDialog();

        List<AttendanceModel> records = stored();
        assertEquals(1, records.size());
        AttendanceModel record = records.get(0);
        assertEquals(today(), record.getPunchDate());
        assertNotNull(record.getPunchInTime());
        // The stored latitude is the overridden 12.9720, not the branch centre, showing the punch
        // keeps the phone's own position.
        assertEquals(12.972, record.getPunchInLatitude(), 0.0001);
        assertEquals(77.5946, record.getPunchInLongitude(), 0.0001);

        // A punch closes the attendance screen, so it is opened again to reach the break controls.
        screen = openGeofenceScreen(activity);
        screen.getView().findViewById(res.ViewIds.text_fragment_attendance_button_break_start).performClick();
        TestSupport.idle();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) picker.findViewById(res.ViewIds.spinner_break_dialog_layout_input_1)).setSelection(2);
        TestSupport.idle();
        picker.findViewById(res.ViewIds.button_positive_dialog).performClick();
        TestSupport.confirmDialog();
        // The started break is the first entry of the record's break list and carries the picked
        // type.
        assertEquals(2, stored().get(0).getBreakList().get(0).getBreakType());
    }

    /**
     * 12.9816 is 0.01 degrees north, about 1.1 km from the centre and far beyond 100 m, so the
     * screen must refuse the punch and store nothing.
     */
    @Test
    public void punchInOutsideTheRadiusIsRefused() {
        System.setProperty("stub.location.lat", "12.9816");
        UserDashboardActivity activity = openDashboard(geofencePerson());
        Fragment screen = openGeofenceScreen(activity);
        TextView info = screen.getView().findViewById(res.ViewIds.text_fragment_attendance_info);
        // The out-of-range text is followed by a bracketed part, so only its prefix is compared.
        assertTrue(info.getText().toString().startsWith(activity.getString(R.string.out_of_range) + " ("));

        screen.getView().findViewById(res.ViewIds.image_fragment_attendance_button_punch_in).performClick();
        TestSupport.idle();

        // Refusal shows an AlertDialog instead of the confirmation, and nothing is written to the
        // month node.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertDialogText(dialog, activity.getString(R.string.out_of_range_punch_in));
        assertTrue(stored().isEmpty());
    }

    /**
     * findViewsWithText matches any view whose text contains the given text, ignoring case, so the
     * dialog's message need not equal it exactly.
     */
    private static void assertDialogText(android.app.Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("dialog shows " + text, !found.isEmpty());
    }

    /**
     * Formats only the time of day in the app's time format; no date is kept, which is why
     * minutes() wraps across midnight.
     */
    private static String clockTime(Calendar calendar) {
        return new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US).format(calendar.getTime());
    }

    /** Today's record, punched in three hours ago at the branch. */
    private static void seedPunchIn() {
        // Seeds the record with no breaks.
        seedPunchIn(null);
    }

    /**
     * Builds a break that started the given number of minutes ago and lasted exactly 30 minutes.
     */
    private static BreakModel finishedBreak(int type, int startMinutesAgo) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -startMinutesAgo);
        // The stop time is computed on a clone so that adding 30 minutes does not also move the
        // start.
        Calendar stop = (Calendar) start.clone();
        stop.add(Calendar.MINUTE, 30);
        BreakModel breakModel = new BreakModel();
        breakModel.setBreakType(type);
        breakModel.setBreakStartTime(clockTime(start));
        breakModel.setBreakStopTime(clockTime(stop));
        return breakModel;
    }

    /**
     * Writes today's record under child a1 as if the person had punched in at branch B1 three
     * hours ago, optionally with breaks, so tests can start from the middle of the day.
     */
    private static void seedPunchIn(ArrayList<BreakModel> breaks) {
        Calendar punchIn = Calendar.getInstance();
        punchIn.add(Calendar.HOUR_OF_DAY, -3);
        AttendanceModel record = new AttendanceModel();
        record.setPersonName("Asha");
        record.setPersonFirebaseKey(KEY);
        record.setPunchDate(today());
        record.setPunchInTime(clockTime(punchIn));
        record.setPunchInLocationCode("B1");
        record.setPunchInLatitude(12.9716);
        record.setPunchInLongitude(77.5946);
        // presentDay starts at -1 here; the punch-out test expects it to become 1.0.
        record.setPresentDay(-1);
        record.setBreakList(breaks);
        TestSupport.write(AttendanceApplication.attendanceRef.child(COMPANY).child(KEY).child(monthNode()).child("a1"), record);
    }

    /**
     * Converts a stored clock time to minutes since midnight, for example 2:30 PM gives 14 * 60 +
     * 30 = 870.
     */
    private static int minutes(String time) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US).parse(time));
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Punch-in was 3 hours ago, a paid Tea break ran from 150 to 120 minutes ago and an unpaid
     * Lunch break from 90 to 60 minutes ago, against a 2-hour full day.
     */
    @Test
    public void punchOutCompletesTheDayWithWorkedTimeAndOvertimeCountingPaidBreaks() throws Exception {
        storeBreakTypes();
        PersonModel person = geofencePerson();
        person.setWorkType("Full Time");
        ShopTimingModel slot = new ShopTimingModel();
        // The slot's day is today's weekday name in upper case, and 12:00 AM to 11:59 PM covers
        // any time the test runs, so the slot always applies.
        slot.setDay(new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toUpperCase());
        slot.setFromTime("12:00 AM");
        slot.setToTime("11:59 PM");
        // hoursForFullDay 02:00 is the 120 minutes subtracted from the present time for overtime
        // below.
        slot.setHoursForFullDay("02:00");
        ArrayList<ShopTimingModel> slots = new ArrayList<>();
        slots.add(slot);
        person.setTimeSlotList(slots);
        ArrayList<BreakModel> breaks = new ArrayList<>();
        breaks.add(finishedBreak(1, 150));
        breaks.add(finishedBreak(2, 90));
        seedPunchIn(breaks);
        UserDashboardActivity activity = openDashboard(person);
        Fragment screen = openGeofenceScreen(activity);

        // The person is already punched in through seedPunchIn, so only punch-out is exercised.
        screen.getView().findViewById(res.ViewIds.image_fragment_attendance_button_punch_out).performClick();
        TestSupport.confirmDialog();

        AttendanceModel record = stored().get(0);
        assertNotNull(record.getPunchOutTime());
        // Adding a day before the modulus keeps the span positive across midnight: in at 23:00
        // (1380) and out at 02:00 (120) gives (120 - 1380 + 1440) % 1440 = 180.
        int present = (minutes(record.getPunchOutTime()) - minutes(record.getPunchInTime()) + 24 * 60) % (24 * 60);
        // The worked hours shown leave out both breaks; the day and overtime count the paid tea break as work.
        int worked = present - 60;
        assertEquals(String.format(Locale.US, "%02d:%02d", worked / 60, worked % 60), record.getTotalWorkingHours());
        // Counting the paid Tea break as work gives about 150 minutes, at least the 120 of a full
        // day, so the day counts as 1.0.
        assertEquals(1.0, record.getPresentDay(), 0);
        // Only unpaid Lunch is taken off before the full day: about 180 - 30 - 120 = 30 minutes of
        // overtime.
        assertEquals(present - 30 - 120, record.getOverTimeInMinutes(), 0);
        assertEquals(2, record.getBreakList().size());
        assertEquals("B1", record.getPunchOutLocationCode());
        // Punch out ends the day's tracking.
        assertEquals(LocationTrackingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * After a punch-in the screen must close, then reopen with punch-out showing and punch-in
     * hidden, and no second record may appear.
     */
    @Test
    public void afterAPunchInTheReopenedScreenOffersPunchOutAndNoSecondPunchIn() {
        UserDashboardActivity activity = openDashboard(person());
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        View screen = TestSupport.shown(activity, AttendanceFragment3.class).getView();
        screen.findViewById(app.res.ViewIds.punch_in_button).performClick();
        TestSupport.confirmDialog();
        // shown() returns null here because the attendance screen closed itself after the punch.
        assertEquals(null, TestSupport.shown(activity, AttendanceFragment3.class));

        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        screen = TestSupport.shown(activity, AttendanceFragment3.class).getView();
        assertEquals(View.GONE, screen.findViewById(app.res.ViewIds.punch_in_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(app.res.ViewIds.punch_out_button).getVisibility());
        assertEquals(1, stored().size());
    }

    /** Break types kept at sign-in: 1 "Tea" counts as working time, 2 "Lunch" does not. */
    private static void storeBreakTypes() {
        ArrayList<BreakTypeModel> types = new ArrayList<>();
        types.add(new BreakTypeModel("Tea", 1, true, false, true));
        types.add(new BreakTypeModel("Lunch", 2, false, false, true));
        // The same Tea and Lunch definitions as in the sign-in test, so type numbers mean the same
        // thing in every test.
        AppPreferences.putString("KEY_TYPE_OF_BREAK_LIST", new Gson().toJson(types));
    }

    /**
     * A break started with a picked type is stored open, with no stop time, and stopping it fills
     * in the stop time on the same entry instead of adding a new one.
     */
    @Test
    public void breakStartOfTheChosenTypeAndBreakStopAreStored() {
        storeBreakTypes();
        seedPunchIn();
        UserDashboardActivity activity = openDashboard(person());
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        View screen = TestSupport.shown(activity, AttendanceFragment3.class).getView();

        screen.findViewById(app.res.ViewIds.break_start_button).performClick();
        TestSupport.idle();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) picker.findViewById(app.res.ViewIds.break_type)).setSelection(2);
        TestSupport.idle();
        picker.findViewById(app.res.ViewIds.ok).performClick();
        TestSupport.confirmDialog();

        BreakModel started = stored().get(0).getBreakList().get(0);
        assertEquals(2, started.getBreakType());
        assertNotNull(started.getBreakStartTime());
        assertEquals(null, started.getBreakStopTime());

        // The screen closes after the break starts, so it is reopened; it must now offer break
        // stop.
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        screen = TestSupport.shown(activity, AttendanceFragment3.class).getView();
        assertEquals(View.VISIBLE, screen.findViewById(app.res.ViewIds.break_stop_button).getVisibility());
        screen.findViewById(app.res.ViewIds.break_stop_button).performClick();
        TestSupport.confirmDialog();

        List<BreakModel> breaks = stored().get(0).getBreakList();
        // Still one break, now closed.
        assertEquals(1, breaks.size());
        assertNotNull(breaks.get(0).getBreakStopTime());
    }

    /**
     * With the selfie flag set, confirming the punch must store nothing until the camera screen
     * returns a photo; the record is written from the result.
     */
    @Test
    public void aPersonAskedForASelfiePunchesInWithThePhotoTaken() throws Exception {
        // An 8 by 8 PNG in a temporary file stands for the camera frame, and its path is passed
        // through stub.camera.frame.
        File frame = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("stub.camera.frame", frame.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonModel person = person();
        person.setCaptureSelfiePhotoWhileMarkAttendance(true);
        UserDashboardActivity activity = openDashboard(person);
        TestSupport.clickModuleTitled(activity, R.string.module_mark_attendance);
        TestSupport.shown(activity, AttendanceFragment3.class).getView().findViewById(app.res.ViewIds.punch_in_button).performClick();
        TestSupport.confirmDialog();
        // Nothing is stored yet: the punch waits for the photo.
        assertTrue(stored().isEmpty());

        // The camera screen is started for a result, so its intent comes from the
        // started-for-result record and its result is fed back with receiveResult.
        Intent cameraIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureSelfieActivity.class.getName(), cameraIntent.getComponent().getClassName());
        CaptureSelfieActivity camera = Robolectric.buildActivity(CaptureSelfieActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.btn_capture_selfie).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(activity).receiveResult(cameraIntent, android.app.Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        TestSupport.idle();
        System.clearProperty("stub.camera.frame");

        AttendanceModel record = stored().get(0);
        // The stored image name ends in "_Punch In.jpg" and the image field is non-empty.
        assertTrue(record.getPunchInImageName().endsWith("_Punch In.jpg"));
        assertTrue(record.getPunchInImage().length() > 0);
    }

    /** Starts the scan screen from this sign-in tile and lets it look at the camera for a while. */
    private static ContinuousFaceRecognitionActivity scanFromSignIn(int tile) throws Exception {
        // Builds the sign-in screen, clicks the given tile and builds the scan activity it starts,
        // then lets the scanner run for a second of looper time so a stubbed QR or face result is
        // handled before the test looks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.resetClick();
        // The main looper is advanced five seconds before the tile is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        signIn.findViewById(tile).performClick();
        TestSupport.idle();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        // Both the QR and the face tile must lead to ContinuousFaceRecognitionActivity; the test
        // stops here if another screen starts.
        assertEquals(ContinuousFaceRecognitionActivity.class.getName(), next.getComponent().getClassName());
        ContinuousFaceRecognitionActivity scan = Robolectric.buildActivity(ContinuousFaceRecognitionActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestSupport.idle();
        return scan;
    }

    /**
     * A QR holding this company's code and the person's key punches that person in without any
     * sign-in; without a geofence the location code is the anywhere one.
     */
    @Test
    public void qrCodeAttendanceFromTheSignInScreenPunchesTheScannedEmployeeIn() throws Exception {
        PersonModel person = person();
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.QR_CODE.toString());
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), person);
        // The payload is JSON with companyCode and firebaseKey, matching the C1 and p1 the test
        // uses.
        System.setProperty("stub.scan.qr", "{\"companyCode\":\"C1\",\"firebaseKey\":\"p1\"}");

        ContinuousFaceRecognitionActivity scan = scanFromSignIn(R.id.llQrAttendance);

        AttendanceModel record = stored().get(0);
        assertEquals(today(), record.getPunchDate());
        assertNotNull(record.getPunchInTime());
        assertEquals("Mark From AnyWhere", record.getPunchInLocationCode());
        // The outcome is shown in a fragment tagged ResultDialogFragment.
        assertNotNull(scan.getSupportFragmentManager().findFragmentByTag("ResultDialogFragment"));
    }

    /**
     * No person is written: the company code OTHER differs from C1 in preferences, and the result
     * dialog must carry the other-company message with nothing stored.
     */
    @Test
    public void aQrCodeOfAnotherCompanyIsRefused() throws Exception {
        System.setProperty("stub.scan.qr", "{\"companyCode\":\"OTHER\",\"firebaseKey\":\"p1\"}");
        ContinuousFaceRecognitionActivity scan = scanFromSignIn(R.id.llQrAttendance);
        Fragment result = scan.getSupportFragmentManager().findFragmentByTag("ResultDialogFragment");
        assertEquals(scan.getString(R.string.qr_code_other_company), result.getArguments().getString("message"));
        assertTrue(stored().isEmpty());
    }

    /**
     * A face match on the person's key must move on to another screen and record FACE_RECOGNITION
     * as the verification mode in preferences.
     */
    @Test
    public void faceRecognitionFromTheSignInScreenSignsTheEmployeeIn() throws Exception {
        PersonModel person = person();
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.FACE_RECOGNITION.toString());
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), person);
        System.setProperty("stub.face.match", KEY);

        ContinuousFaceRecognitionActivity scan = scanFromSignIn(R.id.llFaceRecognition);

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VerificationMode.FACE_RECOGNITION.toString(), AppPreferences.getString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", ""));
    }

    /**
     * Turning on the clock-in reminder must save the flag on the person record and schedule a
     * daily repeating alarm whose intent, handed to AlarmReceiver, posts one notification.
     */
    @Test
    public void theClockInReminderSetFromTheSettingsRingsThroughAlarmReceiver() {
        AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, KEY);
        UserDashboardActivity activity = openDashboard(person());
        TestSupport.clickModuleTitled(activity, R.string.module_menu);
        Fragment menu = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment.class);
        // The settings screen is reached from the menu by clicking the view with this id.
        menu.getView().findViewById(app.res.ViewIds.rlManageHolidays).performClick();
        TestSupport.idle();
        Fragment settings = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceSettingsFragment.class);

        ((android.widget.CompoundButton) settings.getView().findViewById(res.ViewIds.clock_in_reminder_switch)).setChecked(true);
        TestSupport.idle();

        assertEquals(Boolean.TRUE, TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child(KEY)
                .child("punchInReminderEnabled"), Boolean.class));
        android.app.AlarmManager alarms = (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
        // The alarm must repeat every AlarmManager.INTERVAL_DAY, once a day.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Robolectric does not fire alarms, so the intent saved in the alarm's PendingIntent is
        // passed to a new AlarmReceiver by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new in.belralia.usertimeslotgeofenceattendance.receiver.AlarmReceiver().onReceive(activity, fired);
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Runs the reminder worker by hand and checks that the alarm screen it opens greets the person
     * and, when stopped, goes back to SplashActivity and finishes.
     */
    @Test
    public void thePunchOutAlarmOpenedByItsWorkerStopsBackToTheStart() {
        // The reminder punch-in queued (WorkManager) comes due: its worker runs.
        Data input = new Data.Builder().putString("UserName", "Asha").build();
        // WorkerParameters is built directly: the input carries UserName, the person's key is the
        // only tag, the run attempt is 1, work runs inline, and the remaining collaborators are
        // null.
        androidx.work.WorkerParameters parameters = new androidx.work.WorkerParameters(java.util.UUID.randomUUID(), input,
                java.util.Collections.singletonList(KEY), new androidx.work.WorkerParameters.RuntimeExtras(), 1,
                Runnable::run, null, null, null, null);
        new WorkManagerNotificationHandler(RuntimeEnvironment.getApplication(), parameters).doWork();
        // The worker starts the alarm activity from the application context, so the intent is read
        // from the application's shadow.
        Intent alarmIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(alarmIntent);
        assertEquals(PunchOutAlarmActivity.class.getName(), alarmIntent.getComponent().getClassName());
        PunchOutAlarmActivity alarm = Robolectric.buildActivity(PunchOutAlarmActivity.class, alarmIntent).setup().get();
        assertTrue(((TextView) alarm.findViewById(app.res.ViewIds.tv_alarm_desc)).getText().toString().startsWith("Hi Asha"));

        alarm.findViewById(app.res.ViewIds.btn_stop_alarm).performClick();
        Intent next = shadowOf(alarm).getNextStartedActivity();
        assertEquals(in.belralia.usertimeslotgeofenceattendance.activity.SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(alarm.isFinishing());
    }

    /**
     * Shared setup for the geofence sheet tests: a QR-verified person with the B1 geofence,
     * scanned in from the sign-in screen.
     */
    private static ContinuousFaceRecognitionActivity scanGeofencePerson() throws Exception {
        PersonModel person = geofencePerson();
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.QR_CODE.toString());
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), person);
        System.setProperty("stub.scan.qr", "{\"companyCode\":\"C1\",\"firebaseKey\":\"p1\"}");
        // The sign-in screen reads the company's branches afresh before scanning.
        LocationModel branch = CommonMethods.getBranchList().get(0);
        TestSupport.write(AttendanceApplication.branchesRef.child(COMPANY).child("B1"), branch);
        ContinuousFaceRecognitionActivity scan = scanFromSignIn(R.id.llQrAttendance);
        // The sheet reads the person's branches off the main thread: the next fix (5 s) finds them.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        return scan;
    }

    /**
     * About 44 m from the centre the sheet names the branch, shows its action button, and that
     * button punches in at B1 with a SUCCESS result dialog.
     */
    @Test
    public void theGeofenceSheetInRangeShowsTheBranchAndItsButtonPunchesWithTheResultPopup() throws Exception {
        System.setProperty("stub.location.lat", "12.9720");
        ContinuousFaceRecognitionActivity scan = scanGeofencePerson();
        Fragment sheet = scan.getSupportFragmentManager().findFragmentByTag("PunchLocationSheet");
        View sheetView = sheet.getView();
        assertEquals(scan.getString(R.string.inside_branch, "Main"),
                ((TextView) sheetView.findViewById(app.res.ViewIds.statusTextId)).getText().toString());
        View button = sheetView.findViewById(app.res.ViewIds.actionButtonId);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // Half a second of looper time lets the punch write and the result dialog appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        AttendanceModel record = stored().get(0);
        // The location code is the branch code, not the anywhere code used without a geofence.
        assertEquals("B1", record.getPunchInLocationCode());
        Fragment result = scan.getSupportFragmentManager().findFragmentByTag("ResultDialogFragment");
        assertEquals("SUCCESS", result.getArguments().getString("title"));
    }

    /**
     * About 1.1 km away the sheet shows the approximate distance, hides the action button, and no
     * record is written.
     */
    @Test
    public void theGeofenceSheetOutOfRangeShowsTheGapAndNoButton() throws Exception {
        System.setProperty("stub.location.lat", "12.9816");
        ContinuousFaceRecognitionActivity scan = scanGeofencePerson();
        View sheetView = scan.getSupportFragmentManager().findFragmentByTag("PunchLocationSheet").getView();
        assertTrue(((TextView) sheetView.findViewById(app.res.ViewIds.statusTextId)).getText().toString().startsWith("You are approx "));
        assertEquals(View.GONE, sheetView.findViewById(app.res.ViewIds.actionButtonId).getVisibility());
        assertTrue(stored().isEmpty());
    }

    /** The employee's own profile, opened from its dashboard tile once its details are filled in. */
    private static Fragment openProfile(PersonModel person) throws Exception {
        // Fills in the fields the profile screen shows, including mobile number, device ownership
        // and date of birth, and stores the person key and credential verification mode in
        // preferences.
        AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, KEY);
        person.setUserType_mobileNo("Employee_9000000001");
        person.setMobileDialerCode("+91");
        person.setMobileNo("9000000001");
        person.setCurrencySymbol("Rs");
        person.setAllowToMarkAttendanceFromPersonalDevice(true);
        person.setAttendanceDeviceOwnerShip("THIS");
        person.setDob("01 Jan 1990");
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.CREDENTIAL.toString());
        AppPreferences.putString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", VerificationMode.CREDENTIAL.toString());
        UserDashboardActivity activity = openDashboard(person);
        TestSupport.clickModuleTitled(activity, R.string.module_profile);
        Fragment profile = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.UserProfileFragment.class);
        // The details are filled half a second after the screen opens.
        Thread.sleep(1000);
        TestSupport.idle();
        return profile;
    }

    /**
     * The device line on the profile, checked against the approved, awaiting and pending strings.
     */
    private static String deviceStatus(Fragment profile) {
        return ((TextView) profile.getView().findViewById(R.id.deviceName)).getText().toString();
    }

    @Test
    public void theProfileShowsTheDetailsMappedBranchesAndDeviceAndAChangedPhotoIsStoredOnTheRecord() throws Exception {
        PersonModel person = geofencePerson();
        // At this point the branch list holds only B1, so B1 is the only branch mapped to the
        // person.
        person.setMappedLocations(new Gson().toJson(CommonMethods.getBranchList()));
        // The company then gets a second branch, B2 "Annex", which must not appear in the mapped
        // list.
        TestSupport.branches(CommonMethods.getBranchList().get(0), TestSupport.branch("B2", "Annex"));
        person.setDeviceId("device-1");
        person.setDeviceName("Pixel");
        Fragment profile = openProfile(person);
        View view = profile.getView();
        assertTrue(((TextView) view.findViewById(R.id.nameText)).getText().toString().startsWith("Asha, "));
        assertEquals("+919000000001", ((TextView) view.findViewById(R.id.mobileNoText)).getText().toString());
        assertEquals("Main", ((TextView) view.findViewById(R.id.workForBranchNameText)).getText().toString());
        // A device id and name on the person make the device show as approved and hide the
        // pending-request message.
        assertEquals(profile.getString(R.string.common_device_approved, "Pixel"), deviceStatus(profile));
        assertEquals(View.GONE, view.findViewById(R.id.deviceRequestPendingMsgLayout).getVisibility());

        // Only the branch mapped to the person is listed, out of the company's two.
        RecyclerView mapped = view.findViewById(R.id.locationsRecyclerView);
        assertEquals(View.VISIBLE, view.findViewById(R.id.geofenceContentLayout).getVisibility());
        assertEquals(1, mapped.getAdapter().getItemCount());
        assertEquals("B1", ((TextView) TestSupport.row(mapped, 0).findViewById(app.res.ViewIds.locationCodeText)).getText().toString());

        // The image picker hands back the cropped photo's path.
        File photo = File.createTempFile("photo", ".jpg");
        Intent picked = new Intent().putExtra("path", android.net.Uri.fromFile(photo));
        profile.onActivityResult(269, android.app.Activity.RESULT_OK, picked);
        TestSupport.idle();

        // The new photo is written back onto the person's database record, with a .jpg name and
        // non-empty image data.
        PersonModel stored = TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), PersonModel.class);
        assertTrue(stored.getProfileImageName().endsWith(".jpg"));
        assertTrue(stored.getProfileImage().length() > 0);

        // Turning the phone while a photo still uploads neither crashes nor loses the photo.
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(KEY).child("profileImage"), null);
        profile.onActivityResult(269, android.app.Activity.RESULT_OK, picked);
        profile.requireActivity().recreate();
        TestSupport.idle();
        // After recreate() the old fragment is detached, yet the record still ends with a
        // non-empty image.
        assertFalse(profile.isAdded());
        assertTrue(TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child(KEY), PersonModel.class).getProfileImage().length() > 0);
    }

    /**
     * A phone-mapping request for the person shows as awaiting with the requested device name;
     * with no request and no device the profile shows an unnamed pending device and the request
     * message.
     */
    @Test
    public void theProfileShowsAPendingPhoneRequestOrAskForOneWhenNoPhoneIsMapped() throws Exception {
        in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel request =
                new in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel();
        request.setPersonFireBaseKey(KEY);
        request.setDeviceName("Galaxy");
        // The request is stored under the company's phone-mapping requests and points at the
        // person by key.
        TestSupport.write(AttendanceApplication.phoneMappingRequestsRef.child(COMPANY).child("r1"), request);
        Fragment profile = openProfile(person());
        assertEquals(profile.getString(R.string.common_device_awaiting, "Galaxy"), deviceStatus(profile));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.deviceLayout).getVisibility());
        assertEquals(View.GONE, profile.getView().findViewById(R.id.deviceRequestPendingMsgLayout).getVisibility());

        // Clearing the database removes the request; openProfile writes the person back through
        // openDashboard before the screen opens.
        TestSupport.clearDatabase();
        profile = openProfile(person());
        assertEquals(profile.getString(R.string.common_device_pending, profile.getString(R.string.common_device_unnamed)),
                deviceStatus(profile));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.deviceRequestPendingMsgLayout).getVisibility());
    }
}
