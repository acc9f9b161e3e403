/*
 * Robolectric tests that drive the timesheet screens end to end against data written with
 * TestSupport under company C1. The setup signs in as admin, and helpers write employees to
 * employeesRef/C1. openCalendar then opens the month calendar as that employee from the employee
 * dashboard, openDay opens today's entry screen from the calendar's add button, and fillAndSave
 * fills and saves the entry dialog. Entries are read back from timeSheetsRef/C1/e1/month/date, and
 * each test checks toasts, error dialog text, stored rows, timeline views, summary strings and
 * exported files.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.framgia.library.calendardayview.EventView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.model.WorkAreaModel;
import in.belralia.usertimeslotgeofenceattendance.timesheets.AddWorkAreaActivity;
import in.belralia.usertimeslotgeofenceattendance.timesheets.CalenderActivity;
import in.belralia.usertimeslotgeofenceattendance.timesheets.DashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.timesheets.TimeSheetHistoryActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;

/** Timesheets: work areas, the day's entries, the month calendar, the dashboard, history. */
@RunWith(RobolectricTestRunner.class)
public class TimesheetJobsTest {
    private static final String COMPANY = "C1";

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from a signed-in admin of company C1; the
        // employee screens later switch the preferences to a non-admin user.
        TestSupport.signInAdmin(COMPANY, "admin");
    }

    /**
     * Writes the person under employeesRef/C1/key in branch B1 and returns the same object, so a
     * test can pass it on to the screens that take a PersonModel.
     */
    private static PersonModel employee(String key, String name) {
        PersonModel person = new PersonModel();
        person.setFirebaseKey(key);
        person.setName(name);
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setWorkForBranchCode("B1");
        person.setWorkForBranchName("Head office");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(key), person);
        return person;
    }

    /**
     * The dialog stays open after each add, so one dialog can be reused for several names; idle
     * lets the click's work and its toast finish before the caller checks the latest toast.
     */
    private static void typeWorkArea(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(ViewIds.workAreaInput)).setText(name);
        dialog.findViewById(ViewIds.addButton).performClick();
        TestSupport.idle();
    }

    @Test
    public void workAreasAreAddedSubmittedAndOfferedByTheEntryScreen() {
        // setup() takes the activity through create, start and resume, and idle then lets its
        // first load finish before the menu is used.
        AddWorkAreaActivity screen = Robolectric.buildActivity(AddWorkAreaActivity.class).setup().get();
        TestSupport.idle();
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.actionAdd));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast and adds nothing.
        typeWorkArea(dialog, "");
        assertEquals("Enter work area.", ShadowToast.getTextOfLatestToast());
        typeWorkArea(dialog, "SITE A");
        typeWorkArea(dialog, "SITE B");
        assertEquals("Work area added.", ShadowToast.getTextOfLatestToast());
        // Differs from "SITE A" only in letter case and is still refused as a duplicate, so the
        // check ignores case.
        typeWorkArea(dialog, "site a");
        assertEquals("Entered work area is already exist.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(ViewIds.cancelButton).performClick();

        // Submit asks for confirmation and then stores the whole list as one JSON string under
        // workAreasRef/C1/workArea, which Gson turns back into a list below.
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.actionSubmit));
        TestSupport.confirmDialog();
        String stored = TestSupport.read(AttendanceApplication.workAreasRef.child(COMPANY).child("workArea"), String.class);
        List<WorkAreaModel> areas = new Gson().fromJson(stored, new TypeToken<List<WorkAreaModel>>() {
        }.getType());
        // Only the two accepted names were stored, and index 1 being SITE B shows they keep the
        // order they were added in.
        assertEquals(2, areas.size());
        assertEquals("SITE B", areas.get(1).getName());

        // Another phone (nothing cached) reads them back in the entry screen.
        AppPreferences.putString("KEY_WORK_AREA_LIST", "");
        // The preference was cleared just before, so the entry screen's spinner must be filled
        // from the stored JSON rather than from a cached copy.
        TimeSheetHistoryActivity history = openDay(employee("e1", "Ravi"));
        history.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab).performClick();
        TestSupport.idle();
        DialogFragment entry = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        Spinner spinner = entry.requireDialog().findViewById(ViewIds.workAreaSpinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) names.add(((WorkAreaModel) spinner.getItemAtPosition(i)).getName());
        // Position 0 of the spinner is a "Select" placeholder, so real areas start at index 1;
        // fillAndSave callers rely on this (1 picks SITE A, 0 picks none).
        assertEquals("[Select, SITE A, SITE B]", names.toString());
    }

    /**
     * Formatted once when the class loads, with the same patterns the screens use, so TODAY and
     * MONTH name the day and month nodes that today's entries are stored under.
     */
    private static final String TODAY = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date());
    private static final String MONTH = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(new Date());

    /** The employee, signed in on their phone, opens the month calendar with the dashboard's timesheet tile. */
    private static CalenderActivity openCalendar(PersonModel person) {
        // Marks the session as a non-admin and stores the employee's key, so the calendar and
        // entry screens act for this employee.
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", false);
        AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, person.getFirebaseKey());
        UserDashboardActivity dashboard = TestSupport.openEmployeeDashboard(person);
        TestSupport.clickModuleTitled(dashboard, in.belralia.usertimeslotgeofenceattendance.R.string.module_my_timesheet);
        // The calendar is built from the exact intent the dashboard tile started, so any extras
        // the tile adds reach the activity.
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return calendar;
    }

    /** Today's entry screen, opened with the calendar's add button (the calendar starts on today). */
    private static TimeSheetHistoryActivity openDay(PersonModel person) {
        CalenderActivity calendar = openCalendar(person);
        calendar.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.addFab).performClick();
        // The calendar opens on today, so the intent started by its add button opens today's entry
        // screen.
        TimeSheetHistoryActivity day = Robolectric.buildActivity(TimeSheetHistoryActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return day;
    }

    private static Dialog entryDialog(TimeSheetHistoryActivity day) {
        // Idling first lets the dialog fragment's transaction commit; before that,
        // findFragmentByTag("fragment_dialog") would not find it.
        TestSupport.idle();
        return ((DialogFragment) day.getSupportFragmentManager().findFragmentByTag("fragment_dialog")).requireDialog();
    }

    /** Fills the entry dialog as the range picker and the keyboard would, then saves. */
    private static void fillAndSave(Dialog entry, String from, String to, int workArea, String description) {
        ((TextView) entry.findViewById(ViewIds.fromTimeText)).setText(from);
        ((TextView) entry.findViewById(ViewIds.toTimeText)).setText(to);
        ((Spinner) entry.findViewById(ViewIds.workAreaSpinner)).setSelection(workArea);
        ((EditText) entry.findViewById(ViewIds.descriptionEdit)).setText(description);
        // The time fields are set directly rather than through the pickers, so the save button's
        // checks see exactly these strings.
        entry.findViewById(ViewIds.saveButton).performClick();
        TestSupport.idle();
    }

    /**
     * Walks the direct children of calendar_view and keeps only EventView ones, so other children
     * of the day layout are not counted as entries.
     */
    private static List<EventView> eventViews(TimeSheetHistoryActivity day) {
        ViewGroup calendar = day.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.calendar_view);
        List<EventView> views = new ArrayList<>();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            if (child instanceof EventView) views.add((EventView) child);
        }
        return views;
    }

    /**
     * Reads every pushed entry under today's node for employee e1.
     */
    private static List<TimeSheetEntryHistoryModel> storedEntries() {
        return TestSupport.readChildren(AttendanceApplication.timeSheetsRef.child(COMPANY).child("e1").child(MONTH).child(TODAY),
                TimeSheetEntryHistoryModel.class);
    }

    @Test
    public void dayEntriesAreAddedEditedAndDeletedOnTheTimeline() {
        // Stores a one-area list in the same JSON form the work-area screen writes, so spinner
        // index 1 is SITE A.
        TestSupport.write(AttendanceApplication.workAreasRef.child(COMPANY).child("workArea"), "[{\"name\":\"SITE A\"}]");
        TimeSheetHistoryActivity day = openDay(employee("e1", "Ravi"));

        day.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab).performClick();
        fillAndSave(entryDialog(day), "9:00", "10:30", 1, "Wiring");
        assertEquals("Timesheet entry added successfully!", ShadowToast.getTextOfLatestToast());
        List<TimeSheetEntryHistoryModel> stored = storedEntries();
        assertEquals(1, stored.size());
        // The start is stored as the day's date, a space and the time exactly as typed ("9:00",
        // without a leading zero).
        assertEquals(TODAY + " 9:00", stored.get(0).getStartDateTime());
        assertEquals("SITE A", stored.get(0).getWorkAreaName());
        assertEquals(1, eventViews(day).size());

        // An overlapping range is refused.
        day.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab).performClick();
        // 10:00–11:00 overlaps the stored 9:00–10:30, so saving is refused with a message and the
        // stored count stays at 1.
        fillAndSave(entryDialog(day), "10:00", "11:00", 0, "Testing");
        assertEquals("Work entry already entered for given time.", TestSupport.dialogMessage());
        assertEquals(1, storedEntries().size());
        // The refused dialog is still open and must be closed before the timeline can be tapped.
        entryDialog(day).findViewById(ViewIds.closeButton).performClick();
        TestSupport.idle();

        // Edit: tap the entry on the timeline.
        eventViews(day).get(0).performClick();
        Dialog edit = entryDialog(day);
        assertEquals("Wiring", ((EditText) edit.findViewById(ViewIds.descriptionEdit)).getText().toString());
        // The new 09:00–11:00 range covers the entry's own old range, yet the update succeeds, so
        // the entry being edited is not counted in the overlap check. Spinner index 0 is the
        // placeholder, which clears the work area to null.
        fillAndSave(edit, "09:00", "11:00", 0, "Wiring and testing");
        assertEquals("Timesheet entry updated successfully!", ShadowToast.getTextOfLatestToast());
        stored = storedEntries();
        assertEquals(1, stored.size());
        assertEquals("Wiring and testing", stored.get(0).getDescription());
        assertEquals(null, stored.get(0).getWorkAreaName());

        // Delete, after confirming.
        eventViews(day).get(0).performClick();
        // Delete asks for confirmation first; the row and its timeline view are removed only after
        // confirmDialog.
        entryDialog(day).findViewById(ViewIds.deleteButton).performClick();
        TestSupport.confirmDialog();
        assertTrue(storedEntries().isEmpty());
        assertTrue(eventViews(day).isEmpty());
    }

    /** Stores an entry as the entry screen does, for the day monthsAgo months back, dayOfMonth. */
    private static void storeEntry(int monthsAgo, int dayOfMonth, String from, String to) {
        // Stores the entry for employee e1 with no work area.
        storeEntry(monthsAgo, dayOfMonth, from, to, null);
    }

    private static void storeEntry(int monthsAgo, int dayOfMonth, String from, String to, String workArea) {
        storeEntry("e1", monthsAgo, dayOfMonth, from, to, workArea);
    }

    /**
     * The entry goes to timeSheetsRef/C1/key/month/date under a push() key, so two entries on the
     * same day are both kept.
     */
    private static void storeEntry(String key, int monthsAgo, int dayOfMonth, String from, String to, String workArea) {
        Calendar calendar = Calendar.getInstance();
        // Pinning the day to 1 before moving back keeps the month shift independent of today's day
        // number; the wanted day is set only after the month is chosen.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -monthsAgo);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String month = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(calendar.getTime());
        String date = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(calendar.getTime());
        TimeSheetEntryHistoryModel entry = new TimeSheetEntryHistoryModel();
        entry.setStartDateTime(date + " " + from);
        entry.setEndDateTime(date + " " + to);
        entry.setDescription("Work");
        entry.setWorkAreaName(workArea);
        TestSupport.write(AttendanceApplication.timeSheetsRef.child(COMPANY).child(key).child(month).child(date).push(), entry);
    }

    @Test
    public void monthCalendarTotalsDaysAndHoursWithoutWrappingAndExports() {
        PersonModel person = employee("e1", "Ravi");
        // Worked totals: day 1 gives 8:30, day 2 gives 12:00 + 0:45 = 12:45, and day 3 gives 8:00,
        // which sum to 29:15. The entry a month back belongs to the previous month and is left
        // out.
        storeEntry(0, 1, "09:00", "17:30");
        storeEntry(0, 2, "08:00", "20:00");
        storeEntry(0, 2, "20:30", "21:15");
        storeEntry(0, 3, "06:00", "14:00");
        storeEntry(1, 5, "10:00", "12:00");
        CalenderActivity calendar = openCalendar(person);
        TextView summary = calendar.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.filledSummaryText);
        // Hours are shown as hours.minutes, so 29:15 reads "29.15". A day longer than 12 hours
        // (12.45) and a total over 24 still count in full.
        assertEquals("Filled for 3 days ( 29.15 Hours )", summary.getText().toString());
        List<String> daily = new ArrayList<>();
        for (Object day : calendar.dailyEntries) {
            daily.add(((in.belralia.usertimeslotgeofenceattendance.model.PerMonthTimeSheetEntryDaysModel) day).getTotalDailyFilledHours());
        }
        assertEquals("[08.30 H, 12.45 H, 08.00 H]", daily.toString());

        // The previous month holds only the 10:00–12:00 entry, so one day and "02.00" hours. Going
        // forward again brings the current month's figures back.
        calendar.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.previousMonth).performClick();
        TestSupport.idle();
        assertEquals("Filled for 1 days ( 02.00 Hours )", summary.getText().toString());
        calendar.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.nextMonth).performClick();
        TestSupport.idle();
        assertEquals("Filled for 3 days ( 29.15 Hours )", summary.getText().toString());

        // Export asks for confirmation, then writes one file to the timesheet report folder with a
        // name that starts with the employee's name.
        calendar.onOptionsItemSelected(new RoboMenuItem(in.belralia.usertimeslotgeofenceattendance.R.id.exportTimeSheet));
        TestSupport.confirmDialog();
        File[] files = CommonMethods.getReportDirectory(CommonMethods.ReportFolder.APP_TIMESHEET_REPORT, calendar, true, false, null, null).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Ravi") && files[0].length() > 0);
    }

    private static List<Float> barValues(com.github.mikephil.charting.charts.HorizontalBarChart chart) {
        List<Float> values = new ArrayList<>();
        // Reads the y value of every bar in the chart's data set, in the order the dataset holds
        // them.
        for (com.github.mikephil.charting.data.BarEntry entry : chart.getData().getDataSet().getYVals()) values.add(entry.getVal());
        return values;
    }

    @Test
    public void monthDashboardSummarisesAndChartsTheComputedHours() {
        PersonModel person = employee("e1", "Ravi");
        storeEntry(0, 1, "09:00", "17:30", "SITE A");
        storeEntry(0, 2, "08:00", "20:00", "SITE B");
        storeEntry(0, 2, "20:30", "21:15", "SITE A");
        storeEntry(0, 3, "06:00", "14:00", null);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DashboardActivity.class);
        // The dashboard receives the person through the "PersonModel" extra rather than from the
        // signed-in session.
        intent.putExtra("PersonModel", person);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        TestSupport.idle();

        assertEquals("Filled for 3 days ( 29.15 Hours )", ((TextView) dashboard.findViewById(ViewIds.se)).getText().toString());
        // Lists the distinct work areas named by the month's entries; the day 3 entry has no area
        // and adds nothing.
        assertEquals("SITE A, SITE B", ((TextView) dashboard.findViewById(ViewIds.ya)).getText().toString());
        // The charts use decimal hours, not hours.minutes: 8:30 becomes 8.5, 12:45 becomes 12.75
        // and 8:00 becomes 8.0.
        assertEquals("[8.5, 12.75, 8.0]", barValues(dashboard.findViewById(ViewIds.c)).toString());
        // Hours per work area: SITE A has 8.5 + 0.75 = 9.25 and SITE B has 12.0. The entry without
        // an area gets no bar.
        assertEquals("[9.25, 12.0]", barValues(dashboard.findViewById(ViewIds.d)).toString());
    }

    @Test
    public void adminSeesEachEmployeesMonthlyHoursPerBranch() {
        TestSupport.branches(TestSupport.branch("B1", "Head office"));
        employee("e1", "Ravi");
        employee("e2", "Mina");
        // Worked totals for the current month: e1 has 12:00 + 12:30 = 24:30, and e2 has 3:00,
        // since its entry a month back is excluded. The branch total is 27:30.
        storeEntry("e1", 0, 1, "08:00", "20:00", null);
        storeEntry("e1", 0, 2, "08:00", "20:30", null);
        storeEntry("e2", 0, 1, "09:00", "12:00", null);
        storeEntry("e2", 1, 1, "09:00", "17:00", null);
        AdminDashboardActivity dashboard = TestSupport.openAdminDashboard();
        dashboard.showFragment(new app.timesheet.EmployeeListFragment(), null);
        TestSupport.idle();

        ExpandableListView list = TestSupport.shown(dashboard, app.timesheet.EmployeeListFragment.class).requireView()
                .findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.exp_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Both employees are in branch B1, so there is one group, holding the branch's sum and one
        // child per employee.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("27.30", ((MasterEmployeeModel) adapter.getGroup(0)).getTotalMonthlyFilledHours());
        // The test expects Mina as the first child and Ravi as the second.
        assertEquals("Mina 03.00", ((PersonModel) adapter.getChild(0, 0)).getName() + " " + ((PersonModel) adapter.getChild(0, 0)).getTotalMonthlyFilledHours());
        assertEquals("Ravi 24.30", ((PersonModel) adapter.getChild(0, 1)).getName() + " " + ((PersonModel) adapter.getChild(0, 1)).getTotalMonthlyFilledHours());
    }

    @Test
    public void withoutBranchesTheEmployeesHoursListIsNotLeftBusy() {
        // No branches are written in this test, so the fragment has no groups to show.
        AdminDashboardActivity dashboard = TestSupport.openAdminDashboard();
        dashboard.showFragment(new app.timesheet.EmployeeListFragment(), null);
        TestSupport.idle();

        ExpandableListView list = TestSupport.shown(dashboard, app.timesheet.EmployeeListFragment.class).requireView()
                .findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.exp_list);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        // The latest dialog is the progress dialog the fragment opened, and it must be dismissed
        // even though the load found nothing.
        assertFalse("progress dialog left showing", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEntryNeedsItsTimesAndADescription() {
        TimeSheetHistoryActivity day = openDay(employee("e1", "Ravi"));
        day.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab).performClick();
        Dialog entry = entryDialog(day);
        // With nothing filled in, the first check that fails is the missing from time.
        entry.findViewById(ViewIds.saveButton).performClick();
        TestSupport.idle();
        assertEquals("Please select From Time.", TestSupport.dialogMessage());
        // A description of only a space counts as empty and is refused, and neither attempt stores
        // an entry.
        fillAndSave(entry, "9:00", "10:00", 0, " ");
        assertEquals("Please enter Description.", TestSupport.dialogMessage());
        assertTrue(storedEntries().isEmpty());
    }

    /** A noisy JPEG big enough for the entry screen's size check (10 KB and more). */
    private static File pictureFile() throws Exception {
        // Random noise from a fixed seed compresses poorly, so the 300×200 JPEG passes the entry
        // screen's size check, and it comes out the same on every run.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, random.nextInt(0xFFFFFF));
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoIsUploadedAsTheEntrysProof() throws Exception {
        // Marks the device as having a camera so the proof card offers its source choice.
        // confirmDialog then takes the choice that opens the image picker.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        TimeSheetHistoryActivity day = openDay(employee("e1", "Ravi"));
        day.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab).performClick();
        Dialog entry = entryDialog(day);
        entry.findViewById(ViewIds.addProofCard).performClick();
        TestSupport.confirmDialog();
        Intent pick = shadowOf(day).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // Hands back a file URI as the picker's result, which the screen reads as the chosen
        // photo.
        shadowOf(day).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pictureFile())));
        TestSupport.idle();

        fillAndSave(entry, "9:00", "10:00", 0, "Site photo");
        // the photo is shrunk off the main thread, then uploaded and the entry saved
        for (int i = 0; i < 100 && storedEntries().isEmpty(); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        List<TimeSheetEntryHistoryModel> stored = storedEntries();
        assertEquals(1, stored.size());
        String proofName = stored.get(0).getProofName();
        // The proof is named after today's date, an underscore and a .jpg ending.
        assertTrue(proofName, proofName.startsWith(TODAY + "_") && proofName.endsWith(".jpg"));
        File uploaded = new File(android.net.Uri.parse(stored.get(0).getProofUri()).getPath());
        // The uploaded copy is stored under company C1, then employee e1, then the proof's name.
        assertTrue(uploaded.getPath(), uploaded.isFile() && uploaded.length() > 0
                && uploaded.getPath().endsWith("/" + COMPANY + "/e1/" + proofName));
    }
}
