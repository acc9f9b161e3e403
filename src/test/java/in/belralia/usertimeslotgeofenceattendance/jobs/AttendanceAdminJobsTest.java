/*
 * Drives the admin attendance screens under Robolectric against data seeded through TestSupport.
 * Each test first writes an employee with a weekly slot list, plus attendance, leave and holiday
 * records under company, person and month or year nodes. It then opens the dashboard and walks
 * into the screen under test. The month tests go through openPerson and openMonth, which show the
 * employee list, call its private openPersonScreen by reflection and step one month back. Row menu
 * actions reach AttendanceAdapter2's private handler through rowAction, and the report tests build
 * ReportActivity from a JSON employee list and fill it through submitReport.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AttendanceAdapter2;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceEditFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeListFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Attendance administration: one employee's month, a day's detail, admin corrections, present list, reports. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAdminJobsTest {
    /**
     * Company, employee and branch codes used in every database path the helpers write; holidays
     * are written under BRANCH, the same branch code person gives each employee.
     */
    private static final String CO = "C1";
    private static final String KEY = "p1";
    private static final String BRANCH = "B1";
    /**
     * These formats match the strings kept in the records. dateFormat is used for punch, leave and
     * holiday dates, monthFormat for the month node under each employee's attendance, and dayName
     * to turn an off date into its weekday. Locale.US keeps month and day names in English
     * whatever the JVM locale is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
    private final SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.US);

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts signed in as an admin of company CO.
        TestSupport.signInAdmin(CO, "admin1");
    }

    /** The first day of the previous month, so that every day of the month lies in the past. */
    private Calendar previousMonth() {
        Calendar c = Calendar.getInstance();
        // Setting the 1st before subtracting makes the result day 1 of the prior month. Adding -1
        // month to the 31st of a month alone would clamp, e.g. to the 30th of a 30-day month, and
        // later day lookups would then start from the wrong day.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        return c;
    }

    private String day(Calendar month, int day) {
        // Clones the Calendar so the caller's month is not moved. day must lie within the month,
        // because a lenient Calendar rolls over: day 31 of a 30-day month becomes the 1st of the
        // next month.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return dateFormat.format(c.getTime());
    }

    /** Works every day from 09:00 AM to 06:00 PM except the weekday of offDate, which has a blank slot. */
    private PersonModel person(String offDate) throws Exception {
        return person(KEY, "Asha", offDate);
    }

    private PersonModel person(String key, String name, String offDate) throws Exception {
        // A null offDate leaves off blank, so no weekday name matches it and the employee works
        // all seven days. Otherwise the date is parsed and named in upper case, e.g. a date on a
        // Tuesday gives TUESDAY, to compare with the day names below.
        String off = offDate == null ? "" : dayName.format(dateFormat.parse(offDate)).toUpperCase(Locale.US);
        ArrayList<ShopTimingModel> slots = new ArrayList<>();
        for (String d : new String[]{"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"}) {
            ShopTimingModel s = new ShopTimingModel();
            s.setDay(d);
            // Only the off weekday gets blank times and hours. Every other day gets a 09:00 AM to
            // 06:00 PM slot, nine hours for a full day and 04:30 for a half day.
            boolean works = !d.equals(off);
            s.setFromTime(works ? "09:00 AM" : "");
            s.setToTime(works ? "06:00 PM" : "");
            s.setHoursForFullDay(works ? "09:00" : "");
            s.setHoursForHalfDay(works ? "04:30" : "");
            slots.add(s);
        }
        PersonModel p = new PersonModel();
        p.setFirebaseKey(key);
        p.setName(name);
        // The mobile number is built from the key so that each employee gets a distinct one, e.g.
        // key p1 gives 98450p1.
        p.setMobileNo("98450" + key);
        p.setWorkType("Full Time");
        p.setWorkForBranchCode(BRANCH);
        p.setWorkForBranchName("Main");
        p.setTimeSlotList(slots);
        // The employee is stored under employeesRef/CO/key, and the same object is returned so
        // that the tests can open its screens.
        TestSupport.write(AttendanceApplication.employeesRef.child(CO).child(key), p);
        return p;
    }

    /**
     * Shorthand for a break-free record of employee KEY. key is the record's own node name, not
     * the employee's key.
     */
    private void record(String key, String date, double presentDay, String in, String out) throws Exception {
        record(key, date, presentDay, in, out, null);
    }

    private void record(String key, String date, double presentDay, String in, String out,
                        ArrayList<BreakModel> breaks) throws Exception {
        record(KEY, key, date, presentDay, in, out, breaks);
    }

    /**
     * Stores one attendance record at attendanceRef/CO/person/month/key, with the month node
     * derived from the date through monthFormat. A date in March therefore lands under that year's
     * "Mar yyyy" node.
     */
    private void record(String person, String key, String date, double presentDay, String in, String out,
                        ArrayList<BreakModel> breaks) throws Exception {
        AttendanceModel a = new AttendanceModel();
        a.setBreakList(breaks);
        a.setPunchInLatitude(12.97);
        a.setPunchInLongitude(77.59);
        // Punch-out coordinates are set only when presentDay is exactly 1. A half day keeps 0, 0,
        // so only full days carry both a punch-in and a punch-out position.
        a.setPunchOutLatitude(presentDay == 1 ? 12.98 : 0);
        a.setPunchOutLongitude(presentDay == 1 ? 77.60 : 0);
        a.setPunchDate(date);
        a.setPresentDay(presentDay);
        a.setPunchInTime(in);
        a.setPunchOutTime(out);
        TestSupport.write(AttendanceApplication.attendanceRef.child(CO).child(person)
                .child(monthFormat.format(dateFormat.parse(date))).child(key), a);
    }

    /**
     * Reads a TextView's text from the fragment's view. requireView throws if the fragment has no
     * view yet, so this is called only after the screen has been shown and idled.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void monthOfOneEmployeeCountsAndSortsTheDays() throws Exception {
        Calendar month = previousMonth();
        // The weekday of the 20th becomes the employee's off day, so the 20th and every day a
        // whole number of weeks from it are expected as non-working.
        PersonModel p = person(day(month, 20));
        // Records are written out of date order (the 3rd before the 2nd); the assertions below
        // still expect one row per calendar day in ascending order.
        record("r2", day(month, 3), 0.5, "09:00 AM", "01:30 PM");
        // This 09:30 AM punch-in against the 09:00 AM slot start is the day the test expects to be
        // flagged as a late arrival.
        record("r1", day(month, 2), 1, "09:30 AM", "06:00 PM");
        LeaveModel leave = new LeaveModel();
        leave.setFromDate(day(month, 5));
        leave.setToDate(day(month, 5));
        leave.setLeaveStatus("APPROVE");
        // Leaves are stored under a year node (yyyy of the month), not under a month node like
        // attendance.
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(CO).child(KEY)
                .child(new SimpleDateFormat("yyyy", Locale.US).format(month.getTime())).child("l1"), leave);
        HolidayModel holiday = new HolidayModel();
        holiday.setDate(day(month, 10));
        holiday.setMonthYear(monthFormat.format(month.getTime()));
        holiday.setDescription("Festival");
        // Holidays are keyed by company and branch; BRANCH is the work branch that person gives
        // the employee.
        TestSupport.write(AttendanceApplication.publicHolidaysRef.child(CO).child(BRANCH).child("h1"), holiday);

        AttendanceFragment2 fragment = openMonth(TestSupport.openAdminDashboard(), p);

        List<AttendanceModel> rows = fragment.attendanceList;
        // One row per day of the month is expected, so index i holds day i + 1. For example,
        // rows.get(1) is the 2nd, rows.get(9) the 10th and rows.get(19) the 20th.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), rows.size());
        for (int i = 0; i < rows.size(); i++) assertEquals(day(month, i + 1), rows.get(i).getDate());
        assertEquals(AttendanceType.PRESENT_DAY.getValue(), rows.get(1).getType());
        assertTrue(rows.get(1).isLateArrive());
        assertEquals(AttendanceType.HALF_DAY.getValue(), rows.get(2).getType());
        // The 4th has no record, leave or holiday, and it is 16 days from the 20th, so it is a
        // working day and is expected as absent.
        assertEquals(AttendanceType.ABSENT_DAY.getValue(), rows.get(3).getType());
        assertEquals(AttendanceType.LEAVE_DAY.getValue(), rows.get(4).getType());
        assertEquals(AttendanceType.PUBLIC_HOLIDAY.getValue(), rows.get(9).getType());
        assertEquals(AttendanceType.NON_WORKING_DAY.getValue(), rows.get(19).getType());
        // One present, one half and one late day are expected. tv_present_total is also expected
        // as 1, so the half day does not raise that total.
        assertEquals("1", text(fragment, ViewIds.tv_present_count));
        assertEquals("1", text(fragment, ViewIds.tv_half_day_count));
        assertEquals("1", text(fragment, ViewIds.tv_present_total));
        assertEquals("1", text(fragment, ViewIds.tv_late_count));
        // Absent: every day but the present, half, leave and holiday days and the weekdays of the 20th.
        int absent = 0;
        // (d - 20) % 7 is 0 for the 20th and for each day whole weeks away, e.g. 6, 13 and 27;
        // Java's % keeps the sign, but -14 % 7 is still 0. In a 30-day month the days 2, 3, 5, 10,
        // 6, 13, 20 and 27 are excluded, giving 30 - 8 = 22 absent days.
        for (int d = 1; d <= rows.size(); d++) if (d != 2 && d != 3 && d != 5 && d != 10 && (d - 20) % 7 != 0) absent++;
        assertEquals(String.valueOf(absent), text(fragment, ViewIds.tv_absent_count));
    }

    /** The row of the shown list whose date is date, laid out by its RecyclerView. */
    private static RecyclerView.ViewHolder row(AttendanceFragment2 fragment, String date) {
        RecyclerView list = fragment.requireView().findViewById(ViewIds.rv_attendance);
        int position = -1;
        for (int i = 0; i < fragment.attendanceList.size(); i++) {
            // Each date appears on a single row, so the loop finds the one position for date.
            if (fragment.attendanceList.get(i).getDate().equals(date)) position = i;
        }
        // Scrolling, then measuring and laying out at 1080x1920, makes the RecyclerView bind the
        // row. A view holder exists only for positions that have been laid out, so without this
        // pass the lookup below could return null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The dashboard's module moduleId list of employees, then the tap on the employee (EmployeeListFragment's openPersonScreen). */
    private static void openPerson(AdminDashboardActivity activity, int moduleId, PersonModel p) throws Exception {
        // In these tests, module 12 leads to the attendance month and module 41 to the person
        // profile.
        Bundle bundle = new Bundle();
        bundle.putInt("ModuleId", moduleId);
        EmployeeListFragment list = new EmployeeListFragment();
        activity.showFragment(list, bundle);
        // Idling lets the fragment transaction and any queued loads finish before the list
        // fragment is used.
        TestSupport.idle();
        // openPersonScreen is private, so it is looked up and made accessible by reflection.
        // Renaming it or changing its parameter type makes this throw NoSuchMethodException.
        Method open = EmployeeListFragment.class.getDeclaredMethod("openPersonScreen", PersonModel.class);
        open.setAccessible(true);
        open.invoke(list, p);
        TestSupport.idle();
    }

    /** The employee's month, opened from the dashboard's module 12, then one month back. */
    private AttendanceFragment2 openMonth(AdminDashboardActivity activity, PersonModel p) throws Exception {
        openPerson(activity, 12, p);
        // The month screen opens on the current month. The previous-month click moves it to the
        // month previousMonth returns, so every seeded day lies in the past.
        AttendanceFragment2 fragment = TestSupport.shown(activity, AttendanceFragment2.class);
        fragment.requireView().findViewById(ViewIds.iv_previous_month).performClick();
        TestSupport.idle();
        return fragment;
    }

    @Test
    public void dayDetailShowsTheWorkAndBreakTimelineWithAddresses() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        ArrayList<BreakModel> breaks = new ArrayList<>();
        // A 01:00 PM to 01:30 PM break inside the 09:00 AM to 06:00 PM day. The timeline is
        // expected to split the day around it into work, break and work, which gives three items.
        breaks.add(new BreakModel("BREAK", 1, "01:00 PM", 12.97, 77.59, "01:30 PM", 0, 0, false));
        record("r1", day(month, 2), 1, "09:00 AM", "06:00 PM", breaks);
        // Sets the places the geocoder returns. This entry lies close to the punch-in point 12.97,
        // 77.59 that record writes.
        TestSupport.geocoderPlaces("[{\"address\": \"MG Road, Bengaluru\", \"latitude\": 12.9705, \"longitude\": 77.5905}]");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AttendanceFragment2 fragment = openMonth(activity, p);

        // Clicking the row's item layout is expected to show the detail sheet under the tag
        // AttendanceDetailingDialogFragment.
        row(fragment, day(month, 2)).itemView.findViewById(ViewIds.item_layout).performClick();
        TestSupport.idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AttendanceDetailingDialogFragment");
        assertNotNull(sheet);
        RecyclerView timeline = sheet.requireDialog().findViewById(ViewIds.break_recycler_view);
        assertEquals(3, timeline.getAdapter().getItemCount());
        // Addresses arrive later than the sheet, so this polls up to 100 times at 50 ms each,
        // about five seconds, idling the main looper every time. It stops once the first item
        // shows the address, and the assertion below fails if it never does.
        for (int i = 0; i < 100 && !"MG Road, Bengaluru".equals(address(timeline, 0, ViewIds.itemStartAddress)); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        assertEquals("09:00 AM - WORK", text(timeline, 0, ViewIds.itemTitle));
        assertEquals("01:00 PM", text(timeline, 0, ViewIds.itemStopTime));
        assertTrue(text(timeline, 1, ViewIds.itemTitle).startsWith("01:00 PM - BREAK"));
        // Non-digits are stripped, so the 30-minute break compares as 0030 whatever separators or
        // units the duration text uses.
        assertEquals("0030", text(timeline, 1, ViewIds.itemDuration).replaceAll("\\D", ""));
        assertEquals("MG Road, Bengaluru", address(timeline, 0, ViewIds.itemStartAddress));
        // The third item, the work after the break, is expected to have no start address; address
        // then returns the hint N/A.
        assertEquals("N/A", address(timeline, 2, ViewIds.itemStartAddress));
    }

    /**
     * Overload that reads a TextView inside the item view TestSupport.row returns for a list
     * position.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) TestSupport.row(list, position).findViewById(id)).getText().toString();
    }

    /** The address text, or its hint when the text is blank. */
    private static String address(RecyclerView list, int position, int id) {
        TextView view = TestSupport.row(list, position).findViewById(id);
        // String.valueOf turns a null hint into the text "null" instead of throwing.
        return view.getText().length() > 0 ? view.getText().toString() : String.valueOf(view.getHint());
    }

    /**
     * Picks an item of the row's popup menu (edit, delete, location): the menu is the AndroidX PopupMenu, which
     * Robolectric does not track, so the item goes to the adapter's own menu handler with the row's position.
     */
    private static void rowAction(AttendanceFragment2 fragment, String date, int itemId) throws Exception {
        RecyclerView.ViewHolder holder = row(fragment, date);
        View button = holder.itemView.findViewById(ViewIds.menu_action);
        button.performClick();
        // The clicked button opens the real popup, but the item passed on is built on a separate
        // PopupMenu just to obtain a MenuItem whose id is itemId.
        MenuItem item = new PopupMenu(button.getContext(), button).getMenu().add(0, itemId, 0, "item");
        // onMenuItemClick(int, MenuItem) is private on AttendanceAdapter2. It is invoked on the
        // adapter bound to this row, with the row's adapter position, as the popup's own click
        // would do.
        Method handler = AttendanceAdapter2.class.getDeclaredMethod("onMenuItemClick", int.class, MenuItem.class);
        handler.setAccessible(true);
        handler.invoke(holder.getBindingAdapter(), holder.getAdapterPosition(), item);
        TestSupport.idle();
    }

    private static void pickTime(View row, int hour, int minute) {
        row.performClick();
        // The latest dialog is cast to TimePickerDialog, so no other dialog may open between the
        // row click and this line, or the cast fails.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour clock, so 18, 0 is expected to be stored as 06:00 PM.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void adminAddsAnAbsentDayThroughTheEditSheet() throws Exception {
        // The stored user name is expected to end up in punchInBy with the ADMIN- prefix.
        AppPreferences.putString("KEY_USER_NAME", "Boss");
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AttendanceFragment2 fragment = openMonth(activity, p);

        // The 4th has no record, so this edits an absent working day; the date gate lets it
        // through and shows the edit sheet.
        rowAction(fragment, day(month, 4), ViewIds.action_edit);
        AttendanceEditFragment sheet = (AttendanceEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditAttendanceDialogFragment");
        assertNotNull(sheet);
        View view = sheet.requireView();
        assertEquals(day(month, 4), ((TextView) view.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.dateValue)).getText().toString());
        pickTime(view.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.punchInRow), 9, 0);
        pickTime(view.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.punchOutRow), 18, 0);
        View save = view.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.saveBtn);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Save shows a confirmation dialog, which is accepted here before the stored month is read
        // back.
        TestSupport.confirmDialog();

        List<AttendanceModel> stored = TestSupport.readChildren(AttendanceApplication.attendanceRef.child(CO).child(KEY)
                .child(monthFormat.format(month.getTime())), AttendanceModel.class);
        // Exactly one record is expected in the month: on the 4th, with the picked times and full
        // presence.
        assertEquals(1, stored.size());
        assertEquals(day(month, 4), stored.get(0).getPunchDate());
        assertEquals("09:00 AM", stored.get(0).getPunchInTime());
        assertEquals("06:00 PM", stored.get(0).getPunchOutTime());
        assertEquals(1.0, stored.get(0).getPresentDay(), 0);
        assertEquals("ADMIN-Boss", stored.get(0).getPunchInBy());
        // The shown list is expected to update in place, so index 3 (the 4th) becomes present
        // without reopening the month.
        assertEquals(AttendanceType.PRESENT_DAY.getValue(), fragment.attendanceList.get(3).getType());
    }

    @Test
    public void adminDeletesADay() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        record("r1", day(month, 2), 1, "09:00 AM", "06:00 PM");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AttendanceFragment2 fragment = openMonth(activity, p);

        // Delete asks for confirmation before record r1 is removed. Afterwards the 2nd, a working
        // day with nothing stored, is expected to show as absent.
        rowAction(fragment, day(month, 2), ViewIds.action_delete);
        TestSupport.confirmDialog();

        assertNull(TestSupport.read(AttendanceApplication.attendanceRef.child(CO).child(KEY)
                .child(monthFormat.format(month.getTime())).child("r1"), AttendanceModel.class));
        assertEquals("Attendance deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(AttendanceType.ABSENT_DAY.getValue(), fragment.attendanceList.get(1).getType());
    }

    @Test
    public void theDateGateRefusesHolidaysLeavesAndDaysWithoutSlot() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        LeaveModel leave = new LeaveModel();
        leave.setFromDate(day(month, 5));
        leave.setToDate(day(month, 5));
        leave.setLeaveStatus("APPROVE");
        String year = new SimpleDateFormat("yyyy", Locale.US).format(month.getTime());
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(CO).child(KEY).child(year).child("l1"), leave);
        LeaveModel pending = new LeaveModel();
        pending.setFromDate(day(month, 7));
        pending.setToDate(day(month, 7));
        pending.setLeaveStatus("PENDING");
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(CO).child(KEY).child(year).child("l2"), pending);
        HolidayModel holiday = new HolidayModel();
        holiday.setDate(day(month, 10));
        holiday.setMonthYear(monthFormat.format(month.getTime()));
        holiday.setDescription("Festival");
        TestSupport.write(AttendanceApplication.publicHolidaysRef.child(CO).child(BRANCH).child("h1"), holiday);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AttendanceFragment2 fragment = openMonth(activity, p);

        // Edit on a day with approved leave, a public holiday or a blank slot is refused with a
        // toast naming the reason. The holiday toast includes the holiday's description.
        rowAction(fragment, day(month, 5), ViewIds.action_edit);
        assertEquals("Full Day Leave", ShadowToast.getTextOfLatestToast());
        rowAction(fragment, day(month, 10), ViewIds.action_edit);
        assertEquals("Public Holiday : Festival", ShadowToast.getTextOfLatestToast());
        rowAction(fragment, day(month, 20), ViewIds.action_edit);
        assertEquals("Non-Working Day", ShadowToast.getTextOfLatestToast());
        // A pending leave is refused with a dialog rather than a toast. The message names the
        // employee, the leave kind and the date.
        rowAction(fragment, day(month, 7), ViewIds.action_edit);
        assertEquals("'Asha' has added 'Full Day' leave for '" + day(month, 7) + "' which is still pending for approval."
                        + " Kindly ask manager to approve leave request or delete leave it and try again.",
                TestSupport.dialogMessage());
        // None of the four refused edits may leave an edit sheet behind.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EditAttendanceDialogFragment"));
    }

    @Test
    public void presentEmployeesOfABranchTodayAndTheirExport() throws Exception {
        // Today's date is used because this screen shows a single day's presence.
        String today = dateFormat.format(new java.util.Date());
        PersonModel late = person("p1", "Asha", null);
        PersonModel onLeave = person("p2", "Bala", null);
        PersonModel absent = person("p3", "Chitra", null);
        PersonModel otherBranch = person("p4", "Dev", null);
        // Changed after person has already stored p4 with B1, so only the in-memory object given
        // to the view model carries B2. The expected total of 3 shows that p4 is left out of
        // branch B1.
        otherBranch.setWorkForBranchCode("B2");
        // The seven-argument record names the employee explicitly. p1's 09:30 AM start against its
        // 09:00 AM slot is expected as the one late arrival.
        record("p1", "r1", today, 1, "09:30 AM", "06:00 PM", null);
        record("p4", "r4", today, 1, "09:00 AM", "06:00 PM", null);
        LeaveModel leave = new LeaveModel();
        leave.setFromDate(today);
        leave.setToDate(today);
        leave.setLeaveStatus("APPROVE");
        TestSupport.write(AttendanceApplication.leaveRequestsRef.child(CO).child("p2")
                .child(new SimpleDateFormat("yyyy", Locale.US).format(new java.util.Date())).child("l1"), leave);
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // The employees are given through the activity-scoped EmployeeViewModel, in an order that
        // differs from the export's expected rows: present, then on leave, then absent.
        new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.EmployeeViewModel.class)
                .setEmployeeList(java.util.Arrays.asList(absent, onLeave, late, otherBranch));
        Bundle args = new Bundle();
        // LocationModel carries the branch B1 that the screen counts employees for.
        args.putSerializable("LocationModel", TestSupport.branch(BRANCH, "Main"));
        in.belralia.usertimeslotgeofenceattendance.fragment.PresentEmployeesFragment fragment =
                new in.belralia.usertimeslotgeofenceattendance.fragment.PresentEmployeesFragment();
        activity.showFragment(fragment, args);
        TestSupport.idle();

        // Of the three B1 employees, one checked in late, one is on approved leave and one has
        // nothing recorded, so the on-time count is 0.
        assertEquals("Total Employees (3)", text(fragment, ViewIds.totalText));
        assertEquals("1 Check-In", text(fragment, ViewIds.checkInText));
        assertEquals("1 On Leave", text(fragment, ViewIds.onLeaveText));
        assertEquals("1 Absent", text(fragment, ViewIds.absentText));
        assertEquals("1 Late Arrive", text(fragment, ViewIds.lateArriveText));
        assertEquals("0 On Time Arrive", text(fragment, ViewIds.onTimeArriveText));

        java.io.File folder = new java.io.File(activity.getExternalFilesDir(null), "APP_XLS_TODAY_PRESENT_EMPLOYEES");
        // The first export is cancelled with the negative button, after which the folder must hold
        // no file.
        fragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.exportMenu));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The folder may not exist at all after a cancel, hence the exists check before listing
        // it.
        assertFalse(folder.exists() && folder.list().length > 0);
        fragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.exportMenu));
        TestSupport.confirmDialog();
        // After confirming, exactly one workbook is expected. Rows 0 and 1 hold headings, so the
        // first employee is on row 2.
        java.io.File[] files = folder.listFiles();
        assertEquals(1, files.length);
        try (org.apache.poi.ss.usermodel.Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(files[0]))) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
            // Column 0 holds the name and column 2 the status, in the row order present, on leave,
            // absent.
            assertEquals("Asha", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("Present", sheet.getRow(2).getCell(2).getStringCellValue());
            assertEquals("On Leave", sheet.getRow(3).getCell(2).getStringCellValue());
            assertEquals("Absent", sheet.getRow(4).getCell(2).getStringCellValue());
            // In POI, getLastCellNum is one past the last cell index, so 3 means three columns and
            // no time stamp column.
            assertEquals(3, sheet.getRow(2).getLastCellNum());
        }
        // Exporting is also expected to start a share activity.
        android.content.Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        // With "Include time stamp" ticked the punch times are written too.
        fragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.exportMenu));
        // Takes the dialog's custom view area. The first child of its first child is cast to the
        // "Include time stamp" checkbox, so changing that dialog's layout breaks this cast.
        android.view.ViewGroup content = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((android.widget.CheckBox) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).setChecked(true);
        TestSupport.confirmDialog();
        // files[0] is read again, so the second export must rewrite the same file rather than add
        // one. Column 3 then holds the punch-in time.
        try (org.apache.poi.ss.usermodel.Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(files[0]))) {
            assertEquals("09:30 AM", book.getSheetAt(0).getRow(2).getCell(3).getStringCellValue());
        }
    }

    @Test
    public void mapShowsTheDaysPunchInAndPunchOutPositions() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        record("r1", day(month, 2), 1, "09:00 AM", "06:00 PM");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AttendanceFragment2 fragment = openMonth(activity, p);

        // The location action on a full day is expected to start the map activity. That activity
        // is then built here from the captured intent.
        rowAction(fragment, day(month, 2), ViewIds.action_location);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        in.belralia.usertimeslotgeofenceattendance.activity.DisplayAttendancePositionOnMapActivity map = Robolectric
                .buildActivity(in.belralia.usertimeslotgeofenceattendance.activity.DisplayAttendancePositionOnMapActivity.class, intent)
                .setup().get();
        TestSupport.idle();
        // googleMap is private and read by reflection. Its markers are what the assertions
        // inspect.
        java.lang.reflect.Field field = map.getClass().getDeclaredField("googleMap");
        field.setAccessible(true);
        List<com.google.android.gms.maps.model.Marker> markers =
                ((com.google.android.gms.maps.GoogleMap) field.get(map)).getMarkers();
        // Two markers are expected: punch-in first, with the date and time as its snippet, then
        // punch-out at the coordinates record sets for full days (12.98, 77.60).
        assertEquals(2, markers.size());
        assertEquals("Punch In", markers.get(0).getTitle());
        assertEquals(day(month, 2) + " (09:00 AM)", markers.get(0).getSnippet());
        assertEquals(12.97, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Punch Out", markers.get(1).getTitle());
        assertEquals(77.60, markers.get(1).getPosition().longitude, 1e-9);
        assertEquals("06:00 PM", ((TextView) map.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.punch_out_time_TVADA)).getText().toString());
    }

    @Test
    public void aDayWithoutPositionsOpensNoMap() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        AttendanceFragment2 fragment = openMonth(activity, p);
        // Clears the activities started while opening the month, so the null check below sees only
        // what the location action starts.
        shadowOf(activity).clearNextStartedActivities();

        // The 4th has no record, so there are no coordinates and only a toast is expected.
        rowAction(fragment, day(month, 4), ViewIds.action_location);
        assertEquals("No geo-location found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void personProfileShowsTheMonthCalendarAndOpensADay() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        record("r1", day(month, 2), 1, "09:00 AM", "06:00 PM");
        AdminDashboardActivity activity = TestSupport.openAdminDashboard();
        // Module 41 leads to the profile, which also opens on the current month until previous is
        // clicked.
        openPerson(activity, 41, p);
        in.belralia.usertimeslotgeofenceattendance.fragment.PersonProfileFragment profile =
                TestSupport.shown(activity, in.belralia.usertimeslotgeofenceattendance.fragment.PersonProfileFragment.class);
        profile.requireView().findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.profile_previous_month).performClick();
        TestSupport.idle();

        assertEquals(monthFormat.format(month.getTime()), text(profile, in.belralia.usertimeslotgeofenceattendance.R.id.profile_month_text));
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), profile.attendanceList.size());
        android.widget.GridView grid = profile.requireView().findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.profile_calendar_grid);
        // Cell index of the 2nd: 7 leading cells, then one blank per weekday before the 1st
        // counted from Sunday, then the 1st itself. A month starting on Wednesday (offset 3) puts
        // the 2nd at 2 + 6 + 3 = 11.
        int position = 2 + 6 + (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        // Total cells are 7 leading cells, the blanks and one cell per day, e.g. 7 + 3 + 30 = 40
        // for a 30-day month starting on Wednesday.
        assertEquals(7 + (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + month.getActualMaximum(Calendar.DAY_OF_MONTH),
                grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(position, null, grid);
        assertEquals("09:00 AM", ((TextView) cell.findViewById(res.ViewIds.punchInLabel)).getText().toString());
        assertEquals("2", ((TextView) cell.findViewById(res.ViewIds.dayNumber)).getText().toString());

        // Clicking a day cell is expected to add the detail fragment as a child of the profile,
        // not of the activity.
        grid.performItemClick(cell, position, position);
        TestSupport.idle();
        assertNotNull(profile.getChildFragmentManager().findFragmentByTag("AttendanceDetailFragment"));
    }

    @Test
    public void summaryReportIsExportedListedSharedAndDeleted() throws Exception {
        Calendar month = previousMonth();
        PersonModel p = person(day(month, 20));
        // One full day and one half day; the summary row is expected to count one of each in
        // columns 3 and 4.
        record("r1", day(month, 2), 1, "09:00 AM", "06:00 PM");
        record("r2", day(month, 3), 0.5, "09:00 AM", "01:30 PM");
        in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity report = openReports(p);

        String monthText = monthFormat.format(month.getTime());
        submitReport(report, monthText, 1);

        java.io.File folder = new java.io.File(report.getExternalFilesDir(null), "APP_ATTENDANCE_SUMMARY_REPORT");
        java.io.File[] files = folder.listFiles();
        assertEquals(1, files.length);
        try (org.apache.poi.ss.usermodel.Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(files[0]))) {
            org.apache.poi.ss.usermodel.Row row = book.getSheetAt(0).getRow(2);
            assertEquals("Asha", row.getCell(0).getStringCellValue());
            assertEquals(monthText, row.getCell(2).getStringCellValue());
            // DataFormatter renders a cell as it would display, so a numeric 1 compares as the
            // text "1".
            assertEquals("1", new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(row.getCell(3)));
            assertEquals("1", new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(row.getCell(4)));
            // Absent: every day but the present and half days and the weekdays of the 20th, which are non-working.
            int absent = 0;
            // Unlike the month screen test, no leave or holiday is seeded here. Only the 2nd, the
            // 3rd and the off weekdays are excluded, e.g. 30 - 2 - 4 = 24 in a 30-day month.
            for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) if (d != 2 && d != 3 && (d - 20) % 7 != 0) absent++;
            assertEquals(String.valueOf(absent), new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(row.getCell(6)));
        }
        RecyclerView saved = report.findViewById(ViewIds.recycler_reports);
        assertEquals(1, saved.getAdapter().getItemCount());
        View holder = TestSupport.row(saved, 0);
        // Cleared so that the next started activity is the one the card click starts.
        shadowOf(report).clearNextStartedActivities();
        holder.findViewById(ViewIds.card_file).performClick();
        // Tapping the card opens the file with ACTION_VIEW, and share goes through an
        // ACTION_CHOOSER intent.
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(report).getNextStartedActivity().getAction());
        TestSupport.row(saved, 0).findViewById(ViewIds.tv_share).performClick();
        android.content.Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        // Delete asks for confirmation; afterwards both the file and its list row are expected to
        // be gone.
        TestSupport.row(saved, 0).findViewById(ViewIds.tv_delete).performClick();
        TestSupport.confirmDialog();
        assertFalse(files[0].exists());
        assertEquals(0, saved.getAdapter().getItemCount());
    }

    @Test
    public void detailReportWritesEachDayOfThePeriod() throws Exception {
        Calendar month = previousMonth();
        record("r1", day(month, 2), 1, "09:00 AM", "06:00 PM");
        // A day kept without its punch-in time is still reported as worked.
        record("r2", day(month, 3), 1, null, null);
        // The employee is stored after its records here, since record writes by key and does not
        // read the employee.
        in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity report = openReports(person(day(month, 20)));
        String monthText = monthFormat.format(month.getTime());
        submitReport(report, monthText, 2);

        java.io.File[] files = new java.io.File(report.getExternalFilesDir(null), "APP_ATTENDANCE_DETAILS_REPORT").listFiles();
        assertEquals(1, files.length);
        try (org.apache.poi.ss.usermodel.Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(files[0]))) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
            // getLastRowNum is the last row index. With two heading rows, that index minus 1 is
            // the number of data rows, e.g. 31 days give a last index of 32.
            assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), sheet.getLastRowNum() - 1);
            boolean worked = false;
            String punchlessType = null;
            for (int r = 2; r <= sheet.getLastRowNum(); r++) {
                // As read here, column 3 holds the date, column 4 the day type and column 6 the
                // punch-in time.
                worked |= day(month, 2).equals(sheet.getRow(r).getCell(3).getStringCellValue())
                        && "09:00 AM".equals(sheet.getRow(r).getCell(6).getStringCellValue());
                if (day(month, 3).equals(sheet.getRow(r).getCell(3).getStringCellValue())) punchlessType = sheet.getRow(r).getCell(4).getStringCellValue();
            }
            assertTrue(worked);
            assertEquals(in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType.PRESENT_DAY.getValue(), punchlessType);
        }
        // The generated file is also expected to appear in the screen's saved report list.
        assertEquals(1, ((RecyclerView) report.findViewById(ViewIds.recycler_reports)).getAdapter().getItemCount());
    }

    /** Asks the reports screen for the report of type reportType (1 summary, 2 detail) of Asha for the month monthText. */
    private static void submitReport(in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity report, String monthText, int reportType) {
        ((TextView) report.findViewById(ViewIds.text_from_month)).setText(monthText);
        ((TextView) report.findViewById(ViewIds.text_to_month)).setText(monthText);
        ((android.widget.Spinner) report.findViewById(ViewIds.spinner_branch)).setSelection(1);
        // Idles so the branch choice takes effect before the employee spinner is set. Index 0 of
        // each spinner leaves it unchosen, as the refusal test shows.
        TestSupport.idle();
        ((android.widget.Spinner) report.findViewById(ViewIds.spinner_employee)).setSelection(2);
        ((android.widget.Spinner) report.findViewById(ViewIds.spinner_report_type)).setSelection(reportType);
        TestSupport.idle();
        // After this idle, the workbook is expected to be written and listed.
        report.findViewById(ViewIds.button_submit).performClick();
        TestSupport.idle();
    }

    /** The reports screen as the dashboard starts it: the employees as JSON, the branches from the prefs. */
    private in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity openReports(PersonModel p) {
        // The branches are saved through TestSupport before the activity starts. The employee goes
        // into the intent under EmployeeList as a one-element Gson JSON list.
        TestSupport.branches(TestSupport.branch(BRANCH, "Main"));
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity.class);
        intent.putExtra("EmployeeList", new com.google.gson.Gson().toJson(java.util.Collections.singletonList(p)));
        in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity report = Robolectric
                .buildActivity(in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity.class, intent).setup().get();
        TestSupport.idle();
        return report;
    }

    @Test
    public void reportRequestsAreRefusedWithTheScreensMessages() throws Exception {
        Calendar month = previousMonth();
        in.belralia.usertimeslotgeofenceattendance.activity.ReportActivity report = openReports(person(day(month, 20)));
        View submit = report.findViewById(ViewIds.button_submit);
        // The checks run in a fixed order, each message appearing only once the earlier fields are
        // filled: from month, branch, employee, report type, then the month range.
        submit.performClick();
        TestSupport.idle();
        assertEquals(report.getString(app.res.ResourceIds.from_month_required), TestSupport.dialogMessage());

        ((TextView) report.findViewById(ViewIds.text_from_month)).setText(monthFormat.format(month.getTime()));
        ((TextView) report.findViewById(ViewIds.text_to_month)).setText(monthFormat.format(month.getTime()));
        submit.performClick();
        TestSupport.idle();
        assertEquals("Select Company Branch.", TestSupport.dialogMessage());

        ((android.widget.Spinner) report.findViewById(ViewIds.spinner_branch)).setSelection(1);
        TestSupport.idle();
        submit.performClick();
        TestSupport.idle();
        assertEquals("Select Employee.", TestSupport.dialogMessage());

        ((android.widget.Spinner) report.findViewById(ViewIds.spinner_employee)).setSelection(2);
        TestSupport.idle();
        submit.performClick();
        TestSupport.idle();
        assertEquals("Select Report Type.", TestSupport.dialogMessage());

        ((android.widget.Spinner) report.findViewById(ViewIds.spinner_report_type)).setSelection(1);
        // A to month one month before the from month is expected to fail the range check and write
        // no summary file.
        Calendar earlier = (Calendar) month.clone();
        earlier.add(Calendar.MONTH, -1);
        ((TextView) report.findViewById(ViewIds.text_to_month)).setText(monthFormat.format(earlier.getTime()));
        submit.performClick();
        TestSupport.idle();
        assertEquals(report.getString(app.res.ResourceIds.invalid_month_range), TestSupport.dialogMessage());
        assertFalse(new java.io.File(report.getExternalFilesDir(null), "APP_ATTENDANCE_SUMMARY_REPORT").list().length > 0);
    }
}
