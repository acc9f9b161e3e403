/*
 * Robolectric tests that drive the admin dashboard through the advance-pay and attendance/payroll
 * screens, writing fixture records with TestSupport and then checking both the widgets and the
 * stored records. Each test starts from the same signed-in admin, two branches and one employee
 * per branch, seeds its own advance, attendance or leave records, opens a module by id, and clicks
 * down through list, ledger or month, dialog and summary. Waits go through TestSupport.idle, or
 * waitForLoad where a screen loads asynchronously, so that assertions see the results of each
 * click.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.res.ViewIds;


import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AdvancePayFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AdvancePayFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.PayrollSummaryFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.AdvancePayModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every test runs under Robolectric, so the Android views, dialogs and toasts are shadowed in the
 * JVM and can be clicked and read directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Company key under which every employee, advance, attendance and leave record in these tests
     * is written and read back.
     */
    private static final String COMPANY = "C1";

    @Before
    public void setUp() throws Exception {
        // The admin's display name "Boss" is what the ledger test later expects in each stored
        // entry's entry-done-by name.
        TestSupport.signInAdmin(COMPANY, "admin1", "Boss");
        TestSupport.branches(TestSupport.branch("B1", "Main"), TestSupport.branch("B2", "North"));
        // Ravi (p1) is in branch B1 and Sita (p2) in B2, so the advance list later shows two
        // branch groups with one employee each.
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("p1"), person("Ravi", "B1"));
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("p2"), person("Sita", "B2"));
    }

    /**
     * Every fixture employee carries the currency symbol "Rs.", which the balance and total
     * assertions look for as a prefix.
     */
    private static PersonModel person(String name, String branchCode) {
        PersonModel person = new PersonModel();
        person.setName(name);
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setWorkForBranchCode(branchCode);
        person.setCurrencySymbol("Rs.");
        return person;
    }

    /**
     * Passing -1 for one side marks the entry as the other kind: advance(500, -1) is a pure
     * advance and advance(-1, 200) a pure return, matching how the ledger test tells them apart.
     */
    private static AdvancePayModel advance(double advance, double back) {
        AdvancePayModel model = new AdvancePayModel();
        model.setAdvanceAmount(advance);
        model.setReturnAmount(back);
        return model;
    }

    /** Opens the dashboard and clicks its module with the given id ("Advance Pay" 31, "Attendance" 12). */
    private static AdminDashboardActivity openModule(int moduleId) {
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        TestSupport.clickModule(activity, ViewIds.b8, moduleId);
        return activity;
    }

    /**
     * Asks the adapter for a fresh child view with no recycled view, so a row can be clicked or
     * read without the group being expanded or laid out.
     */
    private static View child(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter.getChildView(group, child, false, null, list);
    }

    /**
     * A real half-second pause before draining, giving screens that fill asynchronously a chance
     * to post their data before the test clicks or asserts.
     */
    private static void waitForLoad() throws InterruptedException {
        Thread.sleep(500);
        TestSupport.idle();
    }

    @Test
    public void ledgerOfOneEmployeeFromTheDashboardAddsAnAdvanceAndAReturn() throws Exception {
        AdminDashboardActivity activity = openModule(31);
        Fragment list = TestSupport.shown(activity, AdvancePayFragment2.class);
        assertNotNull(list);
        ExpandableListView groups = list.getView().findViewById(ViewIds.expandableListView);
        // Group 0, child 0 is the first employee row, which opens that employee's ledger.
        child(groups, 0, 0).performClick();
        TestSupport.idle();

        Fragment ledger = TestSupport.shown(activity, AdvancePayFragment.class);
        assertNotNull(ledger);
        waitForLoad();
        ledger.getView().findViewById(ViewIds.btn_add_advance_pay).performClick();
        TestSupport.idle();
        // The same add dialog records both kinds of entry; which button is clicked decides whether
        // the amount is saved as an advance or as a return.
        save(ShadowDialog.getLatestDialog(), "500", "festival", ViewIds.btn_advance_pay);
        ledger.getView().findViewById(ViewIds.btn_add_advance_pay).performClick();
        TestSupport.idle();
        save(ShadowDialog.getLatestDialog(), "200", "", ViewIds.btn_return_pay);

        List<AdvancePayModel> stored = TestSupport.readChildren(
                AttendanceApplication.advancePayRef.child(COMPANY).child("p1"), AdvancePayModel.class);
        assertEquals(2, stored.size());
        double advanced = 0, returned = 0;
        for (AdvancePayModel model : stored) {
            // An amount of -1 marks the unused side, so each entry is counted once: 500 into
            // advanced, 200 into returned.
            if (model.getAdvanceAmount() != -1) advanced += model.getAdvanceAmount();
            else returned += model.getReturnAmount();
            assertEquals("Boss", model.getEntryDoneByName());
        }
        assertEquals(500, advanced, 0);
        assertEquals(200, returned, 0);
        TextView balance = ledger.getView().findViewById(ViewIds.tv_balance_amount);
        // Balance is 500 advanced minus 200 returned, so 300 shown after the "Rs." symbol.
        assertTrue(balance.getText().toString(), balance.getText().toString().startsWith("Rs.") && balance.getText().toString().contains("300"));
    }

    @Test
    public void anEmptyOrDotOnlyAmountIsRefusedAndNothingIsStored() throws Exception {
        AdminDashboardActivity activity = openModule(31);
        ExpandableListView groups = TestSupport.shown(activity, AdvancePayFragment2.class).getView().findViewById(ViewIds.expandableListView);
        child(groups, 0, 0).performClick();
        TestSupport.idle();
        Fragment ledger = TestSupport.shown(activity, AdvancePayFragment.class);
        waitForLoad();
        ledger.getView().findViewById(ViewIds.btn_add_advance_pay).performClick();
        TestSupport.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty amount with a non-empty note checks that the note alone does not let the entry
        // through.
        save(dialog, "", "x", ViewIds.btn_advance_pay);

        assertEquals("Enter valid amount.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.readChildren(AttendanceApplication.advancePayRef.child(COMPANY).child("p1"), AdvancePayModel.class).isEmpty());

        // Clearing the toast record makes the next assertion prove that "." raised its own toast
        // rather than reusing the previous one.
        ShadowToast.reset();
        save(dialog, ".", "x", ViewIds.btn_advance_pay);

        assertEquals("Enter valid amount.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.readChildren(AttendanceApplication.advancePayRef.child(COMPANY).child("p1"), AdvancePayModel.class).isEmpty());
    }

    @Test
    public void advanceTotalsAreListedByBranchAndSearchNarrowsThem() throws Exception {
        // Ravi nets 500 - 200 = 300 still owed, and Sita has only a 50 return, so the two rows
        // should show opposite labels.
        TestSupport.write(AttendanceApplication.advancePayRef.child(COMPANY).child("p1").child("a1"), advance(500, -1));
        TestSupport.write(AttendanceApplication.advancePayRef.child(COMPANY).child("p1").child("a2"), advance(-1, 200));
        TestSupport.write(AttendanceApplication.advancePayRef.child(COMPANY).child("p2").child("a3"), advance(-1, 50));
        AdminDashboardActivity activity = openModule(31);
        ExpandableListView groups = TestSupport.shown(activity, AdvancePayFragment2.class).getView().findViewById(ViewIds.expandableListView);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();

        assertEquals(2, adapter.getGroupCount());
        java.util.Map<String, String> shownAmounts = new java.util.HashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each branch group holds exactly one employee from setUp.
            assertEquals(1, adapter.getChildrenCount(g));
            View row = child(groups, g, 0);
            String name = ((TextView) row.findViewById(ViewIds.tvName)).getText().toString();
            shownAmounts.put(name, ((TextView) row.findViewById(ViewIds.tvAdvanceLabel)).getText() + " "
                    + ((TextView) row.findViewById(ViewIds.tvAdvanceAmount)).getText());
        }
        assertTrue(shownAmounts.get("Ravi"), shownAmounts.get("Ravi").startsWith("Collect Rs.300"));
        assertTrue(shownAmounts.get("Sita"), shownAmounts.get("Sita").startsWith("Return Back Rs.50"));

        androidx.appcompat.widget.Toolbar toolbar = TestSupport.shown(activity, AdvancePayFragment2.class).getView().findViewById(ViewIds.toolbar);
        androidx.appcompat.widget.SearchView search =
                (androidx.appcompat.widget.SearchView) toolbar.getMenu().findItem(ViewIds.actionSearch).getActionView();
        // Submit is false, so only the query-text change narrows the list; "sit" matches Sita but
        // not Ravi, leaving her branch as the only group.
        search.setQuery("sit", false);
        TestSupport.idle();
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Sita", ((PersonModel) adapter.getChild(0, 0)).getName());
    }

    @Test
    public void payrollOfALeapFebruaryFromTheEmployeesMonthCountsDaysLeavesOvertimeAndAdvanceAndWritesTheSlip() throws Exception {
        TestSupport.write(AttendanceApplication.advancePayRef.child(COMPANY).child("p1").child("a1"), advance(700, -1));
        PersonModel person = person("Ravi", "B1");
        person.setWorkType(AppConstants.WORK_TYPE_FULL_TIME);
        person.setAmount(1000);
        ArrayList<ShopTimingModel> slots = new ArrayList<>();
        // All seven weekdays are scheduled, so each of February's 29 days is a working day,
        // matching the expected 29 working days.
        for (String d : new String[]{"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"}) {
            ShopTimingModel slot = new ShopTimingModel();
            slot.setDay(d);
            slot.setFromTime("09:00 AM");
            slot.setToTime("06:00 PM");
            slot.setHoursForFullDay("09:00");
            slot.setHoursForHalfDay("04:30");
            slots.add(slot);
        }
        person.setTimeSlotList(slots);
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("p1"), person);
        // 90 plus 30 overtime minutes on the two punched days give 120 minutes, shown as "02:00"
        // for shift-one overtime.
        record("r1", "01 Feb 2024", 90);
        record("r2", "02 Feb 2024", 30);
        // One paid leave on the 5th and one unpaid leave on the 6th yield 1.0 in each leave count.
        leave("l1", "05 Feb 2024", false);
        leave("l2", "06 Feb 2024", true);

        AdminDashboardActivity activity = openModule(12);
        ExpandableListView groups = TestSupport.shown(activity, EmployeeListFragment.class).getView().findViewById(ViewIds.employeeList);
        child(groups, 0, 0).performClick();
        TestSupport.idle();
        AttendanceFragment2 month = TestSupport.shown(activity, AttendanceFragment2.class);
        month.getView().findViewById(ViewIds.tv_month).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pickers are collected in view-tree order; the first is set to 1 and the second to 2024,
        // and the 29-day list and the Feb_2024 slip name confirm this selects February 2024.
        List<NumberPicker> wheels = numberPickers(picker.getWindow().getDecorView(), new ArrayList<>());
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(2024);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // 29 entries, one for every day of a leap February, including days with no punch.
        assertEquals(29, month.attendanceList.size());
        Menu menu = ((Toolbar) month.getView().findViewById(ViewIds.toolbar)).getMenu();
        assertTrue(menu.findItem(ViewIds.menu_payroll_summary).isVisible());
        menu.performIdentifierAction(ViewIds.menu_payroll_summary, 0);
        TestSupport.idle();
        View view = TestSupport.shown(activity, PayrollSummaryFragment.class).getView();

        assertEquals("29", text(view, res.ViewIds.tvTotalDays));
        assertEquals("29", text(view, res.ViewIds.tvWorkingDays));
        assertEquals("2.0", text(view, res.ViewIds.tvPresentDays));
        assertEquals("1.0", text(view, res.ViewIds.tvUnpaidLeaveDays));
        assertEquals("1.0", text(view, res.ViewIds.tvPaidLeaveDays));
        assertEquals("27.0", text(view, res.ViewIds.tvUnpaidDays));
        assertEquals("02:00", text(view, res.ViewIds.tvOtHoursShift1));
        assertTrue(text(view, res.ViewIds.tvAdvance), text(view, res.ViewIds.tvAdvance).contains("Rs.700"));

        // The salary-slip folder is resolved before the click so the test knows where the
        // generated slip should appear.
        File folder = CommonMethods.createFile(CommonMethods.ReportFolder.APP_PDF_SALARY_SLIP_DATA, activity, true, true, null, null);
        view.findViewById(res.ViewIds.generatePDF).performClick();
        TestSupport.idle();
        // The slip is named after the employee, month and year.
        File slip = new File(folder, "Ravi_Feb_2024.pdf");
        assertTrue(slip.getPath(), slip.length() > 0);
        com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(slip.getPath());
        StringBuilder pdfText = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs through getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            pdfText.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        // Every day of the month has its date, punched or not (absent on the 3rd, leave on the 5th).
        for (int day = 1; day <= 29; day++) {
            // Locale.US and %02d give dates such as "03 Feb 2024", the same form used for punch
            // dates.
            String date = String.format(java.util.Locale.US, "%02d Feb 2024", day);
            assertTrue(date, pdfText.toString().contains(date));
        }
    }

    @Test
    public void aRateOfOnlyADotOnThePayrollLeavesTheTotalsAsTheyWere() throws Exception {
        PersonModel person = person("Ravi", "B1");
        person.setWorkType(AppConstants.WORK_TYPE_FULL_TIME);
        person.setAmount(1000);
        // A single Monday slot is enough here, as the test compares only the grand total before
        // and after the edit.
        person.setTimeSlotList(new ArrayList<>(Collections.singletonList(
                new ShopTimingModel("MONDAY", "09:00 AM", "06:00 PM", "09:00", false, ""))));
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child("p1"), person);
        AdminDashboardActivity activity = openModule(12);
        ExpandableListView groups = TestSupport.shown(activity, EmployeeListFragment.class).getView().findViewById(ViewIds.employeeList);
        child(groups, 0, 0).performClick();
        TestSupport.idle();
        AttendanceFragment2 month = TestSupport.shown(activity, AttendanceFragment2.class);
        ((Toolbar) month.getView().findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.menu_payroll_summary, 0);
        TestSupport.idle();
        View view = TestSupport.shown(activity, PayrollSummaryFragment.class).getView();
        // Captured before any edit so it can be compared after the invalid rate is entered.
        String grandTotal = text(view, res.ViewIds.tvGrandTotal);

        ((EditText) view.findViewById(res.ViewIds.etHourlyRate)).setText(".");
        // Toggling both checkboxes after typing "." gives the summary a chance to recalculate with
        // the unparseable rate; the grand total must still be unchanged.
        view.findViewById(res.ViewIds.cbFirstShiftOt).performClick();
        view.findViewById(res.ViewIds.cbShift2).performClick();
        TestSupport.idle();
        assertEquals(grandTotal, text(view, res.ViewIds.tvGrandTotal));
    }

    /**
     * Each record is a full present day, 09:00 AM to 06:00 PM, with only the overtime minutes
     * varying.
     */
    private static void record(String key, String date, double overtime) throws Exception {
        AttendanceModel model = new AttendanceModel();
        model.setPunchDate(date);
        model.setPresentDay(1);
        model.setPunchInTime("09:00 AM");
        model.setPunchOutTime("06:00 PM");
        model.setOverTimeInMinutes(overtime);
        // Attendance is filed under company, person, then a "Feb 2024" month key, the same
        // month-year form that ends each punch date.
        TestSupport.write(AttendanceApplication.attendanceRef.child(COMPANY).child("p1").child("Feb 2024").child(key), model);
    }

    /**
     * Equal from and to dates make a one-day leave; only "APPROVE" status is written, and the
     * unpaid flag decides which leave count it adds to.
     */
    private static void leave(String key, String date, boolean unpaid) throws Exception {
        LeaveModel model = new LeaveModel();
        model.setFromDate(date);
        model.setToDate(date);
        model.setLeaveStatus("APPROVE");
        model.setUnpaidLeave(unpaid);
        // Leave requests are grouped by year under the person, unlike attendance, which is grouped
        // by month.
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(COMPANY).child("p1").child("2024").child(key), model);
    }

    /**
     * Depth-first search that appends into the passed list and returns it, so callers get every
     * picker in one list.
     */
    private static List<NumberPicker> numberPickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) numberPickers(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Fills amount and note, then clicks the given button and drains the main looper, so toasts,
     * dialog state and writes are visible right after the call.
     */
    private static void save(android.app.Dialog dialog, String amount, String note, int button) {
        ((EditText) dialog.findViewById(ViewIds.et_amount)).setText(amount);
        ((EditText) dialog.findViewById(ViewIds.et_note)).setText(note);
        dialog.findViewById(button).performClick();
        TestSupport.idle();
    }
}
