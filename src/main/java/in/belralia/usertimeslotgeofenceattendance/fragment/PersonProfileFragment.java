/*
 * Shows one employee's attendance month by month for an admin and lets the admin act on it.
 * onViewCreated reads the PersonModel argument and wires the toolbar, the month arrows and the day
 * grid, then calls reloadProfile. reloadProfile recomputes the grid layout in the shared static
 * CalendarState, empties attendanceList and has AttendanceReportLoader refill it for the month
 * text shown. The adapter reads that same list and CalendarState, so both must be set before
 * notifyDataSetChanged. A day tap maps the grid position back to a day and opens a detail sheet,
 * and markPublicHoliday, after a confirmation dialog, writes a holiday record under the company
 * and branch and reloads the month.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.listener.DialogStateListener;

import calendar.AttendanceCalendarAdapter;
import calendar.CalendarState;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayAttendancePositionOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceReportLoader;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One employee's profile for the admin (argument "PersonModel"): the month's attendance in a
 * calendar. calendar/AttendanceCalendarAdapter draws the days from attendanceList. Tapping a day
 * with attendance opens AttendanceDetailFragment as a child sheet, from which a worked day can be
 * marked as a public holiday of the employee's branch.
 */
public class PersonProfileFragment extends Fragment {

    /**
     * The shown month's days, filled by AttendanceReportLoader.
     */
    public ArrayList<AttendanceModel> attendanceList = new ArrayList<>();

    /**
     * Read from the arguments in onViewCreated; every later use assumes it is non-null, because a
     * missing person ends the setup before anything is wired.
     */
    private PersonModel person;
    /**
     * Null until onViewCreated, which reloadProfile uses to skip early calls; its text also serves
     * as the month key passed to the loader.
     */
    private TextView monthText;
    /**
     * Hidden while the current month is shown, so the calendar cannot move into later months.
     */
    private ImageView nextMonthArrow;
    private AttendanceCalendarAdapter calendarAdapter;
    /**
     * Starts at today; only its year and month are read, and showMonth shifts it in place.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    /**
     * Locale.US keeps month names independent of the device language; the same format produces the
     * header text and a holiday's monthYear, so both use one spelling.
     */
    private final SimpleDateFormat monthYearFormat = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_profile, container, false);
        // Returning true consumes any touch the child views do not handle, so it does not pass
        // through to views beneath this layout.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
        }
        // Returning here also leaves monthText null, so any later reloadProfile call does nothing.
        if (person == null) {
            requireActivity().onBackPressed();
            return;
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(person.getName());
        toolbar.setSubtitle(person.getMobileNo());
        // The toolbar becomes the support action bar only when the host is AdminDashboardActivity;
        // in any other host it still shows the title, the subtitle and the navigation listener
        // below.
        if (requireActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            if (((AdminDashboardActivity) requireActivity()).getSupportActionBar() != null) {
                ((AdminDashboardActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AdminDashboardActivity) requireActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // Set after setSupportActionBar, which installs its own navigation handling on the
        // toolbar, so this back-press listener is the one that runs.
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        monthText = view.findViewById(R.id.profile_month_text);
        ImageView previousMonthArrow = view.findViewById(R.id.profile_previous_month);
        nextMonthArrow = view.findViewById(R.id.profile_next_month);
        // Each arrow moves one month; Calendar.add rolls the year, so one step back from January
        // gives December of the previous year.
        previousMonthArrow.setOnClickListener(v -> showMonth(-1));
        nextMonthArrow.setOnClickListener(v -> showMonth(1));

        GridView calendarGrid = view.findViewById(R.id.profile_calendar_grid);
        // Built with this fragment rather than a data list, so the grid must be refreshed with
        // notifyDataSetChanged after each change to attendanceList or CalendarState.
        calendarAdapter = new AttendanceCalendarAdapter(this);
        calendarGrid.setAdapter(calendarAdapter);
        calendarGrid.setOnItemClickListener(this::onDayClicked);

        reloadProfile();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_person_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // One bundle carrying the person serves all three menu actions, and each action adds its
        // own extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        if (item.getItemId() == R.id.item_edit_profile) {
            if (getActivity() instanceof AdminDashboardActivity) {
                // Opens AddPersonFragment with the current person and module id 4; in any other
                // host nothing opens, but the item still counts as handled.
                bundle.putInt("ModuleID", 4);
                ((AdminDashboardActivity) getActivity()).showFragment(new AddPersonFragment(), bundle);
            }
            return true;
        } else if (item.getItemId() == R.id.item_show_punch_on_map) {
            // A record is mappable when its punch-in or its punch-out has both coordinates
            // non-zero, so a zero counts as missing; e.g. punch-in (0, 0) with punch-out (10.5,
            // 20.25) is kept, while punch-in (10.5, 0) with punch-out (0, 0) is dropped.
            ArrayList<AttendanceModel> located = new ArrayList<>();
            for (AttendanceModel attendance : attendanceList) {
                if ((attendance.getPunchInLatitude() != 0 && attendance.getPunchInLongitude() != 0)
                        || (attendance.getPunchOutLatitude() != 0 && attendance.getPunchOutLongitude() != 0)) {
                    located.add(attendance);
                }
            }
            if (located.isEmpty()) {
                CommonMethods.showToast(getString(R.string.profile_no_geo_location));
            } else {
                // Only the filtered records go to the map screen, under "AttendanceList" next to
                // the person.
                bundle.putSerializable("AttendanceList", located);
                Intent intent = new Intent(requireActivity(), DisplayAttendancePositionOnMapActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            return true;
        } else if (item.getItemId() == R.id.item_attendance_timeline) {
            if (getActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) getActivity()).showFragment(new AttendanceFragment2(), bundle);
            }
            return true;
        }
        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the calendar by the given number of months; months after the current one are not shown.
     */
    private void showMonth(int offset) {
        shownMonth.add(Calendar.MONTH, offset);
        reloadProfile();
    }

    /**
     * Lays out the shown month in the calendar and loads its attendance again, e.g. after an
     * attendance was edited or a holiday marked.
     */
    public void reloadProfile() {
        // Stops calls that arrive before the views exist or after the fragment is detached, such
        // as a late loader or holiday callback.
        if (!isAdded() || monthText == null) {
            return;
        }
        Calendar today = Calendar.getInstance();
        // Compares only year and month, because shownMonth keeps the day-of-month it was created
        // with.
        boolean currentMonth = shownMonth.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && shownMonth.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        // INVISIBLE rather than GONE keeps the arrow's space, so the header does not shift, and an
        // invisible view receives no clicks.
        nextMonthArrow.setVisibility(currentMonth ? View.INVISIBLE : View.VISIBLE);

        // Cloned so that moving to day 1 leaves shownMonth untouched.
        Calendar firstDay = (Calendar) shownMonth.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        // The weekday headers start with Sunday, so a month starting on Sunday needs no blank cell.
        CalendarState.headerOffset = firstDay.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Number of day cells, e.g. 29 for February in a leap year; the click handler rejects
        // positions past it.
        CalendarState.footerCount = firstDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        // -1 matches no day from 1 to footerCount, so no day is selected in past months.
        CalendarState.selectedDay = currentMonth ? today.get(Calendar.DAY_OF_MONTH) : -1;
        monthText.setText(monthYearFormat.format(shownMonth.getTime()));

        // Emptied and redrawn first so the previous month's entries do not remain while loading;
        // without a network the grid stays blank.
        attendanceList.clear();
        calendarAdapter.notifyDataSetChanged();
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }
        // A person without time slots gets an empty list, so the loader never receives null.
        ArrayList timeSlots = person.getTimeSlotList() != null ? person.getTimeSlotList() : new ArrayList<>();
        // The loader fills attendanceList in place, and the month is identified by the header text
        // in MONTH_YEAR_FORMAT.
        new AttendanceReportLoader().start(requireActivity(), person, monthText.getText().toString().trim(),
                attendanceList, timeSlots, new AttendanceReportLoader.AttendanceCallback() {
                    @Override
                    public void onDataReady() {
                        calendarAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRetryRequested() {
                        // A retry request leaves the grid without attendance until the month is
                        // loaded again.
                        attendanceList.clear();
                        calendarAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Selects the tapped day and, when it has an attendance entry, shows its details.
     */
    private void onDayClicked(AdapterView<?> parent, View view, int position, long id) {
        // Day cells follow the 7 weekday headers and the blank cells before day 1.
        int day = position - 6 - CalendarState.headerOffset;
        // Example: a month starting on Wednesday has headerOffset 3, so position 10 gives 10 - 6 -
        // 3 = 1. Header and blank cells give a day below 1, and positions past the last day exceed
        // footerCount; both are ignored.
        if (day < 1 || day > CalendarState.footerCount) {
            return;
        }
        // The selection is redrawn even when the day has no attendance entry and no sheet opens.
        CalendarState.selectedDay = day;
        calendarAdapter.notifyDataSetChanged();
        for (AttendanceModel attendance : attendanceList) {
            // Only entries with a transaction open a sheet, and break stops at the first match, so
            // each tap shows at most one sheet.
            if (attendance.getDay() == day && attendance.isTransactionAdded()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("AttendanceModel", attendance);
                bundle.putSerializable("PersonModel", person);
                bundle.putBoolean("IsAdminUser", AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false));
                AttendanceDetailFragment sheet = AttendanceDetailFragment.newInstance(requireActivity(), bundle);
                // The child fragment manager ties the sheet's lifetime to this fragment.
                sheet.show(getChildFragmentManager(), "AttendanceDetailFragment");
                break;
            }
        }
    }

    /**
     * After the admin confirms, adds the attendance's date as a public holiday of the employee's
     * branch (with the description, or a default one), closes the detail sheet and reloads the
     * month.
     */
    public void markPublicHoliday(AttendanceModel attendance, String description, DialogFragment sheet) {
        // A missing attendance or an empty date returns before any dialog appears.
        if (!isAdded() || attendance == null || TextUtils.isEmpty(attendance.getDate())) {
            return;
        }
        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.profile_mark_holiday_title),
                String.format(getString(R.string.profile_mark_holiday_message), attendance.getDate()), null,
                getString(R.string.profile_mark_holiday_button), getString(R.string.common_cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        // The onDialogOpen callback dismisses the dialog and starts the save; a
                        // null or empty description falls back to the default holiday text.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        addHoliday(attendance.getDate(), TextUtils.isEmpty(description)
                                ? getString(R.string.profile_public_holiday) : description, sheet);
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        // This callback only dismisses the dialog, so nothing is written.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Saves a holiday record for the date under the company code from preferences and the person's
     * branch code; on success it closes the sheet and reloads the month.
     */
    private void addHoliday(String date, String description, DialogFragment sheet) {
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }
        HolidayModel holiday = new HolidayModel();
        holiday.setDate(date);
        holiday.setDescription(description);
        // When the date does not parse with DATE_FORMAT, year, month and monthYear stay unset, but
        // the record is still saved with its date and description.
        Date holidayDate = DateUtils.parseDate(date, new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
        if (holidayDate != null) {
            holiday.setYear(new SimpleDateFormat("yyyy", Locale.US).format(holidayDate));
            // With Locale.US, "MMM" yields a three-letter English month abbreviation.
            holiday.setMonth(new SimpleDateFormat("MMM", Locale.US).format(holidayDate));
            holiday.setMonthYear(monthYearFormat.format(holidayDate));
        }
        CommonMethods.showProgressDialog(requireActivity());
        // push() adds a new child under a generated key, so marking the same date twice stores two
        // records.
        AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getWorkForBranchCode())
                .push()
                .setValue(holiday)
                .addOnSuccessListener(unused -> {
                    // The callback can arrive after the fragment is detached, when requireActivity
                    // would throw, so it returns early.
                    if (!isAdded()) {
                        return;
                    }
                    CommonMethods.hideProgressDialog(requireActivity());
                    CommonMethods.showToast(getString(R.string.profile_holiday_marked));
                    if (sheet != null) {
                        sheet.dismiss();
                    }
                    reloadProfile();
                })
                .addOnFailureListener(e -> {
                    if (!isAdded()) {
                        return;
                    }
                    CommonMethods.hideProgressDialog(requireActivity());
                    // On failure the sheet stays open and the error's message is shown.
                    CommonMethods.showToast(e.getMessage());
                });
    }
}
