/*
 * Robolectric tests that drive the app's leave screens from end to end: allocating yearly leave
 * types, applying for leave, viewing balances and requests by status, withdrawing or reverting a
 * request, approving and rejecting as an approver, and the admin reports. Each test seeds records
 * with TestSupport.write under company DEMO01 and the current calendar year. It then opens an
 * activity or fragment and taps views or menu items, calling TestSupport.idle so queued work
 * finishes. Finally it reads back stored records, toasts, dialog text or bound list rows. setUp
 * signs in an admin first, and tests that need another user overwrite AppPreferences before they
 * open a screen.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.fragment.PendingLeavesFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveStatusFragment2;
import in.belralia.usertimeslotgeofenceattendance.activity.UserLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveApplicationFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveRequestFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveStatusFragment;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveTypesFragment;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeMasterModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.R;

/** Leave jobs, run through the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
    /**
     * Company key used for every database and storage path in these tests, and passed to the admin
     * sign-in so the screens look under the same key the tests seed.
     */
    private static final String COMPANY = "DEMO01";
    /**
     * The device clock's year as a string, taken once when the class loads; it is the year child
     * key for allocations and requests, and tests get the previous year by parsing it and
     * subtracting one.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Runs before each test so every screen starts with an admin session for COMPANY as "admin1";
     * tests that need an employee or approver session change the preferences after this.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.signInAdmin(COMPANY, "admin1");
    }

    /**
     * Builds a PersonModel holding only its database key and display name; callers add branch,
     * time slots, approval rights or user type when a test needs them.
     */
    private static PersonModel person(String key, String name) {
        PersonModel person = new PersonModel();
        person.setFirebaseKey(key);
        person.setName(name);
        return person;
    }

    /**
     * Shows the leave-type allocation screen on the admin dashboard, passing the person under the
     * "PersonModel" bundle key; idle lets the fragment load any stored allocation before the
     * caller inspects it.
     */
    private static LeaveTypesFragment openLeaveTypes(PersonModel person) {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        LeaveTypesFragment fragment = new LeaveTypesFragment();
        activity.showFragment(fragment, bundle);
        TestSupport.idle();
        return fragment;
    }

    /**
     * Reuses the allocation dialog when one is already showing with a leaveType field, and
     * otherwise opens it through the addLeaveType menu item, so repeated calls work whether or not
     * the dialog stays open after allocate. It then fills the type, day count and unpaid flag.
     */
    private static void addLeaveType(LeaveTypesFragment fragment, String type, String days, boolean unpaid) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.leaveType) == null) {
            shadowOf(fragment.requireActivity()).clickMenuItem(R.id.addLeaveType);
            TestSupport.idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.leaveType)).setText(type);
        ((EditText) dialog.findViewById(R.id.leaveDayCount)).setText(days);
        ((CheckBox) dialog.findViewById(R.id.unPaid)).setChecked(unpaid);
        // Allocate only adds a row to the screen's list; nothing is stored until saveAllocations
        // is confirmed.
        dialog.findViewById(R.id.allocate).performClick();
        TestSupport.idle();
    }

    /**
     * Allocates three types, deletes one and saves. The asserts show that names are stored in
     * upper case ("casual" becomes "CASUAL") and that the remaining rows keep their entry order,
     * with CASUAL at index 0 and LOP at index 1.
     */
    @Test
    public void allocateLeaveTypesForTheYear() {
        LeaveTypesFragment fragment = openLeaveTypes(person("emp1", "Asha"));
        addLeaveType(fragment, "casual", "12", false);
        addLeaveType(fragment, "SICK", "6", false);
        addLeaveType(fragment, "LOP", "30", true);
        // delete the SICK row (list row 2 after the header)
        TestSupport.row(fragment.requireView().findViewById(R.id.recyclerView), 2).findViewById(app.res.ViewIds.iv_delete_leave).performClick();
        // Lets the delete click finish before the latest dialog is looked up.
        TestSupport.idle();
        // Closes whatever dialog is latest after the delete, so the confirmDialog call below acts
        // on the save confirmation.
        ShadowDialog.getLatestDialog().dismiss();

        // Saving asks for confirmation first; confirmDialog accepts it, and the success toast
        // follows.
        shadowOf(fragment.requireActivity()).clickMenuItem(R.id.saveAllocations);
        TestSupport.confirmDialog();

        assertEquals("Leaves allocated successfully.", ShadowToast.getTextOfLatestToast());
        LeaveTypeMasterModel stored = TestSupport.read(AttendanceApplication.employeeYearDetailsRef.child(COMPANY).child("emp1").child(YEAR),
                LeaveTypeMasterModel.class);
        List<LeaveTypeModel> types = stored.getLeaveTypes();
        // Three rows were added and SICK was removed, so two types are stored.
        assertEquals(2, types.size());
        assertEquals("CASUAL", types.get(0).getLeaveType());
        assertEquals(12.0, types.get(0).getAllocatedDays(), 0);
        assertEquals("LOP", types.get(1).getLeaveType());
        assertTrue(types.get(1).isUnpaidLeave());

        // read back: a fresh screen lists what was stored
        LeaveTypesFragment again = openLeaveTypes(person("emp1", "Asha"));
        // The adapter count includes the header row: three items minus the header gives the two
        // stored types.
        assertEquals(2, again.requireView().<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount() - 1);
    }

    // ---------------------------------------------------------------- apply for leave

    private static final String[] DAYS = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};

    /** An employee working every day at branch B1, signed in as "emp1". */
    private static PersonModel employee() {
        // Each of the seven DAYS gets a 09:00 AM to 06:00 PM slot, so any date counts as a working
        // day; the non-working-day case removes today's slot from this list.
        PersonModel person = person("emp1", "Asha");
        person.setWorkForBranchCode("B1");
        ArrayList<ShopTimingModel> slots = new ArrayList<>();
        for (String day : DAYS) {
            ShopTimingModel slot = new ShopTimingModel();
            slot.setDay(day);
            slot.setFromTime("09:00 AM");
            slot.setToTime("06:00 PM");
            slots.add(slot);
        }
        person.setTimeSlotList(slots);
        return person;
    }

    /**
     * Switches the session to employee emp1 (not admin) and seeds a single CASUAL allocation of
     * casualDays for YEAR. It also stores mgr1 with leave approval rights, who becomes the
     * approver picked at spinner position 1, as the stored request's approver key shows.
     */
    private static void seedLeaveApplication(double casualDays) {
        AppPreferences.putString("KEY_USER_FIREBASE_KEY", "emp1");
        AppPreferences.putString("KEY_USER_NAME", "Asha");
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", false);
        LeaveTypeModel casual = new LeaveTypeModel();
        casual.setLeaveType("CASUAL");
        casual.setAllocatedDays(casualDays);
        LeaveTypeMasterModel master = new LeaveTypeMasterModel();
        master.setLeaveTypes(new ArrayList<>(List.of(casual)));
        TestSupport.write(AttendanceApplication.employeeYearDetailsRef.child(COMPANY).child("emp1").child(YEAR), master);
        PersonModel approver = person("mgr1", "Ravi");
        approver.setMobileNo("9000000001");
        approver.setHasLeaveApprovalRights(true);
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("mgr1"), approver);
    }

    /**
     * Opens the leave form for the employee built by employee(), who works every day at branch B1.
     */
    private static LeaveApplicationFragment openLeaveApplication() {
        return openLeaveApplication(employee());
    }

    /**
     * Builds the user leave dashboard with the person as the "PersonModel" extra and switches the
     * bottom navigation to the application tab. The first idle lets the activity load before the
     * switch, and the second lets the fragment transaction commit so the lookup and cast find the
     * form.
     */
    private static LeaveApplicationFragment openLeaveApplication(PersonModel person) {
        Intent intent = new Intent().putExtra("PersonModel", person);
        UserLeaveDashboardActivity activity = Robolectric.buildActivity(UserLeaveDashboardActivity.class, intent).setup().get();
        TestSupport.idle();
        activity.<BottomNavigationView>findViewById(ViewIds.bottom_navigation).setSelectedItemId(ViewIds.nav_leave_application);
        TestSupport.idle();
        return (LeaveApplicationFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /**
     * Opens the date picker behind a card, sets the given day and presses OK. Calendar.MONTH and
     * the picker both count months from zero, so the values pass through unchanged.
     */
    private static void pickDate(LeaveApplicationFragment fragment, int cardId, Calendar day) {
        fragment.requireView().findViewById(cardId).performClick();
        TestSupport.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Fills the form for one full day (today) of CASUAL, sent to Ravi, and presses submit. */
    private static void applyForToday(LeaveApplicationFragment fragment) {
        // Both spinner selections use position 1. The stored request shows this is CASUAL for the
        // type and mgr1 for the approver when seedLeaveApplication has run.
        View root = fragment.requireView();
        root.<Spinner>findViewById(ViewIds.leave_type_spinner).setSelection(1);
        // From and to are both today, which is one full day.
        pickDate(fragment, ViewIds.from_date_card, Calendar.getInstance());
        pickDate(fragment, ViewIds.to_date_card, Calendar.getInstance());
        root.<EditText>findViewById(ViewIds.reason_edit).setText("Family function");
        root.<Spinner>findViewById(ViewIds.person_spinner).setSelection(1);
        // Depending on the data, submitting ends in a toast, a refusal dialog or a confirmation;
        // callers accept the confirmation with confirmDialog or assert on the other two.
        shadowOf(fragment.requireActivity()).clickMenuItem(ViewIds.action_submit);
        TestSupport.idle();
    }

    /**
     * Formats today in the same US-locale "dd MMM yyyy" form that the screen stores in fromDate
     * and quotes in its refusal messages.
     */
    private static String today() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Submits one day of CASUAL and checks the stored request and the push queued for the
     * approver.
     */
    @Test
    public void applyForLeaveStoresItPendingAndNotifiesTheApprover() {
        seedLeaveApplication(12);
        LeaveApplicationFragment fragment = openLeaveApplication();
        applyForToday(fragment);
        TestSupport.confirmDialog();

        // Reached only after the submit confirmation is accepted by confirmDialog.
        assertEquals("Leave added successfully!", ShadowToast.getTextOfLatestToast());
        // Requests are stored under leaveRequests/COMPANY/employee key/YEAR, one child per
        // request.
        List<LeaveModel> leaves = TestSupport.readChildren(
                AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR), LeaveModel.class);
        assertEquals(1, leaves.size());
        LeaveModel leave = leaves.get(0);
        assertEquals("CASUAL", leave.getLeaveType());
        assertEquals("PENDING", leave.getLeaveStatus());
        assertEquals(today(), leave.getFromDate());
        // From and to are the same day, so the requested total is 1.0.
        assertEquals(1.0, leave.getTotalRequestedDay(), 0);
        assertEquals("mgr1", leave.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend());
        // The approver's push is stored under notifications/COMPANY, with a topic made from the
        // company key and the approver key, here "DEMO01_mgr1".
        List<Object> pushes = TestSupport.readChildren(AttendanceApplication.notificationsRef.child(COMPANY), Object.class);
        assertEquals(COMPANY + "_mgr1", ((Map<?, ?>) pushes.get(0)).get("topic"));
    }

    /** Real image decoding: the screen shows the picked photo before storing it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPickedProofPhotoIsCompressedStoredAndLinkedToTheLeave() throws Exception {
        // Native graphics mode lets the screen decode a real JPEG and then compress it.
        seedLeaveApplication(12);
        LeaveApplicationFragment fragment = openLeaveApplication();
        // a noisy 600x600 photo (well over the 10 KB the form asks for)
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(600, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The fixed seed keeps the image the same on every run, and random pixels compress badly,
        // so the JPEG is large enough for the stored copy to come out measurably smaller.
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 600; x++) for (int y = 0; y < 600; y++) image.setRGB(x, y, random.nextInt(0xFFFFFF));
        java.io.File photo = java.io.File.createTempFile("picked", ".jpg");
        // Writes real JPEG bytes to a temp file, which the screen later reads through a file Uri.
        javax.imageio.ImageIO.write(image, "jpg", photo);
        // Reports a camera on the shadow package manager before the proof card is clicked, so the
        // card's handling runs as on a device that has one.
        shadowOf(fragment.requireActivity().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);

        // The card click shows a dialog, and confirmDialog accepts it, which starts an activity to
        // pick the image.
        fragment.requireView().findViewById(ViewIds.proof_image_card).performClick();
        TestSupport.confirmDialog();
        // Answering that started intent with RESULT_OK and the temp file's Uri stands in for the
        // user choosing the photo.
        Intent pick = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        shadowOf(fragment.requireActivity()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        // Lets the screen decode the photo and show it before the form is filled.
        TestSupport.idle();
        applyForToday(fragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the photo is compressed on a background thread, then uploaded and the leave stored
        List<LeaveModel> leaves = new ArrayList<>();
        // Polls up to 200 times at 50 ms, about ten seconds, because compression runs off the main
        // looper. Each pass idles the looper so the upload and database callbacks are delivered,
        // and the loop stops as soon as a request appears.
        for (int i = 0; i < 200 && leaves.isEmpty(); i++) {
            Thread.sleep(50);
            TestSupport.idle();
            leaves = TestSupport.readChildren(
                    AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR), LeaveModel.class);
        }
        // The latest toast is the assertion message, so a failed submit reports the screen's own
        // reason.
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, leaves.size());
        // The stored request names its proof file, and the same name locates it under
        // leaveProofs/COMPANY/emp1.
        String proofName = leaves.get(0).getProofName();
        assertTrue(proofName.endsWith(".jpg"));
        com.google.firebase.storage.StorageReference stored = AttendanceApplication.leaveProofsRef.child(COMPANY).child("emp1").child(proofName);
        android.net.Uri url = stored.getDownloadUrl().getResult();
        // The request keeps the proof's download URL, so both must match.
        assertEquals(url.toString(), leaves.get(0).getProofUri());
        // The URL's path is read as a local file; a size above zero but below the original's shows
        // that a compressed copy was uploaded.
        long storedSize = new java.io.File(url.getPath()).length();
        assertTrue(storedSize > 0 && storedSize < photo.length());
    }

    /**
     * Three refusals in one test: too few days left, a branch holiday, and a weekday with no time
     * slot. Each case opens a fresh screen so it reloads what was just seeded.
     */
    @Test
    public void leaveIsRefusedBeyondTheBalanceOnHolidaysAndNonWorkingDays() {
        // balance: 1 day allocated, 1 day already pending
        seedLeaveApplication(1);
        // With 1 day allocated and this 1-day request pending, today's request needs 1 of 0
        // available (1 − 1 = 0), so it is refused with a toast.
        LeaveModel taken = new LeaveModel();
        taken.setLeaveType("CASUAL");
        taken.setLeaveStatus("PENDING");
        taken.setFromDate("01 Jan " + YEAR);
        taken.setToDate("01 Jan " + YEAR);
        taken.setTotalRequestedDay(1);
        taken.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend("mgr1");
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR).child("l1"), taken);
        applyForToday(openLeaveApplication());
        assertEquals("You are not allowed to add leave more than allocated (available) leaves to you.",
                ShadowToast.getTextOfLatestToast());

        // a public holiday of the employee's branch today
        seedLeaveApplication(12);
        // Stored under publicHolidays/COMPANY/B1, the branch employee() works for, dated today and
        // tagged with YEAR.
        HolidayModel holiday = new HolidayModel();
        holiday.setDate(today());
        holiday.setYear(YEAR);
        TestSupport.write(AttendanceApplication.publicHolidaysRef.child(COMPANY).child("B1").child("h1"), holiday);
        applyForToday(openLeaveApplication());
        // This refusal comes as a dialog rather than a toast, and it quotes the date in the
        // today() format.
        assertTrue(TestSupport.dialogMessage().contains("' " + today() + " ' are already declared as 'Public Holiday'"));

        // no time slot for today's weekday
        TestSupport.clearDatabase();
        seedLeaveApplication(12);
        PersonModel person = employee();
        // US English weekday name in upper case, such as "MONDAY", to match the DAYS strings on
        // the slots.
        String todayName = new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime()).toUpperCase();
        person.getTimeSlotList().removeIf(slot -> slot.getDay().equals(todayName));
        applyForToday(openLeaveApplication(person));
        assertTrue(TestSupport.dialogMessage().contains("' " + today() + " ' are already declared as 'Non-Working Day'"));
        // None of the three refused submissions stored a request, and clearDatabase removed the
        // seeded l1.
        assertEquals(0, TestSupport.readChildren(
                AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR), LeaveModel.class).size());
    }

    // ---------------------------------------------------------------- jobs 3 and 5: my leave

    private static LeaveModel leave(String type, String status, double days, String approver) {
        // Builds a request for one fixed early-January day of YEAR, addressed to the given
        // approver key with display name Ravi. Statuses used across these tests are "PENDING",
        // "APPROVE" and "REJECT".
        LeaveModel leave = new LeaveModel();
        leave.setLeaveType(type);
        leave.setLeaveStatus(status);
        leave.setFromDate("05 Jan " + YEAR);
        leave.setToDate("05 Jan " + YEAR);
        leave.setTotalRequestedDay(days);
        leave.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(approver);
        leave.setNameOfEmployeeToWhomLeaveRequestSend("Ravi");
        return leave;
    }

    /** emp1's requests: CASUAL 2 days approved, CASUAL 1 day pending, SICK 1 day rejected. */
    private static void seedMyLeaves() {
        // Starts from CASUAL 12 at leaveTypes index 0 and writes SICK 6 at index "1", extending
        // the same list that seedLeaveApplication stored.
        seedLeaveApplication(12);
        LeaveTypeModel sick = new LeaveTypeModel();
        sick.setLeaveType("SICK");
        sick.setAllocatedDays(6);
        TestSupport.write(AttendanceApplication.employeeYearDetailsRef.child(COMPANY).child("emp1").child(YEAR).child("leaveTypes").child("1"), sick);
        com.google.firebase.database.DatabaseReference mine = AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR);
        // One approved 2-day CASUAL request; only approved days reduce the balances asserted
        // below.
        TestSupport.write(mine.child("a1"), leave("CASUAL", "APPROVE", 2, "mgr1"));
        LeaveModel pending = leave("CASUAL", "PENDING", 1, "mgr1");
        // Names the proof file that the withdraw test uploads and expects to be removed.
        pending.setProofName("proof1.jpg");
        TestSupport.write(mine.child("p1"), pending);
        TestSupport.write(mine.child("r1"), leave("SICK", "REJECT", 1, "mgr1"));
    }

    /**
     * Opens the user leave dashboard without changing tab; the fragment it shows by default is the
     * status screen with its balance list and status tabs.
     */
    private static LeaveStatusFragment openMyLeave() {
        Intent intent = new Intent().putExtra("PersonModel", employee());
        UserLeaveDashboardActivity activity = Robolectric.buildActivity(UserLeaveDashboardActivity.class, intent).setup().get();
        TestSupport.idle();
        return (LeaveStatusFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /**
     * Finds the child tab whose "leaveStatus" argument equals the given status, and fails with an
     * AssertionError that names the status when no tab matches.
     */
    private static LeaveRequestFragment tab(LeaveStatusFragment status, String leaveStatus) {
        for (androidx.fragment.app.Fragment child : status.getChildFragmentManager().getFragments()) {
            if (child instanceof LeaveRequestFragment && leaveStatus.equals(child.requireArguments().getString("leaveStatus"))) {
                return (LeaveRequestFragment) child;
            }
        }
        throw new AssertionError("no " + leaveStatus + " tab");
    }

    /**
     * Text of the tab's count label, read as a string such as "1".
     */
    private static String count(LeaveRequestFragment tab) {
        return tab.requireView().<TextView>findViewById(res.ViewIds.count_text).getText().toString();
    }

    /** The row the list's adapter shows at position. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Creates and binds a holder directly instead of reading a laid-out child, so any position
        // can be checked even if the RecyclerView has not attached it. The cast to a
        // ViewHolder-typed adapter is unchecked, which is why the warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void myLeaveShowsBalancesAndRequestsByStatus() {
        seedMyLeaves();
        LeaveStatusFragment status = openMyLeave();
        RecyclerView balances = status.requireView().findViewById(res.ViewIds.recycler_view);
        // A positive height shows that the list was measured and laid out below the banner.
        assertTrue("the screen's content is laid out below the banner", balances.getHeight() > 0);
        // Total row first, then each type: available (allocated minus approved) / allocated
        assertEquals("16.0 / 18.0", row(balances, 0).<TextView>findViewById(app.res.ViewIds.balanceText).getText().toString());
        // CASUAL: 12 allocated − 2 approved = 10.
        assertEquals("10.0 / 12.0", row(balances, 1).<TextView>findViewById(app.res.ViewIds.balanceText).getText().toString());
        // SICK's only request was rejected, so all 6 days remain.
        assertEquals("6.0 / 6.0", row(balances, 2).<TextView>findViewById(app.res.ViewIds.balanceText).getText().toString());
        // Each status tab holds exactly one of the three seeded requests.
        assertEquals("1", count(tab(status, "PENDING")));
        assertEquals("1", count(tab(status, "APPROVE")));
        assertEquals("1", count(tab(status, "REJECT")));
    }

    /**
     * Taps a row button and accepts the confirmation dialog it raises.
     */
    private static void clickAndConfirm(View button) {
        button.performClick();
        TestSupport.confirmDialog();
    }

    @Test
    public void withdrawingAPendingRequestRemovesItAndItsProof() {
        seedMyLeaves();
        com.google.firebase.storage.StorageReference proof = AttendanceApplication.leaveProofsRef.child(COMPANY).child("emp1").child("proof1.jpg");
        // Uploads bytes at the path of the pending request's proof name, so its removal can be
        // observed after the withdrawal.
        proof.putBytes(new byte[]{1, 2, 3});
        TestSupport.idle();
        // Precondition: the proof exists before the withdrawal.
        assertTrue(proof.getDownloadUrl().isSuccessful());
        LeaveRequestFragment pending = tab(openMyLeave(), "PENDING");

        // The pending row's remindButton carries out the withdrawal after a confirmation.
        clickAndConfirm(TestSupport.row(pending.requireView().findViewById(res.ViewIds.leave_list), 0).findViewById(app.res.ViewIds.remindButton));

        assertEquals("Leave deleted successfully!", ShadowToast.getTextOfLatestToast());
        // Both the request node p1 and its proof file are gone afterwards.
        assertEquals(null, TestSupport.read(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR).child("p1"), LeaveModel.class));
        assertFalse(proof.getDownloadUrl().isSuccessful());
    }

    @Test
    public void anAdminTurnsAnApprovedLeaveBackToPending() {
        seedMyLeaves();
        // Set after seedMyLeaves, which stores false, and before the screen opens, so the approved
        // row offers the cancelButton used below.
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", true);
        LeaveStatusFragment status = openMyLeave();
        LeaveRequestFragment approved = tab(status, "APPROVE");

        clickAndConfirm(TestSupport.row(approved.requireView().findViewById(res.ViewIds.leave_list), 0).findViewById(app.res.ViewIds.cancelButton));

        // The request's status goes back to PENDING rather than the request being deleted.
        assertEquals("Leave status updated successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("PENDING", TestSupport.read(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR).child("a1"),
                LeaveModel.class).getLeaveStatus());
        // the balance gives the approved days back
        RecyclerView balances = status.requireView().findViewById(res.ViewIds.recycler_view);
        // With a1 pending again, no CASUAL days count as approved: 12 − 0 = 12.
        assertEquals("12.0 / 12.0", row(balances, 1).<TextView>findViewById(app.res.ViewIds.balanceText).getText().toString());
    }

    // ---------------------------------------------------------------- pending leaves for an approver

    /** mgr1 signed in as admin and approver; Asha and Vijay have a request each addressed to mgr1, one older year too. */
    private static PendingLeavesFragment openPendingLeaves() {
        // Signs in as mgr1 while keeping the admin flag from setUp. Of the four requests, l1 and
        // l2 go to mgr1 this year, l3 goes to another approver and l4 goes to mgr1 for the
        // previous year.
        AppPreferences.putString("KEY_USER_FIREBASE_KEY", "mgr1");
        com.google.firebase.database.DatabaseReference requests = AttendanceApplication.leaveRequestsRef.child(COMPANY);
        TestSupport.write(requests.child("emp1").child(YEAR).child("l1"), leave("CASUAL", "PENDING", 1, "mgr1"));
        TestSupport.write(requests.child("emp2").child(YEAR).child("l2"), leave("SICK", "PENDING", 2, "mgr1"));
        TestSupport.write(requests.child("emp2").child(YEAR).child("l3"), leave("SICK", "PENDING", 1, "other"));
        String lastYear = String.valueOf(Integer.parseInt(YEAR) - 1);
        TestSupport.write(requests.child("emp1").child(lastYear).child("l4"), leave("CASUAL", "PENDING", 1, "mgr1"));
        List<PersonModel> employees = List.of(person("emp1", "Asha"), person("emp2", "Vijay"));
        // The employee list is passed as a Gson JSON string under "EmployeeList".
        Intent intent = new Intent().putExtra("EmployeeList", new com.google.gson.Gson().toJson(employees));
        AdminLeaveDashboardActivity activity = Robolectric.buildActivity(AdminLeaveDashboardActivity.class, intent).setup().get();
        TestSupport.idle();
        return (PendingLeavesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.admin_leave_fragment_container);
    }

    private static RecyclerView pendingList(PendingLeavesFragment fragment) {
        return fragment.requireView().findViewById(ViewIds.recycler_view_leaves);
    }

    private static String pendingCount(PendingLeavesFragment fragment) {
        return fragment.requireView().<TextView>findViewById(ViewIds.text_view_pending_count).getText().toString();
    }

    @Test
    public void anApproverApprovesAndRejectsPendingLeaves() {
        PendingLeavesFragment fragment = openPendingLeaves();
        // Only l1 and l2 are both addressed to mgr1 and dated in YEAR, so the count is 2.
        assertEquals("2", pendingCount(fragment));

        // Row 0 is Asha's l1, as the read that follows confirms.
        clickAndConfirm(TestSupport.row(pendingList(fragment), 0).findViewById(ViewIds.buttonApprove));
        assertEquals("APPROVE", TestSupport.read(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR).child("l1"),
                LeaveModel.class).getLeaveStatus());
        // An approved request leaves the pending list, so the count drops from 2 to 1.
        assertEquals("1", pendingCount(fragment));

        // Reject is confirmed first and then opens a dialog that asks for a reason.
        clickAndConfirm(TestSupport.row(pendingList(fragment), 0).findViewById(ViewIds.buttonReject));
        Dialog reason = ShadowDialog.getLatestDialog();
        // Pressing reject with the reason empty leaves l2 PENDING, as the next assert shows.
        reason.findViewById(ViewIds.button_reject_leave).performClick();
        TestSupport.idle();
        assertEquals("PENDING", TestSupport.read(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp2").child(YEAR).child("l2"),
                LeaveModel.class).getLeaveStatus());
        ((EditText) reason.findViewById(ViewIds.edit_text_reject_reason)).setText("Busy week");
        // With a reason entered, the same button stores the REJECT status and the reason.
        reason.findViewById(ViewIds.button_reject_leave).performClick();
        TestSupport.idle();
        LeaveModel rejected = TestSupport.read(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp2").child(YEAR).child("l2"), LeaveModel.class);
        assertEquals("REJECT", rejected.getLeaveStatus());
        assertEquals("Busy week", rejected.getLeaveRejectReason());
        List<Object> pushes = TestSupport.readChildren(AttendanceApplication.notificationsRef.child(COMPANY), Object.class);
        // The push at index 1 targets emp2, the employee whose request was just rejected.
        assertEquals(COMPANY + "_emp2", ((Map<?, ?>) pushes.get(1)).get("topic"));
    }

    @Test
    public void pendingLeavesAreSearchedByNameAndChosenByYear() {
        PendingLeavesFragment fragment = openPendingLeaves();
        androidx.appcompat.widget.Toolbar toolbar = fragment.requireView().findViewById(ViewIds.toolbar);
        androidx.appcompat.widget.SearchView search =
                (androidx.appcompat.widget.SearchView) toolbar.getMenu().findItem(ViewIds.action_search).getActionView();
        // "vij" matches Vijay but not Asha, even though the name starts with a capital letter, so
        // the search ignores case.
        search.setQuery("vij", false);
        TestSupport.idle();
        assertEquals(1, pendingList(fragment).getAdapter().getItemCount());
        // Clears the search so the year change below filters the full list.
        search.setQuery("", false);
        TestSupport.idle();

        fragment.requireView().findViewById(ViewIds.fab_select_year).performClick();
        TestSupport.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The year dialog holds a NumberPicker, which is found by type in its window.
        android.widget.NumberPicker years = TestSupport.findView(picker.getWindow().getDecorView(), android.widget.NumberPicker.class);
        years.setValue(Integer.parseInt(YEAR) - 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // For the previous year only l4 is addressed to mgr1.
        assertEquals("1", pendingCount(fragment));
        assertEquals(1, pendingList(fragment).getAdapter().getItemCount());
    }

    @Test
    public void anApproverWhoIsNoAdminSeesPendingLeavesFromTheEmployeeDashboard() {
        // mgr1 is signed in without admin rights but with the leave-approval flag; the two
        // employee records are stored for the dashboard to read.
        AppPreferences.putString("KEY_USER_FIREBASE_KEY", "mgr1");
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", false);
        AppPreferences.putBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", true);
        PersonModel manager = person("mgr1", "Ravi");
        manager.setUserType("EMPLOYEE");
        manager.setHasLeaveApprovalRights(true);
        PersonModel asha = person("emp1", "Asha");
        asha.setUserType("EMPLOYEE");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("mgr1"), manager);
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("emp1"), asha);
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("emp1").child(YEAR).child("l1"),
                leave("CASUAL", "PENDING", 1, "mgr1"));
        UserDashboardActivity dashboard = TestSupport.openEmployeeDashboard(manager);
        // Tapping the My Leaves module starts an activity; its intent is fetched and built here
        // because Robolectric does not launch it.
        TestSupport.clickModuleTitled(dashboard, in.belralia.usertimeslotgeofenceattendance.R.string.module_my_leaves);

        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        UserLeaveDashboardActivity leaves = Robolectric.buildActivity(UserLeaveDashboardActivity.class, opened).setup().get();
        TestSupport.idle();
        // For this approver the leave dashboard opens on the pending list, not on the status
        // screen that openMyLeave gets.
        PendingLeavesFragment pending = (PendingLeavesFragment) leaves.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        // Asha's single request to mgr1 is the only pending item.
        assertEquals("1", pendingCount(pending));
    }

    // ---------------------------------------------------------------- leave report by branch

    @Test
    public void leaveReportByBranchAndOneEmployeesStatus() {
        seedMyLeaves();
        // Signs back in as admin1, because seedMyLeaves switched the session to emp1.
        AppPreferences.putString("KEY_USER_FIREBASE_KEY", "admin1");
        // Seeds one branch, B1 "Main", which employee() works for.
        TestSupport.branches(TestSupport.branch("B1", "Main"));
        Intent intent = new Intent().putExtra("EmployeeList", new com.google.gson.Gson().toJson(List.of(employee())));
        AdminLeaveDashboardActivity activity = Robolectric.buildActivity(AdminLeaveDashboardActivity.class, intent).setup().get();
        TestSupport.idle();
        activity.<BottomNavigationView>findViewById(R.id.admin_leave_bottom_navigation).setSelectedItemId(R.id.nav_admin_leave_report);
        TestSupport.idle();

        android.widget.ExpandableListView report = activity.findViewById(ViewIds.employeeListView);
        android.widget.ExpandableListAdapter adapter = report.getExpandableListAdapter();
        // One group, matching the single seeded branch.
        assertEquals(1, adapter.getGroupCount());
        View asha = adapter.getChildView(0, 0, true, null, report);
        // Taken is the 2.0 approved CASUAL days, awaiting is the one pending request, and
        // available is 18 − 2 = 16.0.
        assertEquals("2.0\nLeave(s) Taken", asha.<TextView>findViewById(ViewIds.takenLeaveText).getText().toString());
        assertEquals("1\nLeave(s) Awaiting", asha.<TextView>findViewById(ViewIds.awaitingLeaveText).getText().toString());
        assertEquals("16.0\nLeave(s) Available", asha.<TextView>findViewById(ViewIds.availableLeaveText).getText().toString());

        // the employee's menu: "select" opens her leave status
        asha.findViewById(ViewIds.menuButton).performClick();
        TestSupport.idle();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        android.widget.ListView items = TestSupport.findView(windows.getRootView(roots[roots.length - 1]), android.widget.ListView.class);
        // Position 1 is the item that opens the employee's leave status in the secondary
        // container.
        items.performItemClick(null, 1, 1);
        TestSupport.idle();
        LeaveStatusFragment2 detail = (LeaveStatusFragment2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.admin_leave_secondary_container);
        // Three status tabs, each holding one of the seeded requests.
        assertEquals(3, detail.getChildFragmentManager().getFragments().size());
        for (androidx.fragment.app.Fragment child : detail.getChildFragmentManager().getFragments()) {
            assertEquals("1", child.requireView().<TextView>findViewById(res.ViewIds.count_text).getText().toString());
        }
        RecyclerView balances = detail.requireView().findViewById(ViewIds.rcvLeaveTypes);
        // Matches the CASUAL balance that the employee sees: 12 − 2 approved = 10.
        assertEquals("10.0 / 12.0", row(balances, 1).<TextView>findViewById(app.res.ViewIds.balanceText).getText().toString());
    }

    // ---------------------------------------------------------------- approvals awaiting per manager

    @Test
    public void approvalsAwaitingAreCountedPerManager() {
        // Admin Meera is stored under employeesRef, and one request, l4, is addressed to her.
        PersonModel admin = person("admin1", "Meera");
        admin.setUserType("ADMIN");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("admin1"), admin);
        PersonModel manager = person("mgr1", "Ravi");
        manager.setUserType("EMPLOYEE");
        manager.setWorkForBranchCode("B1");
        manager.setWorkForBranchName("Main");
        manager.setHasLeaveApprovalRights(true);
        com.google.firebase.database.DatabaseReference requests = AttendanceApplication.leaveRequestsRef.child(COMPANY);
        // mgr1 receives l1 and l3 pending and l2 approved.
        TestSupport.write(requests.child("emp1").child(YEAR).child("l1"), leave("CASUAL", "PENDING", 1, "mgr1"));
        TestSupport.write(requests.child("emp1").child(YEAR).child("l2"), leave("CASUAL", "APPROVE", 1, "mgr1"));
        TestSupport.write(requests.child("emp2").child(YEAR).child("l3"), leave("SICK", "PENDING", 2, "mgr1"));
        TestSupport.write(requests.child("emp2").child(YEAR).child("l4"), leave("SICK", "PENDING", 1, "admin1"));
        List<PersonModel> employees = List.of(manager, person("emp1", "Asha"), person("emp2", "Vijay"));
        Intent intent = new Intent().putExtra("EmployeeList", new com.google.gson.Gson().toJson(employees));
        AdminLeaveDashboardActivity activity = Robolectric.buildActivity(AdminLeaveDashboardActivity.class, intent).setup().get();
        TestSupport.idle();
        activity.<BottomNavigationView>findViewById(R.id.admin_leave_bottom_navigation).setSelectedItemId(R.id.nav_admin_approval_awaiting);
        TestSupport.idle();

        RecyclerView managers = activity.findViewById(R.id.rv_admin_leave_man_emp_list);
        // Two approvers are listed; Meera appears even though she is not in the intent's employee
        // list.
        assertEquals(2, managers.getAdapter().getItemCount());
        // Counts are collected by name so that the assertions do not depend on row order.
        java.util.Map<String, String> awaiting = new java.util.HashMap<>();
        for (int i = 0; i < 2; i++) {
            View manager1 = row(managers, i);
            awaiting.put(manager1.<TextView>findViewById(R.id.tv_full_name).getText().toString(),
                    manager1.<TextView>findViewById(R.id.tv_pending_leave_count).getText().toString());
        }
        // Ravi: l1 and l3 pending = 2, and approved l2 is not counted; Meera: l4 = 1.
        assertEquals("2", awaiting.get("Ravi"));
        assertEquals("1", awaiting.get("Meera"));
    }
}
