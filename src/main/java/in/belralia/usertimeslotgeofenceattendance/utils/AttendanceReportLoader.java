/*
 * Builds one person's attendance report for a month. It reads attendance records, approved leaves
 * and public holidays from Firebase Realtime Database and merges them into a list the caller
 * supplies. start stores the inputs and begins a chain of one-time reads: attendance records, then
 * approved leaves, then public holidays, then weekly offs, optional shift adjustments, and finally
 * absent-day fillers, sorting and the onDataReady callback. Each step calls the next only from its
 * success callback, so the steps run in that order and all change the shared attendanceList in
 * place. A failed read shows a dialog that can rerun that same step, and the chain then continues
 * from there.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.res.ResourceIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A separate helper class which is responsible for loading attendance report
 * data for showing it on UI in form of list from Firebase Real-Time Database.
 */

public class AttendanceReportLoader {


    /**
     * Host used for dialogs and string resources. It is set by start, which must run before any
     * loading step.
     */
    private Activity activity;
    /**
     * Person whose data is read. Its Firebase key, branch code, work type and time slot list drive
     * the queries and adjustments.
     */
    private PersonModel person;
    /**
     * Month being reported, in AppConstants.MONTH_YEAR_FORMAT. It serves as a database key and
     * filter, and as the suffix of each per-day date string built here, e.g. day 7 becomes "07 "
     * followed by this value.
     */
    private String monthYear;
    /**
     * Caller-owned list of AttendanceModel, filled in place. start keeps the same reference, so
     * the caller sees the finished report through its own list when onDataReady fires. Entries are
     * removed and re-added at the end while merging, so the order only means something after the
     * final sort.
     */
    public ArrayList attendanceList;
    /**
     * Caller-supplied ShopTimingModel list. It is used to look up a weekday's slot for leave
     * handling and shift overrides; loadApprovedLeaves copies an entry before changing it.
     */
    private ArrayList timeSlots;
    /**
     * Receives onDataReady after the last step, or onRetryRequested when the user closes an error
     * dialog.
     */
    private AttendanceCallback listener;

    /**
     * Formatters shared by all steps. dateFormat both parses and writes per-day date strings, so
     * entry dates must follow AppConstants.DATE_FORMAT for the string-equality matching below to
     * line up.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
    /**
     * Gives the weekday name in English. It is upper-cased later to match ShopTimingModel.getDay
     * values such as MONDAY.
     */
    private final SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.US);
    private final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(AppConstants.DAY_FORMAT, Locale.US);
    private final SimpleDateFormat yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    private final SimpleDateFormat monthFormat = new SimpleDateFormat(AppConstants.MONTH_FORMAT, Locale.US);
    private final SimpleDateFormat monthYearFormat = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US);
    /**
     * Counts adjustAttendance runs reported through onSlotAdjusted and onLeaveAdjusted. Each
     * adjustment site checks it against CommonMethods.getMaxAdjustCount first, so once it reaches
     * that limit later adjustments in this loader are skipped. It is only ever incremented.
     */
    private int retryCount = 0;

    /**
     * Interface definition for callbacks to be invoked after
     * loading attendance report data from Firebase Real-Time Database.
     */
    public interface AttendanceCallback {

        /**
         * Called when all dependent data is loaded after the requested Attendance report is loaded.
         */
        void onDataReady();

        /**
         * Called when loading failed and the user closed the error dialog instead of retrying.
         */
        void onRetryRequested();
    }


    /**
     * Compares two AttendanceModel objects by the String representation
     * of their dateInMillis fields, lexicographically.
     *
     * @param a is the AttendanceModel to be compared.
     * @param b is the AttendanceModel to be compared with AttendanceModel a.
     * @return an integer value.
     */
    private static int compareByDateInMillis(AttendanceModel a, AttendanceModel b) {
        // Dates become decimal strings, so the string order matches numeric order when both have
        // the same digit count, e.g. "1700000000000" sorts before "1700086400000".
        return String.valueOf(a.getDateInMillis()).compareTo(String.valueOf(b.getDateInMillis()));
    }

    /**
     * Passed to adjustAttendance for weekly-off and public-holiday entries. Raising retryCount
     * here is what lets the getMaxAdjustCount checks stop later adjustments.
     */
    private void onSlotAdjusted() {
        retryCount++;
    }

    /**
     * Passed to adjustAttendance for half-day leave entries and shift overrides. It raises the
     * same counter as onSlotAdjusted, so both kinds of adjustment share one limit.
     */
    private void onLeaveAdjusted() {
        retryCount++;
    }

    /**
     * Shows an error dialog. The positive button repeats the failed loading step,
     * the negative button dismisses the dialog and notifies the listener.
     * @param errorMsg is message to be displayed at AlertDialog box.
     * @param action is the loading step to be repeated when user clicks on RETRY button from-
     *               AlertDialog box.
     */
    private void showErrorAndRetry(String errorMsg, String action) {
        // Both callbacks close the dialog themselves before acting, and the chain stays paused
        // until the user picks a button.
        CommonMethods.showAlertDialog(activity, activity.getString(ResourceIds.errorTitle),
                errorMsg, null,
                activity.getString(ResourceIds.retry), activity.getString(ResourceIds.close), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null) dialog.dismiss();

                        // Action strings must match these labels exactly; an unknown label only
                        // closes the dialog and leaves the chain stopped without calling the
                        // listener. Rerunning a step resumes the chain from that step and keeps
                        // the entries earlier steps already put in attendanceList.
                        switch (action) {
                            case "getAttendanceHistory":
                                loadAttendanceRecords();
                                break;
                            case "getApprovedLeaveDays":
                                loadApprovedLeaves();
                                break;
                            case "getPublicHolidays":
                                loadPublicHolidays();
                                break;
                        }
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) dialog.dismiss();

                        // onDataReady is not called on this path, so this callback is how the host
                        // learns the load ended.
                        listener.onRetryRequested();
                    }
                });
    }

    /**
     * Fills every day of the month (up to today for the current month) that has no
     * entry with an absent day model, then sorts the list by date and notifies the listener.
     */
    private void buildAbsentDays() {
        // Number of days to cover. It stays 0 when monthYear cannot be parsed, and then no fillers
        // are made.
        int daysNo = 0;

        // For the current month, days are filled only up to today, e.g. on the 12th the loop
        // covers days 1 to 12, so future days never show as absent.
        if (monthYear.equalsIgnoreCase(monthYearFormat.format(new Date()))) {
            daysNo = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        } else {
            Date date = DateUtils.parseDate(monthYear, monthYearFormat);
            if (date != null) {
                // For other months, the first element returned by DayCountUtils.getDayCounts is
                // taken as the month length, looked up by upper-cased month name and year.
                int[] days = DayCountUtils.getDayCounts(monthFormat.format(date).toUpperCase(), yearFormat.format(date));
                daysNo = days[0];
            }
        }

        // Collects fillers separately, so they are never compared against each other in the
        // matching loop.
        ArrayList updatedAttData = new ArrayList();
        // Each day is matched against existing entries by its full date string, ignoring case.
        // With 30 days and 28 matched entries, 2 absent fillers are made.
        if (attendanceList != null && !attendanceList.isEmpty()) {
            int length = attendanceList.size();

            for (int i = 1; i <= daysNo; i++) {
                // Zero-padding to two digits gives the built string the same shape as stored
                // dates, e.g. 5 becomes "05", so equality matching works.
                String dayNo = ((i < 10) ? "0" + i : String.valueOf(i));
                String pDate = dayNo.concat(" ").concat(monthYear);

                boolean ftExists = false;
                for (int d = 0; d < length; d++) {
                    if (((AttendanceModel) attendanceList.get(d)).getDate().equalsIgnoreCase(pDate)) {
                        ftExists = true;
                        break;
                    }

                }

                if (!ftExists) {
                    AttendanceModel aM = new AttendanceModel();
                    aM.setDate(pDate);
                    aM.setDay(i);
                    aM.setTransactionAdded(true);
                    // -2 is the presentDay code that loadAttendanceRecords maps to ABSENT_DAY, so
                    // fillers read like stored absent records.
                    aM.setPresentDay(-2.0);

                    // Days on weekly offs and public holidays up to today already have entries
                    // from earlier steps, so fillers mark only days that have nothing at all.
                    aM.setType(AttendanceType.ABSENT_DAY.getValue());
                    aM.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                    updatedAttData.add(aM);
                }
            }
        } else {
            // With no entries at all, each day in range gets an absent filler built the same way
            // as above.
            for (int k = 1; k <= daysNo; k++) {
                String number = ((k < 10) ? "0" + k : String.valueOf(k));
                String fullDate = number.concat(" ").concat(monthYear);
                AttendanceModel aM = new AttendanceModel();
                aM.setDate(fullDate);
                aM.setDay(k);
                aM.setTransactionAdded(true);
                aM.setPresentDay(-2.0);

                aM.setType(AttendanceType.ABSENT_DAY.getValue());
                aM.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                updatedAttData.add(aM);
            }
        }

        // Earlier steps append replacement entries at the end, so the sort that follows is what
        // puts the report back in day order.
        if (attendanceList != null) {
            attendanceList.addAll(updatedAttData);

            if (!attendanceList.isEmpty()) {
                //Converting all the dates to millis so that the list can be sorted by them.
                for (AttendanceModel model : (ArrayList<AttendanceModel>) attendanceList) {
                    // An entry whose date is empty or does not parse keeps its previous
                    // dateInMillis and is sorted by that value.
                    if (!TextUtils.isEmpty(model.getDate())) {
                        Date date = DateUtils.parseDate(model.getDate(), dateFormat);

                        if (date != null) model.setDateInMillis(date.getTime());
                    }
                }
            }

            ((ArrayList<AttendanceModel>) attendanceList).sort(AttendanceReportLoader::compareByDateInMillis);
        }

        // End of the success chain. The progress dialog opened in loadAttendanceRecords is hidden
        // only after the listener has been told.
        listener.onDataReady();
        CommonMethods.hideProgressDialog(activity);
    }

    /**
     * Second step of the chain. It reads the person's approved leaves for the year of monthYear
     * and expands multi-day leaves into one entry per day. It keeps those in this month up to
     * today, merges each into attendanceList, then calls loadPublicHolidays.
     */
    private void loadApprovedLeaves() {
        Locale locale = Locale.US;
        SimpleDateFormat formatterWithYear = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, locale);
        Date date = DateUtils.parseDate(monthYear, formatterWithYear);

        // An unparseable monthYear ends the chain here. The progress dialog is hidden, but no
        // listener callback or error dialog follows.
        if (date == null) {
            CommonMethods.hideProgressDialog(activity);

            //Unable to parse the date due to wrong date format.
            return;
        }

        SimpleDateFormat leaveYearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, locale);
        String year = leaveYearFormat.format(date);

        // Leaves are stored per company code, person and year. Only children whose leaveStatus
        // equals "APPROVE" are returned, and the read happens once rather than as a live listener.
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getFirebaseKey())
                .child(year)
                .orderByChild("leaveStatus")
                .equalTo("APPROVE")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Holds leave entries for single days, before they are filtered to this
                        // month and to dates up to today.
                        ArrayList<LeaveModel> list = new ArrayList<>();
                        if (snapshot.exists()) {
                            for (DataSnapshot childSnap : snapshot.getChildren()) {
                                LeaveModel model = childSnap.getValue(LeaveModel.class);

                                // A null child is skipped, and the remaining children are still
                                // processed.
                                if (model == null) continue;

                                String fromDate = model.getFromDate();
                                String toDate = model.getToDate();

                                if (fromDate == null || fromDate.isEmpty()
                                        || toDate == null || toDate.isEmpty()) {
                                    // Any leave with a blank date is skipped the same way as a
                                    // null child.
                                    continue;
                                }

                                // A single-day leave is kept as read, since its fromDate already
                                // names the day.
                                if (fromDate.equals(toDate)) {
                                    list.add(model);
                                } else {
                                    // A range whose dates do not parse is skipped, and the
                                    // remaining leaves are still handled.
                                    Date fromDt = DateUtils.parseDate(model.getFromDate(), dateFormat);
                                    Date toDt = DateUtils.parseDate(model.getToDate(), dateFormat);

                                    if (fromDt == null || toDt == null) continue;

                                    long startDate = fromDt.getTime();
                                    long endDate = toDt.getTime();
                                    // A day is 86,400,000 ms. The walk adds one day at a time from
                                    // start to end inclusive, e.g. fromDate 03 and toDate 05 give
                                    // entries dated 03, 04 and 05.
                                    int millisInDay = 24 * 60 * 60 * 1000;

                                    //One leave entry for every day of the requested range.
                                    while (startDate <= endDate) {
                                        fromDt = new Date(startDate);
                                        String fDate = dateFormat.format(fromDt);

                                        LeaveModel lModel = new LeaveModel();
                                        lModel.setLeaveType(model.getLeaveType());
                                        lModel.setFromDate(fDate);
                                        // Each per-day copy keeps the original toDate, so only
                                        // fromDate tells the copies apart. The merging below reads
                                        // only fromDate, isHalfDay and isUnpaidLeave.
                                        lModel.setToDate(model.getToDate());
                                        lModel.setLeaveReason(model.getLeaveReason());
                                        lModel.setLeaveStatus(model.getLeaveStatus());
                                        lModel.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(model.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend());
                                        lModel.setNameOfEmployeeToWhomLeaveRequestSend(model.getNameOfEmployeeToWhomLeaveRequestSend());
                                        lModel.setMobileNoOfEmployeeToWhomLeaveRequestSend(model.getMobileNoOfEmployeeToWhomLeaveRequestSend());
                                        lModel.setTotalRequestedDay(model.getTotalRequestedDay());
                                        lModel.setUnpaidLeave(model.isUnpaidLeave());
                                        lModel.setHalfDay(model.isHalfDay());
                                        lModel.setLeaveEntryDate(model.getLeaveEntryDate());

                                        list.add(lModel);

                                        startDate += millisInDay;
                                    }
                                }
                            }

                            Date tDate = new Date();
                            // Formatting today and parsing it back drops the time of day. A leave
                            // dated today then compares equal rather than after, and is kept.
                            String today = dateFormat.format(tDate);
                            ArrayList<LeaveModel> approvedLeaves = new ArrayList<>();
                            if (!list.isEmpty()) {
                                Date currentDate = DateUtils.parseDate(today, dateFormat);
                                for (int i = 0, j = list.size(); i < j; i++) {
                                    // The month filter is a substring test on fromDate. It relies
                                    // on dates being written as a day number plus monthYear, the
                                    // shape buildAbsentDays also builds; the after check then
                                    // drops future days in the month.
                                    if (list.get(i).getFromDate().contains(monthYear)) {
                                        Date fromDate = DateUtils.parseDate(list.get(i).getFromDate(), dateFormat);

                                        if (fromDate != null && currentDate != null && !fromDate.after(currentDate)) {
                                            approvedLeaves.add(list.get(i));
                                        }
                                    }
                                }
                            }

                            if (!approvedLeaves.isEmpty()) {
                                for (int i = 0, j = approvedLeaves.size(); i < j; i++) {
                                    String fromDate = approvedLeaves.get(i).getFromDate();

                                    Date fromDt = DateUtils.parseDate(fromDate, dateFormat);

                                    if (fromDt == null) return;

                                    //format is MONDAY, TUESDAY, WEDNESDAY etc.
                                    String dayOfWeek = dayNameFormat.format(fromDt);
                                    dayOfWeek = dayOfWeek.toUpperCase();

                                    // Stays null when no slot in timeSlots matches the leave's
                                    // weekday.
                                    ShopTimingModel model = null;

                                    //A copy is used so that changes made below don't touch the shared time slots.
                                    for (ShopTimingModel aModel : (ArrayList<ShopTimingModel>) timeSlots) {
                                        if (aModel != null) {
                                            if (aModel.getDay().equalsIgnoreCase(dayOfWeek)) {
                                                model = new ShopTimingModel();
                                                model.setDay(aModel.getDay());
                                                model.setFromTime(aModel.getFromTime());
                                                model.setToTime(aModel.getToTime());
                                                model.setHalfDayAllow(aModel.isHalfDayAllow());
                                                model.setHoursForFullDay(aModel.getHoursForFullDay());
                                                model.setHoursForHalfDay(aModel.getHoursForHalfDay());
                                                break;
                                            }
                                        }
                                    }

                                    // A weekday slot with an empty start or end borrows times and
                                    // hours from the NON_WORKING_DAY slot, but only when that slot
                                    // has both times. The search stops at the first
                                    // NON_WORKING_DAY entry either way.
                                    if (model != null && (model.getFromTime().isEmpty()
                                            || model.getToTime().isEmpty())) {
                                        ShopTimingModel nwModel = null;

                                        for (ShopTimingModel aModel : (ArrayList<ShopTimingModel>) timeSlots) {
                                            if (aModel.getDay().equalsIgnoreCase("NON_WORKING_DAY")) {

                                                if (!TextUtils.isEmpty(aModel.getFromTime())
                                                        && !TextUtils.isEmpty(aModel.getToTime()))
                                                    nwModel = aModel;

                                                break;
                                            }
                                        }

                                        if (nwModel != null) {
                                            model = new ShopTimingModel();
                                            model.setDay(dayOfWeek);
                                            model.setFromTime(nwModel.getFromTime());
                                            model.setToTime(nwModel.getToTime());
                                            model.setHalfDayAllow(nwModel.isHalfDayAllow());
                                            model.setHoursForFullDay(nwModel.getHoursForFullDay());
                                            model.setHoursForHalfDay(nwModel.getHoursForHalfDay());
                                        }
                                    }

                                    // True when the day has no usable slot. The leave then cannot
                                    // be measured in hours, and the code below stores a
                                    // NON_WORKING_DAY-typed entry instead of adjusting worked
                                    // time.
                                    boolean specialCrashHandling = false;

                                    if (model == null || model.getFromTime() == null
                                            || model.getFromTime().isEmpty()
                                            || model.getToTime() == null
                                            || model.getToTime().isEmpty()) {
                                        specialCrashHandling = true;
                                    } else {
                                        // When the slot does not allow half days, half-day hours
                                        // are derived from full-day hours, so the half-day math
                                        // below has hours to read. Only the copy is changed.
                                        if (!model.isHalfDayAllow()) {
                                            model.setHalfDayAllow(true);
                                            String halfDayHours = CommonMethods.getHalfDayHours(model.getHoursForFullDay());
                                            model.setHoursForHalfDay(halfDayHours);
                                        }
                                    }

                                    boolean handled = false;

                                    // Finds the entry for the leave's date. The loop breaks after
                                    // any change, so removing an entry never disturbs the index.
                                    // Replacements are appended and put back in order by the sort
                                    // in buildAbsentDays.
                                    for (int m = 0, n = attendanceList.size(); m < n; m++) {
                                        if (((AttendanceModel) attendanceList.get(m)).getDate().equalsIgnoreCase(fromDate)) {
                                            // Half-day leave: with a usable slot the existing
                                            // entry is reshaped rather than replaced.
                                            if (approvedLeaves.get(i).isHalfDay()) {
                                                AttendanceModel attendance = (AttendanceModel) attendanceList.get(m);
                                                attendance.setSpecialCrashHandlingCase(specialCrashHandling);

                                                // Auto-adjustment is skipped for the exempt work
                                                // type, when no usable slot exists, when it is
                                                // turned off, or once retryCount reaches the
                                                // maximum.
                                                if (!person.getWorkType().equalsIgnoreCase(AppConstants.EXEMPT_WORK_TYPE)
                                                        && !specialCrashHandling
                                                        && model != null && CommonMethods.isAutoAdjustEnabled()) {
                                                    if (retryCount < CommonMethods.getMaxAdjustCount()) {
                                                        CommonMethods.adjustAttendance(attendance, model, AttendanceReportLoader.this::onLeaveAdjusted);
                                                    }
                                                }

                                                // A full present day with a half-day leave becomes a
                                                // half day, and its worked time is cut to the
                                                // half-day length.
                                                if (attendance.getPresentDay() == 1.0) {
                                                    //changing the AttendanceType since the day is a 'HALF_DAY_LEAVE'
                                                    // instead of previously set 'PRESENT_DAY'.

                                                    if (!specialCrashHandling) {
                                                        if (model != null) {
                                                            //Total minutes worked today:
                                                            int workMinutes = CommonMethods.getWorkedMinutes(attendance.getPunchInTime(), attendance.getPunchOutTime(), attendance.getBreakList());

                                                            // Half-day hours are read as "H:M", with an empty
                                                            // part counting as zero, e.g. "04:30" gives 4*60+30
                                                            // = 270 minutes.
                                                            String[] parts = model.getHoursForHalfDay().split(":");
                                                            int hours = Integer.parseInt(parts[0].isEmpty() ? "0" : parts[0]);
                                                            int minutes = Integer.parseInt(parts[1].isEmpty() ? "0" : parts[1]);

                                                            int halfDayMinutes = hours * 60 + minutes;

                                                            //Adding overtime resulted minutes:
                                                            int overtimeResultedMinutes = workMinutes - halfDayMinutes;
                                                            // Overtime is worked minutes minus half-day minutes
                                                            // and can be negative, e.g. 300 worked against 270
                                                            // gives 30.
                                                            attendance.setOverTimeInMinutes(overtimeResultedMinutes);

                                                            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.TIME_FORMAT, locale);
                                                            Date punchInDate = DateUtils.parseDate(attendance.getPunchInTime(), formatter);

                                                            Calendar fromTime = Calendar.getInstance();
                                                            if (punchInDate != null) {
                                                                fromTime.setTime(punchInDate);

                                                                // Punch-out is rewritten as punch-in plus half-day
                                                                // minutes, e.g. 09:00 plus 270 gives 13:30. If
                                                                // punch-in does not parse, the calendar keeps the
                                                                // current time, and that time is written instead.
                                                                fromTime.add(Calendar.MINUTE, halfDayMinutes);
                                                            }

                                                            attendance.setPunchOutTime(new SimpleDateFormat(AppConstants.TIME_FORMAT, locale).format(fromTime.getTimeInMillis()));
                                                        }

                                                        // 0.5 is the same code that loadAttendanceRecords
                                                        // maps to HALF_DAY.
                                                        attendance.setPresentDay(0.5);
                                                        attendance.setType(AttendanceType.HALF_DAY.getValue());
                                                        attendance.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                                        attendance.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                                                        attendance.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                                        if (approvedLeaves.get(i).isUnpaidLeave()) {
                                                            attendance.setNoOfUnpaidHalfDayLeaves(attendance.getNoOfUnpaidHalfDayLeaves() + 1);
                                                        } else {
                                                            attendance.setNoOfNormalHalfDayLeaves(attendance.getNoOfNormalHalfDayLeaves() + 1);
                                                        }
                                                    } else {
                                                        // Without a usable slot, the record is replaced by
                                                        // an entry with presentDay -5, a NON_WORKING_DAY
                                                        // type and a HALF_DAY_LEAVE subtype, counting just
                                                        // this leave.
                                                        attendanceList.remove(m);
                                                        AttendanceModel attModel = new AttendanceModel();
                                                        attModel.setSpecialCrashHandlingCase(specialCrashHandling);
                                                        attModel.setPunchDate(fromDate);
                                                        attModel.setDate(fromDate);
                                                        attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(fromDt)));
                                                        attModel.setTransactionAdded(true);
                                                        attModel.setPresentDay(-5.0);
                                                        attModel.setType(AttendanceType.NON_WORKING_DAY.getValue());

                                                        attModel.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                                        attModel.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                                                        attModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                                        if (approvedLeaves.get(i).isUnpaidLeave()) {
                                                            attModel.setNoOfUnpaidHalfDayLeaves(1);
                                                        } else {
                                                            attModel.setNoOfNormalHalfDayLeaves(1);
                                                        }

                                                        attendanceList.add(attModel);
                                                    }
                                                } else if (attendance.getSubType() != null &&
                                                        attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                                    // A second half-day leave on a date already marked
                                                    // HALF_DAY_LEAVE turns the day into a full leave.
                                                    // The new entry carries both earlier counts plus
                                                    // this one, e.g. one normal half-day already
                                                    // recorded plus a second normal one gives a normal
                                                    // count of 2.
                                                    attendanceList.remove(m);
                                                    AttendanceModel attModel = new AttendanceModel();
                                                    attModel.setSpecialCrashHandlingCase(specialCrashHandling);
                                                    attModel.setPunchDate(fromDate);
                                                    attModel.setDate(fromDate);
                                                    attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(fromDt)));
                                                    attModel.setTransactionAdded(true);
                                                    attModel.setPresentDay(-5.0);
                                                    attModel.setType(AttendanceType.LEAVE_DAY.getValue());

                                                    attModel.setSubType(AttendanceSubType.FULL_DAY_LEAVE.getValue());
                                                    attModel.setOriginalType(OriginalAttendanceType.LEAVE_DAY.getValue());

                                                    attModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                                    if (approvedLeaves.get(i).isUnpaidLeave()) {
                                                        attModel.setNoOfUnpaidHalfDayLeaves(attendance.getNoOfUnpaidHalfDayLeaves() + 1);
                                                        attModel.setNoOfNormalHalfDayLeaves(attendance.getNoOfNormalHalfDayLeaves());
                                                    } else {
                                                        attModel.setNoOfUnpaidHalfDayLeaves(attendance.getNoOfUnpaidHalfDayLeaves());
                                                        attModel.setNoOfNormalHalfDayLeaves(attendance.getNoOfNormalHalfDayLeaves() + 1);
                                                    }

                                                    attendanceList.add(attModel);
                                                } else {
                                                    // Other entries, such as half days or absences, keep
                                                    // their type and only gain the HALF_DAY_LEAVE
                                                    // subtype and the leave counts.
                                                    if (!specialCrashHandling) {
                                                        // Overtime is recomputed only for a half day with
                                                        // both punches present; other entries keep their
                                                        // overtime value.
                                                        if (attendance.getPresentDay() == 0.5 && attendance.getPunchInTime() != null &&
                                                                !attendance.getPunchInTime().isEmpty() && attendance.getPunchOutTime() != null &&
                                                                !attendance.getPunchOutTime().isEmpty()) {

                                                            if (!model.isHalfDayAllow()) {
                                                                model.setHalfDayAllow(true);
                                                                String halfDayHours = CommonMethods.getHalfDayHours(model.getHoursForFullDay());
                                                                model.setHoursForHalfDay(halfDayHours);
                                                            }

                                                            //Total minutes worked today:
                                                            int workMinutes = CommonMethods.getWorkedMinutes(attendance.getPunchInTime(), attendance.getPunchOutTime(), attendance.getBreakList());

                                                            String[] parts = model.getHoursForHalfDay().split(":");
                                                            int hours = Integer.parseInt(parts[0].isEmpty() ? "0" : parts[0]);
                                                            int minutes = Integer.parseInt(parts[1].isEmpty() ? "0" : parts[1]);

                                                            int halfDayMinutes = hours * 60 + minutes;

                                                            //Adding overtime resulted minutes:
                                                            int overtimeResultedMinutes = workMinutes - halfDayMinutes;
                                                            attendance.setOverTimeInMinutes(overtimeResultedMinutes);
                                                        }

                                                        attendance.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                                        attendance.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                                                        attendance.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                                        if (approvedLeaves.get(i).isUnpaidLeave()) {
                                                            attendance.setNoOfUnpaidHalfDayLeaves(attendance.getNoOfUnpaidHalfDayLeaves() + 1);
                                                        } else {
                                                            attendance.setNoOfNormalHalfDayLeaves(attendance.getNoOfNormalHalfDayLeaves() + 1);
                                                        }
                                                    } else {
                                                        // Same replacement entry as for a full present day
                                                        // without a slot.
                                                        attendanceList.remove(m);
                                                        AttendanceModel attModel = new AttendanceModel();
                                                        attModel.setSpecialCrashHandlingCase(specialCrashHandling);
                                                        attModel.setPunchDate(fromDate);
                                                        attModel.setDate(fromDate);
                                                        attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(fromDt)));
                                                        attModel.setTransactionAdded(true);
                                                        attModel.setPresentDay(-5.0);
                                                        attModel.setType(AttendanceType.NON_WORKING_DAY.getValue());

                                                        attModel.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                                        attModel.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                                                        attModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                                        if (approvedLeaves.get(i).isUnpaidLeave()) {
                                                            // The new entry takes the removed entry's count plus
                                                            // this leave.
                                                            attModel.setNoOfUnpaidHalfDayLeaves(attendance.getNoOfUnpaidHalfDayLeaves() + 1);
                                                        } else {
                                                            attModel.setNoOfNormalHalfDayLeaves(attendance.getNoOfNormalHalfDayLeaves() + 1);
                                                        }

                                                        attendanceList.add(attModel);
                                                    }
                                                }
                                                // Marks the leave as merged into an existing date,
                                                // so no new entry is added below.
                                                handled = true;
                                            } else {
                                                //A full day leave replaces the existing entry.
                                                attendanceList.remove(m);
                                            }
                                            break;
                                        }
                                    }

                                    // Reached when no entry had the leave's date, or when a
                                    // full-day leave removed the existing entry. Either way a new
                                    // entry with presentDay -5 is added.
                                    if (!handled) {
                                        AttendanceModel attModel = new AttendanceModel();
                                        attModel.setSpecialCrashHandlingCase(specialCrashHandling);
                                        attModel.setPunchDate(fromDate);
                                        attModel.setDate(fromDate);
                                        attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(fromDt)));
                                        attModel.setTransactionAdded(true);
                                        attModel.setPresentDay(-5.0);

                                        if (approvedLeaves.get(i).isHalfDay()) {
                                            if (!specialCrashHandling) {
                                                // A half-day leave on a day with no record is typed
                                                // ABSENT_DAY when a slot exists and NON_WORKING_DAY
                                                // otherwise, both with the HALF_DAY_LEAVE subtype.
                                                attModel.setType(AttendanceType.ABSENT_DAY.getValue());
                                            } else {
                                                attModel.setType(AttendanceType.NON_WORKING_DAY.getValue());
                                            }

                                            attModel.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                            attModel.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                                            if (approvedLeaves.get(i).isUnpaidLeave()) {
                                                attModel.setNoOfUnpaidHalfDayLeaves(1);
                                            } else {
                                                attModel.setNoOfNormalHalfDayLeaves(1);
                                            }
                                        } else {
                                            // A full-day leave gets no half-day counts; only the
                                            // unpaid flag set below separates paid from unpaid
                                            // days.
                                            attModel.setType(AttendanceType.LEAVE_DAY.getValue());
                                            attModel.setSubType(AttendanceSubType.FULL_DAY_LEAVE.getValue());
                                            attModel.setOriginalType(OriginalAttendanceType.LEAVE_DAY.getValue());
                                        }

                                        attModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());

                                        attendanceList.add(attModel);
                                    }
                                }
                            }
                        }

                        // Runs whether or not any leaves were found, so the chain continues.
                        loadPublicHolidays();
                    }


                    @Override
                    public void onCancelled(DatabaseError error) {
                        // The progress dialog is hidden here. A retry from the error dialog
                        // resumes with loadApprovedLeaves.
                        CommonMethods.hideProgressDialog(activity);

                        showErrorAndRetry("Failed to fetch leaves due to : " + error.getMessage(),
                                "getApprovedLeaveDays");
                    }
                });
    }

    /**
     * First step of the chain, also rerun from the error dialog. It shows the progress dialog and
     * reads the records stored under company code, person and monthYear. Each record gets a type
     * from its presentDay, a late-arrival check and is appended to attendanceList; then
     * loadApprovedLeaves is called.
     */
    private void loadAttendanceRecords() {
        CommonMethods.showProgressDialog(activity);
        AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getFirebaseKey())
                .child(monthYear)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot childSnap : snapshot.getChildren()) {
                                AttendanceModel attModel = childSnap.getValue(AttendanceModel.class);

                                if (attModel == null) return;

                                attModel.setFirebaseKey(childSnap.getKey());

                                // Date, day number and transactionAdded are set only when
                                // punchDate parses. Otherwise the date stays as read, and later
                                // matching by date may not find the entry.
                                Date date = DateUtils.parseDate(attModel.getPunchDate(), dateFormat);

                                if (date != null) {
                                    attModel.setDate(attModel.getPunchDate());
                                    attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(date)));
                                    attModel.setTransactionAdded(true);
                                }

                                // presentDay codes read from the database: 1 present, 0.5 half
                                // day, -1 no punch-out, 0 present but absent, -2 absent. Any other
                                // value leaves the type as read. Later steps use -5 for leave
                                // entries, -9 for weekly offs and -10 for public holidays.
                                if (attModel.getPresentDay() == 1) {
                                    attModel.setType(AttendanceType.PRESENT_DAY.getValue());
                                } else if (attModel.getPresentDay() == 0.5) {
                                    attModel.setType(AttendanceType.HALF_DAY.getValue());
                                } else if (attModel.getPresentDay() == -1) {
                                    attModel.setType(AttendanceType.NO_PUNCH_OUT.getValue());
                                } else if (attModel.getPresentDay() == 0) {
                                    attModel.setType(AttendanceType.PRESENT_BUT_ABSENT.getValue());
                                } else if (attModel.getPresentDay() == -2) {
                                    attModel.setType(AttendanceType.ABSENT_DAY.getValue());
                                }

                                // Late arrival is checked only when the person has time slots and
                                // the record has a punch-in time.
                                if (person.getTimeSlotList() != null && !person.getTimeSlotList().isEmpty()
                                        && attModel.getPunchInTime() != null) {
                                    date = DateUtils.parseDate(attModel.getDate(), dateFormat);

                                    if (date != null) {
                                        String dayName = dayNameFormat.format(date);
                                        dayName = dayName.toUpperCase();
                                        ShopTimingModel model = null;

                                        // Uses the person's own slot list here, not the timeSlots
                                        // passed to start; the first slot for the weekday is used.
                                        for (ShopTimingModel shopTimingModel : person.getTimeSlotList()) {
                                            if (shopTimingModel != null && shopTimingModel.getDay().equalsIgnoreCase(dayName)) {
                                                model = shopTimingModel;
                                                break;
                                            }
                                        }

                                        if (model != null) {
                                            String timeSlot = "";
                                            // A weekday with neither start nor end time is a
                                            // weekly off. Lateness is then measured against the
                                            // start of the timing from
                                            // CommonMethods.getDefaultTiming, if there is one.
                                            if (TextUtils.isEmpty(model.getFromTime())
                                                    && TextUtils.isEmpty(model.getToTime())) {
                                                //Assigning Company Time-Slot to
                                                // non-working days for late arrival calculation.
                                                ShopTimingModel sModel = CommonMethods.getDefaultTiming(person);
                                                if (sModel != null) {
                                                    timeSlot = sModel.getFromTime();
                                                }
                                            } else {
                                                timeSlot = model.getFromTime();
                                            }

                                            if (!TextUtils.isEmpty(attModel.getPunchInTime())
                                                    && !TextUtils.isEmpty(timeSlot)) {
                                                Date aDate = DateUtils.parseDate(attModel.getPunchInTime(), timeFormat);
                                                Date mDate = DateUtils.parseDate(timeSlot, timeFormat);

                                                // Both times go through the same format, so only the
                                                // time of day is compared, e.g. a 09:30 slot and a
                                                // 09:45 punch-in mark late; an equal time is not
                                                // late.
                                                if (mDate != null && aDate != null
                                                        && aDate.after(mDate)) {
                                                    attModel.setLateArrive(true);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Each record starts as WORKING_DAY. Later steps change
                                // originalType for weekly offs and holidays.
                                attModel.setOriginalType(OriginalAttendanceType.WORKING_DAY.getValue());

                                attendanceList.add(attModel);
                            }
                        }

                        // Runs whether or not records exist, so a month with no records still gets
                        // leaves, holidays and absent fillers.
                        loadApprovedLeaves();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        CommonMethods.hideProgressDialog(activity);

                        showErrorAndRetry("Failed to fetch attendance records due to : " +
                                        error.getMessage(),
                                "getAttendanceHistory");
                    }
                });
    }

    /**
     * Fourth step. For each weekday in the person's slot list with neither start nor end time, it
     * takes that weekday's dates in the month up to today. It updates the existing entry through
     * ft or adds a weekly-off entry with presentDay -9, then goes on to shift overrides or
     * straight to buildAbsentDays.
     */
    private void applyNonWorkingDays() {
        ArrayList<ShopTimingModel> nwList = person.getTimeSlotList();

        if (nwList != null && !nwList.isEmpty()) {
            for (ShopTimingModel model : nwList) {
                //Only regular days without any time slot are treated as weekly off.
                if (model.getDay().equals("PUBLIC_HOLIDAY")
                        || model.getDay().equals("NON_WORKING_DAY")
                        || !TextUtils.isEmpty(model.getFromTime())) {
                    continue;
                }

                // Both times must be empty, so a slot with only an end time is also not treated as
                // a weekly off.
                if (!TextUtils.isEmpty(model.getToTime())) {
                    continue;
                }

                // The default timing is fetched again for each weekly-off weekday and given
                // half-day hours if it lacks them, before ft uses it for adjustment.
                ShopTimingModel sModel = CommonMethods.getDefaultTiming(person);

                if (sModel != null && !sModel.isHalfDayAllow()) {
                    sModel.setHalfDayAllow(true);

                    String halfDayHours = CommonMethods.getHalfDayHours(sModel.getHoursForFullDay());
                    sModel.setHoursForHalfDay(halfDayHours);
                }

                String day = model.getDay();
                Date date = DateUtils.parseDate(monthYear, monthYearFormat);

                if (date != null) {
                    String month = monthFormat.format(date);
                    String year = yearFormat.format(date);

                    // Today is formatted and parsed back to drop the time of day, so today's date
                    // does not count as after it.
                    Date nowDate = DateUtils.parseDate(dateFormat.format(new Date()), dateFormat);

                    List<String> list = DayCountUtils.getDatesOfDay(day, month, year);

                    if (!list.isEmpty()) {
                        for (String currDate : list) {
                            Date currentDt = DateUtils.parseDate(currDate, dateFormat);

                            if (currentDt == null) {
                                continue;
                            }

                            // Future dates are left out, matching the today cutoff used for leaves
                            // and holidays.
                            if (!currentDt.after(nowDate)) {
                                boolean ftExists = false;

                                // Dates are matched here with case-sensitive equals, unlike the
                                // case-insensitive matching used for leaves and absent days.
                                for (int d = 0, dd = attendanceList.size(); d < dd; d++) {
                                    if (((AttendanceModel) attendanceList.get(d)).getDate().equals(currDate)) {
                                        ft(currDate, currentDt, sModel, d);
                                        ftExists = true;
                                        break;
                                    }
                                }

                                // -9 marks a weekly off; both type and originalType are
                                // NON_WORKING_DAY.
                                if (!ftExists) {
                                    AttendanceModel attModel = new AttendanceModel();
                                    attModel.setPresentDay(-9.0);
                                    attModel.setDate(currDate);
                                    attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(currentDt)));
                                    attModel.setTransactionAdded(true);

                                    attModel.setType(AttendanceType.NON_WORKING_DAY.getValue());
                                    attModel.setOriginalType(OriginalAttendanceType.NON_WORKING_DAY.getValue());

                                    attendanceList.add(attModel);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The exempt work type and disabled auto-adjust skip applyShiftOverrides; both paths end
        // in buildAbsentDays.
        if (person.getWorkType().equalsIgnoreCase(AppConstants.EXEMPT_WORK_TYPE)
                || !CommonMethods.isAutoAdjustEnabled()) {
            buildAbsentDays();
        } else {
            applyShiftOverrides();
        }
    }


    /**
     * Marks the existing entry at ftIndex as falling on a weekly off. Entries that already hold a
     * leave, half-day leave, public holiday or the special-case flag keep their state apart from
     * originalType. Otherwise the entry is adjusted against the default timing, or replaced by a
     * bare weekly-off entry when there is no default timing.
     */
    private void ft(String currDate, Date currentDt, ShopTimingModel sModel, int ftIndex) {
        ((AttendanceModel) attendanceList.get(ftIndex)).setOriginalType(OriginalAttendanceType.NON_WORKING_DAY.getValue());

        //Entries already marked as leave, half day leave or public holiday keep their state.
        if (((AttendanceModel) attendanceList.get(ftIndex)).isSpecialCrashHandlingCase()
                || !TextUtils.isEmpty(((AttendanceModel) attendanceList.get(ftIndex)).getType())
                && ((AttendanceModel) attendanceList.get(ftIndex)).getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue())
                || !TextUtils.isEmpty(((AttendanceModel) attendanceList.get(ftIndex)).getSubType())
                && ((AttendanceModel) attendanceList.get(ftIndex)).getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())
                || !TextUtils.isEmpty(((AttendanceModel) attendanceList.get(ftIndex)).getSubType())
                && ((AttendanceModel) attendanceList.get(ftIndex)).getSubType().equals(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
            // && binds tighter than ||, so the test is: special flag, or LEAVE_DAY type, or
            // HALF_DAY_LEAVE subtype, or PUBLIC_HOLIDAY subtype. Any one of these keeps the entry,
            // whose originalType was already changed above.
            return;
        }

        // With a default timing, the worked time on the day off is kept and adjusted, under the
        // same exempt, auto-adjust and limit checks as for leaves.
        if (sModel != null) {
            ((AttendanceModel) attendanceList.get(ftIndex)).setSubType(AttendanceSubType.NON_WORKING_DAY.getValue());

            if (!person.getWorkType().equalsIgnoreCase(AppConstants.EXEMPT_WORK_TYPE)
                    && CommonMethods.isAutoAdjustEnabled()) {
                if (retryCount < CommonMethods.getMaxAdjustCount()) {
                    CommonMethods.adjustAttendance((AttendanceModel) attendanceList.get(ftIndex), sModel, this::onSlotAdjusted);
                }
            }
        } else {
            // Without a default timing, the recorded attendance is dropped and a bare weekly-off
            // entry is appended. The caller leaves its loop right after, so the shifted indices
            // are not reused.
            attendanceList.remove(ftIndex);

            AttendanceModel attModel = new AttendanceModel();
            attModel.setPresentDay(-9.0);
            attModel.setDate(currDate);
            attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(currentDt)));
            attModel.setTransactionAdded(true);

            attModel.setType(AttendanceType.NON_WORKING_DAY.getValue());
            attModel.setOriginalType(OriginalAttendanceType.NON_WORKING_DAY.getValue());

            attendanceList.add(attModel);
        }
    }

    /**
     * Third step. It reads this branch's holidays for monthYear and, for each holiday dated up to
     * today, updates the matching entry through ph or appends a holiday entry with presentDay -10.
     * Then it calls applyNonWorkingDays.
     */
    private void loadPublicHolidays() {
        // Holidays are stored per company and branch code and filtered by their monthYear field
        // matching the report month.
        AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getWorkForBranchCode())
                .orderByChild("monthYear")
                .equalTo(monthYear)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String currDate = dateFormat.format(new Date());

                            // The holiday timing is read once for the whole month, given half-day
                            // hours if it lacks them, then shared by each ph call.
                            ShopTimingModel sModel = CommonMethods.getPublicHolidayTiming(person);

                            if (sModel != null && !sModel.isHalfDayAllow()) {
                                sModel.setHalfDayAllow(true);

                                String halfDayHours = CommonMethods.getHalfDayHours(sModel.getHoursForFullDay());
                                sModel.setHoursForHalfDay(halfDayHours);
                            }

                            for (DataSnapshot childSnap : snapshot.getChildren()) {
                                HolidayModel holidayModel = childSnap.getValue(HolidayModel.class);

                                if (holidayModel == null) return;

                                boolean holidayExists = false;

                                Date holidayDate = DateUtils.parseDate(holidayModel.getDate(), dateFormat);
                                Date nowDate = DateUtils.parseDate(currDate, dateFormat);

                                // A holiday whose date does not parse is skipped, and the rest are
                                // still handled.
                                if (holidayDate == null) {
                                    continue;
                                }

                                // Holidays after today are not shown yet.
                                if (!holidayDate.after(nowDate)) {
                                    for (int d = 0, dd = attendanceList.size(); d < dd; d++) {
                                        if (((AttendanceModel) attendanceList.get(d)).getDate().equals(holidayModel.getDate())) {
                                            ph(holidayModel, childSnap.getKey(), holidayDate, sModel, d);
                                            holidayExists = true;
                                            break;
                                        }
                                    }

                                    // When no record exists on the holiday, a new entry is added
                                    // with type, subtype and originalType all PUBLIC_HOLIDAY, the
                                    // holiday's description, and the holiday node's key.
                                    if (!holidayExists) {
                                        AttendanceModel attModel = new AttendanceModel();
                                        attModel.setFirebaseKey(childSnap.getKey());
                                        attModel.setPresentDay(-10.0);
                                        attModel.setDate(holidayModel.getDate());
                                        attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(holidayDate)));
                                        attModel.setTransactionAdded(true);

                                        attModel.setType(AttendanceType.PUBLIC_HOLIDAY.getValue());
                                        attModel.setSubType(AttendanceSubType.PUBLIC_HOLIDAY.getValue());
                                        attModel.setOriginalType(OriginalAttendanceType.PUBLIC_HOLIDAY.getValue());
                                        attModel.setDescription(holidayModel.getDescription());

                                        attendanceList.add(attModel);
                                    }
                                }
                            }
                        }

                        // Also called when no holidays exist, so the chain continues.
                        applyNonWorkingDays();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        CommonMethods.hideProgressDialog(activity);

                        showErrorAndRetry("Failed to fetch public holidays due to : " +
                                        error.getMessage(),
                                "getPublicHolidays");
                    }
                });
    }


    /**
     * Merges a holiday into the existing entry at phIndex. With a holiday timing, the record is
     * kept, given the holiday subtype and description, and adjusted against that timing under the
     * exempt, auto-adjust and limit checks. Without one, the record is replaced by a plain holiday
     * entry.
     */
    private void ph(HolidayModel holidayModel, String firebaseKey, Date holidayDate, ShopTimingModel sModel, int phIndex) {
        ((AttendanceModel) attendanceList.get(phIndex)).setOriginalType(OriginalAttendanceType.PUBLIC_HOLIDAY.getValue());

        if (sModel != null) {
            ((AttendanceModel) attendanceList.get(phIndex)).setSubType(AttendanceSubType.PUBLIC_HOLIDAY.getValue());
            ((AttendanceModel) attendanceList.get(phIndex)).setDescription(holidayModel.getDescription());

            if (!person.getWorkType().equalsIgnoreCase(AppConstants.EXEMPT_WORK_TYPE)
                    && CommonMethods.isAutoAdjustEnabled()) {
                if (retryCount < CommonMethods.getMaxAdjustCount()) {
                    CommonMethods.adjustAttendance((AttendanceModel) attendanceList.get(phIndex), sModel, this::onSlotAdjusted);
                }
            }
        } else {
            // The caller leaves its loop right after this call, so removing here and appending at
            // the end does not upset its index.
            attendanceList.remove(phIndex);
            AttendanceModel attModel = new AttendanceModel();
            attModel.setFirebaseKey(firebaseKey);
            attModel.setPresentDay(-10.0);
            attModel.setDate(holidayModel.getDate());
            attModel.setDay(Integer.parseInt(dayOfMonthFormat.format(holidayDate)));
            attModel.setTransactionAdded(true);

            attModel.setType(AttendanceType.PUBLIC_HOLIDAY.getValue());
            attModel.setSubType(AttendanceSubType.PUBLIC_HOLIDAY.getValue());
            attModel.setOriginalType(OriginalAttendanceType.PUBLIC_HOLIDAY.getValue());
            attModel.setDescription(holidayModel.getDescription());

            attendanceList.add(attModel);
        }
    }

    /**
     * Runs only when the person is not exempt and auto-adjust is on. It adjusts half-day and
     * present-but-absent entries that have no subtype yet against the weekday slot from timeSlots,
     * then calls buildAbsentDays.
     */
    private void applyShiftOverrides() {
        if (attendanceList != null && !attendanceList.isEmpty()) {
            for (AttendanceModel model : (ArrayList<AttendanceModel>) attendanceList) {
                // The limit is checked again for each entry, so once retryCount reaches the
                // maximum the remaining entries are left unchanged.
                if (retryCount < CommonMethods.getMaxAdjustCount() && (model.getType().equalsIgnoreCase(AttendanceType.HALF_DAY.getValue())
                        || model.getType().equalsIgnoreCase(AttendanceType.PRESENT_BUT_ABSENT.getValue()))) {
                    if (model.getSubType() == null) {
                        Date date = DateUtils.parseDate(model.getDate(), dateFormat);

                        ShopTimingModel sModel = null;

                        if (date != null) {
                            String dayName = dayNameFormat.format(date);
                            dayName = dayName.toUpperCase();

                            // The first slot matching the weekday name is used. Entries whose date
                            // does not parse, or whose weekday has no slot, are not adjusted.
                            for (ShopTimingModel shopTimingModel : (ArrayList<ShopTimingModel>) timeSlots) {
                                if (shopTimingModel != null && shopTimingModel.getDay().equalsIgnoreCase(dayName)) {
                                    sModel = shopTimingModel;
                                    break;
                                }
                            }
                        }

                        if (sModel != null) {
                            CommonMethods.adjustAttendance(model, sModel, this::onLeaveAdjusted);
                        }
                    }
                }
            }
        }

        // Both paths out of applyNonWorkingDays reach buildAbsentDays.
        buildAbsentDays();
    }

    //Called by host activity/fragment in order to initiate
    // loading attendance report data.
    public void start(Activity activity,
                      PersonModel person,
                      String monthYear,
                      ArrayList attendanceList,
                      ArrayList timeSlots,
                      AttendanceCallback listener) {
        //Activity reference is needed to show dialogs.
        this.activity = activity;
        this.person = person;
        this.monthYear = monthYear;
        // Keeps the caller's list reference, so results are written into that list rather than a
        // new one.
        this.attendanceList = attendanceList;
        this.timeSlots = timeSlots;
        this.listener = listener;

        // Starts the chain. Each later step is triggered from the previous step's success
        // callback, so start returns before any data arrives.
        loadAttendanceRecords();
    }
}
