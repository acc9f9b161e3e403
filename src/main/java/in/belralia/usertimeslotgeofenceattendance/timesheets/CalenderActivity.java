/*
 * Shows one person's timesheet as a month grid with the selected day's entries listed below it.
 * The month comes from the launching intent, or is the current month if none is passed. That
 * month's records are read once from the Firebase database into dailyEntries, which also supplies
 * the filled-days and hours summary. Tapping a grid cell turns its position back into a day of the
 * month and fills the list from dailyEntries. The add button opens the history screen for the
 * chosen day, and a successful return reloads the month. The grid's month, year, selected day and
 * first-day offset live in static fields of CalendarHelper, which this activity reads.
 */
package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timesheet.CalendarGridAdapter;
import app.timesheet.CalendarHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PerMonthTimeSheetEntryDaysModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Also serves as the click listener for the month arrows, back view and add button, and as the
 * item-click listener for the calendar grid.
 */
public class CalenderActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ImageView previousButton;
    public ImageView nextButton;
    public TimeSheetAdapter entryAdapter;
    public GridView calendarGrid;
    /**
     * Holds one PerMonthTimeSheetEntryDaysModel per filled day of the displayed month. It is
     * cleared at the start of each reload and is also the data for the export.
     */
    public ArrayList dailyEntries = new ArrayList();
    /**
     * Static, so the value is shared by every instance; the grid click handler resets it to -1.
     */
    public static int selectedPosition;
    int selectedIndex = 0;
    private FloatingActionButton addFab;
    private CalendarGridAdapter calendarAdapter;
    private TextView monthText;
    private TextView filledSummaryText;
    private PersonModel person;
    /**
     * Month and year passed in the intent under "MonthYear", parsed with
     * Constants.MONTH_YEAR_FORMAT; null means the current month.
     */
    private String monthYear;

    /**
     * Order matters here: monthText must hold the month before loadMonthEntries runs, because its
     * text is part of the database path that method reads.
     */
    private void initViews() {
        previousButton = findViewById(R.id.previousMonth);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }

        nextButton = findViewById(R.id.nextMonth);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        addFab = findViewById(R.id.addFab);
        if (addFab != null) {
            addFab.setOnClickListener(this);
        }
        // Admin users only view timesheets, so the add button starts hidden for them.
        if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
            addFab.hide();
        }

        filledSummaryText = findViewById(R.id.filledSummaryText);
        monthText = findViewById(R.id.currentMonth);

        Calendar calendar = Calendar.getInstance();
        if (monthText != null) {
            if (monthYear != null) {
                // If the string cannot be parsed, passingDate keeps the current time, so the
                // current month and year are used.
                Date date = DateUtils.parseDate(monthYear, new SimpleDateFormat(Constants.MONTH_YEAR_FORMAT, Locale.US));
                Calendar passingDate = Calendar.getInstance();
                if (date != null) {
                    passingDate.setTime(date);
                }
                // Only month and year are copied across; the day of month stays today's.
                calendar.set(Calendar.MONTH, passingDate.get(Calendar.MONTH));
                calendar.set(Calendar.YEAR, passingDate.get(Calendar.YEAR));
            }
            monthText.setText(new SimpleDateFormat(Constants.MONTH_YEAR_FORMAT, Locale.US).format(calendar.getTime()));
        }

        View backView = findViewById(R.id.backNav);
        if (backView != null) {
            backView.setOnClickListener(this);
        }

        // Sets up CalendarHelper's static state for this month before the grid adapter below is
        // created and the selected day is checked.
        CalendarHelper.setupCalendar(this,calendar);
        loadMonthEntries();

        calendarGrid = findViewById(R.id.calendarGridView);
        if (calendarGrid != null) {
            calendarGrid.setOnItemClickListener(this);
            calendarAdapter = new CalendarGridAdapter(this);
            calendarGrid.setAdapter(calendarAdapter);
            if (CalendarHelper.selectedDay != -1) {
                if (CalendarHelper.firstDayOffset != -1) {
                    // grid position of the selected day
                    int getFirstDays = CalendarHelper.firstDayOffset + 6;
                    // Worked example: with firstDayOffset 2 and selectedDay 5, cell 2 + 6 + 5 = 13
                    // is checked.
                    int firstDate = getFirstDays + CalendarHelper.selectedDay;
                    calendarGrid.setItemChecked(firstDate, true);
                    BaseAdapter adapter = calendarAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }

        // The entries list starts empty and is filled later by loadMonthEntries' callback or by a
        // grid tap.
        RecyclerView viewById = findViewById(R.id.timeSheetEntryView);
        if (viewById != null) {
            RecyclerView recyclerView = viewById;
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            ArrayList arrayList = new ArrayList();
            entryAdapter = new TimeSheetAdapter(this, arrayList);
            recyclerView.setAdapter(entryAdapter);
            Log.d("EVENTS_ADAPTER", "set adapter");
        }

        loadData();
    }

    /**
     * Returns false for admin users and for any day after the present moment. Day, month and year
     * are set on a Calendar that keeps the time of day from getInstance, so today is editable:
     * that time is at or before the new Date() used in the check.
     */
    private boolean isDayEditable(int selectedDate) {
        if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
            boolean editable = true;

            Calendar calendar = Calendar.getInstance();
            calendar.set(CalendarHelper.selectedYear, CalendarHelper.selectedMonth, selectedDate);

            Date dateToBeChecked = new Date();
            dateToBeChecked.setTime(calendar.getTimeInMillis());

            // future days cannot be edited
            if (dateToBeChecked.after(new Date())) {
                editable = false;
            }

            return editable;
        } else {
            return false;
        }
    }

    private void loadData() {
        CommonMethods.fetchWorkAreas(this, false, null);
    }

    /**
     * The export file name is the person's name, branch and displayed month joined with
     * underscores, for example name_branch_month.
     */
    private void exportEntries(boolean showDialog) {
        CommonMethods.exportTimeSheet(this,
                person.getName().concat("_")
                        .concat(person.getWorkForBranchName()).concat("_")
                        .concat(monthText.getText().toString()), dailyEntries);
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    /**
     * Title and subtitle are set only when a person was passed in; the up arrow goes through
     * navigateBack to onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        if (person != null) {
            toolbar.setTitle(person.getName().concat("'s timesheet"));
            toolbar.setSubtitle(person.getWorkForBranchName());
        }
        toolbar.setContentInsetStartWithNavigation(getResources().getInteger(R.integer.action_bar_inset_start_material));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));
    }

    public void clearEntries() {
        if (entryAdapter != null) {
            entryAdapter.clearEntries();

        }
    }

    /**
     * Reads the displayed month from timeSheetsRef under company code, then the person's key, then
     * the month text. Each child key there is a date in Constants.DATE_FORMAT, and its children
     * are that date's entries. Calls can be repeated, because the list and the summary are reset
     * first.
     */
    public void loadMonthEntries() {
        if (dailyEntries != null) {
            dailyEntries.clear();
        }

        // The summary shows zero days and zero hours until data arrives, and stays that way if the
        // month has no records.
        filledSummaryText.setText("Filled for ".concat(String.valueOf(0)).concat(" days").concat(" (").concat(" ")
                .concat(String.valueOf(0)).concat(" Hours ").concat(")"));

        // The progress dialog is hidden in both callbacks, so it closes whether the read succeeds
        // or fails.
        CommonMethods.showProgressDialog(this);
        AttendanceApplication.timeSheetsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getFirebaseKey()).child(monthText.getText().toString().trim()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                CommonMethods.hideProgressDialog(CalenderActivity.this);
                CommonMethods.showToast(databaseError.getMessage());
                if (calendarAdapter != null) {
                    calendarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    boolean isSameMonth = false;
                    // Only the month field is compared, to decide whether today's entries should
                    // be shown right away.
                    if (Calendar.getInstance().get(Calendar.MONTH) == CalendarHelper.selectedMonth) {
                        isSameMonth = true;
                    }
                    // Hours and minutes are totalled separately and only joined into minutes after
                    // the loop.
                    long totalHours = 0;
                    long totalMins = 0;

                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        ArrayList<TimeSheetEntryHistoryModel> timeSheetEntryHistoryList = new ArrayList<>();

                        PerMonthTimeSheetEntryDaysModel model = new PerMonthTimeSheetEntryDaysModel();
                        model.setFireBaseId(dataSnapshot1.getKey());
                        model.setDate(dataSnapshot1.getKey());
                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
                        DateFormat formatter = new SimpleDateFormat(Constants.DAY_FORMAT, Locale.US);
                        // The day number is taken from the date key through Constants.DAY_FORMAT;
                        // it is later matched against the grid's day. If the key cannot be parsed,
                        // the day is not set on the model.
                        Date date = DateUtils.parseDate(dataSnapshot1.getKey(), sdf);
                        if (date != null) {
                            model.setDay(Integer.parseInt(formatter.format(date)));
                        }

                        // Every date key in the snapshot counts as a filled day, whatever its
                        // entries contain.
                        model.setTimeSheetFilled(true);

                        long elapsedHours = 0;
                        long elapsedMinutes = 0;

                        for (DataSnapshot dataSnapshot2 : dataSnapshot1.getChildren()) {
                            TimeSheetEntryHistoryModel entryHistoryModel = dataSnapshot2.getValue(TimeSheetEntryHistoryModel.class);
                            entryHistoryModel.setFireBaseId(dataSnapshot2.getKey());
                            entryHistoryModel.setDate(model.getDate());
                            timeSheetEntryHistoryList.add(entryHistoryModel);

                            Date start = CommonMethods.parseDateTime(entryHistoryModel.getStartDateTime());
                            Date end = CommonMethods.parseDateTime(entryHistoryModel.getEndDateTime());
                            long diff = end.getTime() - start.getTime();
                            // Each entry's duration is split into whole hours and leftover
                            // minutes. A difference of 5,400,000 ms gives eMinutes 30 and eHours
                            // 1.
                            long eMinutes = diff / (60 * 1000) % 60;
                            long eHours = diff / (60 * 60 * 1000) % 24;
                            elapsedHours = elapsedHours + eHours;
                            elapsedMinutes = elapsedMinutes + eMinutes;

                            // The same parts are added to the month totals so the summary needs no
                            // second pass.
                            totalHours = totalHours + eHours;
                            totalMins = totalMins + eMinutes;

                        }

                        long elapsedMins = elapsedHours * 60 + elapsedMinutes;

                        // Shown as hours.minutes, e.g. 615 minutes gives "10.15"; 24 hours or more
                        // are not wrapped.
                        model.setTotalDailyFilledHours(String.format(Locale.US, "%02d.%02d", elapsedMins / 60, elapsedMins % 60).concat(" H"));
                        model.setTimeSheetEntryHistoryList(timeSheetEntryHistoryList);
                        dailyEntries.add(model);

                        // This fills the list for the selected day when the current month is
                        // shown, so the user doesn't have to tap a cell first.
                        if (isSameMonth && CalendarHelper.selectedDay == model.getDay()) {
                            entryAdapter.updateEntries(timeSheetEntryHistoryList);
                        }
                    }

                    // Example: days of 1 h 50 min and 0 h 30 min leave totalHours 1 and totalMins
                    // 80, so totalMin is 140 and the summary shows "02.20".
                    long totalMin = (totalHours * 60) + totalMins;

                    // Shown as hours.minutes like the daily total, without wrapping past 24 hours.
                    filledSummaryText.setText("Filled for ".concat(String.valueOf(dailyEntries.size())).concat(" days")
                            .concat(" (").concat(" ").concat(String.format(Locale.US, "%02d.%02d", totalMin / 60, totalMin % 60)).concat(" Hours ").concat(")"));


                }
                CommonMethods.hideProgressDialog(CalenderActivity.this);
                // The grid is redrawn after each load so its cells can show the newly loaded days.
                if (calendarAdapter != null) {
                    calendarAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void hideAddButton() {
        addFab.setVisibility(View.GONE);
    }

    public void showAddButton() {
        addFab.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 12 is the one used when opening TimeSheetHistoryActivity, so a successful
     * return from there clears the list and reloads the whole month.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            clearEntries();
            loadMonthEntries();
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view.getId() == R.id.previousMonth) {
                // Month changes are handled by CalendarHelper, which updates the shared month
                // state, the header text and the grid.
                CalendarHelper.showPreviousMonth(previousButton, monthText, calendarGrid, calendarAdapter);
            } else if (view.getId() == R.id.nextMonth) {
                CalendarHelper.showNextMonth(nextButton, monthText, calendarGrid, calendarAdapter);
            } else if (view.getId() == R.id.backNav) {
                // The back view returns to DashboardActivity with the same person and ends this
                // screen.
                Bundle b = new Bundle();
                b.putSerializable("PersonModel", person);
                Intent i = new Intent(this, DashboardActivity.class);
                i.putExtras(b);
                startActivity(i);
                finish();
            } else if (view.getId() == R.id.addFab) {
                // This turns the checked grid position back into a day of the month, using the
                // same offset as initViews. Only a day of 1 or more is accepted below.
                int selectedDate = calendarGrid.getCheckedItemPosition() - (CalendarHelper.firstDayOffset + 6);
                // Worked example: with firstDayOffset 2 and cell 13 checked, selectedDate is 13 -
                // 8 = 5. With no cell checked, or a cell before day 1, the value is 0 or below and
                // nothing opens.
                if (selectedDate > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(CalendarHelper.selectedYear, CalendarHelper.selectedMonth, selectedDate);

                    Date calenderDate = new Date();
                    calenderDate.setTime(calendar.getTimeInMillis());

                    SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
                    String selectedDateString = null;
                    try {
                        selectedDateString = sdf.format(calenderDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The history screen receives the person, the displayed month text and the
                    // chosen date in Constants.DATE_FORMAT; the result comes back to
                    // onActivityResult.
                    Bundle b = new Bundle();
                    b.putSerializable("PersonModel", person);
                    b.putString("SelectedMonth", monthText.getText().toString().trim());
                    b.putString("SelectedDate", selectedDateString);
                    Intent i = new Intent(this, TimeSheetHistoryActivity.class);
                    i.putExtras(b);
                    startActivityForResult(i, 12);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_calender);

        // Person and month are read before setupToolbar and initViews because both of those use
        // them.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            person = (PersonModel) bundle1.getSerializable("PersonModel");
            monthYear = bundle1.getString("MonthYear");

        } else {
            finish();
        }
        setupToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calender, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The cached month data and the adapter's list are cleared before the activity is torn
        // down.
        if (!dailyEntries.isEmpty()) {
            dailyEntries.clear();
        }
        clearEntries();
        super.onDestroy();
        System.gc();
    }

    /**
     * Each tap sets CalendarHelper's selection first, then decides whether the add button shows,
     * then refills the list for the tapped day.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        if (adapterView.getId() == R.id.calendarGridView) {
            CalendarHelper.selectPosition(calendarAdapter, i);
            selectedPosition = -1;
            // When no first-day offset is known, the tapped position cannot be turned into a day,
            // so adding is not offered.
            if (CalendarHelper.firstDayOffset != -1) {
                int selectedDate = i - (6 + CalendarHelper.firstDayOffset);
                if (!isDayEditable(selectedDate)) {
                    hideAddButton();
                } else {
                    showAddButton();
                }
            } else {
                hideAddButton();
            }

            // The list is emptied first, so a day with no saved entries shows an empty list.
            clearEntries();

            if (CalendarHelper.firstDayOffset != -1) {
                if (dailyEntries != null && !dailyEntries.isEmpty()) {
                    boolean isFilledForThisDate = false;
                    // Same conversion as above: position i minus (6 + firstDayOffset) gives the
                    // day number that is compared with each model's day.
                    int selectedDate = i - (6 + CalendarHelper.firstDayOffset);
                    Log.d("SELECTED_SAVED_DATE", String.valueOf(selectedDate));
                    for (int k = 0, size = dailyEntries.size(); k < size; k++) {
                        if (selectedDate == ((PerMonthTimeSheetEntryDaysModel) dailyEntries.get(k)).getDay() && ((PerMonthTimeSheetEntryDaysModel) dailyEntries.get(k)).isTimeSheetFilled()) {
                            entryAdapter.updateEntries(((PerMonthTimeSheetEntryDaysModel) dailyEntries.get(k)).getTimeSheetEntryHistoryList());
                            isFilledForThisDate = true;
                        }
                    }
                    // A matching filled day ends the handler here, and the reset below is skipped.
                    if (isFilledForThisDate) {
                        return;
                    }
                }
            }

            if (addFab.getVisibility() != View.VISIBLE) {
                selectedPosition = -1;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Export is only offered once the month has loaded at least one filled day; otherwise a
        // "No data found." alert is shown.
        if (menuItem.getItemId() == R.id.exportTimeSheet) {
            if (dailyEntries != null && !dailyEntries.isEmpty()) {
                CommonMethods.showExportDialog(this, reportVisible -> exportEntries(reportVisible));
            } else {
                CommonMethods.showAlertDialog(this, getString(R.string.attention), "No data found.", null, getString(R.string.okay));
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
