/*
 * Drives admin screens, and one employee screen, through their real views under Robolectric: each
 * test seeds database nodes and preferences with TestSupport, opens a dashboard, clicks and types
 * as a user would, then reads back what the screens stored. setUp signs in an admin of the company
 * CODE under the key "admin1" and presets the first-run and login flags, so every test starts at
 * the dashboard. Saves and counters arrive through posted callbacks and timers, so the helpers end
 * with TestSupport.idle(), waitForTimer or idling the main looper, and assertions rely on that
 * having run first.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.firebase.database.DatabaseReference;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ModuleAdapter;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.HelpListFragment;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.HelpModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Admin setup jobs, reached from the admin dashboard the way a signed-in admin reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AdminSetupJobsTest {
    /**
     * Company code every seeded node is keyed under; it matches the company the admin is signed
     * into in setUp.
     */
    static final String CODE = "DEMO01";

    @Before
    public void setUp() throws Exception {
        // "admin1" is the admin's employee key; the leave-approval counter and the profile edit
        // both rely on this same key.
        TestSupport.signInAdmin(CODE, "admin1", "Asha Admin");
        // These flags are set before any activity starts, because every test opens a screen only
        // afterwards.
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, true);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, true);
        AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", true);
    }

    /**
     * Only a name and the employee user type are set; callers add tracking, rights, designation or
     * branch as each test needs.
     */
    private static PersonModel employee(String name) {
        PersonModel person = new PersonModel();
        person.setName(name);
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        return person;
    }

    /**
     * Writes the leave under leave requests, then CODE, employee key, the current year as four
     * digits, and the leave key, with the approver's key and a status.
     */
    private static void leaveFor(String employee, String key, String approver, String status) {
        in.belralia.usertimeslotgeofenceattendance.model.LeaveModel leave = new in.belralia.usertimeslotgeofenceattendance.model.LeaveModel();
        leave.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(approver);
        leave.setLeaveStatus(status);
        String year = new java.text.SimpleDateFormat("yyyy", java.util.Locale.US).format(new java.util.Date());
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(CODE).child(employee).child(year).child(key), leave);
    }

    /**
     * The punch date is the given day, but the month node always comes from today's date; so a
     * punch dated 40 days back still sits under this month's node.
     */
    private static void punch(String employee, String key, java.util.Date day) {
        in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel record = new in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel();
        record.setPunchDate(new java.text.SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, java.util.Locale.US).format(day));
        record.setPunchInTime("09:00 AM");
        String month = new java.text.SimpleDateFormat(AppConstants.DATE_FORMAT_RANGE, java.util.Locale.US).format(new java.util.Date());
        TestSupport.write(AttendanceApplication.attendanceRef.child(CODE).child(employee).child(month).child(key), record);
    }

    /**
     * Seeds three employees, two punches, five leaves and one request of each kind, then checks
     * every counter against what was written.
     */
    @Test
    public void dashboardCountersComeFromTheDatabaseAndTilesOpen() throws Exception {
        PersonModel ravi = employee("Ravi");
        ravi.setTrackingEnable(true);
        ravi.setHasAssignedRights(true);
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), ravi);
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e2"), employee("Mina"));
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e3"), employee("Joy"));
        punch("e1", "a1", new java.util.Date());
        // Dated 40 days back, this punch is not today's, so only the first employee counts as
        // present and the expected count is 1.
        punch("e2", "a1", new java.util.Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        // Of the five leaves only the two pending ones sent to "admin1" count: one pending leave
        // goes to another approver and the last two are already approved or rejected, giving the
        // expected 2.
        leaveFor("e1", "l1", "admin1", "PENDING");
        leaveFor("e2", "l2", "admin1", "PENDING");
        leaveFor("e3", "l3", "manager9", "PENDING");
        leaveFor("e1", "l4", "admin1", "APPROVE");
        leaveFor("e2", "l5", "admin1", "REJECT");
        TestSupport.write(AttendanceApplication.registrationRequestsRef.child(CODE).child("r1"), employee("New Joiner"));
        in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel phone = new in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel();
        phone.setDeviceId("dev-2");
        TestSupport.write(AttendanceApplication.phoneMappingRequestsRef.child(CODE).child("d1"), phone);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // The counters fill in through the screen's timer, so they are read only after waiting for
        // it.
        waitForTimer();
        // Each module is found by its id in the adapter and then its count is checked; the
        // assertion messages give the counter each id is checked as.
        ModuleAdapter adapter = (ModuleAdapter) ((RecyclerView) activity.findViewById(ViewIds.b8)).getAdapter();
        assertEquals("employees", 3, adapter.getModule(adapter.findPositionById(4)).getCount());
        assertEquals("present today", 1, adapter.getModule(adapter.findPositionById(5)).getCount());
        assertEquals("tracking", 1, adapter.getModule(adapter.findPositionById(8)).getCount());
        assertEquals("rights", 1, adapter.getModule(adapter.findPositionById(13)).getCount());
        assertEquals("registration requests", 1, adapter.getModule(adapter.findPositionById(16)).getCount());
        assertEquals("phone requests", 1, adapter.getModule(adapter.findPositionById(10)).getCount());
        app.adapter.ModuleGridAdapter approvals = (app.adapter.ModuleGridAdapter) ((RecyclerView) activity.findViewById(ViewIds.X7)).getAdapter();
        assertEquals("pending leaves sent to this admin", 2, approvals.getModule(approvals.findPositionById(42)).getCount());
        // Module 14 on the same list opens BreakTypeFragment, which is checked on the next line.
        TestSupport.clickModule(activity, ViewIds.b8, 14);
        assertNotNull(TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BreakTypeFragment.class));
    }

    /** A tap on a row, the way RecyclerItemTouchListener sees it. */
    private static void tapRow(RecyclerView list, int position) {
        View row = TestSupport.row(list, position);
        // x sits 5 pixels inside the row's left edge and y just past its vertical middle, so both
        // touch events land inside the row at the given position.
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f + 1;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP 10 ms later at the same point makes a tap rather than a long press;
        // TestSupport.idle() then runs what the tap posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /**
     * Clicks the entry at the given index in the newest dialog's list; the cast fails unless that
     * dialog is an AppCompat AlertDialog.
     */
    private static void chooseItem(int index) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    /** Waits for the screen's own java.util.Timer and runs what it posted. */
    private static void waitForTimer() throws InterruptedException {
        // A real 600 ms sleep gives the screen's Timer thread time to fire; idle() then runs on
        // the main looper what that thread posted. A longer timer delay would leave the screen
        // unchanged here.
        Thread.sleep(600);
        TestSupport.idle();
    }

    /**
     * Fills the newest dialog: the name, the working-hours box, the active box, then save, and
     * runs the posted work.
     */
    private static void fillBreakDialog(String name, boolean paid, boolean active) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_brk_type)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.cb_working_hours)).setChecked(paid);
        ((CheckBox) dialog.findViewById(R.id.cb_active)).setChecked(active);
        dialog.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
    }

    @Test
    public void breakTypesAddRenameAndSetFlags() throws Exception {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 14);
        waitForTimer();
        Fragment screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BreakTypeFragment.class);
        // An empty list is expected to start with, so the stored node ends up holding exactly this
        // one break type.
        screen.getView().findViewById(R.id.btn_add).performClick();
        fillBreakDialog("lunch", true, true);
        DatabaseReference node = AttendanceApplication.breakTypesRef.child(CODE);
        List<BreakTypeModel> stored = TestSupport.readChildren(node, BreakTypeModel.class);
        assertEquals(1, stored.size());
        // "lunch" is typed but "LUNCH" is stored, so the name is upper-cased on save.
        assertEquals("LUNCH", stored.get(0).getName());
        // The first check box passed as paid is stored as considerAsWorkingHours.
        assertTrue(stored.get(0).isConsiderAsWorkingHours());

        // Tapping the stored entry reopens the dialog for editing; saving overwrites the same
        // record, so the count stays 1 while the name and active flag change.
        tapRow(screen.getView().findViewById(R.id.rv_break_types), 1);
        fillBreakDialog("TEA", true, false);
        stored = TestSupport.readChildren(node, BreakTypeModel.class);
        assertEquals(1, stored.size());
        assertEquals("TEA", stored.get(0).getName());
        assertFalse(stored.get(0).isActive());

        // A second break type under a name already in use is refused.
        screen.getView().findViewById(R.id.btn_add).performClick();
        // "TEA" is already taken, so the error message is expected and the node still holds one
        // record.
        fillBreakDialog("TEA", false, true);
        assertEquals(activity.getString(R.string.n_brk_ty_e), TestSupport.dialogMessage());
        assertEquals(1, TestSupport.readChildren(node, BreakTypeModel.class).size());
    }

    /**
     * A visible text topic shown to both audiences with the given sequence; the description is the
     * title plus " text".
     */
    private static HelpModel help(String title, int sequence) {
        HelpModel model = new HelpModel();
        model.setTitle(title);
        model.setSubTitle("");
        model.setDescription(title + " text");
        model.setAttachmentType("TEXT");
        model.setDisplayFor("BOTH");
        model.setVisibility(true);
        model.setSequence(sequence);
        return model;
    }

    @Test
    public void helpTopicsListAddAndReorder() {
        // The company code is set to another value, yet the topics below are written at the root
        // of the help node, not under a company code.
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, "ACME");
        // Written out of order on purpose: h1 has sequence 1 and h2 has sequence 0, so ordering by
        // sequence yields First, then Second.
        TestSupport.write(AttendanceApplication.helpRef.child("h1"), help("Second", 1));
        TestSupport.write(AttendanceApplication.helpRef.child("h2"), help("First", 0));
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // The ViewIds.h3 menu item opens DashboardMenuFragment, from which the help list is
        // reached.
        shadowOf(activity).clickMenuItem(ViewIds.h3);
        TestSupport.idle();
        Fragment menu = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment.class);
        menu.getView().findViewById(ViewIds.rlManageHelps).performClick();
        TestSupport.idle();
        HelpListFragment screen = TestSupport.shown(activity, HelpListFragment.class);
        RecyclerView list = screen.getView().findViewById(ViewIds.rv_helps);
        assertEquals(2, list.getAdapter().getItemCount());

        screen.getView().findViewById(ViewIds.btn_add).performClick();
        TestSupport.idle();
        // The add sheet is a child fragment of the list screen and is found by its tag.
        View sheet = screen.getChildFragmentManager().findFragmentByTag("AddHelpDialogFragment").getView();
        ((EditText) sheet.findViewById(resources.ViewIds.et_title)).setText("Third");
        ((RadioGroup) sheet.findViewById(resources.ViewIds.rg_attachment_type)).check(resources.ViewIds.rb_text);
        ((EditText) sheet.findViewById(resources.ViewIds.et_description)).setText("Third text");
        ((RadioGroup) sheet.findViewById(resources.ViewIds.rg_display_for)).check(resources.ViewIds.rb_both);
        sheet.findViewById(resources.ViewIds.btn_submit).performClick();
        TestSupport.idle();
        // Read back ordered by sequence: the new topic is third, after the existing sequences 0
        // and 1, and the list now shows 3 rows.
        List<HelpModel> stored = TestSupport.readChildren(AttendanceApplication.helpRef.orderByChild("sequence"), HelpModel.class);
        assertEquals("Third", stored.get(2).getTitle());
        assertEquals(3, list.getAdapter().getItemCount());

        // Dragging the first topic to the end and saving writes the new order where the list reads it.
        screen.onItemMoved(0, 2);
        screen.getView().findViewById(ViewIds.btn_save).performClick();
        TestSupport.idle();
        stored = TestSupport.readChildren(AttendanceApplication.helpRef.orderByChild("sequence"), HelpModel.class);
        assertEquals("Second", stored.get(0).getTitle());
        assertEquals("Third", stored.get(1).getTitle());
        assertEquals("First", stored.get(2).getTitle());
    }

    /**
     * A year above 0 opens the date picker and sets the date; the month is zero-based as in
     * DatePickerDialog, so 0 means January. A year of 0 skips the picker and keeps the date the
     * dialog already shows, which is how the edit step is driven.
     */
    private static void fillHolidayDialog(int year, int month, int day, String description) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (year > 0) {
            dialog.findViewById(R.id.tvDate).performClick();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(year, month, day);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
        }
        ((EditText) dialog.findViewById(R.id.etDescription)).setText(description);
        dialog.findViewById(R.id.btnPositive).performClick();
        TestSupport.idle();
    }

    @Test
    public void holidaysPerBranchAddEditDelete() {
        // One branch with code "HO" is seeded, so the branch list has a single row.
        TestSupport.branches(TestSupport.branch("HO", "Head Office"));
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 2);
        Fragment branches = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment2.class);
        RecyclerView branchList = branches.getView().findViewById(ViewIds.recycler_view_branch_list);
        // Tapping the row's layout opens that branch's holiday list.
        TestSupport.row(branchList, 0).findViewById(app.res.ViewIds.rowLayout).performClick();
        TestSupport.idle();
        Fragment screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.HolidayListFragment.class);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);

        screen.getView().findViewById(R.id.holiday).performClick();
        // January 26 of the current year.
        fillHolidayDialog(year, 0, 26, "Republic Day");
        // Holidays are stored per company code, then per branch code.
        DatabaseReference node = AttendanceApplication.publicHolidaysRef.child(CODE).child("HO");
        List<in.belralia.usertimeslotgeofenceattendance.model.HolidayModel> stored =
                TestSupport.readChildren(node, in.belralia.usertimeslotgeofenceattendance.model.HolidayModel.class);
        // The latest toast is the failure message, so a refused save shows its reason.
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, stored.size());
        // The year is stored as text.
        assertEquals(String.valueOf(year), stored.get(0).getYear());
        RecyclerView list = screen.getView().findViewById(R.id.holidayRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // The same date again is refused.
        screen.getView().findViewById(R.id.holiday).performClick();
        fillHolidayDialog(year, 0, 26, "Again");
        // A second holiday on the same date is refused with this toast text.
        assertEquals("Holiday is already exist for selected date.", ShadowToast.getTextOfLatestToast());

        // Tap the row, then entry 0 of its menu to edit; the date is kept and only the description
        // changes.
        tapRow(list, 0);
        chooseItem(0);
        TestSupport.idle();
        fillHolidayDialog(0, 0, 0, "National Day");
        stored = TestSupport.readChildren(node, in.belralia.usertimeslotgeofenceattendance.model.HolidayModel.class);
        assertEquals("National Day", stored.get(0).getDescription());

        // Entry 1 of the same row menu deletes: both the stored node and the list end up empty.
        tapRow(list, 0);
        chooseItem(1);
        TestSupport.idle();
        assertEquals(0, TestSupport.readChildren(node, in.belralia.usertimeslotgeofenceattendance.model.HolidayModel.class).size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Fills the branch name in the newest dialog and presses add; the same dialog serves both add
     * and rename.
     */
    private static void nameBranch(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(res.ViewIds.branchNameInput)).setText(name);
        dialog.findViewById(res.ViewIds.buttonAddBranch).performClick();
        TestSupport.idle();
    }

    private static void deleteBranchRow(RecyclerView list, int position) {
        // The row's action button opens its menu, which becomes the newest window.
        TestSupport.row(list, position).findViewById(ViewIds.action_button).performClick();
        TestSupport.idle();
        // The row's menu (an AppCompat PopupMenu) is the newest window: pick its "Delete" entry.
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // The ListView is searched for inside the last window in the window manager's list; index
        // 1 is then clicked.
        android.widget.ListView menu = TestSupport.findView(windows.get(windows.size() - 1), android.widget.ListView.class);
        menu.performItemClick(null, 1, 1);
        // The delete still asks for confirmation, which is accepted here.
        TestSupport.confirmDialog();
    }

    @Test
    public void branchesByNameAddEditAndDeleteOnlyWhenUnmapped() throws Exception {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 1);
        waitForTimer();
        // With geofencing left unset, module 1 opens the name-only branch list rather than the
        // geofenced one used later.
        Fragment screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchListHavingNameOnlyFragment.class);
        screen.getView().findViewById(res.ViewIds.fabAddBranch).performClick();
        nameBranch("Head Office");
        DatabaseReference node = AttendanceApplication.branchesRef.child(CODE);
        List<LocationModel> stored = TestSupport.readChildren(node, LocationModel.class);
        assertEquals(1, stored.size());
        assertEquals("Head Office", stored.get(0).getName());
        // The generated branch code is kept so the rename can be checked to leave it unchanged and
        // an employee can be mapped to it.
        String code = stored.get(0).getCode();
        RecyclerView list = screen.getView().findViewById(res.ViewIds.recyclerBranches);
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping the row reopens the name dialog; renaming changes the name but keeps the code.
        TestSupport.row(list, 0).performClick();
        nameBranch("Main Office");
        stored = TestSupport.readChildren(node, LocationModel.class);
        assertEquals("Main Office", stored.get(0).getName());
        assertEquals(code, stored.get(0).getCode());

        // An employee working for the branch blocks its deletion.
        PersonModel ravi = employee("Ravi");
        ravi.setDesignation("Clerk");
        ravi.setWorkForBranchCode(code);
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), ravi);
        deleteBranchRow(list, 0);
        // The refusal lists each mapped employee as the name, then the designation in parentheses
        // with spaces inside.
        assertTrue(TestSupport.dialogMessage().contains("Ravi ( Clerk )"));
        assertEquals(1, TestSupport.readChildren(node, LocationModel.class).size());

        // Mapping the employee to another code frees the branch, so the same delete now removes
        // it.
        ravi.setWorkForBranchCode("OTHER");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), ravi);
        deleteBranchRow(list, 0);
        assertEquals(0, TestSupport.readChildren(node, LocationModel.class).size());
    }

    /**
     * Returns the date the given number of days from today in the expiry format with the default
     * locale; negative days give past dates, so -1 is yesterday.
     */
    private static String expiryInDays(int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        return new java.text.SimpleDateFormat(AppConstants.DATE_FORMAT_EXPIRY, java.util.Locale.getDefault()).format(calendar.getTime());
    }

    /** The dashboard after its delayed billing check has shown the plan banner. */
    private AdminDashboardActivity dashboardWithPlanBanner() {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // Two seconds of main-looper time let the dashboard's delayed check run before the banner
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        TestSupport.idle();
        return activity;
    }

    @Test
    public void planBannerFollowsTheStoredExpiry() {
        // Five purchased employees with an expiry 10 days ahead show the plan name and a button
        // reading "Buy Plan".
        AppPreferences.putInt("KEY_PURCHASED_EMPLOYEES", 5);
        AppPreferences.putString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, expiryInDays(10));
        AdminDashboardActivity activity = dashboardWithPlanBanner();
        assertEquals("1 - 5 Employees", ((android.widget.TextView) activity.findViewById(ViewIds.Lb)).getText().toString());
        assertEquals("Buy Plan", ((android.widget.TextView) activity.findViewById(ViewIds.F9)).getText().toString());
    }

    @Test
    public void anExpiredPlanIsShownAndBlocksPaidModules() {
        // Yesterday's expiry shows the expired banner; clicking module 2 then gives the
        // plan-expired dialog and no branch list opens.
        AppPreferences.putString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, expiryInDays(-1));
        AdminDashboardActivity activity = dashboardWithPlanBanner();
        assertEquals("SUBSCRIPTION PLAN EXPIRED", ((android.widget.TextView) activity.findViewById(ViewIds.Lb)).getText().toString());
        TestSupport.clickModule(activity, ViewIds.b8, 2);
        assertEquals(activity.getString(in.belralia.usertimeslotgeofenceattendance.R.string.common_plan_expired_message), TestSupport.dialogMessage());
        assertEquals(null, TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment2.class));
    }

    /** The company details screen, opened from the dashboard's menu. */
    private static Fragment openCompanyDetails(AdminDashboardActivity activity) {
        // Opens the menu through ViewIds.h3, then the company-details entry, and returns the
        // details fragment once it is shown.
        shadowOf(activity).clickMenuItem(ViewIds.h3);
        TestSupport.idle();
        TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment.class)
                .getView().findViewById(ViewIds.rlCompanyDetails).performClick();
        TestSupport.idle();
        return TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.CompanyDetailsFragment.class);
    }

    private static void enterCredentials(Fragment details, String email, String password) {
        // The delete entry opens a sheet, found by its tag, in which the email and password are
        // entered before proceeding.
        details.getView().findViewById(res.ViewIds.delete_company_layout).performClick();
        TestSupport.idle();
        View sheet = details.getChildFragmentManager().findFragmentByTag("DeleteCompanyDialogFragment").getView();
        ((EditText) sheet.findViewById(ViewIds.email_input)).setText(email);
        ((EditText) sheet.findViewById(ViewIds.password_input)).setText(password);
        sheet.findViewById(ViewIds.proceed_button).performClick();
        TestSupport.idle();
    }

    @Test
    public void deleteCompanyNeedsTheAdminsPassword() {
        // The stored company key "c1" matches the company node written below, which is the one
        // expected to disappear.
        AppPreferences.putString(AppPreferences.KEY_COMPANY_FCM_KEY, "c1");
        java.util.Map<String, Object> admin = new java.util.HashMap<>();
        admin.put("name", "Asha");
        admin.put("userType", "ADMIN");
        // This field joins the user type, a hyphen and the email address into one value.
        admin.put("userType_emailId", "ADMIN-asha@demo.in");
        admin.put("password", "secret1");
        admin.put("isBlocked", "false");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("admin1"), admin);
        java.util.Map<String, Object> company = new java.util.HashMap<>();
        company.put("code", CODE);
        company.put("name", "Demo Ltd");
        TestSupport.write(AttendanceApplication.companiesRef.child("c1"), company);
        TestSupport.write(AttendanceApplication.branchesRef.child(CODE).child("b1"), new LocationModel("Head Office", "HO"));
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        Fragment details = openCompanyDetails(activity);

        // A wrong password brings the invalid-credentials dialog and the company node is still
        // there.
        enterCredentials(details, "asha@demo.in", "wrong");
        assertEquals(activity.getString(app.res.ResourceIds.invalid_credentials), TestSupport.dialogMessage());
        assertNotNull(TestSupport.read(AttendanceApplication.companiesRef.child("c1"), Object.class));

        // With the right password and the confirmation, the company node and the branch and
        // employee nodes for CODE are removed and the dashboard finishes.
        enterCredentials(details, "asha@demo.in", "secret1");
        TestSupport.confirmDialog();
        assertEquals(null, TestSupport.read(AttendanceApplication.companiesRef.child("c1"), Object.class));
        assertEquals(null, TestSupport.read(AttendanceApplication.branchesRef.child(CODE), Object.class));
        assertEquals(null, TestSupport.read(AttendanceApplication.employeesRef.child(CODE), Object.class));
        assertTrue(activity.isFinishing());
    }

    /**
     * The value is read as Number, so a stored integer of either width gives the same int.
     */
    private static int storedInt(String company, String field) {
        return ((Number) TestSupport.read(AttendanceApplication.companiesRef.child(company).child(field), Object.class)).intValue();
    }

    @Test
    public void backDateLimitAndGraceTimeAreSavedAndShown() {
        AppPreferences.putString(AppPreferences.KEY_COMPANY_FCM_KEY, "c1");
        // Both features are switched on with the int 1 before the screen opens.
        AppPreferences.putInt("KEY_IS_BACK_DATE_LEAVE_ENTRY_ENABLE", 1);
        AppPreferences.putInt("KEY_IS_GRACE_TIME_ENABLE", 1);
        java.util.Map<String, Object> company = new java.util.HashMap<>();
        company.put("code", CODE);
        TestSupport.write(AttendanceApplication.companiesRef.child("c1"), company);
        // The logo is removed first, so the screen starts without one.
        AttendanceApplication.companyLogosRef.child(CODE + ".jpg").delete();
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        Fragment details = openCompanyDetails(activity);

        details.getView().findViewById(res.ViewIds.back_date_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(res.ViewIds.back_date_limit_no_picker)).setValue(7);
        dialog.findViewById(res.ViewIds.ok_bt).performClick();
        TestSupport.idle();
        assertEquals(7, storedInt("c1", "backDateLimitForLeaveEntry"));
        assertEquals("7 Day(s)", ((android.widget.TextView) details.getView().findViewById(res.ViewIds.backDateLimitText)).getText().toString());

        details.getView().findViewById(res.ViewIds.grace_time_tv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(res.ViewIds.grace_time_et)).setText("61");
        dialog.findViewById(res.ViewIds.ok_bt).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(app.res.StringIds.grace_time_invalid_message), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(res.ViewIds.grace_time_et)).setText("15");
        dialog.findViewById(res.ViewIds.ok_bt).performClick();
        TestSupport.idle();
        assertEquals(15, storedInt("c1", "graceTimeInMinutes"));
        assertEquals("15 min", ((android.widget.TextView) details.getView().findViewById(res.ViewIds.grace_time_tv)).getText().toString());
    }

    @Test
    public void menuLinksPrivacyPolicyAndSavedReports() {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        shadowOf(activity).clickMenuItem(ViewIds.h3);
        TestSupport.idle();
        View menu = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment.class).getView();

        // Share sends ACTION_SEND whose text holds the package id, rate opens the market URI for
        // the package, and contact sends ACTION_SENDTO.
        menu.findViewById(ViewIds.tvShareApp).performClick();
        android.content.Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
        menu.findViewById(ViewIds.tvRateUs).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        menu.findViewById(ViewIds.tvContactUs).performClick();
        assertEquals(android.content.Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // This entry starts DownloadedReportsActivity with a "Title" extra rather than opening a
        // fragment.
        menu.findViewById(ViewIds.rlTodayPresent).performClick();
        android.content.Intent reports = shadowOf(activity).getNextStartedActivity();
        assertEquals(in.belralia.usertimeslotgeofenceattendance.activity.DownloadedReportsActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals("Today Present Employee(s)", reports.getStringExtra("Title"));

        // The privacy-policy entry opens its fragment in this activity; idle() lets the
        // transaction run.
        menu.findViewById(ViewIds.tvPrivacyPolicy).performClick();
        TestSupport.idle();
        assertNotNull(TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.PrivacyPolicyFragment.class));
    }

    @Test
    public void adminProfileFromTheHeaderIsShownAndEdited() {
        // The profile sheet shows these preset preferences together with the name set in setUp.
        AppPreferences.putString("KEY_USER_EMAIL_ID", "asha@demo.in");
        AppPreferences.putString("KEY_USER_MOBILE_NO", "9800000001");
        AppPreferences.putString("KEY_USER_DESIGNATION", "Owner");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // Clicking ViewIds.i5 opens the profile sheet, which is found by its tag.
        activity.findViewById(ViewIds.i5).performClick();
        TestSupport.idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("AdminProfileDialogFragment").getView();
        assertEquals("Asha Admin", ((android.widget.TextView) sheet.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("asha@demo.in", ((android.widget.TextView) sheet.findViewById(R.id.tv_email_id)).getText().toString());

        sheet.findViewById(R.id.btn_edit).performClick();
        ((EditText) sheet.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) sheet.findViewById(R.id.et_designation)).setText("");
        // An empty designation is refused with a toast before anything is written.
        sheet.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Designation", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_designation)).setText("Director");
        sheet.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        // The admin's own employee node is read back with the new name and designation.
        PersonModel stored = TestSupport.read(AttendanceApplication.employeesRef.child(CODE).child("admin1"), PersonModel.class);
        assertEquals("Asha Rao", stored.getName());
        assertEquals("Director", stored.getDesignation());
        // The joined type-and-email field survives the edit unchanged.
        assertEquals("ADMIN-asha@demo.in", stored.getUserType_emailId());
        // The local name preference is updated along with the database.
        assertEquals("Asha Rao", AppPreferences.getString("KEY_USER_NAME", ""));
    }

    /** Picks a point and radius on the map stand-in and confirms it back to the branch form. */
    private static void pickOnMap(AdminDashboardActivity activity, Fragment form, double lat, double lng, int radius) {
        // Opens the map picker, taps the given point through getMapAsync, sets the radius as the
        // seek bar's progress, then confirms back to the form.
        form.getView().findViewById(ViewIds.pick_location_layout).performClick();
        TestSupport.idle();
        Fragment picker = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.FindCompanyBranchOnMapFragment.class);
        ((com.google.android.gms.maps.SupportMapFragment) picker.getChildFragmentManager().findFragmentById(ViewIds.mapFragment))
                .getMapAsync(map -> map.performClick(new com.google.android.gms.maps.model.LatLng(lat, lng)));
        TestSupport.idle();
        ((android.widget.SeekBar) picker.getView().findViewById(ViewIds.radiusSeekBar)).setProgress(radius);
        picker.getView().findViewById(ViewIds.confirmButton).performClick();
        TestSupport.idle();
    }

    private static void saveBranchForm(AdminDashboardActivity activity) {
        // The save menu item asks for confirmation, which is accepted.
        shadowOf(activity).clickMenuItem(ViewIds.action_save);
        TestSupport.confirmDialog();
    }

    @Test
    public void geofencedBranchAddEditAndDeleteOnlyWhenUnmapped() throws Exception {
        // Geofencing is enabled and both location permissions are granted, so module 1 opens the
        // geofenced branch list and the picker may use location.
        AppPreferences.putBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // An existing depot at 13.50, 77.59 with a 200 m radius.
        LocationModel other = new LocationModel("Depot", "D1");
        other.setLatitude(13.50);
        other.setLongitude(77.59);
        other.setRadius(200);
        TestSupport.write(AttendanceApplication.branchesRef.child(CODE).child("b0"), other);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 1);
        waitForTimer();
        Fragment screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment.class);
        screen.getView().findViewById(ViewIds.fabAddBranch).performClick();
        TestSupport.idle();
        Fragment form = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchEditFragment.class);
        ((EditText) form.getView().findViewById(ViewIds.branch_name_input)).setText("Head Office");
        // A point whose circle reaches the depot's is refused on the map.
        pickOnMap(activity, form, 13.501, 77.59, 100);
        // 13.501 is 0.001 degrees of latitude from the depot, about 111 m, which is less than the
        // 100 m plus 200 m of the two radii, so the circles overlap and the refusal names the
        // depot.
        assertTrue(TestSupport.dialogMessage().contains("Depot"));
        Fragment picker = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.FindCompanyBranchOnMapFragment.class);
        // Locate is tapped again before any fix: once a fix comes, the camera goes there once and
        // then stays on the point tapped next.
        picker.getView().findViewById(ViewIds.locateButton).performClick();
        TestSupport.idle();
        // The properties are set only for this wait and cleared afterwards, so later tests run
        // without them.
        System.setProperty("stub.location.lat", "12.90");
        System.setProperty("stub.location.lng", "77.50");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        com.google.android.gms.maps.GoogleMap[] shownMap = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) picker.getChildFragmentManager().findFragmentById(ViewIds.mapFragment))
                .getMapAsync(map -> {
                    shownMap[0] = map;
                    // The tap at 12.97 comes after the fix at 12.90; after four more seconds the
                    // camera must still be within 0.01 of 12.97.
                    map.performClick(new com.google.android.gms.maps.model.LatLng(12.97, 77.59));
                });
        TestSupport.idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        // The camera target is read through reflection from the map object's "cameraPosition"
        // field.
        assertEquals(12.97, ((com.google.android.gms.maps.model.CameraPosition) org.robolectric.util.ReflectionHelpers.getField(shownMap[0], "cameraPosition")).target.latitude, 0.01);
        picker.getView().findViewById(ViewIds.confirmButton).performClick();
        TestSupport.idle();
        ((EditText) form.getView().findViewById(ViewIds.branch_address_input)).setText("12 MG ROAD, BENGALURU");
        saveBranchForm(activity);
        DatabaseReference node = AttendanceApplication.branchesRef.child(CODE);
        // The name is stored upper-cased, so the query looks for "HEAD OFFICE".
        List<LocationModel> stored = TestSupport.readChildren(node.orderByChild("name").equalTo("HEAD OFFICE"), LocationModel.class);
        assertEquals(1, stored.size());
        assertEquals(12.97, stored.get(0).getLatitude(), 0.0001);
        // The radius of 100 comes from the seek bar in the picker.
        assertEquals(100, (int) stored.get(0).getRadius());
        String code = stored.get(0).getCode();

        // Edited from a fresh list: the stored radius comes back into the form and is saved again.
        activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 1);
        waitForTimer();
        screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment.class);
        RecyclerView list = screen.getView().findViewById(ViewIds.recyclerBranchList);
        // The list holds the depot and the new branch in either order; the row index is chosen by
        // the name at position 0.
        int row = "HEAD OFFICE".equals(((LocationModel) ((app.adapter.LocationListAdapter2) list.getAdapter()).getItems().get(0)).getName()) ? 0 : 1;
        TestSupport.row(list, row).performClick();
        TestSupport.idle();
        form = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchEditFragment.class);
        ((EditText) form.getView().findViewById(ViewIds.branch_name_input)).setText("Main Office");
        saveBranchForm(activity);
        stored = TestSupport.readChildren(node.orderByChild("code").equalTo(code), LocationModel.class);
        assertEquals("MAIN OFFICE", stored.get(0).getName());
        // The radius read back into the form is saved again unchanged, still 100.
        assertEquals(100, (int) stored.get(0).getRadius());

        // Deleting is refused while an employee works for the branch.
        PersonModel ravi = employee("Ravi");
        ravi.setDesignation("Clerk");
        ravi.setWorkForBranchCode(code);
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), ravi);
        // The row is found again by name because the rename may change the order.
        row = "MAIN OFFICE".equals(((LocationModel) ((app.adapter.LocationListAdapter2) list.getAdapter()).getItems().get(0)).getName()) ? 0 : 1;
        TestSupport.row(list, row).findViewById(R.id.locationDeleteButton).performClick();
        TestSupport.confirmDialog();
        // The refusal dialog lists the employee mapped to the branch and the branch is still
        // stored.
        assertTrue(TestSupport.dialogMessage(), TestSupport.dialogMessage().contains("Ravi ( Clerk )"));
        assertEquals(1, TestSupport.readChildren(node.orderByChild("code").equalTo(code), LocationModel.class).size());

        // Mapping the employee to the depot frees this branch; after deleting it only the depot
        // remains, so the node holds 1 record.
        ravi.setWorkForBranchCode("D1");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), ravi);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.locationDeleteButton).performClick();
        TestSupport.confirmDialog();
        assertEquals(0, TestSupport.readChildren(node.orderByChild("code").equalTo(code), LocationModel.class).size());
        assertEquals(1, TestSupport.readChildren(node, LocationModel.class).size());
    }

    @Test
    public void aBranchTypedWithDecimalCommasIsSaved() throws Exception {
        AppPreferences.putBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationModel other = new LocationModel("Depot", "D1");
        other.setLatitude(13.50);
        other.setLongitude(77.59);
        other.setRadius(200);
        TestSupport.write(AttendanceApplication.branchesRef.child(CODE).child("b0"), other);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, 1);
        waitForTimer();
        Fragment screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment.class);
        screen.getView().findViewById(ViewIds.fabAddBranch).performClick();
        TestSupport.idle();
        Fragment form = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.BranchEditFragment.class);
        ((EditText) form.getView().findViewById(ViewIds.branch_name_input)).setText("Head Office");
        // The map pick fills the coordinates first; they are then overwritten with comma decimals.
        pickOnMap(activity, form, 12.97, 77.59, 100);
        ((EditText) form.getView().findViewById(ViewIds.latitude_input)).setText("12,97");
        ((EditText) form.getView().findViewById(ViewIds.longitude_input)).setText("77,59");
        ((EditText) form.getView().findViewById(ViewIds.branch_address_input)).setText("12 MG ROAD, BENGALURU");
        saveBranchForm(activity);

        // "12,97" and "77,59" must be stored as 12.97 and 77.59, so a comma is read as a decimal
        // separator.
        List<LocationModel> stored = TestSupport.readChildren(AttendanceApplication.branchesRef.child(CODE)
                .orderByChild("name").equalTo("HEAD OFFICE"), LocationModel.class);
        assertEquals(1, stored.size());
        assertEquals(12.97, stored.get(0).getLatitude(), 0.0001);
        assertEquals(77.59, stored.get(0).getLongitude(), 0.0001);
    }

    /**
     * Builds a subscription product from JSON in single quotes: the product id, type "subs", the
     * name, one offer with token "t-" plus the id, and one pricing phase of "100" billed "P1M",
     * one month in ISO 8601.
     */
    private static com.android.billingclient.api.ProductDetails plan(String id, String name) throws Exception {
        return new com.android.billingclient.api.ProductDetails("{'productId':'" + id + "','type':'subs','name':'" + name
                + "','subscriptionOfferDetails':[{'offerIdToken':'t-" + id + "','pricingPhases':[{'formattedPrice':'100','billingPeriod':'P1M'}]}]}");
    }

    @Test
    public void planListChecksTheEmployeeCountAndAnUnpaidPurchaseChangesNothing() throws Exception {
        com.android.billingclient.api.BillingClient.addProductDetails(plan("upto_5", "1 - 5 Employees"));
        com.android.billingclient.api.BillingClient.addProductDetails(plan("upto_10", "1 - 10 Employees"));
        // Six employees, one more than the smaller plan allows.
        for (int i = 1; i <= 6; i++) {
            TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e" + i), employee("E" + i));
        }
        AdminDashboardActivity activity = dashboardWithPlanBanner();
        // ViewIds.F9 opens the plan list, and one second of looper time lets the products load
        // into it.
        activity.findViewById(ViewIds.F9).performClick();
        TestSupport.idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Fragment screen = TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.SubscriptionPlansFragment.class);
        RecyclerView list = screen.getView().findViewById(ViewIds.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // On the 5-employee plan the row's R.id.tv_delete view brings a refusal that names the 6
        // existing employees.
        TestSupport.row(list, 0).findViewById(R.id.tv_delete).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.dialogMessage(), TestSupport.dialogMessage().startsWith("You have chosen plan for 1-5 employees but there are already 6"));

        // The 10-employee plan passes the count check but the purchase comes back cancelled; the
        // toast reports it and the expiry preference stays empty.
        TestSupport.row(list, 1).findViewById(R.id.tv_delete).performClick();
        TestSupport.idle();
        assertEquals("Failed to purchase subscription plan because user canceled purchase.", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreferences.getString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, ""));
    }

    /**
     * Inserts straight into the Room notification database with the given date text and read flag.
     */
    private static void notification(String date, int isRead) {
        in.belralia.usertimeslotgeofenceattendance.model.NotificationModel model = new in.belralia.usertimeslotgeofenceattendance.model.NotificationModel();
        model.setTitle("Leave");
        model.setNotificationTitle("Leave");
        model.setNotificationMessage("A leave request");
        model.setCompanyCode(CODE);
        model.setDate(date);
        model.setDateTimeInMillis(System.currentTimeMillis());
        model.setIsRead(isRead);
        in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication()).notificationDao().insert(model);
    }

    @Test
    public void theBellCountsTodaysUnreadNotifications() throws Exception {
        // Clears the static "instance" field so getInstance builds a new database for this test's
        // application instead of reusing an earlier one.
        java.lang.reflect.Field instance = in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Two unread notifications today, one read today and one unread on an old date, so the
        // bell must show "2".
        String today = new java.text.SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, java.util.Locale.US).format(new java.util.Date());
        notification(today, 0);
        notification(today, 0);
        notification(today, 1);
        notification("01 Jan 2001", 0);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        assertEquals("2", TestSupport.bellCount(activity));
        // The ViewIds.Y5 menu item starts NotificationListActivity.
        shadowOf(activity).clickMenuItem(ViewIds.Y5);
        assertEquals(in.belralia.usertimeslotgeofenceattendance.activity.NotificationListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmployeeSeesOnlyTheHelpTopicsMeantForEmployees() {
        // With the admin flag false, the help list filters topics for an employee.
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", false);
        // Of the three topics, one is for admins only and one is hidden, leaving only the
        // employee-visible one, so the list has 1 row.
        HelpModel forAdmins = help("Attendance Rules", 0);
        forAdmins.setDisplayFor("ADMIN");
        HelpModel hidden = help("Old Topic", 2);
        hidden.setVisibility(false);
        TestSupport.write(AttendanceApplication.helpRef.child("h1"), forAdmins);
        TestSupport.write(AttendanceApplication.helpRef.child("h2"), help("Apply Leave", 1));
        TestSupport.write(AttendanceApplication.helpRef.child("h3"), hidden);
        PersonModel ravi = employee("Ravi");
        ravi.setFirebaseKey("e1");
        ravi.setWorkForBranchCode("HO");
        TestSupport.write(AttendanceApplication.employeesRef.child(CODE).child("e1"), ravi);
        androidx.appcompat.app.AppCompatActivity activity = TestSupport.openEmployeeDashboard(ravi);
        // Module 9 on the employee's module list opens the menu, from which help is reached.
        TestSupport.clickModule(activity, R.id.rv_user_modules, 9);
        TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment.class)
                .getView().findViewById(ViewIds.rlManageHelps).performClick();
        TestSupport.idle();
        RecyclerView list = TestSupport.shown(activity, HelpListFragment.class).getView().findViewById(ViewIds.rv_helps);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void companyNameIsEditedFromTheDetails() {
        AppPreferences.putString(AppPreferences.KEY_COMPANY_FCM_KEY, "c1");
        AppPreferences.putString(AppPreferences.KEY_COMPANY_NAME, "Demo Ltd");
        java.util.Map<String, Object> company = new java.util.HashMap<>();
        company.put("code", CODE);
        company.put("name", "Demo Ltd");
        TestSupport.write(AttendanceApplication.companiesRef.child("c1"), company);
        Fragment details = openCompanyDetails(TestSupport.openAdminDashboard());
        details.getView().findViewById(res.ViewIds.edit_company_tv).performClick();
        TestSupport.idle();
        View sheet = details.getChildFragmentManager().findFragmentByTag("EditCompanyDetailsDialogFragment").getView();
        ((EditText) sheet.findViewById(R.id.company_name_input)).setText("");
        sheet.findViewById(R.id.save_button).performClick();
        assertEquals(details.getString(R.string.please_enter_company_name), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.company_name_input)).setText("Demo Traders");
        sheet.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        // The new name is upper-cased both on the company node and in the local preference.
        assertEquals("DEMO TRADERS", TestSupport.read(AttendanceApplication.companiesRef.child("c1").child("name"), String.class));
        assertEquals("DEMO TRADERS", AppPreferences.getString(AppPreferences.KEY_COMPANY_NAME, ""));
    }

    @Test
    public void companyLogoIsPickedAndUploadedToStorage() throws Exception {
        AppPreferences.putString(AppPreferences.KEY_COMPANY_FCM_KEY, "c1");
        AppPreferences.putString(AppPreferences.KEY_COMPANY_NAME, "Demo Ltd");
        java.util.Map<String, Object> company = new java.util.HashMap<>();
        company.put("code", CODE);
        company.put("name", "Demo Ltd");
        TestSupport.write(AttendanceApplication.companiesRef.child("c1"), company);
        // The stored logo file is deleted first, so the save has to create it.
        AttendanceApplication.companyLogosRef.child(CODE + ".jpg").delete();
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        Fragment details = openCompanyDetails(activity);
        details.getView().findViewById(res.ViewIds.edit_company_tv).performClick();
        TestSupport.idle();
        View sheet = details.getChildFragmentManager().findFragmentByTag("EditCompanyDetailsDialogFragment").getView();
        sheet.findViewById(R.id.company_logo).performClick();
        TestSupport.idle();
        // Entry 1 of the source chooser starts ImagePickerActivity, whose intent is captured for
        // the next step.
        chooseItem(1);
        TestSupport.idle();
        android.content.Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity.class.getName(), open.getComponent().getClassName());

        // The picker asks the gallery; the gallery hands back a picture file.
        in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity picker =
                Robolectric.buildActivity(in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity.class, open).setup().get();
        android.content.Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_PICK, gallery.getAction());
        java.io.File photo = new java.io.File(picker.getCacheDir(), "logo.png");
        // A 40 by 20 PNG written to the cache stands for the picture the gallery returns.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        TestSupport.idle();
        // The picker returns RESULT_OK with the picked file's URI in the "path" extra, and that
        // result is passed back to the dashboard.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        android.net.Uri picked = shadowOf(picker).getResultIntent().getParcelableExtra("path");
        shadowOf(activity).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.idle();

        sheet.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        // The stored logo URL is a file URI; the file is named after CODE with ".jpg" and holds
        // exactly the picked file's bytes.
        java.io.File stored = new java.io.File(android.net.Uri.parse(
                TestSupport.read(AttendanceApplication.companiesRef.child("c1").child("logoImageUrl"), String.class)).getPath());
        assertTrue(stored.isFile());
        assertEquals(CODE + ".jpg", stored.getName());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(picked.getPath()).toPath()),
                java.nio.file.Files.readAllBytes(stored.toPath())));
        // The same URI is kept in the local logo preference, and the unchanged name is still
        // stored upper-cased.
        assertEquals(android.net.Uri.fromFile(stored).toString(), AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""));
        assertEquals("DEMO LTD", TestSupport.read(AttendanceApplication.companiesRef.child("c1").child("name"), String.class));
    }
}
