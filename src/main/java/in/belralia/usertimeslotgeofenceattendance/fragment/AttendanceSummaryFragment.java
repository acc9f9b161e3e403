/*
 * Shows one person's attendance and pay summary for a month, built from a person, a list of
 * attendance records and a month-year string passed as fragment arguments. onCreateView sets up
 * the toolbar and then calls populateAttendanceSummary, which tallies the records into day, minute
 * and overtime-minute fields, writes those tallies into labels, and attaches the listeners only
 * after the tallies are complete. Those fields are shared state that every later calculation
 * reads. The checkboxes choose which tallies count: onCheckedChanged rebuilds the day total in the
 * disabled amount field through recalculateTotalAmount, and that field's text watcher then
 * recomputes the total and net amounts; the shift boxes recompute overtime and net directly. A
 * one-time Firebase read shows the outstanding advance balance, and the PDF button exports the
 * figures currently on screen.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.content.pm.PackageManager;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.DocumentException;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AdvancePayModel;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceSubType;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.DayCountUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.OriginalAttendanceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as its own click listener and checked-change listener; onClick and onCheckedChanged pick
 * their work by comparing the view id.
 */
public class AttendanceSummaryFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private PersonModel person;
    private String monthYear;
    /**
     * Raw list from the "List" argument; each element is cast to AttendanceModel in the tally
     * loop, and the list is handed unchanged to the PDF generator.
     */
    private ArrayList attendanceList;
    private TextView daysInMonthView, workingDaysView, remainingDaysView;
    /**
     * Working-hour minutes of present-but-absent records, split by kind: presentMinutes for
     * ordinary days, nonWorkingMinutes for non-working days, holidayMinutes for public holidays.
     * computeWorkHoursAmount multiplies each by the per-minute hourlyDeduction when its checkbox
     * is on.
     */
    private int presentMinutes = 0, nonWorkingMinutes = 0, holidayMinutes = 0;
    /**
     * Overtime minutes summed per category during the tally. shiftOne holds only plain present
     * days; totalOverTime also takes half days and half-day-leave days. The holiday and nonWorking
     * pairs hold public-holiday and non-working-day overtime, where the Half variants also include
     * half-day records. Shift one pairs with the non-Half extras and shift two with the Half
     * extras.
     */
    private double shiftOneOverTimeMinutes = 0, totalOverTimeMinutes = 0, holidayOverTimeMinutes = 0, holidayHalfOverTimeMinutes = 0, nonWorkingOverTimeMinutes = 0, nonWorkingHalfOverTimeMinutes = 0;
    /**
     * Default timing and public-holiday timing from CommonMethods. A null value hides the matching
     * checkbox, label and overtime row, and drops that extra from the initial overtime hour
     * labels.
     */
    private ShopTimingModel shopTiming = null, userTimeSlot = null;
    //CheckBox
    private CheckBox lateCheck, earlyLeaveCheck, absentHoursCheck, paidLeaveCheck, dayOffCheck, unpaidLeaveCheck, halfDayCheck, holidayCheck, shiftOneCheck, shiftTwoCheck, absentCheck, presentCheck, halfDayLeaveCheck;
    private TextView lateHoursView, lateAmountView, unmarkedDaysView, overTimeHoursView, totalAmountView, nonWorkingHoursView, weekOffDaysView, dayOffHoursView, nonWorkingAmountView, presentDaysView, halfDaysView, absentDaysView, leaveDaysView, holidayDaysView, unpaidDaysView;
    private EditText amountEdit, multiplierEdit;
    /**
     * Day tallies from the records plus rates. overTimeHourlyRate and hourlyDeduction both hold an
     * amount per minute: the first is the overtime amount divided by 60, the second the daily rate
     * divided by the full-day minutes. hourlyDeduction stays 0 when no time slot gives full-day
     * hours.
     */
    private double presentDays = 0, halfDays = 0, overTimeHourlyRate = 0, absentDays = 0, unpaidLeaveDays = 0, paidLeaveDays = 0, absentHalfDays = 0, hourlyDeduction = 0, dailyRate = 0, publicHolidayDays = 0, nonWorkingDays = 0;
    private RelativeLayout advanceContainer;
    private TextView advanceStatusView;
    private ImageView refreshButton;
    /**
     * Request code checked in onRequestPermissionsResult; only a grant under this code starts the
     * PDF there.
     */
    private static final int REQ_WRITE_EXT = 102;
    private TextView overTimeAmountView, totalOverTimeHoursView, netAmountView;
    private Toolbar toolbar;

    //Overtime Amount=Overtime HR*Overtime Amount
    private void updateOverTimeAmount() {
        // Adds the minutes of the checked shift, then the public-holiday extra (dayOffCheck) and
        // non-working extra (holidayCheck) in the full or Half variant that matches that shift.
        // Example: 120 shift-one minutes plus 60 holiday minutes at a rate of 2 per minute gives
        // 360. With neither shift checked the sum is 0.
        double totalOverTime = 0;
        if (shiftOneCheck.isChecked()) {
            totalOverTime += shiftOneOverTimeMinutes;
        }
        if (shiftTwoCheck.isChecked()) {
            totalOverTime += totalOverTimeMinutes;
        }
        if (dayOffCheck.isChecked()) {
            if (shiftOneCheck.isChecked()) {
                totalOverTime += holidayOverTimeMinutes;
            } else if (shiftTwoCheck.isChecked()) {
                totalOverTime += holidayHalfOverTimeMinutes;
            }
        }
        if (holidayCheck.isChecked()) {
            if (shiftOneCheck.isChecked()) {
                totalOverTime += nonWorkingOverTimeMinutes;
            } else if (shiftTwoCheck.isChecked()) {
                totalOverTime += nonWorkingHalfOverTimeMinutes;
            }
        }
        // Same sum as computeOverTimeTotal, but written straight to the overtime amount label
        // instead of returned.
        overTimeAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(overTimeHourlyRate * totalOverTime)));
    }

    //Function to generate the pdf
    private void generatePdfReport() {
        // Reads every figure from the screen rather than from the fields, so the PDF matches the
        // current checkbox choices and any edited daily rate.
        String daysInMonthValue = daysInMonthView.getText().toString();
        String workingDaysValue = workingDaysView.getText().toString();
        String remainingDaysValue = remainingDaysView.getText().toString();
        String presentDaysValue = presentDaysView.getText().toString();
        String halfDaysValue = halfDaysView.getText().toString();
        String lateHoursValue = lateHoursView.getText().toString();
        String lateAmountValue = lateAmountView.getText().toString();
        String unmarkedDaysValue = unmarkedDaysView.getText().toString();
        String absentDaysValue = absentDaysView.getText().toString();
        String unpaidDaysValue = unpaidDaysView.getText().toString();
        String leaveDaysValue = leaveDaysView.getText().toString();
        String holidayDaysValue = holidayDaysView.getText().toString();
        String nonWorkingHoursValue = nonWorkingHoursView.getText().toString();
        String weekOffDaysValue = weekOffDaysView.getText().toString();
        String dayOffHoursValue = dayOffHoursView.getText().toString();
        String nonWorkingAmountValue = nonWorkingAmountView.getText().toString();

        String durationAmountValue = amountEdit.getText().toString();
        String amountPerDayValue = multiplierEdit.getText().toString();
        String totalAmountValue = totalAmountView.getText().toString();

        String overTimeHoursValue = overTimeHoursView.getText().toString();
        String totalOverTimeHoursValue = totalOverTimeHoursView.getText().toString();
        String overTimeAmountValue = overTimeAmountView.getText().toString();

        String netAmountValue = netAmountView.getText().toString();
        try {
            // The checkbox states go along with the texts so the PDF can tell which categories
            // were counted. A DocumentException is printed and nothing else is done.
            CommonMethods.generateSalaryPdf(getActivity(), person, attendanceList, monthYear, daysInMonthValue, workingDaysValue, remainingDaysValue, presentDaysValue, halfDaysValue, lateHoursValue, lateAmountValue, unmarkedDaysValue, absentDaysValue, unpaidDaysValue, leaveDaysValue, holidayDaysValue, nonWorkingHoursValue, weekOffDaysValue, dayOffHoursValue, nonWorkingAmountValue, durationAmountValue, amountPerDayValue, netAmountValue, lateCheck.isChecked(), earlyLeaveCheck.isChecked(), absentCheck.isChecked(), presentCheck.isChecked(), halfDayLeaveCheck.isChecked(), paidLeaveCheck.isChecked(), dayOffCheck.isChecked(), unpaidLeaveCheck.isChecked(), userTimeSlot, halfDayCheck.isChecked(), holidayCheck.isChecked(), absentHoursCheck.isChecked(), shopTiming, person.isAllowOverTimeAllowance(), shiftOneCheck.isChecked(), shiftTwoCheck.isChecked(), overTimeHoursValue, totalOverTimeHoursValue, String.valueOf(person.getOverTimeAmount()), overTimeAmountValue, totalAmountValue);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //Calculate overTime amount based on shift 1,shift 2 and one day off and holiday
    private double computeOverTimeTotal() {
        // Returns money, not minutes: the checked shift's overtime minutes plus the holiday and
        // non-working extras for that shift, times the per-minute rate. Example: 90 minutes at 2.0
        // per minute returns 180. It returns 0 when neither shift box is checked.
        double totalOverTime = 0.0d;
        if (shiftOneCheck.isChecked()) {
            totalOverTime += shiftOneOverTimeMinutes;
        }
        if (shiftTwoCheck.isChecked()) {
            totalOverTime += totalOverTimeMinutes;
        }
        if (dayOffCheck.isChecked()) {
            if (shiftOneCheck.isChecked()) {
                totalOverTime += holidayOverTimeMinutes;
            } else if (shiftTwoCheck.isChecked()) {
                totalOverTime += holidayHalfOverTimeMinutes;
            }
        }
        if (holidayCheck.isChecked()) {
            if (shiftOneCheck.isChecked()) {
                totalOverTime += nonWorkingOverTimeMinutes;
            } else if (shiftTwoCheck.isChecked()) {
                totalOverTime += nonWorkingHalfOverTimeMinutes;
            }
        }
        return overTimeHourlyRate * totalOverTime;
    }

    //Calculate Hours amount based on early leave, absent hours and unpaid leave
    private double computeWorkHoursAmount() {
        // Sums the minute tallies whose boxes are checked and multiplies them by the per-minute
        // rate. Example: a daily rate of 1000 over an 8:00 full day gives about 2.083 per minute,
        // so 240 early-leave minutes give about 500. Callers add the result to the net amount.
        int totalMinutes = 0;
        if (earlyLeaveCheck.isChecked()) {
            totalMinutes += presentMinutes;
        }
        if (absentHoursCheck.isChecked()) {
            totalMinutes += nonWorkingMinutes;
        }
        if (unpaidLeaveCheck.isChecked()) {
            totalMinutes += holidayMinutes;
        }
        return hourlyDeduction * totalMinutes;
    }

    //Sum the day counts of all selected categories into the amount field
    private void recalculateTotalAmount() {
        // Always counts present and half days, then adds each optional category whose box is
        // checked; the last three are parsed back from their labels. Example: 20 present, 1 half,
        // late on with 2 and public holiday on with 1 gives 24.0. Writing amountEdit fires its
        // text watcher, which recomputes the total and net amounts, so this is how checkbox
        // changes reach the money figures.
        amountEdit.setText(String.valueOf(presentDays + halfDays + (lateCheck.isChecked() ? absentHalfDays : 0) + (absentCheck.isChecked() ? absentDays : 0) + (presentCheck.isChecked() ? paidLeaveDays : 0) + (halfDayLeaveCheck.isChecked() ? unpaidLeaveDays : 0) + (paidLeaveCheck.isChecked() ? publicHolidayDays : 0) + (dayOffCheck.isChecked() ? Double.parseDouble(holidayDaysView.getText().toString().trim()) : 0) + (halfDayCheck.isChecked() ? Double.parseDouble(weekOffDaysView.getText().toString().trim()) : 0) + (holidayCheck.isChecked() ? Double.parseDouble(dayOffHoursView.getText().toString().trim()) : 0)));
    }

    //Calculate the attendance based on Day
    private void populateAttendanceSummary(View v) {
        // Without arguments nothing is filled in or wired up, and every view stays as inflated.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            // A missing person leaves the screen at once, because everything below reads it.
            if (person == null) {
                requireActivity().onBackPressed();
                return;
            }
            // The list has to be present, since isEmpty is called on it below.
            attendanceList = (ArrayList) getArguments().getSerializable("List");
            monthYear = getArguments().getString("MonthYear");


            TextView personNameView = v.findViewById(ViewIds.personName);
            TextView workTypeView = v.findViewById(ViewIds.personWorkType);
            TextView incomeView = v.findViewById(ViewIds.personIncome);
            daysInMonthView = v.findViewById(ViewIds.daysInMonth);
            workingDaysView = v.findViewById(ViewIds.workingDays);
            remainingDaysView = v.findViewById(ViewIds.remainingDays);
            LinearLayout lateHoursContainer = v.findViewById(ViewIds.lateHoursContainer);
            LinearLayout lateAmountContainer = v.findViewById(ViewIds.lateAmountContainer);
            LinearLayout absentContainer = v.findViewById(ViewIds.absentContainer);
            LinearLayout halfDayContainer = v.findViewById(ViewIds.halfDayContainer);
            LinearLayout leaveContainer = v.findViewById(ViewIds.leaveContainer);
            LinearLayout holidayContainer = v.findViewById(ViewIds.holidayContainer);
            LinearLayout overTimeContainer = v.findViewById(ViewIds.overTimeContainer);
            LinearLayout totalAmountContainer = v.findViewById(ViewIds.totalAmountContainer);
            lateCheck = v.findViewById(ViewIds.lateCheck);
            lateHoursView = v.findViewById(ViewIds.lateHours);
            earlyLeaveCheck = v.findViewById(ViewIds.earlyLeaveCheck);
            lateAmountView = v.findViewById(ViewIds.lateAmount);
            absentCheck = v.findViewById(ViewIds.absentCheck);
            unmarkedDaysView = v.findViewById(ViewIds.unmarkedDays);
            presentDaysView = v.findViewById(ViewIds.presentDays);
            halfDaysView = v.findViewById(ViewIds.halfDays);
            // This label shows a count of half-day records, filled in below as halfDays / 0.5.
            TextView halDaysView = v.findViewById(ViewIds.halfDayCount);
            absentDaysView = v.findViewById(ViewIds.absentDays);
            unpaidDaysView = v.findViewById(ViewIds.unpaidDays);
            leaveDaysView = v.findViewById(ViewIds.leaveDays);
            holidayDaysView = v.findViewById(ViewIds.holidayDays);
            LinearLayout holidayOvertimeContainer = v.findViewById(ViewIds.holidayOvertimeContainer);
            nonWorkingHoursView = v.findViewById(ViewIds.nonWorkingHours);
            weekOffDaysView = v.findViewById(ViewIds.weekOffDays);
            dayOffHoursView = v.findViewById(ViewIds.dayOffHours);
            LinearLayout nonWorkingOvertimeContainer = v.findViewById(ViewIds.nonWorkingOvertimeContainer);
            nonWorkingAmountView = v.findViewById(ViewIds.nonWorkingAmount);
            presentCheck = v.findViewById(ViewIds.presentCheck);
            halfDayLeaveCheck = v.findViewById(ViewIds.halfDayLeaveCheck);
            paidLeaveCheck = v.findViewById(ViewIds.paidLeaveCheck);
            dayOffCheck = v.findViewById(ViewIds.dayOffCheck);
            unpaidLeaveCheck = v.findViewById(ViewIds.unpaidLeaveCheck);
            halfDayCheck = v.findViewById(ViewIds.halfDayCheck);
            holidayCheck = v.findViewById(ViewIds.holidayCheck);
            absentHoursCheck = v.findViewById(ViewIds.absentHoursCheck);
            amountEdit = v.findViewById(ViewIds.amountEdit);
            multiplierEdit = v.findViewById(ViewIds.multiplierEdit);
            totalAmountView = v.findViewById(ViewIds.totalAmount);
            RelativeLayout basedOnShiftContainer = v.findViewById(ViewIds.basedOnShiftContainer);
            shiftOneCheck = v.findViewById(ViewIds.shiftOneCheck);
            overTimeHoursView = v.findViewById(ViewIds.overTimeHours);
            shiftTwoCheck = v.findViewById(ViewIds.shiftTwoCheck);
            totalOverTimeHoursView = v.findViewById(ViewIds.totalOverTimeHours);
            TextView overTimeFromAllowanceView = v.findViewById(ViewIds.overTimeFromAllowance);
            overTimeAmountView = v.findViewById(ViewIds.overTimeAmount);
            netAmountView = v.findViewById(ViewIds.netAmount);

            TextView shiftOneCurrencyView = v.findViewById(ViewIds.shiftOneCurrency);
            TextView shiftTwoCurrencyView = v.findViewById(ViewIds.shiftTwoCurrency);
            TextView dayOffCurrencyView = v.findViewById(ViewIds.dayOffCurrency);
            TextView holidayCurrencyView = v.findViewById(ViewIds.holidayCurrency);
            TextView allowanceCurrencyView = v.findViewById(ViewIds.allowanceCurrency);
            TextView overTimeAmtCurrencyView = v.findViewById(ViewIds.overTimeAmountCurrency);
            advanceContainer = v.findViewById(ViewIds.advanceContainer);
            LinearLayout advancePayButton = v.findViewById(ViewIds.advancePayButton);
            advanceStatusView = v.findViewById(ViewIds.advanceStatus);
            refreshButton = v.findViewById(ViewIds.refreshButton);
            RelativeLayout PdfButton = v.findViewById(ViewIds.pdfButton);


            // Kept hidden until loadAdvancePayments finds advance records for this person.
            advanceContainer.setVisibility(View.GONE);

            if (person != null) {
                personNameView.setText(person.getName());
                workTypeView.setText(CommonMethods.getWorkTypeText(person));

                // Daily workers see their amount per day, everyone else per month; only the suffix
                // differs, the amount is the same.
                if (person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_DAILY)) {
                    incomeView.setText(CommonMethods.formatAmount(String.valueOf(person.getAmount())).concat(" / Day"));
                } else {
                    incomeView.setText(CommonMethods.formatAmount(String.valueOf(person.getAmount())).concat(" / Month"));
                }
                overTimeFromAllowanceView.setText(CommonMethods.formatAmount(String.valueOf(person.getOverTimeAmount())));

                shiftOneCurrencyView.setText(person.getCurrencySymbol());
                shiftTwoCurrencyView.setText(person.getCurrencySymbol());
                dayOffCurrencyView.setText(person.getCurrencySymbol());
                holidayCurrencyView.setText(person.getCurrencySymbol());
                allowanceCurrencyView.setText(person.getCurrencySymbol());
                overTimeAmtCurrencyView.setText(person.getCurrencySymbol());
                // With no overtime allowance only the overtime section is hidden; the overtime
                // calculations below still run.
                if (!person.isAllowOverTimeAllowance()) {
                    overTimeContainer.setVisibility(View.GONE);
                }
            }

            // The month-year format is used to compare and parse the argument; the month-name and
            // year formats produce the inputs for DayCountUtils.
            SimpleDateFormat selectedMonthYearFormat = new SimpleDateFormat(Constants.MONTH_YEAR_FORMAT, Locale.US), day_Of_WeekPattern = new SimpleDateFormat(Constants.MONTH_NAME_FORMAT, Locale.US), monthOnlyPattern = new SimpleDateFormat(Constants.YEAR_FORMAT, Locale.US);

            Calendar calendar = Calendar.getInstance();

            // For the current month the calendar already points at today, so only the day needs
            // moving to the month's last day.
            if (monthYear.equalsIgnoreCase(selectedMonthYearFormat.format(new Date()))) {
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                daysInMonthView.setText(String.valueOf(calendar.get(Calendar.DATE)));
            } else {
                Date monthYrNumericFormat = DateUtils.parseDate(monthYear, selectedMonthYearFormat);
                if (monthYrNumericFormat != null) {
                    // The day goes to 1 before the month changes, so a day such as 31 cannot roll
                    // a lenient Calendar into the next month when the target month is shorter.
                    // Date.getYear counts from 1900, hence the offset. If parsing fails the
                    // calendar stays on today and the current month's length is shown.
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.MONTH, monthYrNumericFormat.getMonth());
                    calendar.set(Calendar.YEAR, monthYrNumericFormat.getYear() + 1900);
                }
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                daysInMonthView.setText(String.valueOf(calendar.get(Calendar.DATE)));
            }

            // Working days so far: for the current month, today's day of the month (14 on the
            // 14th); for other months, the first entry DayCountUtils returns for that month name
            // and year.
            if (monthYear.equalsIgnoreCase(selectedMonthYearFormat.format(new Date()))) {
                int currentDay = Calendar.getInstance().get(Calendar.DATE);
                workingDaysView.setText(String.valueOf(currentDay));
            } else {
                Date monthYrNumericFormat = DateUtils.parseDate(monthYear, selectedMonthYearFormat);
                if (monthYrNumericFormat != null) {
                    String selectedMonth = day_Of_WeekPattern.format(monthYrNumericFormat);
                    String year = monthOnlyPattern.format(monthYrNumericFormat);
                    int[] yearMonthDay = DayCountUtils.getDayCounts(selectedMonth.toUpperCase(), year);
                    workingDaysView.setText(String.valueOf(yearMonthDay[0]));
                }
            }

            // These two timings decide whether the public-holiday and non-working overtime extras
            // and their controls appear.
            shopTiming = CommonMethods.getDefaultTiming(person);
            userTimeSlot = CommonMethods.getPublicHolidayTiming(person);

            // Days worked on non-working days and on public holidays
            double dayOffDays = 0;
            double holidayDays = 0;

            // Each record adds to the tallies by its type and, within a type, by its subtype. A
            // record whose type matches none of the branches adds nothing.
            if (!attendanceList.isEmpty()) {
                for (Object returnedObject : attendanceList) {
                    AttendanceModel model = (AttendanceModel) returnedObject;
                    // With no half-day counts the whole day is paid or unpaid according to the
                    // unpaid flag. Two halves of one kind make a full day of that kind, and one of
                    // each splits 0.5/0.5. Any other pair of counts, such as a single unpaid half,
                    // matches no branch and adds no leave.
                    if (model.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue())) {
                        if (model.getNoOfUnpaidHalfDayLeaves() == 0 && model.getNoOfNormalHalfDayLeaves() == 0) {
                            if (model.isUnpaidLeave()) {
                                unpaidLeaveDays += 1;
                            } else {
                                paidLeaveDays += 1;
                            }
                        } else if (model.getNoOfUnpaidHalfDayLeaves() == 2) {
                            unpaidLeaveDays += 1;
                        } else if (model.getNoOfNormalHalfDayLeaves() == 2) {
                            paidLeaveDays += 1;
                        } else if (model.getNoOfUnpaidHalfDayLeaves() == 1 && model.getNoOfNormalHalfDayLeaves() == 1) {
                            unpaidLeaveDays += 0.5d;
                            paidLeaveDays += 0.5d;
                        }
                        // Apart from the leave split, a leave on a non-working day also counts as
                        // one non-working day.
                        if (model.getSubType() != null && model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                            nonWorkingDays += 1;
                        }
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.NO_PUNCH_OUT.getValue())) {
                        if (model.getSubType() != null) {
                            if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (model.isUnpaidLeave()) {
                                    unpaidLeaveDays += 0.5d;
                                } else {
                                    paidLeaveDays += 0.5d;
                                }
                                if (model.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays += 0.5d;
                                }
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays += 1;
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays += 1;
                            }
                        }
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.PRESENT_DAY.getValue())) {
                        if (model.getSubType() != null) {
                            if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (model.isUnpaidLeave()) {
                                    unpaidLeaveDays += 0.5;
                                } else {
                                    paidLeaveDays += 0.5;
                                }
                                presentDays += 0.5;
                                totalOverTimeMinutes += model.getOverTimeInMinutes();
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays += 1;
                                dayOffDays += 1;
                                nonWorkingOverTimeMinutes += model.getOverTimeInMinutes();
                                nonWorkingHalfOverTimeMinutes += model.getOverTimeInMinutes();
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays += 1;
                                holidayDays += 1;
                                holidayOverTimeMinutes += model.getOverTimeInMinutes();
                                holidayHalfOverTimeMinutes += model.getOverTimeInMinutes();
                            }
                        } else {
                            presentDays += 1;
                            totalOverTimeMinutes += model.getOverTimeInMinutes();
                            shiftOneOverTimeMinutes += model.getOverTimeInMinutes();
                        }
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.HALF_DAY.getValue())) {
                        if (model.getSubType() != null) {
                            if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (model.isUnpaidLeave()) {
                                    unpaidLeaveDays += 0.5;
                                } else {
                                    paidLeaveDays += 0.5;
                                }
                                if (model.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays += 0.5;
                                    dayOffDays += 0.5;
                                    nonWorkingHalfOverTimeMinutes += model.getOverTimeInMinutes();
                                } else {
                                    halfDays += 0.5;
                                    totalOverTimeMinutes += model.getOverTimeInMinutes();
                                }
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays += 1;
                                dayOffDays += 0.5;
                                nonWorkingHalfOverTimeMinutes += model.getOverTimeInMinutes();
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays += 1;
                                holidayDays += 0.5;
                                holidayHalfOverTimeMinutes += model.getOverTimeInMinutes();
                            }
                        } else {
                            halfDays += 0.5;
                            totalOverTimeMinutes += model.getOverTimeInMinutes();
                        }
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.PRESENT_BUT_ABSENT.getValue())) {
                        if (model.getSubType() != null) {
                            if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (model.isUnpaidLeave()) {
                                    unpaidLeaveDays += 0.5;
                                } else {
                                    paidLeaveDays += 0.5;
                                }
                                if (model.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays += 0.5;
                                    nonWorkingMinutes += Integer.parseInt(CommonMethods.toMinutesText(model.getTotalWorkingHours()));
                                } else {
                                    absentHalfDays += 0.5;
                                    presentMinutes += Integer.parseInt(CommonMethods.toMinutesText(model.getTotalWorkingHours()));
                                }
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays += 1;
                                nonWorkingMinutes += Integer.parseInt(CommonMethods.toMinutesText(model.getTotalWorkingHours()));
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays += 1;
                                holidayMinutes += Integer.parseInt(CommonMethods.toMinutesText(model.getTotalWorkingHours()));
                            }
                        } else {
                            absentHalfDays += 1.0;
                            presentMinutes += Integer.parseInt(CommonMethods.toMinutesText(model.getTotalWorkingHours()));
                        }
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.ABSENT_DAY.getValue())) {
                        if (model.getSubType() != null) {
                            if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (model.isUnpaidLeave()) {
                                    unpaidLeaveDays += 0.5;
                                } else {
                                    paidLeaveDays += 0.5;
                                }
                                if (model.getOriginalType().equalsIgnoreCase(OriginalAttendanceType.NON_WORKING_DAY.getValue())) {
                                    nonWorkingDays += 0.5;
                                }
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())) {
                                nonWorkingDays += 1;
                            } else if (model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                publicHolidayDays += 1;
                            }
                        }
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue())) {
                        publicHolidayDays += 1;
                    } else if (model.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue())) {
                        nonWorkingDays += 1;
                        if (model.getSubType() != null) {
                            if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                                if (model.isUnpaidLeave()) {
                                    unpaidLeaveDays += 0.5;
                                } else {
                                    paidLeaveDays += 0.5;
                                }
                                nonWorkingDays -= 0.5;
                            }
                        }
                    }
                }
            }
            // Label-to-tally mapping: lateHours shows absentHalfDays, lateAmount presentMinutes,
            // absentDays paidLeaveDays, unpaidDays unpaidLeaveDays, leaveDays publicHolidayDays,
            // holidayDays the public holidays worked, weekOffDays nonWorkingDays and dayOffHours
            // the non-working days worked. Counts are written as plain doubles such as "2.0",
            // which recalculateTotalAmount and the checkbox guards later read back.
            presentDaysView.setText(String.valueOf(presentDays));
            halfDaysView.setText(String.valueOf(halfDays));
            // Each half-day record adds 0.5, so halfDays of 1.5 shows as 3.0.
            halDaysView.setText(String.valueOf(halfDays / 0.5));
            lateHoursView.setText(String.valueOf(absentHalfDays));
            lateAmountView.setText(CommonMethods.formatMinutes(presentMinutes));
            absentDaysView.setText(String.valueOf(paidLeaveDays));
            unpaidDaysView.setText(String.valueOf(unpaidLeaveDays));
            leaveDaysView.setText(String.valueOf(publicHolidayDays));
            holidayDaysView.setText(String.valueOf(holidayDays));
            nonWorkingHoursView.setText(CommonMethods.formatMinutes(holidayMinutes));
            weekOffDaysView.setText(String.valueOf(nonWorkingDays));
            dayOffHoursView.setText(String.valueOf(dayOffDays));
            nonWorkingAmountView.setText(CommonMethods.formatMinutes(nonWorkingMinutes));
            // Remaining days are working days minus holidays, non-working days and both kinds of
            // leave. Example: 30 - (1 + 4 + 1 + 0.5) = 23.5.
            double remainingDays = Double.parseDouble(workingDaysView.getText().toString().trim()) - (publicHolidayDays + nonWorkingDays + paidLeaveDays + unpaidLeaveDays);
            remainingDaysView.setText(String.valueOf(remainingDays));
            // Unmarked days are what is left after present, half and present-but-absent days: 23.5
            // - (20 + 1 + 1) = 1.5. absentCheck adds this figure to the day total.
            absentDays = remainingDays - (presentDays + halfDays + absentHalfDays);
            unmarkedDaysView.setText(String.valueOf(absentDays));
            // The starting day total counts only present and half days; the checkboxes set further
            // down extend it.
            double totalAmountFor = presentDays + halfDays;
            amountEdit.setText(String.valueOf(totalAmountFor));
            // The daily rate divides the person's amount by the calendar days of the month, for
            // every work type, and is then rounded: 30000 / 30 = 1000. It fills the editable
            // multiplier field.
            dailyRate = (double) person.getAmount() / Integer.parseInt(daysInMonthView.getText().toString().trim());
            dailyRate = CommonMethods.roundAmount(dailyRate);
            multiplierEdit.setText(String.valueOf(dailyRate));

            if (person != null && person.getTimeSlotList() != null) {
                ShopTimingModel shopTimingModel = null;
                // The first time slot with full-day hours is used. Its hours:minutes text becomes
                // minutes (8:30 gives 510), and the daily rate divided by that is the per-minute
                // rate for hour-based amounts.
                for (ShopTimingModel model : person.getTimeSlotList()) {
                    if (model.getHoursForFullDay() != null && !model.getHoursForFullDay().isEmpty()) {
                        shopTimingModel = model;
                        break;
                    }
                }
                if (shopTimingModel != null && shopTimingModel.getHoursForFullDay() != null) {
                    String[] hoursArray = shopTimingModel.getHoursForFullDay().split(":");
                    int hrsValParsed = Integer.parseInt(hoursArray[0].isEmpty() ? "0" : hoursArray[0]);
                    int minsValParsed = Integer.parseInt(hoursArray[1].isEmpty() ? "0" : hoursArray[1]);
                    int totalMins = hrsValParsed * 60 + minsValParsed;
                    hourlyDeduction = dailyRate / totalMins;
                }
            }

            // Base pay is the daily rate times present and half days: 1000 x 21 = 21000.
            double TOTal = dailyRate * totalAmountFor;

            totalAmountView.setText(CommonMethods.formatAmount("" + CommonMethods.roundAmount(TOTal)));
            // Checked before any checked-change listener is attached, so no callback runs; the
            // overtime labels and amounts are set directly below instead.
            shiftOneCheck.setChecked(true);
            // The starting hour labels include the holiday and non-working extras whenever the
            // matching timing exists, whatever the boxes say; later checkbox changes rebuild them
            // from the boxes.
            overTimeHoursView.setText(CommonMethods.formatMinutes((int) (shiftOneOverTimeMinutes + (userTimeSlot != null ? holidayOverTimeMinutes : 0) + (shopTiming != null ? nonWorkingOverTimeMinutes : 0))));
            totalOverTimeHoursView.setText(CommonMethods.formatMinutes((int) (totalOverTimeMinutes + (userTimeSlot != null ? holidayHalfOverTimeMinutes : 0) + (shopTiming != null ? nonWorkingHalfOverTimeMinutes : 0))));
            // The overtime amount per hour becomes a rate per minute because every overtime tally
            // is in minutes: 120 per hour gives 2.0 per minute. It has to be set before any
            // checkbox callback computes overtime money.
            overTimeHourlyRate = person.getOverTimeAmount();
            overTimeHourlyRate /= 60;
            // Shift one is the starting choice, so the first overtime amount uses only shift-one
            // minutes.
            overTimeAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(overTimeHourlyRate * shiftOneOverTimeMinutes)));
            // The starting net is base pay plus overtime for the boxes as they stand now; the
            // hour-based amount is not included yet.
            netAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(TOTal + computeOverTimeTotal())));

            // The day total can't be typed; only recalculateTotalAmount changes it, and this
            // field's watcher then updates the money figures.
            amountEdit.setEnabled(false);
            amountEdit.setClickable(false);

            amountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field sets the total label to 0 and leaves the net amount as it
                    // was.
                    if (s.toString().trim().isEmpty()) {
                        totalAmountView.setText(String.valueOf(0));
                    } else {
                        String multiplierEditValue = multiplierEdit.getText().toString().trim();
                        if (!multiplierEditValue.trim().isEmpty()) {
                            // The total is days × daily rate, and net adds the hour-based amount
                            // and overtime. An unparsable number in either field leaves both as
                            // they were.
                            double total;
                            try {
                                total = Double.parseDouble(multiplierEditValue) * Double.parseDouble(s.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            totalAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(total)));
                            // Net is the total, plus the hour-based amount when any of the three
                            // minute-based boxes is on, plus overtime.
                            netAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(total + (earlyLeaveCheck.isChecked() || unpaidLeaveCheck.isChecked() || absentHoursCheck.isChecked() ? computeWorkHoursAmount() : 0) + computeOverTimeTotal())));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // Handles edits to the daily rate the same way the amount watcher handles the day
            // total: total is days x rate, net adds the hour-based and overtime amounts, and empty
            // or unparsable entries take the same paths.
            multiplierEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().isEmpty()) {
                        totalAmountView.setText(String.valueOf(0));
                    } else {
                        String amountEditValue = amountEdit.getText().toString().trim();
                        if (!amountEditValue.trim().isEmpty()) {
                            double total;
                            try {
                                total = Double.parseDouble(amountEditValue) * Double.parseDouble(s.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            totalAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(total)));
                            netAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(total + (earlyLeaveCheck.isChecked() || unpaidLeaveCheck.isChecked() || absentHoursCheck.isChecked() ? computeWorkHoursAmount() : 0) + computeOverTimeTotal())));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The info containers open explanation dialogs through onClick, and every checkbox
            // goes to onCheckedChanged.
            totalAmountContainer.setOnClickListener(this);
            lateHoursContainer.setOnClickListener(this);
            lateAmountContainer.setOnClickListener(this);
            absentContainer.setOnClickListener(this);
            halfDayContainer.setOnClickListener(this);
            leaveContainer.setOnClickListener(this);
            holidayContainer.setOnClickListener(this);
            basedOnShiftContainer.setOnClickListener(this);
            lateCheck.setOnCheckedChangeListener(this);
            earlyLeaveCheck.setOnCheckedChangeListener(this);
            absentCheck.setOnCheckedChangeListener(this);
            presentCheck.setOnCheckedChangeListener(this);
            halfDayLeaveCheck.setOnCheckedChangeListener(this);
            paidLeaveCheck.setOnCheckedChangeListener(this);
            dayOffCheck.setOnCheckedChangeListener(this);
            unpaidLeaveCheck.setOnCheckedChangeListener(this);
            halfDayCheck.setOnCheckedChangeListener(this);
            holidayCheck.setOnCheckedChangeListener(this);
            absentHoursCheck.setOnCheckedChangeListener(this);
            shiftOneCheck.setOnCheckedChangeListener(this);
            shiftTwoCheck.setOnCheckedChangeListener(this);
            PdfButton.setOnClickListener(this);
            // Advance-pay navigation and refresh respond only for admin users; for others these
            // views get no click listener.
            if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                advancePayButton.setOnClickListener(this);
                refreshButton.setOnClickListener(this);
            }
            // The listeners are attached by now, so a state change from these calls runs
            // onCheckedChanged, which rebuilds the day total and overtime figures. Late days and
            // public holidays are counted from the start.
            lateCheck.setChecked(true);
            paidLeaveCheck.setChecked(true);
            // Without public-holiday timing, the worked-holiday checkbox, its day label and its
            // overtime row are hidden.
            if (userTimeSlot == null) {
                dayOffCheck.setVisibility(View.GONE);
                holidayDaysView.setVisibility(View.GONE);
                holidayOvertimeContainer.setVisibility(View.GONE);
            }
            // Non-working days are counted from the start.
            halfDayCheck.setChecked(true);
            // Without default timing, the worked non-working-day checkbox, its label and its
            // overtime row are hidden.
            if (shopTiming == null) {
                holidayCheck.setVisibility(View.GONE);
                dayOffHoursView.setVisibility(View.GONE);
                nonWorkingOvertimeContainer.setVisibility(View.GONE);
            }
            // Runs last because the read is keyed by the person, who is only known once the
            // arguments have been read.
            loadAdvancePayments();
        }
    }

    /**
     * Callback for the storage permission request started in onClick; it builds the PDF.
     */
    private void onPermissionResult(boolean permissionsGranted) {
        generatePdfReport();
    }

    /**
     * Returns true so every touch on the root view is consumed here instead of being passed on.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Toolbar navigation handler; acts like the system back action.
     */
    private void navigateBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Shows the month-year argument as the subtitle and installs the toolbar as the action bar of
     * whichever dashboard activity hosts the fragment, with an up arrow that goes back.
     */
    private void setupToolbar(View view) {
        toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.summaryTitle));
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

            toolbar.setNavigationOnClickListener(v -> AttendanceSummaryFragment.this.navigateBack(v));
        }
    }

    /**
     * Reads the person's advance records from Firebase once, under the company code and the
     * person's key, and shows the balance. It needs person to be set. Without a network connection
     * it shows the no-internet dialog and reads nothing.
     */
    void loadAdvancePayments() {
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // The progress dialog is hidden again in both the data callback and the error
            // callback.
            CommonMethods.showProgressDialog(getActivity());
            AttendanceApplication.advancePayRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        double totalAdvanceAmount = 0d, totalReturnAmount = 0d;

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            AdvancePayModel model = ds.getValue(AdvancePayModel.class);
                            if (model != null) {
                                // -1 marks a missing amount. A record counts as an advance if it
                                // has one, otherwise as a return; a record with both counts only
                                // as an advance.
                                if (model.getAdvanceAmount() != -1) {
                                    totalAdvanceAmount += model.getAdvanceAmount();
                                } else if (model.getReturnAmount() != -1) {
                                    totalReturnAmount += model.getReturnAmount();
                                }
                            }
                        }
                        // Shown only when records exist; with none the container stays hidden.
                        advanceContainer.setVisibility(View.VISIBLE);
                        if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                            refreshButton.setVisibility(View.GONE);
                        }
                        // Balance is advances minus returns: 5000 - 3000 = 2000 still due.
                        double calculatedAdvanceAmount = Double.parseDouble(totalAdvanceAmount - totalReturnAmount + "");
                        // A positive balance is still owed by the person and shows in red. A
                        // negative one means the person returned more and is shown as a positive
                        // figure in green. Zero shows the settled text in a neutral color.
                        if (calculatedAdvanceAmount > 0) {
                            advanceStatusView.setText(getString(ResourceIds.advanceDuePrefix).concat(person.getCurrencySymbol()).concat(CommonMethods.formatAmount(calculatedAdvanceAmount + "")).concat(" from ").concat(person.getName()));
                            advanceStatusView.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_red_dark));
                        } else if (calculatedAdvanceAmount < 0) {
                            advanceStatusView.setText(getString(ResourceIds.advanceExtraPrefix).concat(person.getCurrencySymbol()).concat(CommonMethods.formatAmount((calculatedAdvanceAmount * -1) + "")).concat(" to ").concat(person.getName()).concat(" because ").concat(person.getName()).concat(" has returned you extra amount compare to what " + person.getName() + " got by advance payment."));
                            advanceStatusView.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark));
                        } else {
                            advanceStatusView.setText(ResourceIds.advanceSettled);
                            advanceStatusView.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.neutralText));
                        }
                    }
                    CommonMethods.hideProgressDialog(getActivity());
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    CommonMethods.hideProgressDialog(getActivity());
                    // A database error shows its message in an alert.
                    CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.errorTitle), databaseError.getMessage(), null, getString(ResourceIds.ok));
                }
            });
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Holds the overtime minutes for the shift branch below.
        double totalOverTime;
        // Read up front for the guards of the four category branches that also affect overtime.
        String leaveDaysValue = leaveDaysView.getText().toString().trim();
        String holidayDaysValue = holidayDaysView.getText().toString().trim();
        String weekOffDaysValue = weekOffDaysView.getText().toString().trim();
        String dayOffHoursValue = dayOffHoursView.getText().toString().trim();

        // Late (absentHalfDays counted as days) and early leave (presentMinutes counted as money)
        // come from the same present-but-absent records, so checking one unchecks the other. The
        // listener is removed while unchecking so this method doesn't run again for that box.
        if (buttonView.getId() == ViewIds.lateCheck) {
            if (!TextUtils.isEmpty(lateHoursView.getText().toString().trim())) {
                if (isChecked) {
                    if (earlyLeaveCheck.isChecked()) {
                        earlyLeaveCheck.setOnCheckedChangeListener(null);
                        earlyLeaveCheck.setChecked(false);
                        earlyLeaveCheck.setOnCheckedChangeListener(this);
                    }
                }
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.earlyLeaveCheck) {
            if (!TextUtils.isEmpty(lateHoursView.getText().toString().trim())) {
                if (isChecked) {
                    if (lateCheck.isChecked()) {
                        lateCheck.setOnCheckedChangeListener(null);
                        lateCheck.setChecked(false);
                        lateCheck.setOnCheckedChangeListener(this);
                    }
                }
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.unpaidLeaveCheck) {
            // Each branch recomputes only when its label has text, which it does once population
            // has filled the labels.
            if (!TextUtils.isEmpty(nonWorkingHoursView.getText().toString().trim())) {
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.absentHoursCheck) {
            if (!TextUtils.isEmpty(nonWorkingAmountView.getText().toString().trim())) {
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.absentCheck) {
            if (!TextUtils.isEmpty(unmarkedDaysView.getText().toString().trim())) {
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.presentCheck) {
            if (!TextUtils.isEmpty(absentDaysView.getText().toString().trim())) {
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.halfDayLeaveCheck) {
            if (!TextUtils.isEmpty(unpaidDaysView.getText().toString().trim())) {
                recalculateTotalAmount();
            }
        } else if (buttonView.getId() == ViewIds.paidLeaveCheck) {
            // The four category boxes that affect overtime rebuild both hour labels from the
            // holiday and non-working boxes, then the day total, then the overtime amount.
            if (!TextUtils.isEmpty(leaveDaysValue)) {
                overTimeHoursView.setText(CommonMethods.formatMinutes((int) (shiftOneOverTimeMinutes + (dayOffCheck.isChecked() ? holidayOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingOverTimeMinutes : 0))));
                totalOverTimeHoursView.setText(CommonMethods.formatMinutes((int) (totalOverTimeMinutes + (dayOffCheck.isChecked() ? holidayHalfOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingHalfOverTimeMinutes : 0))));
                recalculateTotalAmount();
                updateOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.dayOffCheck) {
            if (!TextUtils.isEmpty(holidayDaysValue)) {
                overTimeHoursView.setText(CommonMethods.formatMinutes((int) (shiftOneOverTimeMinutes + (dayOffCheck.isChecked() ? holidayOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingOverTimeMinutes : 0))));
                totalOverTimeHoursView.setText(CommonMethods.formatMinutes((int) (totalOverTimeMinutes + (dayOffCheck.isChecked() ? holidayHalfOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingHalfOverTimeMinutes : 0))));
                recalculateTotalAmount();
                updateOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.halfDayCheck) {
            if (!TextUtils.isEmpty(weekOffDaysValue)) {
                overTimeHoursView.setText(CommonMethods.formatMinutes((int) (shiftOneOverTimeMinutes + (dayOffCheck.isChecked() ? holidayOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingOverTimeMinutes : 0))));
                totalOverTimeHoursView.setText(CommonMethods.formatMinutes((int) (totalOverTimeMinutes + (dayOffCheck.isChecked() ? holidayHalfOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingHalfOverTimeMinutes : 0))));
                recalculateTotalAmount();
                updateOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.holidayCheck) {
            if (!TextUtils.isEmpty(dayOffHoursValue)) {
                overTimeHoursView.setText(CommonMethods.formatMinutes((int) (shiftOneOverTimeMinutes + (dayOffCheck.isChecked() ? holidayOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingOverTimeMinutes : 0))));
                totalOverTimeHoursView.setText(CommonMethods.formatMinutes((int) (totalOverTimeMinutes + (dayOffCheck.isChecked() ? holidayHalfOverTimeMinutes : 0) + (holidayCheck.isChecked() ? nonWorkingHalfOverTimeMinutes : 0))));
                recalculateTotalAmount();
                updateOverTimeAmount();
            }
        } else if (buttonView.getId() == ViewIds.shiftOneCheck || buttonView.getId() == ViewIds.shiftTwoCheck) {
            //Calculate totalOverTime amount and net amount based on shift one and two when they checked
            if (buttonView.getId() == ViewIds.shiftOneCheck) {
                // Checking one shift silently unchecks the other, so at most one stays checked;
                // unchecking leaves none. Only the label of the toggled shift is rebuilt.
                totalOverTime = shiftOneOverTimeMinutes + (dayOffCheck.isChecked() && shiftOneCheck.isChecked() ? holidayOverTimeMinutes : 0) + (holidayCheck.isChecked() && shiftOneCheck.isChecked() ? nonWorkingOverTimeMinutes : 0);
                overTimeHoursView.setText(CommonMethods.formatMinutes((int) totalOverTime));
                if (isChecked) {
                    if (shiftTwoCheck.isChecked()) {
                        shiftTwoCheck.setOnCheckedChangeListener(null);
                        shiftTwoCheck.setChecked(false);
                        shiftTwoCheck.setOnCheckedChangeListener(this);
                    }
                }
            } else {
                totalOverTime = totalOverTimeMinutes + (dayOffCheck.isChecked() && shiftTwoCheck.isChecked() ? holidayHalfOverTimeMinutes : 0) + (holidayCheck.isChecked() && shiftTwoCheck.isChecked() ? nonWorkingHalfOverTimeMinutes : 0);
                totalOverTimeHoursView.setText(CommonMethods.formatMinutes((int) totalOverTime));
                if (isChecked) {
                    if (shiftOneCheck.isChecked()) {
                        shiftOneCheck.setOnCheckedChangeListener(null);
                        shiftOneCheck.setChecked(false);
                        shiftOneCheck.setOnCheckedChangeListener(this);
                    }
                }
            }

            // The day total doesn't change here, so amountEdit's watcher won't fire; net is worked
            // out directly from the two fields instead.
            updateOverTimeAmount();
            String amountEditValue = amountEdit.getText().toString().trim();
            String multiplierEditValue = multiplierEdit.getText().toString().trim();
            if (!amountEditValue.trim().isEmpty() && !multiplierEditValue.trim().isEmpty()) {
                double total;
                try {
                    total = Double.parseDouble(amountEditValue) * Double.parseDouble(multiplierEditValue);
                } catch (NumberFormatException e) {
                    return;
                }
                netAmountView.setText(CommonMethods.formatAmount(Constants.AMOUNT_FORMAT.format(total + (earlyLeaveCheck.isChecked() || unpaidLeaveCheck.isChecked() || absentHoursCheck.isChecked() ? computeWorkHoursAmount() : 0) + computeOverTimeTotal())));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.pdfButton) {
            // Storage permission is requested through CommonMethods, and the PDF is built in the
            // callback.
            CommonMethods.requestStoragePermission(requireActivity(), result -> AttendanceSummaryFragment.this.onPermissionResult(result));
        } else if (viewId == ViewIds.advancePayButton) {
            // Opens the advance pay screen for this person inside whichever dashboard hosts the
            // fragment.
            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", person);
            if (getActivity() != null) {
                if (getActivity() instanceof AdminDashboardActivity) {
                    ((AdminDashboardActivity) getActivity()).showFragment((new AdvancePayFragment()), (bundle));
                } else if (getActivity() instanceof UserDashboardActivity) {
                    ((UserDashboardActivity) getActivity()).showFragment((new AdvancePayFragment()), (bundle));
                }
            }
        } else if (viewId == ViewIds.refreshButton) {
            // Clears the old status text before the new read fills it in.
            advanceStatusView.setText("");
            loadAdvancePayments();
        } else if (viewId == ViewIds.lateHoursContainer) {
            // Each remaining id opens a dialog that explains its figure.
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.lateTitle), getString(ResourceIds.lateHoursInfo), null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.lateAmountContainer) {
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.lateTitle), getString(ResourceIds.lateAmountInfo), null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.totalAmountContainer) {
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.totalAmountTitle), getString(ResourceIds.totalAmountInfo), null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.absentContainer) {
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.absentTitle), getString(ResourceIds.absentInfo), null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.halfDayContainer) {
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.halfDayTitle), getString(ResourceIds.halfDayInfo), null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.basedOnShiftContainer) {
            CommonMethods.showAlertDialog(getActivity(), "OverTime", "Calculate overtime for all attended days, including regular workdays, public holidays, and non-working/week-off days where the employee has marked attendance.", null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.leaveContainer) {
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.leaveTitle), getString(ResourceIds.leaveInfo), null, getString(ResourceIds.ok));
        } else if (viewId == ViewIds.holidayContainer) {
            CommonMethods.showAlertDialog(getActivity(), getString(ResourceIds.holidayTitle), getString(ResourceIds.holidayInfo), null, getString(ResourceIds.ok));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onPrepareOptionsMenu is not called and the host's menu items stay visible.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflatedView = layoutInflater.inflate(StringIds.fragmentAttendanceSummary, viewGroup, false);

        // Every touch on the root is consumed, and the root gets its own background color.
        inflatedView.setOnTouchListener((view, motionEvent) -> AttendanceSummaryFragment.consumeTouch(view, motionEvent));
        inflatedView.setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.background));
        inflatedView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Removes itself first so the reveal plays only on the first layout. The radius
                // reaches the far corner: i2 and i3 are the new right and bottom, so a 1080 x 1920
                // view gives about 2202.
                view.removeOnLayoutChangeListener(this);
                Animator checkCircularReveal = ViewAnimationUtils.createCircularReveal(view, 20, 20, 0, (int) Math.hypot(i2, i3));
                checkCircularReveal.setInterpolator(new DecelerateInterpolator(2f));
                checkCircularReveal.setDuration(1000);
                checkCircularReveal.start();
            }
        });

        // The toolbar is set up before population, so it is in place even when population returns
        // early for a missing person.
        setupToolbar(inflatedView);

        populateAttendanceSummary(inflatedView);

        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard before the view is torn down, since the daily rate field can be
        // focused for editing.
        CommonMethods.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's filter, search and settings items while this screen is shown; any item
        // the menu lacks is skipped.
        MenuItem item = menu.findItem(ViewIds.actionFilter);
        if (item != null) {
            item.setVisible(false);
        }
        MenuItem item2 = menu.findItem(ViewIds.actionSearch);
        if (item2 != null) {
            item2.setVisible(false);
        }
        MenuItem item3 = menu.findItem(ViewIds.actionSettings);
        if (item3 != null) {
            item3.setVisible(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Builds the PDF only for this request code and only when the first permission was
        // granted.
        if (i == REQ_WRITE_EXT && iArr.length > 0 && iArr[0] == PackageManager.PERMISSION_GRANTED) {
            generatePdfReport();
        }
    }
}
