/*
 * Robolectric tests drive the admin and employee dashboards through their screens to add, edit,
 * delete, approve and list employees, then check what was written under company C1 in
 * AttendanceApplication's references. setUp signs in an admin, marks the user as logged in, seeds
 * branch B1 and stores an ADMIN record. Each test then seeds more records with the helpers
 * (seedCompany, employee, phoneRequest, registrationRequest), opens a screen with
 * TestSupport.clickModule, and calls TestSupport.idle so queued main-thread work runs before it
 * asserts. Tests that use AddPersonFragment must call waitForFormFiller after the form appears and
 * before typing into it, or the filler may overwrite what they typed. pushes() reads the
 * notification node to check which push messages went out.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;


import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.AssignRightsActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AddPersonFragment;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeListFragment;
import android.widget.ExpandableListView;
import org.robolectric.shadows.ShadowApplication;
import android.widget.ListView;
import android.widget.PopupWindow;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Employees: adding, editing, deleting and listing them from the admin dashboard. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeJobsTest {
    /**
     * Key under which every employee, request and notification path in these tests is read or
     * written; seedCompany also stores it as the company's code.
     */
    private static final String COMPANY = "C1";

    /**
     * Runs before each test, so every test starts with the admin signed in, one branch and one
     * ADMIN record.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.signInAdmin(COMPANY, "admin1", "BOSS");
        // The logged-in flag is written straight into preferences rather than set by a sign-in
        // screen.
        AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", true);
        // Only branch B1 "MAIN" exists; fillForm picks spinner position 1, and the add test
        // expects that choice to be stored as B1.
        TestSupport.branches(TestSupport.branch("B1", "MAIN"));
        PersonModel admin = new PersonModel();
        admin.setName("BOSS");
        admin.setEmailId("boss@example.com");
        admin.setUserType("ADMIN");
        // The admin is stored with userType ADMIN, so storedEmployees, which filters on EMPLOYEE,
        // never counts it and sizes reflect only added employees.
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("admin1"), admin);
    }

    /**
     * Queries the company's children ordered by userType with value EMPLOYEE; admin1 and records
     * under other nodes are left out, and an empty match gives an empty list.
     */
    private static List<PersonModel> storedEmployees() {
        return TestSupport.readChildren(AttendanceApplication.employeesRef.child(COMPANY).orderByChild("userType").equalTo("EMPLOYEE"),
                PersonModel.class);
    }

    /**
     * Writes a company record with a head-count limit and an expiry daysToExpiry days from now,
     * e.g. (5, 30) allows five employees for a month and (5, -1) leaves the plan expired since
     * yesterday. It is stored under key company1; only its code field carries C1.
     */
    private static void seedCompany(int employeesBought, int daysToExpiry) {
        CompanyRegistrationInputModel company = new CompanyRegistrationInputModel();
        company.setCode(COMPANY);
        company.setTotalBuyEmployees(employeesBought);
        Calendar expiry = Calendar.getInstance();
        // A negative count moves the date backwards across month ends, so -1 on the 1st of a month
        // gives the last day of the previous month.
        expiry.add(Calendar.DAY_OF_MONTH, daysToExpiry);
        // The expiry is stored as text in the Constants.DATE_TIME_FORMAT pattern with the default
        // locale, so any month or day names in it follow that locale.
        company.setSubscriptionPlanExpiryDate(new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault()).format(expiry.getTime()));
        TestSupport.write(AttendanceApplication.companiesRef.child("company1"), company);
    }

    /**
     * Builds a complete full-time employee of branch B1 and writes it under key at once; it
     * returns the same object, so callers that change fields afterwards must write it again for
     * the change to be stored.
     */
    private static PersonModel employee(String key, String name, String email, String mobile) {
        PersonModel person = new PersonModel();
        person.setFirebaseKey(key);
        person.setName(name);
        person.setEmailId(email);
        person.setMobileNo(mobile);
        person.setUserType("EMPLOYEE");
        person.setWorkForBranchCode("B1");
        person.setWorkForBranchName("MAIN");
        person.setDesignation("CLERK");
        person.setCurrencySymbol("Rs");
        person.setPassword("secret");
        person.setDob("12 MAR 1990");
        person.setJoiningDate("01 JAN 2020");
        person.setAmount(12000);
        person.setWorkType(Constants.WORK_TYPE_FULL_TIME);
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough("CREDENTIAL");
        person.setAttendanceDeviceOwnerShip("ANY");
        person.setAllowToMarkAttendanceUsingMobile(true);
        person.setMappedLocations("");
        // Only a Monday slot is stored here; an employee created through the form ends up with
        // nine slots, as the add test shows.
        person.setTimeSlotList(new ArrayList<>(Collections.singletonList(
                new ShopTimingModel("MONDAY", "09:00 AM", "06:00 PM", "09:00", false, ""))));
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(key), person);
        return person;
    }

    /** The form filler runs on a timer thread after 300 ms and posts its work to the main thread. */
    private static void waitForFormFiller() throws InterruptedException {
        // Sleeping 700 ms leaves margin past the filler's 300 ms delay; idling the main looper
        // afterwards runs whatever the timer thread posted.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The view under id must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Module position 3 of ViewIds.b8 on the dashboard opens AddPersonFragment; the helper fails
     * at once if the form is not shown, then waits for the filler.
     */
    private static AddPersonFragment openAddEmployee(AdminDashboardActivity activity) throws InterruptedException {
        TestSupport.clickModule(activity, ViewIds.b8, 3);
        AddPersonFragment form = TestSupport.shown(activity, AddPersonFragment.class);
        assertNotNull(form);
        waitForFormFiller();
        return form;
    }

    /**
     * Fills every field the add flow needs, so a test can blank or change a single field to
     * trigger one validation message.
     */
    private static void fillForm(AddPersonFragment form, String email, String mobile) {
        View root = form.requireView();
        type(root, R.id.et_name, "ASHA");
        type(root, R.id.et_date_of_birth, "12 MAR 1990");
        type(root, R.id.et_date_of_joining, "01 JAN 2020");
        type(root, R.id.et_mobile_number, mobile);
        type(root, R.id.et_designation, "CLERK");
        type(root, R.id.et_currency_symbol, "Rs");
        type(root, R.id.et_email, email);
        type(root, R.id.et_password, "secret");
        type(root, R.id.et_salary_amount, "12000");
        ((android.widget.Spinner) root.findViewById(R.id.spinner_company_branch)).setSelection(1);
    }

    /**
     * Sends the action_submit menu item straight to the fragment instead of tapping a toolbar; the
     * idle lets validation run and any dialog appear, after which callers read
     * TestSupport.dialogMessage or call TestSupport.confirmDialog.
     */
    private static void submit(AddPersonFragment form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        TestSupport.idle();
    }

    /** Picks a gallery picture for the profile photo as a user does: the options dialog, then ImagePickerActivity. */
    private static void pickProfilePhoto(AdminDashboardActivity activity, View root) throws Exception {
        // A 120 by 80 RGB picture whose pixels change with x and y, so the saved PNG is not a
        // single flat colour.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 80; y++) image.setRGB(x, y, x * 0x020100 + y);
        java.io.File picture = new java.io.File(activity.getCacheDir(), "gallery.png");
        javax.imageio.ImageIO.write(image, "png", picture);

        // Tapping the profile image opens an options dialog; list position 1 is the gallery entry.
        root.findViewById(R.id.img_profile).performClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestSupport.idle();
        // Robolectric records started activities without launching them, so the picker is built
        // here from the exact intent the dashboard started.
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        // The picker in turn asks for a gallery result; answering with a file Uri hands it the PNG
        // written above.
        android.content.Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        assertTrue(picker.isFinishing());
        // The picker's result is delivered back against the original pick intent, so the dashboard
        // receives it under the request code it used.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void addEmployeeFromTheDashboardStoresTheRecord() throws Exception {
        // Five places for thirty days keeps the plan limit and expiry from blocking the add.
        seedCompany(5, 30);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AddPersonFragment form = openAddEmployee(activity);
        fillForm(form, "asha@example.com", "9876543210");
        View root = form.requireView();
        // After the photo, the QR-code and this-phone radios are checked; the asserts below expect
        // them stored as QR_CODE and THIS.
        pickProfilePhoto(activity, root);
        ((android.widget.RadioGroup) root.findViewById(R.id.rg_show_option_to_mark_attendance)).check(R.id.radio_show_option_qr_code);
        ((android.widget.RadioGroup) root.findViewById(R.id.rg_where_attendance)).check(R.id.radio_only_this_mobile_app_by_individual_person);
        // Monday 08:30 to 17:30 through the weekly time picker (From, To, OK); picking clears the half-day hours.
        ((android.widget.CheckBox) root.findViewById(R.id.checkbox_monday)).setChecked(true);
        root.findViewById(R.id.layout_monday).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // The layout click shows Timepickerdialog in the platform FragmentManager, so pending
        // transactions run first or the tag lookup finds nothing. In its first child view, child 1
        // is the From picker, child 3 the To picker, and child 4 holds the OK button at child 1;
        // 8:30 and 17:30 should come back as 08:30 AM and 05:30 PM.
        android.view.ViewGroup picker = (android.view.ViewGroup) ((android.view.ViewGroup) activity.getFragmentManager()
                .findFragmentByTag("Timepickerdialog").getView()).getChildAt(0);
        ((com.borax12.materialdaterangepicker.time.RadialPickerLayout) picker.getChildAt(1)).setTime(8, 30);
        ((com.borax12.materialdaterangepicker.time.RadialPickerLayout) picker.getChildAt(3)).setTime(17, 30);
        ((android.view.ViewGroup) picker.getChildAt(4)).getChildAt(1).performClick();
        ((android.widget.CheckBox) root.findViewById(R.id.checkbox_monday_half_day)).setChecked(false);
        // The half-day box is cleared before submitting, since a checked half-day with empty hours
        // fails validation, as addEmployeeRefusesMissingFieldsAndAKnownEmail shows.
        submit(form);
        // The add waits for a confirmation dialog after submit; without confirming, nothing is
        // stored and no toast appears.
        TestSupport.confirmDialog();

        assertEquals("Employee added successfully.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Exactly one, because the ADMIN record written in setUp is filtered out.
        List<PersonModel> stored = storedEmployees();
        assertEquals(1, stored.size());
        PersonModel person = stored.get(0);
        assertEquals("ASHA", person.getName());
        assertEquals("asha@example.com", person.getEmailId());
        assertEquals("B1", person.getWorkForBranchCode());
        assertEquals("EMPLOYEE", person.getUserType());
        assertEquals("QR_CODE", person.getShowMarkAttendanceOptionWhenVerifyAccountThough());
        assertEquals("THIS", person.getAttendanceDeviceOwnerShip());
        // Choosing THIS binds the record to the device id CommonMethods reports for the phone
        // running the form.
        assertEquals(in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods.getDeviceId(), person.getDeviceId());
        // Monday to Saturday, Sunday, then the public-holiday and non-working-day slots.
        assertEquals(9, person.getTimeSlotList().size());
        assertEquals("NON_WORKING_DAY", person.getTimeSlotList().get(8).getDay());
        ShopTimingModel monday = person.getTimeSlotList().get(0);
        assertEquals("MONDAY", monday.getDay());
        // The picker's 24-hour 17:30 is stored in 12-hour text as 05:30 PM.
        assertEquals("08:30 AM", monday.getFromTime());
        assertEquals("05:30 PM", monday.getToTime());
        // The EmployeeViewModel obtained in the activity's scope must list the new employee as
        // well as the database.
        assertEquals(1, new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.EmployeeViewModel.class).getEmployeeList().size());
        // The photo went to the storage stand-in under the company and the employee's type_mobile key.
        java.io.File photo = new java.io.File(android.net.Uri.parse(person.getProfileImage()).getPath());
        assertTrue(photo.getPath(), photo.isFile() && photo.length() > 0
                && photo.getPath().endsWith("/" + COMPANY + "/" + person.getUserType_mobileNo() + "/" + person.getProfileImageName()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void addEmployeeWithFaceRecognitionUploadsTheFacePhoto() throws Exception {
        seedCompany(5, 30);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AddPersonFragment form = openAddEmployee(activity);
        fillForm(form, "ravi@example.com", "9876500000");
        View root = form.requireView();
        ((android.widget.RadioGroup) root.findViewById(R.id.rg_show_option_to_mark_attendance)).check(R.id.radio_show_option_face_recognition);
        // With face recognition selected, the face link starts ImagePickerActivity for a result,
        // this time answered by the camera path.
        root.findViewById(R.id.txt_pick_face).performClick();
        TestSupport.idle();
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        // The picker asks the camera to write to the Uri in MediaStore.EXTRA_OUTPUT, so the test
        // writes a JPEG there itself.
        android.content.Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The camera app writes its picture where the picker asked.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(90, 90, android.graphics.Bitmap.Config.ARGB_8888);
        // A uniform 90 by 90 colour is enough here; the check below only needs a non-empty file.
        shot.eraseColor(0xFF336699);
        try (java.io.OutputStream out = picker.getContentResolver().openOutputStream(
                (android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries an empty intent because the picture is already at the output
        // Uri.
        shadowOf(picker).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle();
        submit(form);
        TestSupport.confirmDialog();

        PersonModel person = storedEmployees().get(0);
        assertEquals("FACE_RECOGNITION", person.getShowMarkAttendanceOptionWhenVerifyAccountThough());
        // faceRecognitionImage is a Uri to a local file that must exist and hold bytes.
        java.io.File face = new java.io.File(android.net.Uri.parse(person.getFaceRecognitionImage()).getPath());
        assertTrue(face.getPath(), face.isFile() && face.length() > 0);
    }

    @Test
    public void addEmployeeRefusesMissingFieldsAndAKnownEmail() throws Exception {
        seedCompany(5, 30);
        // Ravi's email is reused in the form so that the known-email check is the last one to
        // fail.
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AddPersonFragment form = openAddEmployee(activity);
        fillForm(form, "ravi@example.com", "9876543210");
        // Step one: a blank name is refused with the name prompt.
        type(form.requireView(), R.id.et_name, "");
        submit(form);
        assertEquals("Enter Employee Name.", TestSupport.dialogMessage());

        type(form.requireView(), R.id.et_name, "ASHA");
        // Step two: a number starting with + is refused with msg_mobile_no_without_plus.
        type(form.requireView(), R.id.et_mobile_number, "+919876543210");
        submit(form);
        assertEquals(activity.getString(R.string.msg_mobile_no_without_plus), TestSupport.dialogMessage());

        type(form.requireView(), R.id.et_mobile_number, "9876543210");
        ((android.widget.CheckBox) form.requireView().findViewById(R.id.checkbox_monday_half_day)).setChecked(true);
        ((TextView) form.requireView().findViewById(R.id.txt_monday_half_day_hours)).setText("");
        // Step three: a checked Monday half-day with empty hours is refused, the message formatted
        // with the Monday label.
        submit(form);
        assertEquals(String.format(activity.getString(R.string.msg_half_day_hours_required), activity.getString(R.string.txt_monday)),
                TestSupport.dialogMessage());

        ((android.widget.CheckBox) form.requireView().findViewById(R.id.checkbox_monday_half_day)).setChecked(false);
        // Step four: the form passes local checks, asks for confirmation, and only then refuses
        // the known email; each step clears the previous error and brings in the next.
        submit(form);
        TestSupport.confirmDialog();
        assertEquals(activity.getString(R.string.msg_email_already_exists), TestSupport.dialogMessage());
        // Only Ravi remains, so none of the refused submits wrote a record.
        assertEquals(1, storedEmployees().size());
    }

    @Test
    public void addEmployeeIsRefusedWhenThePlanLimitIsReached() {
        // A limit of one with Ravi already stored means the company is full before the form opens.
        seedCompany(1, 30);
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 3);
        // The form is never shown; the dialog text quotes the limit 1 and the registered count 1.
        assertEquals(null, TestSupport.shown(activity, AddPersonFragment.class));
        assertTrue(TestSupport.dialogMessage().startsWith("As per your purchased subscription plan you are allowed to add max 1 employees"
                + " and you have already registered 1 employees."));
    }

    /** Taps the entry with this title in the popup menu on screen. */
    private static void chooseFromPopup(String title) {
        TestSupport.idle();
        // Takes the last popup window the application shadow recorded, which must be the one just
        // opened.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = TestSupport.findView(popup.getContentView(), ListView.class);
        // Every entry whose text equals title is clicked, so duplicates are all clicked; with no
        // match nothing happens and the helper does not fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        TestSupport.idle();
    }

    private static View employeeRow(EmployeeListFragment list) {
        // Asks the adapter for child 0 of group 0, the first employee of the first branch group;
        // with a null convertView it builds a fresh row view carrying the adapter's listeners.
        ExpandableListView listView = list.requireView().findViewById(ViewIds.employeeList);
        return listView.getExpandableListAdapter().getChildView(0, 0, false, null, listView);
    }

    private static EmployeeListFragment openEmployees(AdminDashboardActivity activity) {
        // Module position 4 of ViewIds.b8 opens the employee list; the idle lets its data load
        // before rows are read.
        TestSupport.clickModule(activity, ViewIds.b8, 4);
        EmployeeListFragment list = TestSupport.shown(activity, EmployeeListFragment.class);
        assertNotNull(list);
        TestSupport.idle();
        return list;
    }

    @Test
    public void editEmployeeFillsTheFormFromTheRecordAndSavesChanges() throws Exception {
        seedCompany(5, 30);
        PersonModel ravi = employee("e1", "RAVI", "ravi@example.com", "9000000001");
        // The rights flags are set after employee() has already stored the record, so it is
        // written again to include them.
        ravi.setHasAddEmployeeRights(true);
        ravi.setHasViewEmployeeRights(true);
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("e1"), ravi);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        EmployeeListFragment list = openEmployees(activity);
        // Clicking the row opens the same AddPersonFragment, filled from the stored record once
        // the filler has run.
        employeeRow(list).performClick();
        TestSupport.idle();
        AddPersonFragment form = TestSupport.shown(activity, AddPersonFragment.class);
        assertNotNull(form);
        waitForFormFiller();
        View root = form.requireView();
        assertEquals("RAVI", ((EditText) root.findViewById(R.id.et_name)).getText().toString());
        assertEquals("ravi@example.com", ((EditText) root.findViewById(R.id.et_email)).getText().toString());

        // Only the designation changes; the read-back checks that name, branch and both rights
        // flags survive the save.
        type(root, R.id.et_designation, "MANAGER");
        submit(form);
        TestSupport.confirmDialog();

        PersonModel stored = TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1"), PersonModel.class);
        assertEquals("MANAGER", stored.getDesignation());
        assertEquals("RAVI", stored.getName());
        assertEquals("B1", stored.getWorkForBranchCode());
        assertTrue(stored.isHasAddEmployeeRights());
        assertTrue(stored.isHasViewEmployeeRights());
    }

    @Test
    public void deleteEmployeeRemovesTheRecord() {
        seedCompany(5, 30);
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        // Year details, an attendance entry and a phone request are seeded for e1 so the cleanup
        // service has something to remove.
        TestSupport.write(AttendanceApplication.employeeYearDetailsRef.child(COMPANY).child("e1").child("d1"), "present");
        TestSupport.write(AttendanceApplication.attendanceRef.child(COMPANY).child("e1").child("2026").child("Jan").child("01"), "present");
        phoneRequest("r1", "e1", "device-9");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        EmployeeListFragment list = openEmployees(activity);
        // The row's btnMark button opens a popup menu whose "Remove" entry asks for confirmation.
        employeeRow(list).findViewById(ViewIds.btnMark).performClick();
        chooseFromPopup("Remove");
        TestSupport.confirmDialog();

        // The employee record is gone straight after confirming, and exactly one push with
        // sub-title "Delete" is stored.
        assertEquals(null, TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1"), PersonModel.class));
        assertEquals(Collections.singletonList("Delete"), pushes());

        // The remaining data is removed by DeleteUserDataService; Robolectric only records the
        // start, so the test builds the service from that intent and runs handleIntent itself.
        android.content.Intent service = org.robolectric.Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(in.belralia.usertimeslotgeofenceattendance.service.DeleteUserDataService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(in.belralia.usertimeslotgeofenceattendance.service.DeleteUserDataService.class, service).create().handleIntent();
        TestSupport.idle();
        assertEquals(null, TestSupport.read(AttendanceApplication.employeeYearDetailsRef.child(COMPANY).child("e1"), Object.class));
        assertEquals(null, TestSupport.read(AttendanceApplication.attendanceRef.child(COMPANY).child("e1"), Object.class));
        assertEquals(null, TestSupport.read(AttendanceApplication.phoneMappingRequestsRef.child(COMPANY).child("r1"), Object.class));
    }

    /**
     * Shifts today by daysFromToday and prints day and month in US English upper case with the
     * given year, e.g. tomorrow after 5 March with 1992 gives "06 MAR 1992", the same shape as
     * employee()'s "12 MAR 1990". Only day and month come from the shifted date; the year is
     * always the argument.
     */
    private static String dayMonth(int daysFromToday, int year) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("dd MMM", Locale.US).format(day.getTime()).toUpperCase(Locale.US) + " " + year;
    }

    private static void datedEmployee(String key, String dob, String joined) {
        // The mobile number ends in the key's length, so "born" gives 9000000004 and "joined"
        // 9000000006.
        PersonModel person = employee(key, key.toUpperCase(Locale.US), key + "@example.com", "900000000" + key.length());
        person.setDob(dob);
        person.setJoiningDate(joined);
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(key), person);
    }

    @Test
    public void celebrationsListBirthdaysAndAnniversariesByDayAndMonth() {
        // born has its birthday today, joined its anniversary yesterday, both has both dates
        // tomorrow, and other has neither within a day of today.
        datedEmployee("born", dayMonth(0, 1990), dayMonth(20, 2015));
        datedEmployee("joined", dayMonth(-20, 1988), dayMonth(-1, 2019));
        datedEmployee("both", dayMonth(1, 1992), dayMonth(1, 2021));
        datedEmployee("other", dayMonth(10, 1991), dayMonth(-10, 2018));
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // Module position 36 of ViewIds.V7 opens CelebrationsFragment.
        TestSupport.clickModule(activity, ViewIds.V7, 36);
        Fragment celebrations = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.CelebrationsFragment.class);
        assertNotNull(celebrations);
        TestSupport.idle();

        com.google.android.material.tabs.TabLayout tabs = celebrations.requireView().findViewById(ViewIds.tabLayout);
        // Each tab counts one person: both, with a birthday and an anniversary tomorrow, still
        // counts once in Tomorrow.
        assertEquals("Yesterday (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Today (1)", tabs.getTabAt(1).getText().toString());
        assertEquals("Tomorrow (1)", tabs.getTabAt(2).getText().toString());
        RecyclerView list = celebrations.requireView().findViewById(ViewIds.recyclerView);
        // The list shows a single entry, the count every tab has.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static DeviceMappingInputModel phoneRequest(String key, String personKey, String deviceId) {
        DeviceMappingInputModel request = new DeviceMappingInputModel();
        request.setName("RAVI");
        request.setPersonFireBaseKey(personKey);
        request.setDeviceId(deviceId);
        request.setDeviceName("Pixel");
        request.setMobileNo("9000000001");
        request.setEmailId("ravi@example.com");
        // Stored under phoneMappingRequestsRef for C1 with key as the request id; personKey links
        // it to the employee record.
        TestSupport.write(AttendanceApplication.phoneMappingRequestsRef.child(COMPANY).child(key), request);
        return request;
    }

    /** Ravi's request for phone device-9, answered with the button buttonId of its row in the dashboard's requests list. */
    private static void answerPhoneRequest(int buttonId) {
        // Seeds Ravi and his request for device-9, then opens module 10 of ViewIds.b8 and answers
        // the first row with the given button and a confirmation; editButton approves and
        // deleteButton rejects in the tests below.
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        phoneRequest("r1", "e1", "device-9");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 10);
        Fragment requests = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.PhoneMappingRequestsFragment.class);
        assertNotNull(requests);
        TestSupport.idle();
        TestSupport.row(TestSupport.findView(requests.requireView(), RecyclerView.class), 0).findViewById(buttonId).performClick();
        TestSupport.confirmDialog();
    }

    /** The sub-titles of the pushes handed to the push stand-in. */
    private static List<Object> pushes() {
        // Every child of the company's notification node must be a map, or the cast throws;
        // children without a subTitle are skipped, so the list can be shorter than the node.
        List<Object> subTitles = new ArrayList<>();
        for (Object value : TestSupport.readChildren(AttendanceApplication.notificationsRef.child(COMPANY), Object.class)) {
            java.util.Map<?, ?> push = (java.util.Map<?, ?>) value;
            if (push.containsKey("subTitle")) subTitles.add(push.get("subTitle"));
        }
        return subTitles;
    }

    @Test
    public void approvingAPhoneMappingRequestMapsThePhoneAndNotifies() {
        answerPhoneRequest(ViewIds.editButton);

        PersonModel person = TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1"), PersonModel.class);
        // Approval copies the device id and name from the request into the employee record and
        // deletes the request.
        assertEquals("device-9", person.getDeviceId());
        assertEquals("Pixel", person.getDeviceName());
        assertEquals(null, TestSupport.read(AttendanceApplication.phoneMappingRequestsRef.child(COMPANY).child("r1"), Object.class));
        assertEquals(Collections.singletonList("Phone Mapping Request Approved"), pushes());
    }

    @Test
    public void rejectingAPhoneMappingRequestOnlyDeletesTheRequest() {
        answerPhoneRequest(ViewIds.deleteButton);

        PersonModel person = TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1"), PersonModel.class);
        // The record's device id stays null because employee() never sets one, and only the
        // request is removed.
        assertEquals(null, person.getDeviceId());
        assertEquals(null, TestSupport.read(AttendanceApplication.phoneMappingRequestsRef.child(COMPANY).child("r1"), Object.class));
        assertEquals(Collections.singletonList("Phone Mapping Request Rejected"), pushes());
    }

    /** A self-registration request as the sign-in screen stores it: an employee record under the requests node. */
    private static PersonModel registrationRequest(String key) {
        // employee() also writes the record under employees, so the next line writes null there to
        // clear it; the zero-employee checks in the rejection and expiry tests depend on this.
        PersonModel request = employee(key, "MEERA", "meera@example.com", "9111111111");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(key), null);
        // The type_mobile key and image name form the storage path the rejection test checks for
        // the photo.
        request.setUserType_mobileNo("EMPLOYEE-9111111111");
        request.setProfileImageName("meera.jpg");
        TestSupport.write(AttendanceApplication.registrationRequestsRef.child(COMPANY).child(key), request);
        return request;
    }

    private static AddPersonFragment openRegistrationRequest(AdminDashboardActivity activity) throws InterruptedException {
        // Module position 16 of ViewIds.b8 shows the registration requests in an
        // EmployeeListFragment; clicking the first row opens AddPersonFragment with approve and
        // reject buttons.
        TestSupport.clickModule(activity, ViewIds.b8, 16);
        EmployeeListFragment list = TestSupport.shown(activity, EmployeeListFragment.class);
        assertNotNull(list);
        TestSupport.idle();
        employeeRow(list).performClick();
        TestSupport.idle();
        AddPersonFragment form = TestSupport.shown(activity, AddPersonFragment.class);
        assertNotNull(form);
        waitForFormFiller();
        return form;
    }

    @Test
    public void approvingARegistrationRequestMovesItToTheEmployees() throws Exception {
        seedCompany(5, 30);
        registrationRequest("req1");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AddPersonFragment form = openRegistrationRequest(activity);
        form.requireView().findViewById(R.id.btn_approve).performClick();
        TestSupport.confirmDialog();

        // Approval moves Meera into the employees and removes her request, with one push sent.
        List<PersonModel> employees = storedEmployees();
        assertEquals(1, employees.size());
        assertEquals("meera@example.com", employees.get(0).getEmailId());
        assertEquals(null, TestSupport.read(AttendanceApplication.registrationRequestsRef.child(COMPANY).child("req1"), PersonModel.class));
        assertEquals(1, pushes().size());
    }

    @Test
    public void aRegistrationRequestIsNotApprovedAfterThePlanExpired() throws Exception {
        // A plan that expired yesterday must block the approval even with places left.
        seedCompany(5, -1);
        registrationRequest("req1");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AddPersonFragment form = openRegistrationRequest(activity);
        form.requireView().findViewById(R.id.btn_approve).performClick();
        // Only an idle here, since the refusal appears before any confirmation; the request stays
        // and nothing is stored.
        TestSupport.idle();

        assertEquals(activity.getString(res.StringIds.b4), TestSupport.dialogMessage());
        assertEquals(0, storedEmployees().size());
        assertNotNull(TestSupport.read(AttendanceApplication.registrationRequestsRef.child(COMPANY).child("req1"), PersonModel.class));
    }

    @Test
    public void rejectingARegistrationRequestDeletesItAndItsPhoto() throws Exception {
        seedCompany(5, 30);
        registrationRequest("req1");
        // The photo path matches the one registrationRequest implies: company,
        // EMPLOYEE-9111111111, meera.jpg.
        com.google.firebase.storage.StorageReference photo = AttendanceApplication.profileImagesRef.child(COMPANY)
                .child("EMPLOYEE-9111111111").child("meera.jpg");
        photo.putBytes(new byte[]{1, 2, 3});
        // The upload completes asynchronously, so the test sleeps and idles before checking that a
        // download URL exists.
        Thread.sleep(200);
        TestSupport.idle();
        assertTrue(photo.getDownloadUrl().isSuccessful());
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AddPersonFragment form = openRegistrationRequest(activity);
        form.requireView().findViewById(R.id.btn_reject).performClick();
        TestSupport.confirmDialog();

        assertEquals(null, TestSupport.read(AttendanceApplication.registrationRequestsRef.child(COMPANY).child("req1"), PersonModel.class));
        // After rejection the download URL no longer resolves, showing the photo was deleted along
        // with the request.
        assertEquals(false, photo.getDownloadUrl().isSuccessful());
        assertEquals(0, storedEmployees().size());
        assertEquals(1, pushes().size());
    }

    private static View firstRow(Fragment fragment, int listId) {
        // Idles first so the adapter has bound its rows before row 0 is read.
        TestSupport.idle();
        return TestSupport.row(fragment.requireView().findViewById(listId), 0);
    }

    private static AssignRightsActivity openRights(android.content.Intent intent) {
        AssignRightsActivity rights = Robolectric.buildActivity(AssignRightsActivity.class, intent).setup().get();
        RecyclerView list = rights.findViewById(R.id.rv_assign_rights);
        // A RecyclerView only creates view holders during layout; the 4000-pixel height leaves
        // room for row 6, and a row outside the laid-out area would give a null holder in
        // rightBox.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return rights;
    }

    private static android.widget.CheckBox rightBox(AssignRightsActivity rights, int row) {
        RecyclerView list = rights.findViewById(R.id.rv_assign_rights);
        // Throws NullPointerException if the row has no holder, i.e. it was not laid out by
        // openRights.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(ViewIds.cbSelected);
    }

    @Test
    public void rightsAssignedToAPersonOfABranchAreStoredAndReadBack() {
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // Module 13 of ViewIds.b8 lists branches; tapping the first one lists its people, and
        // tapping a person starts AssignRightsActivity.
        TestSupport.clickModule(activity, ViewIds.b8, 13);
        Fragment branches = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.LocationListFragment.class);
        assertNotNull(branches);
        View branchRow = firstRow(branches, ViewIds.recyclerViewId);
        branchRow.findViewById(ViewIds.locationContainer).performClick();
        TestSupport.idle();
        Fragment persons = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.PersonListFragment.class);
        assertNotNull(persons);
        firstRow(persons, app.res.ViewIds.rv_person_list).findViewById(ViewIds.rowLayout).performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AssignRightsActivity.class.getName(), started.getComponent().getClassName());

        AssignRightsActivity rights = openRights(started);
        // Ticking rows 0 and 6 and saving yields add-employee and leave-approval rights plus the
        // assigned flag, while report checking stays off; the activity returns RESULT_OK.
        rightBox(rights, 0).performClick();
        rightBox(rights, 6).performClick();
        rights.findViewById(R.id.btn_save_rights).performClick();
        TestSupport.idle();

        PersonModel stored = TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1"), PersonModel.class);
        assertTrue(stored.isHasAddEmployeeRights());
        assertTrue(stored.isHasLeaveApprovalRights());
        assertTrue(stored.isHasAssignedRights());
        assertEquals(false, stored.isHasReportCheckingRights());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(rights).getResultCode());

        // Reopening with only the read-back record under the PersonModel and Position extras
        // checks that the ticks are rebuilt from the saved flags: rows 0 and 6 ticked, row 3 not.
        stored.setFirebaseKey("e1");
        android.content.Intent again = new android.content.Intent().putExtra("PersonModel", stored).putExtra("Position", 0);
        AssignRightsActivity reopened = openRights(again);
        assertTrue(rightBox(reopened, 0).isChecked());
        assertTrue(rightBox(reopened, 6).isChecked());
        assertEquals(false, rightBox(reopened, 3).isChecked());
    }

    @Test
    public void coworkersOfTheOwnBranchAreListedAndCanBeCalled() {
        PersonModel self = employee("e1", "RAVI", "ravi@example.com", "9000000001");
        PersonModel colleague = employee("e2", "ASHA", "asha@example.com", "9000000002");
        // The colleague's dialer code is prefixed to the number in the dial intent, giving
        // tel:+919000000002.
        colleague.setMobileDialerCode("+91");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("e2"), colleague);
        PersonModel elsewhere = employee("e3", "JOHN", "john@example.com", "9000000003");
        // John works for B2, so he must not appear among Ravi's coworkers.
        elsewhere.setWorkForBranchCode("B2");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("e3"), elsewhere);
        // Preferences describe a non-admin user e1 of branch B1, the identity the employee
        // dashboard is opened as.
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", false);
        AppPreferences.putString("KEY_USER_FIREBASE_KEY", "e1");
        AppPreferences.putString("KEY_WORK_FOR_BRANCH_CODE", "B1");
        androidx.appcompat.app.AppCompatActivity dashboard = TestSupport.openEmployeeDashboard(self);
        TestSupport.clickModule(dashboard, R.id.rv_user_modules, 4);

        Fragment coworkers = TestSupport.shown(dashboard, in.belralia.usertimeslotgeofenceattendance.fragment.CoworkersFragment.class);
        assertNotNull(coworkers);
        View row = firstRow(coworkers, R.id.coworkers_recycler_view);
        RecyclerView list = coworkers.requireView().findViewById(R.id.coworkers_recycler_view);
        // One row only: Ravi himself and the other-branch employee are both left out.
        assertEquals(1, list.getAdapter().getItemCount());
        row.findViewById(ViewIds.callButton).performClick();
        android.content.Intent dial = org.robolectric.Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919000000002", dial.getDataString());
    }

    private static int visibleEmployees(EmployeeListFragment list) {
        ExpandableListView listView = list.requireView().findViewById(ViewIds.employeeList);
        int count = 0;
        // Sums the children of every group, so the result counts employees across all branch
        // groups after any search filter.
        for (int group = 0; group < listView.getExpandableListAdapter().getGroupCount(); group++) {
            count += listView.getExpandableListAdapter().getChildrenCount(group);
        }
        return count;
    }

    @Test
    public void employeesAreListedByBranchSearchedAndExportedToExcel() throws Exception {
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        employee("e2", "ASHA", "asha@example.com", "9000000002");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        EmployeeListFragment list = openEmployees(activity);
        assertEquals(2, visibleEmployees(list));

        android.view.Menu menu = org.robolectric.Shadows.shadowOf(activity).getOptionsMenu();
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) menu.findItem(ViewIds.searchItem).getActionView();
        // The lower-case query "ash" still finds ASHA, leaving one of the two employees.
        search.setQuery("ash", false);
        TestSupport.idle();
        assertEquals(1, visibleEmployees(list));
        // The query is cleared before exporting, so the workbook covers both employees.
        search.setQuery("", false);
        TestSupport.idle();

        list.onOptionsItemSelected(new RoboMenuItem(ViewIds.exportItem));
        TestSupport.idle();
        // Looks up the Employees XLS file in the report folder the export writes to.
        java.io.File file = in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods.getReportDirectory(
                in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods.ReportFolder.APP_XLS_EMPLOYEES, activity, true, false, "xls", "Employees");
        assertTrue(file.isFile());
        try (org.apache.poi.ss.usermodel.Workbook workbook = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(file))) {
            org.apache.poi.ss.usermodel.Sheet sheet = workbook.getSheetAt(0);
            // Last row index 2 means a header row plus one row per employee; the first cell of row
            // 1 holds the branch name MAIN.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("MAIN", sheet.getRow(1).getCell(0).getStringCellValue());
        }
        // After exporting, a chooser is started to share the file.
        android.content.Intent share = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void theEmployeesListOfACompanyWithoutBranchesDoesNotKeepLoading() {
        // Called with no arguments, the branch list is empty; the list screen must still close its
        // loading dialog.
        TestSupport.branches();
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        openEmployees(activity);
        // getLatestDialog returns the last dialog shown, so this throws if no dialog was ever
        // shown.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmployeesQrCodeIsShownAndShared() {
        employee("e1", "RAVI", "ravi@example.com", "9000000001");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        EmployeeListFragment list = openEmployees(activity);
        // layoutMark opens QRCodeDetailsDialogFragment in the list's child fragment manager, whose
        // share link starts a chooser wrapping a PNG.
        employeeRow(list).findViewById(ViewIds.layoutMark).performClick();
        TestSupport.idle();
        Fragment dialog = list.getChildFragmentManager().findFragmentByTag("QRCodeDetailsDialogFragment");
        assertNotNull(dialog);
        dialog.requireView().findViewById(ViewIds.tv_share_qr_code).performClick();
        android.content.Intent share = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, share.getAction());
        android.content.Intent sent = share.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/png", sent.getType());
    }

    private static void personalPhoneEmployee(String key, String name) {
        PersonModel person = employee(key, name, key + "@example.com", "900000000" + key.length());
        person.setAllowToMarkAttendanceFromPersonalDevice(true);
        // PERSONAL ownership with an empty device id means no phone is mapped yet.
        person.setAttendanceDeviceOwnerShip("PERSONAL");
        person.setDeviceId("");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(key), person);
    }

    private static String deviceStatusOfRow(AdminDashboardActivity activity, EmployeeListFragment list, int child) throws InterruptedException {
        ExpandableListView listView = list.requireView().findViewById(ViewIds.employeeList);
        // Opens the form for child row child of group 0, reads the device title once the filler
        // has run, then pops the form so the list is shown again for the next call.
        listView.getExpandableListAdapter().getChildView(0, child, false, null, listView).performClick();
        TestSupport.idle();
        AddPersonFragment form = TestSupport.shown(activity, AddPersonFragment.class);
        waitForFormFiller();
        TestSupport.idle();
        String status = ((TextView) form.requireView().findViewById(R.id.txt_change_device_title)).getText().toString();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idle();
        return status;
    }

    @Test
    public void theEditFormShowsThePhoneMappingStateFromTheRequestsAndTheRecord() throws Exception {
        personalPhoneEmployee("e1", "ASHA");
        personalPhoneEmployee("e2", "RAVI");
        DeviceMappingInputModel request = phoneRequest("r1", "e1", "device-9");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        EmployeeListFragment list = openEmployees(activity);

        // e1 has a pending request for "Pixel", so its form reports awaiting that device; e2 has
        // no request and reports pending with the unnamed-device label.
        assertEquals(String.format(activity.getString(R.string.common_device_awaiting), "Pixel"), deviceStatusOfRow(activity, list, 0));
        assertEquals(String.format(activity.getString(R.string.common_device_pending), activity.getString(R.string.common_device_unnamed)),
                deviceStatusOfRow(activity, list, 1));
    }
}
