/*
 * Builds a monthly payroll screen for one person from the person and the attendance records passed
 * in the fragment arguments. onCreateView sets up the toolbar and calls loadSalarySummary. That
 * method tallies the records into day counts and minute buckets held in fields, fills the views,
 * works out a per-minute day rate and overtime rate, and only then attaches the text watchers and
 * checkbox listeners. Each checkbox decides whether a count joins the payable days or a minute
 * bucket joins the total. onCheckedChanged refreshes the overtime labels and calls updateNetTotal,
 * whose new day count in etEditTotal drives the watcher that recomputes salary and grand total.
 * Advance payments come from a single-value Firebase read, and generatePdfReport hands the
 * displayed texts and checkbox states to a PDF builder.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.res.ColorIds;
import res.ViewIds;
import app.res.StringIds;
import app.res.ResourceIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.DocumentException;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AdvancePayModel;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DayCountUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceSubType;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.OriginalAttendanceType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * One instance serves as the click listener for the help rows, the advance rows and the PDF
 * button, and as the checked-change listener for every checkbox; onClick and onCheckedChanged tell
 * the sources apart by view id.
 */
public class PayrollSummaryFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * All of these are filled in loadSalarySummary. tvHolidayOtDays, tvNonWorkingCount and
     * tvNonWorkingHalfDays are also read back with Double.parseDouble in updateNetTotal, so they
     * must keep holding String.valueOf(double) text.
     */
    private TextView tvTotalDays, tvWorkingDays, tvUnpaidDays, tvAbsentDays, tvAbsentHours, tvNonWorkingHours,
            tvPresentHours, tvPresentDays, tvHalfDays, tvRemainingDays, tvSalaryTotal, tvOtHoursShift1, tvOtHoursShift2, tvOtAmount,
            tvGrandTotal, tvUnpaidLeaveDays, tvPaidLeaveDays, tvHolidayCount,
            tvHolidayOtDays, tvAdvance, tvNonWorkingCount, tvNonWorkingHalfDays;
    /**
     * etEditTotal holds the payable day count and is changed only from code, because it is
     * disabled. etHourlyRate holds the person's amount. The two watchers multiply one by the other
     * to get the salary.
     */
    private EditText etEditTotal, etHourlyRate;
    /**
     * Shown only to admin users; a click clears the advance note and reloads it.
     */
    private ImageView ivClearAdvance;
    /**
     * What each box adds: cbFirstShiftOt adds absentDays as days and cbSecondShiftOt adds
     * absentMinutes as money, and the two exclude each other. cbAbsentAllowance adds
     * remainingDays, cbUnpaidLeave normalLeaveDays, cbPaidLeave unpaidDays, cbPresentBonus
     * publicHolidayDays, cbAbsentHours holidayHalfDays plus holiday overtime, cbPublicHolidayHours
     * nonWorkingDays, and cbPresentDayPay sHalfDays plus non-working overtime. cbNonWorkingHours
     * adds holidayMinutes and cbFirstShiftAllowance adds nonWorkingMinutes. cbShift1 and cbShift2
     * exclude each other and pick which overtime buckets count.
     */
    private CheckBox cbFirstShiftOt, cbSecondShiftOt, cbAbsentAllowance, cbUnpaidLeave, cbPaidLeave,
            cbPresentBonus, cbAbsentHours, cbNonWorkingHours, cbPublicHolidayHours, cbPresentDayPay, cbFirstShiftAllowance, cbShift1, cbShift2;
    /**
     * Totals in minutes, summed from toMinutes in loadSalarySummary and shown through
     * formatMinutes.
     */
    private int absentMinutes = 0, nonWorkingMinutes = 0, holidayMinutes = 0;
    /**
     * Overtime buckets in minutes. otShift1Minutes gets only regular full present days, while
     * otPresentMinutes also gets present half-day-leave days and half days. holidayOtMinutes gets
     * only full present holidays, while holidayHalfOtMinutes also gets half-day holidays.
     * nonWorkingOtMinutes1 gets only present non-working days, while nonWorkingOtMinutes2 also
     * gets half-day non-working days. Shift 1 sums the first of each pair and shift 2 the second.
     */
    private double otShift1Minutes = 0, otPresentMinutes = 0, holidayOtMinutes = 0, holidayHalfOtMinutes = 0, nonWorkingOtMinutes1 = 0, nonWorkingOtMinutes2 = 0;
    /**
     * Set from getDefaultTiming and getPublicHolidayTiming in loadSalarySummary. When firstShift
     * is null the non-working overtime row is hidden, and when secondShift is null the holiday
     * overtime row is hidden. Either null also drops its bucket from the initial overtime labels.
     */
    private ShopTimingModel firstShift = null, secondShift = null;
    /**
     * otMinuteRate holds a per-minute rate (overtime amount / 60), and minuteRate holds salary
     * amount per minute of a full day. All day counts move in steps of 0.5.
     */
    private double presentDays = 0, halfDays = 0, otMinuteRate = 0, remainingDays = 0, absentDays = 0, minuteRate = 0, publicHolidayDays = 0, nonWorkingDays = 0;
    /**
     * Leave totals in steps of 0.5. unpaidDays counts leave flagged by isUnpaidLeave or by unpaid
     * half-day counts, and normalLeaveDays counts the rest. Both are subtracted from the working
     * days to get the paid working days.
     */
    double unpaidDays = 0, normalLeaveDays = 0;
    /**
     * Taken from the "PersonModel" argument; loadSalarySummary leaves the screen when it is
     * missing.
     */
    private PersonModel person;
    /**
     * Raw list taken from the "List" argument; each element is cast to AttendanceModel during the
     * tally and the list is passed as is to the PDF builder.
     */
    private ArrayList attendanceList;
    /**
     * Month key from the "MonthYear" argument, compared with and parsed by
     * Constants.MONTH_YEAR_PATTERN.
     */
    private String monthYear;
    /**
     * Starts GONE and becomes visible only when the advance-pay node for the person exists.
     */
    private RelativeLayout advanceLayout;

    /**
     * Uses the same sum as calculateOverTimePay but writes the amount into tvOtAmount. Holiday and
     * non-working minutes join only when one shift box is also checked, and shift 1 wins the
     * else-if. With neither shift box checked the amount is 0.
     */
    private void showOverTimeAmount() {
        double otMinutes = 0;

        if (cbShift1.isChecked()) {
            otMinutes += otShift1Minutes;
        }

        if (cbShift2.isChecked()) {
            otMinutes += otPresentMinutes;
        }

        if (cbAbsentHours.isChecked()) {
            if (cbShift1.isChecked()) {
                otMinutes += holidayOtMinutes;
            } else if (cbShift2.isChecked()) {
                otMinutes += holidayHalfOtMinutes;
            }
        }

        if (cbPresentDayPay.isChecked()) {
            if (cbShift1.isChecked()) {
                otMinutes += nonWorkingOtMinutes1;
            } else if (cbShift2.isChecked()) {
                otMinutes += nonWorkingOtMinutes2;
            }
        }

        // otMinuteRate is per minute. For example, an overtime amount of 120 gives 2 per minute,
        // so 90 minutes gives 180.
        double totalOtAmount = otMinuteRate * otMinutes;

        tvOtAmount.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(totalOtAmount)));
    }

    /**
     * The report is built from the views' current texts rather than the fields, so it shows
     * exactly what is on screen after any checkbox changes or rate edits.
     */
    private void generatePdfReport() {
        String strTotalDays = tvTotalDays.getText().toString();
        String strWorkingDays = tvWorkingDays.getText().toString();
        String strUnpaidDays = tvUnpaidDays.getText().toString();
        String strPresentDays = tvPresentDays.getText().toString();
        String strHalfDays = tvHalfDays.getText().toString();
        String strAbsentDays = tvAbsentDays.getText().toString();
        String strAbsentHours = tvAbsentHours.getText().toString();
        String strRemDays = tvRemainingDays.getText().toString();
        // tvUnpaidLeaveDays holds normalLeaveDays and tvPaidLeaveDays holds unpaidDays, so each
        // string here carries the value its name describes.
        String strNormalLeaveDays = tvUnpaidLeaveDays.getText().toString();
        String strUnpaidLeaveDays = tvPaidLeaveDays.getText().toString();
        String strHoliDays = tvHolidayCount.getText().toString();
        String strHoliAmount = tvHolidayOtDays.getText().toString();
        String strNonWorkingHours = tvNonWorkingHours.getText().toString();
        String strNonWorkingDays = tvNonWorkingCount.getText().toString();
        String strNonWorkingAmount = tvNonWorkingHalfDays.getText().toString();
        String strPresentHours = tvPresentHours.getText().toString();
        String strSalaryType = etEditTotal.getText().toString();
        String strAmount = etHourlyRate.getText().toString();
        String strSalary = tvSalaryTotal.getText().toString();
        String strOverTimeHours = tvOtHoursShift1.getText().toString();
        String strOverTimeHours2 = tvOtHoursShift2.getText().toString();
        String strOtAmount = tvOtAmount.getText().toString();
        String strGrandTotal = tvGrandTotal.getText().toString();
        // Taken from the person rather than from a view: the raw overtime amount, before the
        // division by 60.
        String strOtAllowanceAmount = String.valueOf(person.getOverTimeAmount());

        // The argument order must match the parameter list of CommonMethods.generateSalaryPdf
        // exactly; many neighbouring arguments are Strings or booleans, so a swap still compiles.
        try {
            CommonMethods.generateSalaryPdf(getActivity(), person, attendanceList, monthYear, strTotalDays, strWorkingDays, strUnpaidDays, strPresentDays, strHalfDays, strAbsentDays,
                    strAbsentHours, strRemDays, strNormalLeaveDays, strUnpaidLeaveDays, strHoliDays, strHoliAmount, strNonWorkingHours,
                    strNonWorkingDays, strNonWorkingAmount, strPresentHours, strSalaryType, strAmount, strGrandTotal,
                    cbFirstShiftOt.isChecked(), cbSecondShiftOt.isChecked(), cbAbsentAllowance.isChecked(), cbUnpaidLeave.isChecked(),
                    cbPaidLeave.isChecked(), cbPresentBonus.isChecked(), cbAbsentHours.isChecked(), cbNonWorkingHours.isChecked(),
                    secondShift, cbPublicHolidayHours.isChecked(), cbPresentDayPay.isChecked(), cbFirstShiftAllowance.isChecked(),
                    firstShift, person.isAllowOverTimeAllowance(), cbShift1.isChecked(), cbShift2.isChecked(), strOverTimeHours,
                    strOverTimeHours2, strOtAllowanceAmount, strOtAmount, strSalary);
        } catch (DocumentException e) {
            // A DocumentException from the PDF library is only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Gives the overtime money under the current shift and holiday boxes, for the grand-total
     * sums. For example, with cbShift2 and cbAbsentHours checked, otPresentMinutes 300 and
     * holidayHalfOtMinutes 60 give 360 minutes; at a rate of 2 per minute that is 720.
     */
    private double calculateOverTimePay() {
        double otMinutes = 0;

        if (cbShift1.isChecked()) {
            otMinutes += otShift1Minutes;
        }

        if (cbShift2.isChecked()) {
            otMinutes += otPresentMinutes;
        }

        if (cbAbsentHours.isChecked()) {
            if (cbShift1.isChecked()) {
                otMinutes += holidayOtMinutes;
            } else if (cbShift2.isChecked()) {
                otMinutes += holidayHalfOtMinutes;
            }
        }

        if (cbPresentDayPay.isChecked()) {
            if (cbShift1.isChecked()) {
                otMinutes += nonWorkingOtMinutes1;
            } else if (cbShift2.isChecked()) {
                otMinutes += nonWorkingOtMinutes2;
            }
        }

        double totalOtAmount = otMinuteRate * otMinutes;
        return totalOtAmount;
    }

    /**
     * Turns the checked minute buckets into money at minuteRate. cbSecondShiftOt adds
     * absentMinutes, cbFirstShiftAllowance adds nonWorkingMinutes and cbNonWorkingHours adds
     * holidayMinutes. For example, 240 absent minutes at a 1.6667 rate give about 400. Callers add
     * the result to the salary.
     */
    private double calculateHourlyDeduction() {
        int changeTime = 0;
        if (cbSecondShiftOt.isChecked()) {
            changeTime = changeTime + absentMinutes;
        }

        if (cbFirstShiftAllowance.isChecked()) {
            changeTime = changeTime + nonWorkingMinutes;
        }

        if (cbNonWorkingHours.isChecked()) {
            changeTime = changeTime + holidayMinutes;
        }

        // minuteRate stays 0 when no time slot gives hours for a full day, so the result is then
        // 0.
        double totalAmount = minuteRate * changeTime;
        return totalAmount;
    }

    /**
     * Rebuilds the payable day count from presentDays and halfDays plus each checked count. Three
     * counts are read back from their text views because they are held only in locals of
     * loadSalarySummary. For example, 18 present, 1 half, 2 absent with cbFirstShiftOt checked,
     * and 3 public holidays with cbPresentBonus checked give 24.0.
     */
    private void updateNetTotal() {
        double total = presentDays + halfDays +
                (cbFirstShiftOt.isChecked() ? absentDays : 0) +
                (cbAbsentAllowance.isChecked() ? remainingDays : 0) +
                (cbUnpaidLeave.isChecked() ? normalLeaveDays : 0) +
                (cbPaidLeave.isChecked() ? unpaidDays : 0) +
                (cbPresentBonus.isChecked() ? publicHolidayDays : 0) +
                (cbAbsentHours.isChecked() ? Double.parseDouble(tvHolidayOtDays.getText().toString().trim()) : 0) +
                (cbPublicHolidayHours.isChecked() ? Double.parseDouble(tvNonWorkingCount.getText().toString().trim()) : 0) +
                (cbPresentDayPay.isChecked() ? Double.parseDouble(tvNonWorkingHalfDays.getText().toString().trim()) : 0);

        // The new text reaches etEditTotal's watcher, which recomputes the salary and the grand
        // total; this is how every day-count checkbox ends up changing the money shown.
        etEditTotal.setText(String.valueOf(total));
    }

    /**
     * Runs once from onCreateView. Without arguments nothing is filled or wired. The day counts
     * accumulate into fields that start at 0, so a second run on the same instance would add onto
     * the old totals.
     */
    private void loadSalarySummary(View view) {
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            if (person == null) {
                // A missing person ends the screen at once, before any view lookup or field use
                // that would need it.
                requireActivity().onBackPressed();
                return;
            }

            attendanceList = (ArrayList) getArguments().getSerializable("List");
            monthYear = getArguments().getString("MonthYear");
            TextView tvName = view.findViewById(ViewIds.tvName);
            TextView tvDesignationOrAmount = view.findViewById(ViewIds.tvDesignationOrAmount);
            TextView tvSalaryRate = view.findViewById(ViewIds.tvSalaryRate);
            tvTotalDays = view.findViewById(ViewIds.tvTotalDays);
            tvWorkingDays = view.findViewById(ViewIds.tvWorkingDays);
            tvUnpaidDays = view.findViewById(ViewIds.tvUnpaidDays);
            LinearLayout helpTotalDays = view.findViewById(ViewIds.helpTotalDays);
            LinearLayout helpWorkingDays = view.findViewById(ViewIds.helpWorkingDays);
            LinearLayout helpWorked = view.findViewById(ViewIds.helpWorked);
            LinearLayout helpPresentHours = view.findViewById(ViewIds.helpPresentHours);
            LinearLayout helpPresentButAbsent = view.findViewById(ViewIds.helpPresentButAbsent);
            LinearLayout llOverTimeAllowance = view.findViewById(ViewIds.llOverTimeAllowance);
            LinearLayout helpNonWorking = view.findViewById(ViewIds.helpNonWorking);
            cbFirstShiftOt = view.findViewById(ViewIds.cbFirstShiftOt);
            tvAbsentDays = view.findViewById(ViewIds.tvAbsentDays);
            cbSecondShiftOt = view.findViewById(ViewIds.cbSecondShiftOt);
            tvAbsentHours = view.findViewById(ViewIds.tvAbsentHours);
            cbAbsentAllowance = view.findViewById(ViewIds.cbAbsentAllowance);
            tvRemainingDays = view.findViewById(ViewIds.tvRemainingDays);
            tvPresentDays = view.findViewById(ViewIds.tvPresentDays);
            tvHalfDays = view.findViewById(ViewIds.tvHalfDays);
            TextView tvFullDays = view.findViewById(ViewIds.tvFullDays);
            tvUnpaidLeaveDays = view.findViewById(ViewIds.tvUnpaidLeaveDays);
            tvPaidLeaveDays = view.findViewById(ViewIds.tvPaidLeaveDays);
            tvHolidayCount = view.findViewById(ViewIds.tvHolidayCount);
            tvHolidayOtDays = view.findViewById(ViewIds.tvHolidayOtDays);
            LinearLayout helpHoliday = view.findViewById(ViewIds.helpHoliday);
            tvNonWorkingHours = view.findViewById(ViewIds.tvNonWorkingHours);
            tvNonWorkingCount = view.findViewById(ViewIds.tvNonWorkingCount);
            tvNonWorkingHalfDays = view.findViewById(ViewIds.tvNonWorkingHalfDays);
            LinearLayout helpNonWorkingHalfDays = view.findViewById(ViewIds.helpNonWorkingHalfDays);
            tvPresentHours = view.findViewById(ViewIds.tvPresentHours);
            cbUnpaidLeave = view.findViewById(ViewIds.cbUnpaidLeave);
            cbPaidLeave = view.findViewById(ViewIds.cbPaidLeave);
            cbPresentBonus = view.findViewById(ViewIds.cbPresentBonus);
            cbAbsentHours = view.findViewById(ViewIds.cbAbsentHours);
            cbNonWorkingHours = view.findViewById(ViewIds.cbNonWorkingHours);
            cbPublicHolidayHours = view.findViewById(ViewIds.cbPublicHolidayHours);
            cbPresentDayPay = view.findViewById(ViewIds.cbPresentDayPay);
            cbFirstShiftAllowance = view.findViewById(ViewIds.cbFirstShiftAllowance);
            etEditTotal = view.findViewById(ViewIds.etEditTotal);
            etHourlyRate = view.findViewById(ViewIds.etHourlyRate);
            tvSalaryTotal = view.findViewById(ViewIds.tvSalaryTotal);
            RelativeLayout rlOvertime = view.findViewById(ViewIds.rlOvertime);
            cbShift1 = view.findViewById(ViewIds.cbShift1);
            tvOtHoursShift1 = view.findViewById(ViewIds.tvOtHoursShift1);
            cbShift2 = view.findViewById(ViewIds.cbShift2);
            tvOtHoursShift2 = view.findViewById(ViewIds.tvOtHoursShift2);
            TextView tvOtAmountOrPerson = view.findViewById(ViewIds.tvOtAmountOrPerson);
            tvOtAmount = view.findViewById(ViewIds.tvOtAmount);
            tvGrandTotal = view.findViewById(ViewIds.tvGrandTotal);
            TextView tvAmount1 = view.findViewById(ViewIds.tvAmount1);
            TextView tvAmount2 = view.findViewById(ViewIds.tvAmount2);
            TextView tvAmount3 = view.findViewById(ViewIds.tvAmount3);
            TextView tvAmount4 = view.findViewById(ViewIds.tvAmount4);
            TextView tvAmount5 = view.findViewById(ViewIds.tvAmount5);
            TextView tvAmount6 = view.findViewById(ViewIds.tvAmount6);
            advanceLayout = view.findViewById(ViewIds.advanceLayout);
            LinearLayout llAdvance = view.findViewById(ViewIds.llAdvance);
            tvAdvance = view.findViewById(ViewIds.tvAdvance);
            ivClearAdvance = view.findViewById(ViewIds.ivClearAdvance);
            RelativeLayout generatePDF = view.findViewById(ViewIds.generatePDF);
            // Hidden until loadAdvancePayments finds data for this person.
            advanceLayout.setVisibility(View.GONE);
            if (person != null) {
                tvName.setText(person.getName());
                tvDesignationOrAmount.setText(CommonMethods.getPersonDetails(person));
                // The case-insensitive match on Constants.DAILY_WORK_TYPE picks the " / Day"
                // suffix; any other work type is shown " / Month".
                if (person.getWorkType().equalsIgnoreCase(Constants.DAILY_WORK_TYPE)) {
                    String sAmount = CommonMethods.formatAmount(String.valueOf(person.getAmount()));
                    tvSalaryRate.setText(sAmount.concat(" / Day"));
                } else {
                    String sAmount = CommonMethods.formatAmount(String.valueOf(person.getAmount()));
                    tvSalaryRate.setText(sAmount.concat(" / Month"));
                }
                etHourlyRate.setText(String.valueOf(person.getAmount()));
                tvOtAmountOrPerson.setText(String.valueOf(person.getOverTimeAmount()));
                tvAmount1.setText(person.getCurrencySymbol());
                tvAmount2.setText(person.getCurrencySymbol());
                tvAmount3.setText(person.getCurrencySymbol());
                tvAmount4.setText(person.getCurrencySymbol());
                tvAmount5.setText(person.getCurrencySymbol());
                tvAmount6.setText(person.getCurrencySymbol());
                // The overtime allowance row is shown only when the person allows it; the overtime
                // sums are still computed either way.
                if (!person.isAllowOverTimeAllowance()) {
                    llOverTimeAllowance.setVisibility(View.GONE);
                }
            }

            SimpleDateFormat monthYearFormat = new SimpleDateFormat(Constants.MONTH_YEAR_PATTERN, Locale.US);
            DateFormat monthFormat = new SimpleDateFormat(Constants.MONTH_PATTERN, Locale.US);
            DateFormat yearFormat = new SimpleDateFormat(Constants.YEAR_PATTERN, Locale.US);
            Calendar calendar = Calendar.getInstance();

            // For the current month, the total is the current calendar's actual maximum day, for
            // example 30 for a 30-day month.
            if (monthYear.equalsIgnoreCase(monthYearFormat.format(new Date()))) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                tvTotalDays.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            } else {
                // For other months the month key is parsed. If parsing gives null, the calendar
                // keeps today's date, so the current month's length is shown.
                Date date = DateUtils.parseDate(monthYear, monthYearFormat);
                if (date != null) {
                    calendar.setTime(date);
                }
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                tvTotalDays.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            }

            // For the current month, working days are the days elapsed so far. For example, on the
            // 15th this gives 15, so paid and remaining days cover only the month to date.
            if (monthYear.equalsIgnoreCase(monthYearFormat.format(new Date()))) {
                Calendar cal = Calendar.getInstance();
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                tvWorkingDays.setText(String.valueOf(currentDay));
            } else {
                Date date = DateUtils.parseDate(monthYear, monthYearFormat);
                if (date != null) {
                    String monthName = monthFormat.format(date).toUpperCase();
                    String year = yearFormat.format(date);
                    // For past or future months, the first entry of DayCountUtils.getDayCounts,
                    // keyed by the upper-cased month name and the year, is used as the working-day
                    // count.
                    int[] dayCounts = DayCountUtils.getDayCounts(monthName, year);
                    int totalDays = dayCounts[0];
                    tvWorkingDays.setText(String.valueOf(totalDays));
                }
            }

            // Both timings are read before the tally; they are consulted afterwards to build the
            // initial overtime labels and to hide the rows they gate.
            firstShift = CommonMethods.getDefaultTiming(person);
            secondShift = CommonMethods.getPublicHolidayTiming(person);

            double holidayHalfDays = 0;
            double sHalfDays = 0;
            // Sorts each record by its type, then by its subtype, into day counts, leave counts
            // and minute buckets. holidayHalfDays and sHalfDays are kept in locals and live on
            // only as the text of tvHolidayOtDays and tvNonWorkingHalfDays.
            if (!attendanceList.isEmpty()) {
                for (int i = 0; i < attendanceList.size(); i++) {
                    AttendanceModel attendance = (AttendanceModel) attendanceList.get(i);
                    // A leave day with no half-day counts is a full day, split by isUnpaidLeave.
                    // Two halves of one kind make one whole day of that kind, and one unpaid half
                    // with one normal half add 0.5 to each.
                    if (attendance.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue())) {
                        //for full day leave
                        if (attendance.getNoOfUnpaidHalfDayLeaves() == 0 && attendance.getNoOfNormalHalfDayLeaves() == 0) {
                            if (attendance.isUnpaidLeave()) {
                                unpaidDays = unpaidDays + 1;
                            } else {
                                normalLeaveDays = normalLeaveDays + 1;
                            }
                        } else if (attendance.getNoOfUnpaidHalfDayLeaves() == 2) {
                            unpaidDays = unpaidDays + 1;
                        } else if (attendance.getNoOfNormalHalfDayLeaves() == 2) {
                            normalLeaveDays = normalLeaveDays + 1;
                        } else if (attendance.getNoOfUnpaidHalfDayLeaves() == 1 && attendance.getNoOfNormalHalfDayLeaves() == 1) {
                            unpaidDays = unpaidDays + 0.5;
                            normalLeaveDays = normalLeaveDays + 0.5;
                        }
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.NO_PUNCH_OUT.getValue())) {
                        if (attendance.getSubType() != null) {
                            if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (attendance.isUnpaidLeave()) {
                                    unpaidDays = unpaidDays + 0.5;
                                } else {
                                    normalLeaveDays = normalLeaveDays + 0.5;
                                }
                                // A half-day leave whose original type was a non-working day also
                                // counts its other half as non-working.
                                if (attendance.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays = nonWorkingDays + 0.5;
                                }
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays = nonWorkingDays + 1;
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays = publicHolidayDays + 1;
                            }
                        }
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.PRESENT_DAY.getValue())) {
                        //for full day present
                        if (attendance.getSubType() != null) {
                            // Present days with a subtype count toward leave, non-working or
                            // holiday totals instead of presentDays, except half-day leave, which
                            // adds 0.5 to both leave and presentDays.
                            if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (attendance.isUnpaidLeave()) {
                                    unpaidDays = unpaidDays + 0.5;
                                } else {
                                    normalLeaveDays = normalLeaveDays + 0.5;
                                }
                                presentDays = presentDays + 0.5;
                                // The present half of a half-day leave feeds only the shift 2
                                // bucket, so shift 1 overtime ignores it.
                                otPresentMinutes = otPresentMinutes + attendance.getOverTimeInMinutes();
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                // A present non-working day counts one full unit in sHalfDays and
                                // feeds both non-working overtime buckets.
                                nonWorkingDays = nonWorkingDays + 1;
                                sHalfDays = sHalfDays + 1;
                                nonWorkingOtMinutes1 = nonWorkingOtMinutes1 + attendance.getOverTimeInMinutes();
                                nonWorkingOtMinutes2 = nonWorkingOtMinutes2 + attendance.getOverTimeInMinutes();
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                // A present public holiday counts one full unit in holidayHalfDays
                                // and feeds both holiday overtime buckets.
                                publicHolidayDays = publicHolidayDays + 1;
                                holidayHalfDays = holidayHalfDays + 1;
                                holidayOtMinutes = holidayOtMinutes + attendance.getOverTimeInMinutes();
                                holidayHalfOtMinutes = holidayHalfOtMinutes + attendance.getOverTimeInMinutes();
                            }
                        } else {
                            // this is for Regular Day
                            presentDays = presentDays + 1;
                            // Regular full present days are the only records that feed
                            // otShift1Minutes, and they feed otPresentMinutes as well.
                            otPresentMinutes = otPresentMinutes + attendance.getOverTimeInMinutes();
                            otShift1Minutes = otShift1Minutes + attendance.getOverTimeInMinutes();
                        }
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.HALF_DAY.getValue())) {
                        if (attendance.getSubType() != null) {
                            // Half days with half-day leave count 0.5 as leave. The worked half
                            // counts 0.5 toward sHalfDays when the original type was a non-working
                            // day, and toward halfDays otherwise.
                            if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (attendance.isUnpaidLeave()) {
                                    unpaidDays = unpaidDays + 0.5;
                                } else {
                                    normalLeaveDays = normalLeaveDays + 0.5;
                                }
                                if (attendance.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays = nonWorkingDays + 0.5;
                                    sHalfDays = sHalfDays + 0.5;
                                    nonWorkingOtMinutes2 = nonWorkingOtMinutes2 + attendance.getOverTimeInMinutes();
                                } else {
                                    halfDays = halfDays + 0.5;
                                    otPresentMinutes = otPresentMinutes + attendance.getOverTimeInMinutes();
                                }
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                // A half day on a non-working day counts the whole day in
                                // nonWorkingDays but only 0.5 in sHalfDays; its overtime reaches
                                // only the shift 2 bucket.
                                nonWorkingDays = nonWorkingDays + 1;
                                sHalfDays = sHalfDays + 0.5;
                                nonWorkingOtMinutes2 = nonWorkingOtMinutes2 + attendance.getOverTimeInMinutes();
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays = publicHolidayDays + 1;
                                holidayHalfDays = holidayHalfDays + 0.5;
                                holidayHalfOtMinutes = holidayHalfOtMinutes + attendance.getOverTimeInMinutes();
                            }
                        } else {
                            // A plain half day adds 0.5, so halfDays / 0.5 later gives the number
                            // of such records.
                            halfDays = halfDays + 0.5;
                            otPresentMinutes = otPresentMinutes + attendance.getOverTimeInMinutes();
                        }
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.PRESENT_BUT_ABSENT.getValue())) {
                        // Present-but-absent records count days in absentDays, nonWorkingDays or
                        // publicHolidayDays, and turn getTotalWorkingHours into minutes in the
                        // matching bucket for the hour-based checkboxes.
                        if (attendance.getSubType() != null) {
                            if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (attendance.isUnpaidLeave()) {
                                    unpaidDays = unpaidDays + 0.5;
                                } else {
                                    normalLeaveDays = normalLeaveDays + 0.5;
                                }
                                if (attendance.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays = nonWorkingDays + 0.5;
                                    nonWorkingMinutes = nonWorkingMinutes + CommonMethods.toMinutes(attendance.getTotalWorkingHours());
                                } else {
                                    absentDays = absentDays + 0.5;
                                    absentMinutes = absentMinutes + CommonMethods.toMinutes(attendance.getTotalWorkingHours());
                                }
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays = nonWorkingDays + 1;
                                nonWorkingMinutes = nonWorkingMinutes + CommonMethods.toMinutes(attendance.getTotalWorkingHours());
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays = publicHolidayDays + 1;
                                holidayMinutes = holidayMinutes + CommonMethods.toMinutes(attendance.getTotalWorkingHours());
                            }
                        } else {
                            absentDays = absentDays + 1;
                            absentMinutes = absentMinutes + CommonMethods.toMinutes(attendance.getTotalWorkingHours());
                        }
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.ABSENT_DAY.getValue())) {
                        // Absent days with no subtype add to no counter; they surface only through
                        // remainingDays.
                        if (attendance.getSubType() != null) {
                            if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (attendance.isUnpaidLeave()) {
                                    unpaidDays = unpaidDays + 0.5;
                                } else {
                                    normalLeaveDays = normalLeaveDays + 0.5;
                                }
                                if (attendance.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays = nonWorkingDays + 0.5;
                                }
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays = nonWorkingDays + 1;
                            } else if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays = publicHolidayDays + 1;
                            }
                        }
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue())) {
                        // Holiday and non-working records of these types carry no overtime and no
                        // minutes.
                        publicHolidayDays = publicHolidayDays + 1;
                    } else if (attendance.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue())) {
                        nonWorkingDays = nonWorkingDays + 1;
                        if (attendance.getSubType() != null) {
                            if (attendance.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (attendance.isUnpaidLeave()) {
                                    unpaidDays = unpaidDays + 0.5;
                                } else {
                                    normalLeaveDays = normalLeaveDays + 0.5;
                                }
                                // A non-working day with half-day leave nets 0.5: the full 1 added
                                // above is cut back by the half taken as leave.
                                nonWorkingDays = nonWorkingDays - 0.5;
                            }
                        }
                    }
                }
            }

            // Fields are shown with String.valueOf, so counts appear as "18.0" or "1.5";
            // updateNetTotal relies on this when it parses some of them back.
            tvPresentDays.setText(String.valueOf(presentDays));
            tvHalfDays.setText(String.valueOf(halfDays));
            // Shows the number of plain half-day records; for example, halfDays 1.5 gives 3.0.
            tvFullDays.setText(String.valueOf(halfDays / 0.5));
            tvAbsentDays.setText(String.valueOf(absentDays));
            tvAbsentHours.setText(CommonMethods.formatMinutes(absentMinutes));
            // The leave views are swapped by name: tvUnpaidLeaveDays shows normalLeaveDays,
            // matching cbUnpaidLeave, and tvPaidLeaveDays shows unpaidDays, matching cbPaidLeave.
            tvUnpaidLeaveDays.setText(String.valueOf(normalLeaveDays));
            tvPaidLeaveDays.setText(String.valueOf(unpaidDays));
            tvHolidayCount.setText(String.valueOf(publicHolidayDays));
            tvHolidayOtDays.setText(String.valueOf(holidayHalfDays));
            // tvNonWorkingHours shows the holiday minutes that cbNonWorkingHours adds, and
            // tvPresentHours shows the non-working minutes that cbFirstShiftAllowance adds.
            tvNonWorkingHours.setText(CommonMethods.formatMinutes(holidayMinutes));
            tvNonWorkingCount.setText(String.valueOf(nonWorkingDays));
            tvNonWorkingHalfDays.setText(String.valueOf(sHalfDays));
            tvPresentHours.setText(CommonMethods.formatMinutes(nonWorkingMinutes));

            // Paid working days are the working days less holidays, non-working days and both
            // leave kinds. For example, 30 - (2 + 4 + 1 + 0.5) = 22.5.
            double totalNonWorkingDays = publicHolidayDays + nonWorkingDays + normalLeaveDays + unpaidDays;
            double totalWorkingDays = Double.parseDouble(tvWorkingDays.getText().toString().trim());
            double totalPaidWorkingDays = totalWorkingDays - totalNonWorkingDays;
            tvUnpaidDays.setText(String.valueOf(totalPaidWorkingDays));

            // Whatever is neither present, half nor absent is left over. Continuing the example,
            // 22.5 - (18 + 1 + 2) = 1.5, which cbAbsentAllowance can add to the payable days.
            remainingDays = totalPaidWorkingDays - (presentDays + halfDays + absentDays);
            tvRemainingDays.setText(String.valueOf(remainingDays));

            // The starting payable days are only present and half days; the setChecked calls below
            // may add more through updateNetTotal.
            double days = presentDays + halfDays;
            etEditTotal.setText(String.valueOf(days));

            double amount = CommonMethods.roundAmount(person.getAmount());
            etHourlyRate.setText(String.valueOf(amount));

            // First time slot that defines the length of a full day
            ShopTimingModel firstEntryInList = null;
            // Picks the first time slot in list order that has a non-empty hours-for-full-day
            // value; later slots are ignored.
            if (person != null && person.getTimeSlotList() != null) {
                firstEntryInList = person.getTimeSlotList().stream()
                        .filter(s -> s.getHoursForFullDay() != null && !s.getHoursForFullDay().isEmpty())
                        .findFirst()
                        .orElse(null);
            }

            if (firstEntryInList != null && firstEntryInList.getHoursForFullDay() != null) {
                // The -1 limit keeps empty parts. "8:" gives ["8", ""], so the minutes become "0",
                // and ":30" gives an hour of "0".
                String[] shiftTiming = firstEntryInList.getHoursForFullDay().split(":", -1);
                String getHour = shiftTiming[0].isEmpty() ? "0" : shiftTiming[0];
                String getMinute = shiftTiming[1].isEmpty() ? "0" : shiftTiming[1];
                int totalMinutesPerDay = Integer.parseInt(getHour) * 60 + Integer.parseInt(getMinute);
                // Rate per minute of a full day. For example, an amount of 800 and "8:00" give 800
                // / 480, about 1.6667 per minute.
                minuteRate = amount / totalMinutesPerDay;
            }

            // The initial salary multiplies the rounded amount by present plus half days, the same
            // product the watchers compute later.
            double salary = amount * days;
            tvSalaryTotal.setText(CommonMethods.formatAmount(CommonMethods.roundAmount(salary) + ""));

            // Checked before the listeners are attached, so no callback runs; shift 1 is the
            // default overtime choice.
            cbShift1.setChecked(true);
            // The initial labels include holiday overtime only when a holiday timing exists and
            // non-working overtime only when a default timing exists. The (int) cast drops
            // fractional minutes, so 90.7 shows as 90.
            double hours = otShift1Minutes + ((secondShift != null) ? holidayOtMinutes : 0) + ((firstShift != null) ? nonWorkingOtMinutes1 : 0);
            tvOtHoursShift1.setText(CommonMethods.formatMinutes((int) hours));
            hours = otPresentMinutes + ((secondShift != null) ? holidayHalfOtMinutes : 0) + ((firstShift != null) ? nonWorkingOtMinutes2 : 0);
            tvOtHoursShift2.setText(CommonMethods.formatMinutes((int) hours));

            // For example, an overtime amount of 150 gives 2.5 per minute; tvOtAmount starts with
            // only the regular shift 1 minutes times this rate.
            double otAmount = person.getOverTimeAmount() / 60D;
            otMinuteRate = otAmount;
            double otSalary = otAmount * otShift1Minutes;
            tvOtAmount.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(otSalary)));
            // The grand total starts as the salary plus calculateOverTimePay under the boxes'
            // current states; the hour-based amounts are not included yet.
            tvGrandTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(salary + calculateOverTimePay())));

            // Disabled so the day count changes only through updateNetTotal and the checkboxes.
            etEditTotal.setEnabled(false);
            etEditTotal.setClickable(false);
            // Attached only after every field and view above is filled, so the setText calls made
            // during setup trigger no recomputation.
            etEditTotal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty day count shows a salary of 0 but leaves the grand total as it was;
                    // an unparsable count or rate returns early and leaves both unchanged.
                    if (s.toString().trim().isEmpty()) {
                        tvSalaryTotal.setText(String.valueOf(0));
                    } else {
                        String aString = etHourlyRate.getText().toString().trim();
                        if (!aString.trim().isEmpty()) {
                            double amount;
                            try {
                                amount = Double.parseDouble(aString) * Double.parseDouble(s.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            tvSalaryTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(amount)));

                            // The grand total is the salary plus the checked hour-based amounts
                            // plus overtime. For example, 22 days × 800 = 17600, plus 400 for
                            // hours and 180 for overtime, gives 18180.
                            double totalAmount = amount + ((cbSecondShiftOt.isChecked() || cbNonWorkingHours.isChecked()) || cbFirstShiftAllowance.isChecked() ? calculateHourlyDeduction() : 0) + calculateOverTimePay();
                            tvGrandTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(totalAmount)));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Mirror of the day-count watcher with the roles swapped: edits to the rate multiply
            // by the current day count.
            etHourlyRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rules as the day-count watcher: empty text shows salary 0, a parse
                    // failure leaves the totals unchanged.
                    if (s.toString().trim().isEmpty()) {
                        tvSalaryTotal.setText(String.valueOf(0));
                    } else {
                        String aString = etEditTotal.getText().toString().trim();
                        if (!aString.trim().isEmpty()) {
                            double amount;
                            try {
                                amount = Double.parseDouble(aString) * Double.parseDouble(s.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            tvSalaryTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(amount)));

                            double totalAmount = amount + ((cbSecondShiftOt.isChecked() || cbNonWorkingHours.isChecked()) || cbFirstShiftAllowance.isChecked() ? calculateHourlyDeduction() : 0) + calculateOverTimePay();
                            tvGrandTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(totalAmount)));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Listeners are attached only after the labels are filled, because each handler reads
            // those labels and skips its work when one is empty.
            helpNonWorking.setOnClickListener(this);
            helpTotalDays.setOnClickListener(this);
            helpWorkingDays.setOnClickListener(this);
            helpWorked.setOnClickListener(this);
            helpPresentHours.setOnClickListener(this);
            helpPresentButAbsent.setOnClickListener(this);
            rlOvertime.setOnClickListener(this);
            cbFirstShiftOt.setOnCheckedChangeListener(this);
            cbSecondShiftOt.setOnCheckedChangeListener(this);
            cbAbsentAllowance.setOnCheckedChangeListener(this);
            cbUnpaidLeave.setOnCheckedChangeListener(this);
            cbPaidLeave.setOnCheckedChangeListener(this);
            cbPresentBonus.setOnCheckedChangeListener(this);
            cbAbsentHours.setOnCheckedChangeListener(this);
            cbNonWorkingHours.setOnCheckedChangeListener(this);
            cbPublicHolidayHours.setOnCheckedChangeListener(this);
            cbPresentDayPay.setOnCheckedChangeListener(this);
            cbFirstShiftAllowance.setOnCheckedChangeListener(this);
            cbShift1.setOnCheckedChangeListener(this);
            cbShift2.setOnCheckedChangeListener(this);
            generatePDF.setOnClickListener(this);
            // Only admin users can open the advance-pay screen or clear the note; for others these
            // rows stay inert.
            if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                llAdvance.setOnClickListener(this);
                ivClearAdvance.setOnClickListener(this);
            }
            // Checked after the listeners are attached. If a box was unchecked, its callback runs
            // updateNetTotal, so absent days, non-working days and public holidays join the
            // payable days, and the watcher recomputes the salary.
            cbFirstShiftOt.setChecked(true);
            cbPublicHolidayHours.setChecked(true);
            // Without a default timing the non-working overtime checkbox and its count are hidden,
            // but the non-working day count still feeds cbPublicHolidayHours.
            if (firstShift == null) {
                cbPresentDayPay.setVisibility(View.GONE);
                tvNonWorkingHalfDays.setVisibility(View.GONE);
                helpNonWorkingHalfDays.setVisibility(View.GONE);
            }
            cbPresentBonus.setChecked(true);
            // Without a holiday timing the holiday overtime checkbox, its count and its help row
            // are hidden.
            if (secondShift == null) {
                cbAbsentHours.setVisibility(View.GONE);
                tvHolidayOtDays.setVisibility(View.GONE);
                helpHoliday.setVisibility(View.GONE);
            }
            // Needs person set; it reads the advance node keyed by the person's Firebase key.
            loadAdvancePayments();
        }
    }

    /**
     * Help rows open an alert with a title and explanation; the advance rows and the PDF button
     * run their actions.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.rlOvertime) {
            CommonMethods.showAlertDialog(getActivity(), "OverTime", "Calculate overtime for all attended days, including regular workdays, public holidays, and non-working/week-off days where the employee has marked attendance.", null, getString(StringIds.ok));
        } else if (id == ViewIds.helpTotalDays) {
            CommonMethods.showAlertDialog(getActivity(), getString(StringIds.work_days), getString(StringIds.this_refer_total_days_in_the_selected_month), null, getString(StringIds.ok));
        } else if (id == ViewIds.helpWorkingDays) {
            CommonMethods.showAlertDialog(getActivity(), getString(StringIds.work_days), getString(StringIds.this_refer_working_days_in_the_selected_month), null, getString(StringIds.ok));
        } else if (id == ViewIds.helpWorked) {
            CommonMethods.showAlertDialog(getActivity(), getString(StringIds.worked), getString(StringIds.this_refer_worked_or_present_days_and_also_days_of_half_present_or_half_absent), null, getString(StringIds.ok));
        } else if (id == ViewIds.helpNonWorking) {
            CommonMethods.showAlertDialog(getActivity(), getString(StringIds.off_lowercase), getString(StringIds.this_refer_non_working_hours_count_for_full_day_leave), null, getString(StringIds.ok));
        } else if (id == ViewIds.helpPresentHours) {
            CommonMethods.showAlertDialog(getActivity(), getString(StringIds.present_hours), getString(StringIds.this_refer_present_hours), null, getString(StringIds.ok));
        } else if (id == ViewIds.helpPresentButAbsent) {
            CommonMethods.showAlertDialog(getActivity(), getString(StringIds.absent_lowercase), getString(StringIds.this_refer_hours_count_on_days_present_but_absent), null, getString(StringIds.ok));
        } else if (id == ViewIds.ivClearAdvance) {
            // Clearing only empties the note; the reload then fetches the advance balance again
            // and rewrites it.
            tvAdvance.setText("");
            loadAdvancePayments();
        } else if (id == ViewIds.llAdvance) {
            // The same person is handed to the advance-pay screen, opened through whichever
            // dashboard activity hosts this fragment.
            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", person);
            if (getActivity() != null) {
                if (getActivity() instanceof AdminDashboardActivity) {
                    ((AdminDashboardActivity) getActivity()).showFragment(new AdvancePayFragment(), bundle);
                } else if (getActivity() instanceof UserDashboardActivity) {
                    ((UserDashboardActivity) getActivity()).showFragment(new AdvancePayFragment(), bundle);
                }
            }
        } else if (id == ViewIds.generatePDF) {
            // The PDF is generated from the permission callback, after the storage request
            // returns.
            CommonMethods.requestStoragePermission(requireActivity(), (isGranted) -> onStorageGranted(isGranted));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the host's menu actions on this
        // screen.
        setHasOptionsMenu(true);
    }

    // Swallows touches so they do not reach the views underneath this fragment
    private static boolean consumeTouchEvent(View v, MotionEvent event) {
        // Returning true marks every touch as handled, so taps on empty parts of this screen do
        // not reach views underneath.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Each item is looked up and hidden only when the host menu contains it, so a host without
        // these actions is fine.
        MenuItem item1 = menu.findItem(ViewIds.action_save_form_details);
        if (item1 != null) {
            item1.setVisible(false);
        }
        MenuItem item2 = menu.findItem(ViewIds.action_add_form);
        if (item2 != null) {
            item2.setVisible(false);
        }
        MenuItem item3 = menu.findItem(ViewIds.action_add_new);
        if (item3 != null) {
            item3.setVisible(false);
        }
    }

    /**
     * Inflates the layout, blocks touches from passing through, plays a circular reveal on the
     * first layout, then fills the toolbar and the summary in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.fragment_payroll_summary, container, false);

        view.setOnTouchListener((v, event) -> PayrollSummaryFragment.consumeTouchEvent(v, event));
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.colorBackground));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the reveal plays only on the first layout
                // pass and not on later ones.
                v.removeOnLayoutChangeListener(this);
                int cx = 20;
                int cy = 20;
                // The radius reaches the bottom-right corner from the top-left origin, which
                // covers the whole view when the circle grows from the point (20, 20). For
                // example, 1080 by 1920 gives about 2202.
                int finalRadius = (int) Math.hypot(right, bottom);

                Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(1000);
                anim.start();
            }
        });
        setupToolbar(view);
        // Fills views and wires listeners; it must run after setupToolbar only because both read
        // the same arguments, and before the view is returned.
        loadSalarySummary(view);
        return view;
    }

    /**
     * Titles the toolbar, adds the month as subtitle when given, and installs it as the action bar
     * of the admin or user dashboard with an up arrow that goes back.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringIds.payroll_summary));
        if (getArguments() != null && getArguments().containsKey("MonthYear")) {
            toolbar.setSubtitle(getArguments().getString("MonthYear"));
        }
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (getActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The navigation arrow behaves like the back button.
            toolbar.setNavigationOnClickListener((view1) -> onNavigationClick(view1));
        }
    }

    @Override
    public void onDestroyView() {
        // Hides any keyboard left open by etHourlyRate before the views go away.
        CommonMethods.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    /**
     * Sums advances and returns for the person and shows the balance as a coloured note. With no
     * network a dialog is shown and nothing is read.
     */
    void loadAdvancePayments() {
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(getActivity());
            // Path is advance-pay root / company code from preferences / the person's Firebase
            // key; each child is one advance or return entry.
            DatabaseReference advancePayRef = AttendanceApplication.advancePayRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey());
            advancePayRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The read can finish after the fragment is detached; then only the progress
                    // dialog is closed and no view or resource is touched.
                    if (!isAdded()) {
                        CommonMethods.hideProgressDialog(getActivity());
                        return;
                    }
                    if (snapshot.exists()) {
                        double totalAdvance = 0;
                        double totalReturned = 0;
                        for (DataSnapshot data : snapshot.getChildren()) {
                            AdvancePayModel advance = data.getValue(AdvancePayModel.class);
                            if (advance != null) {
                                // An entry adds its advance amount unless it holds -1; only then
                                // is its return amount used, again unless it is -1. An entry
                                // carrying both amounts counts only as an advance.
                                if (advance.getAdvanceAmount() != -1) {
                                    totalAdvance = totalAdvance + advance.getAdvanceAmount();
                                } else if (advance.getReturnAmount() != -1) {
                                    totalReturned = totalReturned + advance.getReturnAmount();
                                }
                            }
                        }
                        // The note appears only when the node exists; a person with no entries
                        // keeps the layout hidden.
                        advanceLayout.setVisibility(View.VISIBLE);
                        if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                            ivClearAdvance.setVisibility(View.GONE);
                        }
                        // Balance is advances minus returns. For example, 5000 + 2000 advanced and
                        // 3000 returned gives 4000, shown in red as owed.
                        String sAmount = (totalAdvance - totalReturned) + "";
                        double amount = Double.parseDouble(sAmount);
                        // A negative balance is shown in green as a positive amount owed back to
                        // the person; exactly 0 shows the settled message in the accent colour.
                        if (amount > 0) {
                            String message = getString(StringIds.title_note).concat(person.getCurrencySymbol()).concat(CommonMethods.formatAmount(amount + "")).concat(" from ").concat(person.getName());
                            tvAdvance.setText(message);
                            tvAdvance.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_red_dark));
                        } else if (amount < 0) {
                            String message = getString(StringIds.title_note_1).concat(person.getCurrencySymbol()).concat(CommonMethods.formatAmount((amount * -1) + "")).concat(" to ")
                                    .concat(person.getName()).concat(" because ").concat(person.getName()).concat(" has returned you extra amount compare to what ")
                                    .concat(person.getName()).concat(" got by advance payment.");
                            tvAdvance.setText(message);
                            tvAdvance.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark));
                        } else {
                            tvAdvance.setText(getString(StringIds.both_are_squared_properly_in_advance));
                            tvAdvance.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.colorAccent));
                        }
                    }
                    CommonMethods.hideProgressDialog(getActivity());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // The dialog is closed before the isAdded check, so it never stays open when
                    // the fragment has gone.
                    CommonMethods.hideProgressDialog(getActivity());
                    if (!isAdded()) {
                        return;
                    }
                    CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.error_occured_while_loading_advance_payments),
                            error.getMessage(), null, getString(StringIds.ok));
                }
            });
        } else CommonMethods.showNoInternetDialog(getActivity());
    }

    /**
     * Each branch first checks that the related label was filled, so callbacks before or without
     * data do nothing. Overtime-related boxes rebuild both overtime labels, then the day count,
     * then the overtime amount.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String textHolidayInDays = tvHolidayCount.getText().toString().trim();
        String textHolidayOtInDays = tvHolidayOtDays.getText().toString().trim();
        String textNonWorkingInDays = tvNonWorkingCount.getText().toString().trim();
        String textNonWorkingHalfDays = tvNonWorkingHalfDays.getText().toString().trim();

        // cbSecondShiftOt and cbFirstShiftOt exclude each other. The other box is unchecked with
        // its listener detached, so its own branch does not run twice; one updateNetTotal then
        // covers both changes.
        if (buttonView.getId() == ViewIds.cbSecondShiftOt) {
            if (!TextUtils.isEmpty(tvAbsentDays.getText().toString().trim())) {
                if (isChecked) {
                    if (cbFirstShiftOt.isChecked()) {
                        cbFirstShiftOt.setOnCheckedChangeListener(null);
                        cbFirstShiftOt.setChecked(false);
                        cbFirstShiftOt.setOnCheckedChangeListener(this);
                    }
                }
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbFirstShiftOt) {
            if (!TextUtils.isEmpty(tvAbsentDays.getText().toString().trim())) {
                if (isChecked) {
                    if (cbSecondShiftOt.isChecked()) {
                        cbSecondShiftOt.setOnCheckedChangeListener(null);
                        cbSecondShiftOt.setChecked(false);
                        cbSecondShiftOt.setOnCheckedChangeListener(this);
                    }
                }
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbPresentBonus) {
            // Public-holiday, holiday-overtime, non-working and non-working-overtime boxes share
            // this recompute. The labels add holiday minutes when cbAbsentHours is checked and
            // non-working minutes when cbPresentDayPay is checked, whatever the shift boxes say.
            if (!TextUtils.isEmpty(textHolidayInDays)) {
                double setOvertimeHours = otShift1Minutes + (cbAbsentHours.isChecked() ? holidayOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes1 : 0);
                tvOtHoursShift1.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                setOvertimeHours = otPresentMinutes + (cbAbsentHours.isChecked() ? holidayHalfOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes2 : 0);
                tvOtHoursShift2.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                updateNetTotal();
                showOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.cbAbsentAllowance) {
            // Boxes that change only a day count or a minute bucket just call updateNetTotal; its
            // watcher brings the salary and grand total up to date.
            if (!TextUtils.isEmpty(tvRemainingDays.getText().toString().trim())) {
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbAbsentHours) {
            if (!TextUtils.isEmpty(textHolidayOtInDays)) {
                double setOvertimeHours = otShift1Minutes + (cbAbsentHours.isChecked() ? holidayOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes1 : 0);
                tvOtHoursShift1.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                setOvertimeHours = otPresentMinutes + (cbAbsentHours.isChecked() ? holidayHalfOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes2 : 0);
                tvOtHoursShift2.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                updateNetTotal();
                showOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.cbPublicHolidayHours) {
            if (!TextUtils.isEmpty(textNonWorkingInDays)) {
                double setOvertimeHours = otShift1Minutes + (cbAbsentHours.isChecked() ? holidayOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes1 : 0);
                tvOtHoursShift1.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                setOvertimeHours = otPresentMinutes + (cbAbsentHours.isChecked() ? holidayHalfOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes2 : 0);
                tvOtHoursShift2.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                updateNetTotal();
                showOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.cbNonWorkingHours) {
            if (!TextUtils.isEmpty(tvNonWorkingHours.getText().toString().trim())) {
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbPresentDayPay) {
            if (!TextUtils.isEmpty(textNonWorkingHalfDays)) {
                double setOvertimeHours = otShift1Minutes + (cbAbsentHours.isChecked() ? holidayOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes1 : 0);
                tvOtHoursShift1.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                setOvertimeHours = otPresentMinutes + (cbAbsentHours.isChecked() ? holidayHalfOtMinutes : 0) + (cbPresentDayPay.isChecked() ? nonWorkingOtMinutes2 : 0);
                tvOtHoursShift2.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
                updateNetTotal();
                showOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.cbPaidLeave) {
            if (!TextUtils.isEmpty(tvPaidLeaveDays.getText().toString().trim())) {
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbUnpaidLeave) {
            if (!TextUtils.isEmpty(tvUnpaidLeaveDays.getText().toString().trim())) {
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbFirstShiftAllowance) {
            if (!TextUtils.isEmpty(tvPresentHours.getText().toString().trim())) {
                updateNetTotal();
            }
        } else if (buttonView.getId() == ViewIds.cbShift1) {
            // Shift 1 and shift 2 exclude each other. Changing them leaves the payable days
            // unchanged, so updateNetTotal is not called and the grand total is recomputed
            // directly here.
            double setOvertimeHours = otShift1Minutes + (cbAbsentHours.isChecked() && cbShift1.isChecked() ? holidayOtMinutes : 0) + (cbPresentDayPay.isChecked() && cbShift1.isChecked() ? nonWorkingOtMinutes1 : 0);
            tvOtHoursShift1.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
            if (isChecked) {
                if (cbShift2.isChecked()) {
                    cbShift2.setOnCheckedChangeListener(null);
                    cbShift2.setChecked(false);
                    cbShift2.setOnCheckedChangeListener(this);
                }
            }
            showOverTimeAmount();

            // Same grand-total formula as the watchers. For example, 22 days × 800 = 17600 plus
            // 180 overtime gives 17780 with no hour boxes checked.
            String aString = etEditTotal.getText().toString().trim();
            String bString = etHourlyRate.getText().toString().trim();
            if (!aString.trim().isEmpty() && !bString.trim().isEmpty()) {
                double amount;
                try {
                    amount = Double.parseDouble(aString) * Double.parseDouble(bString);
                } catch (NumberFormatException e) {
                    return;
                }
                double totalAmount = amount + ((cbSecondShiftOt.isChecked() || cbNonWorkingHours.isChecked() || cbFirstShiftAllowance.isChecked()) ? calculateHourlyDeduction() : 0) + calculateOverTimePay();
                tvGrandTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(totalAmount)));
            }
        } else if (buttonView.getId() == ViewIds.cbShift2) {
            // Mirror of the shift 1 branch using the shift 2 buckets; checking it clears cbShift1
            // without running that box's callback.
            double setOvertimeHours = otPresentMinutes + (cbAbsentHours.isChecked() && cbShift2.isChecked() ? holidayHalfOtMinutes : 0) + (cbPresentDayPay.isChecked() && cbShift2.isChecked() ? nonWorkingOtMinutes2 : 0);
            tvOtHoursShift2.setText(CommonMethods.formatMinutes((int) setOvertimeHours));
            if (isChecked) {
                if (cbShift1.isChecked()) {
                    cbShift1.setOnCheckedChangeListener(null);
                    cbShift1.setChecked(false);
                    cbShift1.setOnCheckedChangeListener(this);
                }
            }
            showOverTimeAmount();

            String aString = etEditTotal.getText().toString().trim();
            String bString = etHourlyRate.getText().toString().trim();
            if (!aString.trim().isEmpty() && !bString.trim().isEmpty()) {
                double amount;
                try {
                    amount = Double.parseDouble(aString) * Double.parseDouble(bString);
                } catch (NumberFormatException e) {
                    return;
                }
                double totalAmount = amount + ((cbSecondShiftOt.isChecked() || cbNonWorkingHours.isChecked() || cbFirstShiftAllowance.isChecked()) ? calculateHourlyDeduction() : 0) + calculateOverTimePay();
                tvGrandTotal.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(totalAmount)));
            }
        }
    }

    /**
     * Called from the storage permission callback; it produces the PDF from the current screen
     * values.
     */
    private void onStorageGranted(boolean granted) {
        generatePdfReport();
    }

    private void onNavigationClick(View view) {
        // Leaves the summary through the host activity's back handling.
        requireActivity().onBackPressed();
    }
}
