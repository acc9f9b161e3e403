/*
 * Shows a person's monthly timesheet dashboard: it reads one month of entries from the Firebase
 * timesheets node, sums the time of each entry into per-day and per-work-area totals, and fills
 * summary texts and two horizontal bar charts from them. onCreate needs a PersonModel extra, sets
 * up the toolbar, then initViews wires the widgets, builds a strip of the last six dates and
 * starts the first load. loadTimeSheets is the only method here that reads data, and resetViews
 * followed by loadCurrentMonth is the refresh sequence used by reloadData and after a successful
 * return from the history screen. The month label in monthText doubles as the Firebase child key,
 * and CalendarHelper's selected month and year decide which month counts as the current one.
 */
package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.DataModel;
import in.belralia.usertimeslotgeofenceattendance.model.PerMonthTimeSheetEntryDaysModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import app.timesheet.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for the two month arrows and the calendar text, while the date rows
 * and the filter button use a lambda and a method reference of their own.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Work-area rows copied from the first load after a reset; it is filled only while empty, so
     * the work-area names text is written once per reset, and resetViews clears it so the next
     * load can fill it again.
     */
    private ArrayList workAreaList = new ArrayList();
    /**
     * Drives the floating menu; back presses and a returned history result collapse it first, and
     * its expand and collapse callbacks swap the status bar colour.
     */
    private FabMenu fabMenuController;
    private TextView totalHoursText;
    /**
     * Status bar colour captured when the floating menu expands and restored when it collapses; it
     * holds 0 until the first expansion.
     */
    private int savedStatusBarColor;
    private TextView filledDaysText, remainingDaysText, workAreasText;
    /**
     * Shows the selected month in MONTH_YEAR_FORMAT; its text is used as the Firebase month key
     * and passed to the history screen, so it has to keep that format.
     */
    TextView monthText;
    public ImageView previousMonthButton, nextMonthButton;
    private HorizontalBarChart dailyChart, workAreaChart;
    private ImageView workAreaFilterButton;
    private TextView averageText;
    /**
     * Holds the projected monthly total and is made visible only when the selected month is the
     * current one.
     */
    private LinearLayout summaryLayout;
    private TextView monthSelectorText;
    /**
     * Set in onCreate from the PersonModel extra; onCreate finishes the activity before any view
     * setup when it is missing, so the loading code can read it without a check.
     */
    private PersonModel person;
    private String thisMonthLabel = "This Month", lastWeekLabel = "Last Week", todayLabel = "Today";

    private void initViews() {
        previousMonthButton = findViewById(ViewIds.S5);
        if (previousMonthButton != null) {
            previousMonthButton.setOnClickListener(this);
        }
        nextMonthButton = findViewById(ViewIds.R5);
        if (nextMonthButton != null) {
            nextMonthButton.setOnClickListener(this);
        }
        filledDaysText = findViewById(ViewIds.se);
        monthText = findViewById(ViewIds.Q5);
        Calendar calendar = Calendar.getInstance();
        if (monthText != null) {
            // The US locale keeps the month name independent of the device language, which matters
            // because this text later becomes a database key.
            monthText.setText(new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(calendar.getTime()));
        }
        // Hands the same Calendar to CalendarHelper, whose selectedMonth and selectedYear are read
        // later by loadTimeSheets and onActivityResult.
        CalendarHelper.setupCalendar(this, calendar);
        TextView calendar_tv = findViewById(ViewIds.Bd);
        if (calendar_tv != null) {
            calendar_tv.setOnClickListener(this);
        }

        monthSelectorText = findViewById(ViewIds.O8);
        if (monthSelectorText != null) {
            monthSelectorText.setOnClickListener(this);
        }
        workAreasText = findViewById(ViewIds.ya);
        remainingDaysText = findViewById(ViewIds.Ib);
        averageText = findViewById(ViewIds.o9);
        summaryLayout = findViewById(ViewIds.I5);
        totalHoursText = findViewById(ViewIds.ae);
        Fab parentFab = findViewById(ViewIds.w2);
        View subFab1 = findViewById(ViewIds.F2);
        View subFab2 = findViewById(ViewIds.p6);
        // Admin users get no visible floating button; Fab.hide only sets INVISIBLE, so the button
        // keeps its place in the layout and FabMenu still receives it below.
        if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
            parentFab.hide();
        }


        LinearLayout layout = findViewById(ViewIds.G4);
        // Rebuilding the strip from empty keeps repeated calls from stacking extra rows.
        layout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The loop runs i from 7 down to 1: i equal to 7 is the header row and 6 through 1 become
        // six date rows.
        int i = 7;
        SimpleDateFormat format = new SimpleDateFormat("E, dd-MMM-yy", Locale.US);
        Drawable calendarIcon = ContextCompat.getDrawable(this, DrawableIds.z);
        BitmapDrawable bitmapDrawable = null;
        if (calendarIcon != null) {
            // The drawable is cast to BitmapDrawable, so the resource has to be a bitmap; it is
            // scaled to 30 by 30 pixels once and shared by all six rows.
            Bitmap bitmap = ((BitmapDrawable) calendarIcon).getBitmap();
            bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
        }
        while (i != 0) {
            TextView txtView = new TextView(this);
            if (i == 7) {
                txtView.setText("SELECT DATE");
                txtView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            } else {
                Calendar cal = Calendar.getInstance();
                // The offset is -(i-1), so i equal to 6 gives five days ago and i equal to 1 gives
                // today, and rows appear oldest first under the header.
                cal.add(Calendar.DATE, (i - 1) * -1);
                txtView.setText(format.format(new Date(cal.getTimeInMillis())));
                if (bitmapDrawable != null) {
                    txtView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                }
                txtView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                // The tag keeps the row's date in milliseconds for onDateSelected; the header row
                // gets no tag and no listener, so it never reaches that cast.
                txtView.setTag(cal.getTimeInMillis());
                txtView.setOnClickListener(v -> {
                    onDateSelected(v);
                });
            }
            txtView.setLayoutParams(params);
            txtView.setGravity(Gravity.CENTER);
            txtView.setTextSize(14);
            txtView.setPadding(15, 15, 15, 10);
            // Ids run 7 for the header and 6 to 1 for the dates, following the loop counter.
            txtView.setId(i);
            layout.addView(txtView);
            i--;
        }

        int colorResId = ContextCompat.getColor(this, ColorIds.e);
        int colorResIdRed = ContextCompat.getColor(this, ColorIds.o);
        fabMenuController = new FabMenu(parentFab, subFab1, subFab2, colorResId, colorResIdRed);
        fabMenuController.setOnMenuStateListener(new FabMenu.OnMenuStateListener() {
            @Override
            public void onCollapsed() {
                setStatusBarColor(savedStatusBarColor);
            }

            @Override
            public void onExpanded() {
                // The current colour is saved before it is overwritten, so onCollapsed can put the
                // same colour back.
                savedStatusBarColor = getCurrentStatusBarColor();
                setStatusBarColor(ContextCompat.getColor(DashboardActivity.this, ColorIds.o));
            }

        });
        dailyChart = findViewById(ViewIds.c);
        workAreaChart = findViewById(ViewIds.d);
        workAreaFilterButton = findViewById(ViewIds.k4);
        // The handler receives its data only through the view's tag, which loadTimeSheets sets to
        // the month's work-area rows.
        workAreaFilterButton.setOnClickListener(DashboardActivity::onWorkAreaFilterClick);
        // resetViews puts every summary field in its zero state first, so a month without data
        // keeps those defaults after the load.
        resetViews();
        loadCurrentMonth();
    }

    /**
     * Reads the month node once, with no live listener, at timeSheetsRef, then company code,
     * person key and month name, under a progress dialog that both callbacks close. Each child is
     * a day keyed by a date string, and each grandchild is a TimeSheetEntryHistoryModel whose
     * start and end times give its duration.
     */
    private void loadTimeSheets(String monthName) {
        CommonMethods.showProgressDialog(this);
        AttendanceApplication.timeSheetsRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(person.getFirebaseKey())
                .child(monthName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<PerMonthTimeSheetEntryDaysModel> fullMonthList = new ArrayList<>();
                        ArrayList workAreaRowsList = new ArrayList();
                        long totalHoursTaken = 0;
                        long totalMinutesTaken = 0;

                        // date is the first day of the selected month; selectedMonth is
                        // zero-based, hence the +1, so month index 2 builds "1/3/" followed by the
                        // year.
                        Date date = DateUtils.parseDate("1/" + (CalendarHelper.selectedMonth + 1) + "/" + CalendarHelper.selectedYear, new SimpleDateFormat("dd/MM/yyyy", Locale.US));
                        boolean isThisMonth = false;
                        // Comparing the "MMM yyyy" text of that date with the text for now decides
                        // whether the selected month is the current one, which controls the
                        // summary block and the day-count branch below.
                        if (date != null && (new SimpleDateFormat("MMM yyyy", Locale.US).format(date).equals(new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date())))) {
                            isThisMonth = true;
                            summaryLayout.setVisibility(View.VISIBLE);
                        } else {
                            summaryLayout.setVisibility(View.GONE);
                        }

                        // A missing month node leaves the reset defaults in place apart from the
                        // summary visibility set above.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                long timePerDayHours = 0;
                                long timePerDayMinutes = 0;
                                ArrayList timeSheetRowList = new ArrayList();
                                // Every day node that exists counts as one filled day, whatever
                                // number of entries it holds.
                                PerMonthTimeSheetEntryDaysModel days = new PerMonthTimeSheetEntryDaysModel();
                                days.setFireBaseId(snapshot.getKey());
                                days.setDate(snapshot.getKey());
                                SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_KEY_FORMAT, Locale.US);
                                SimpleDateFormat dayFormat = new SimpleDateFormat(AppConstants.DAY_OF_MONTH_FORMAT, Locale.US);
                                // When the key doesn't parse with DATE_KEY_FORMAT, the day number
                                // is left unset.
                                Date dateFormat = DateUtils.parseDate(snapshot.getKey(), format);
                                if (dateFormat != null) {
                                    days.setDay(Integer.parseInt(dayFormat.format(dateFormat)));
                                }
                                days.setTimeSheetFilled(true);
                                for (DataSnapshot snapShot1 : snapshot.getChildren()) {
                                    TimeSheetEntryHistoryModel timeSheetEntryHistoryModel = snapShot1.getValue(TimeSheetEntryHistoryModel.class);
                                    timeSheetEntryHistoryModel.setFireBaseId(snapShot1.getKey());
                                    timeSheetEntryHistoryModel.setDate(days.getDate());
                                    timeSheetRowList.add(timeSheetEntryHistoryModel);

                                    Date startDate = CommonMethods.parseDateTime(timeSheetEntryHistoryModel.getStartDateTime());
                                    Date endDate = CommonMethods.parseDateTime(timeSheetEntryHistoryModel.getEndDateTime());
                                    // The span is split into whole hours modulo 24 and leftover
                                    // minutes, for example 09:00 to 17:45 gives 8 and 45; seconds
                                    // are dropped and a span of 25 hours counts as 1 hour.
                                    long diff = endDate.getTime() - startDate.getTime();
                                    long minutes = (diff / (60 * 1000) % 60);
                                    long hours = (diff / (60 * 60 * 1000) % 24);

                                    // Minutes are summed without carrying into hours; later steps
                                    // turn hours times 60 plus minutes back into a single minute
                                    // total.
                                    timePerDayHours += hours;
                                    timePerDayMinutes += minutes;

                                    totalHoursTaken += hours;
                                    totalMinutesTaken += minutes;

                                    boolean isWorkAreaCreated = false;
                                    // A linear search by name merges entries of the same work area
                                    // into one row, adding their hours and minutes separately.
                                    for (Object workAreaObj : workAreaRowsList) {
                                        if (((DataModel) workAreaObj).getName() != null && ((DataModel) workAreaObj).getName().equals(timeSheetEntryHistoryModel.getWorkAreaName())) {
                                            ((DataModel) workAreaObj).setTotalHours((((DataModel) workAreaObj).getTotalHours() + hours));
                                            ((DataModel) workAreaObj).setTotalMinutes((((DataModel) workAreaObj).getTotalMinutes() + minutes));
                                            isWorkAreaCreated = true;
                                            break;
                                        }
                                    }
                                    if (!isWorkAreaCreated) {
                                        // An entry without a work-area name still counts toward
                                        // the day and month totals but creates no work-area row.
                                        if (timeSheetEntryHistoryModel.getWorkAreaName() != null) {
                                            DataModel dataModel = new DataModel();
                                            dataModel.setName(timeSheetEntryHistoryModel.getWorkAreaName());
                                            dataModel.setTotalHours((hours));
                                            dataModel.setTotalMinutes((minutes));
                                            workAreaRowsList.add(dataModel);
                                        }
                                    }
                                }
                                // In minutes: 3 hours and 80 minutes gives 260.
                                long totalMinutes = (timePerDayHours * 60) + timePerDayMinutes;
                                // DateUtils.parseDate reads the minute total through the "mm"
                                // pattern, and the HH.mm output becomes the day's display string;
                                // a null parse leaves that string unset, and drawDailyChart later
                                // replaces it.
                                Date dateMinutes = DateUtils.parseDate(String.valueOf(totalMinutes), new SimpleDateFormat("mm", Locale.US));
                                if (dateMinutes != null) {
                                    SimpleDateFormat hoursMinutesFormat = new SimpleDateFormat("HH.mm", Locale.US);
                                    days.setTotalDailyFilledHours(hoursMinutesFormat.format(dateMinutes));
                                }
                                // The raw hours and minutes are kept as well, because the daily
                                // chart computes its bar values from them.
                                days.setTotalHours(timePerDayHours);
                                days.setTotalMinutes(timePerDayMinutes);
                                days.setTimeSheetEntryHistoryList(timeSheetRowList);
                                fullMonthList.add(days);
                            }
                            // The month total in minutes, for example 20 hours plus 34 minutes
                            // gives 1234, which the text below shows as 20.34.
                            long selectedMinutes = (totalHoursTaken * 60) + totalMinutesTaken;
                            // Shown as hours.minutes; 24 hours or more are not wrapped.
                            filledDaysText.setText("Filled for ".concat(String.valueOf(fullMonthList.size())).concat(" days").concat(" ( ").concat(String.format(Locale.US, "%02d.%02d", selectedMinutes / 60, selectedMinutes % 60)).concat(" Hours )"));

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            Date currentDate = null;
                            long dayCount = 0;
                            // For the current month, the elapsed days run from the first to today,
                            // including today. For a past or future month, the count is the whole
                            // month, first to last day inclusive.
                            if (isThisMonth) {
                                currentDate = DateUtils.parseDate(CalendarHelper.currentDay + "/" + (CalendarHelper.selectedMonth + 1) + "/" + CalendarHelper.selectedYear, simpleDateFormat);
                                if (currentDate != null) {
                                    long difference = currentDate.getTime() - date.getTime();
                                    // For example, the 1st to the 10th gives 10 days. With 7
                                    // filled days, 3 is shown as remaining.
                                    dayCount = difference / (24 * 60 * 60 * 1000) + 1;
                                    remainingDaysText.setText(String.valueOf(dayCount - fullMonthList.size()));
                                } else {
                                    remainingDaysText.setText("");
                                }
                            } else {
                                Calendar monthCalendar = Calendar.getInstance();
                                monthCalendar.setTime(date);
                                // getActualMaximum returns the real length of the selected month,
                                // for example 30, so the last day minus the first gives 29 days
                                // plus one, and 22 filled days leave 8 remaining.
                                int lastDayOfMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                monthCalendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
                                currentDate = monthCalendar.getTime();
                                long difference = currentDate.getTime() - date.getTime();
                                dayCount = (difference / (24 * 60 * 60 * 1000) + 1);
                                remainingDaysText.setText(String.valueOf(dayCount - fullMonthList.size()));
                            }
                            // The average divides by filled days rather than elapsed days, for
                            // example 3150 minutes over 7 filled days gives 450 minutes a day.
                            long avgMinutes = selectedMinutes / fullMonthList.size();
                            // Formatted through the same "mm" then "HH.mm" route as the daily
                            // string; a null parse leaves the reset value in averageText.
                            Date avgDate = DateUtils.parseDate(String.valueOf(avgMinutes), new SimpleDateFormat("mm", Locale.US));
                            if (avgDate != null) {
                                SimpleDateFormat formatMin = new SimpleDateFormat("HH.mm", Locale.US);
                                averageText.setText(formatMin.format(avgDate));
                            }
                            if (isThisMonth) {
                                // Projected hours for the whole month at the current daily average
                                Calendar monthCalendar = Calendar.getInstance();
                                // monthCalendar keeps the current time of day, while currentDate
                                // comes from a date-only string, so the division floors to the
                                // whole days after currentDate, for example the 10th of a 30-day
                                // month gives 20.
                                int lastDayOfMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                monthCalendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);

                                long remainingTillEndOfMonth = (monthCalendar.getTime().getTime() - currentDate.getTime()) / (24 * 60 * 60 * 1000);
                                String todayDate = new SimpleDateFormat(AppConstants.DATE_KEY_FORMAT, Locale.US).format(new Date());
                                // Today is added to the projection only when it has no day node
                                // yet, so 20 becomes 21, because a filled today is already counted
                                // in selectedMinutes.
                                boolean timeSheetFilled = false;
                                for (PerMonthTimeSheetEntryDaysModel sheetEntryDaysModel : fullMonthList) {
                                    if (sheetEntryDaysModel.getDate().equals(todayDate)) {
                                        timeSheetFilled = true;
                                        break;
                                    }
                                }

                                if (!timeSheetFilled) {
                                    remainingTillEndOfMonth = (long) (remainingTillEndOfMonth + 1);
                                }
                                // Continuing the example, 21 days at 450 minutes gives 9450, plus
                                // 3150 already filled gives 12600 minutes, which becomes 210 hours
                                // and 0 minutes.
                                long endOfMonthMinutes = (remainingTillEndOfMonth * avgMinutes);
                                long totalEstimatedHours = (endOfMonthMinutes + selectedMinutes);
                                int hours = (int) totalEstimatedHours / 60;  //since both are ints, you get an int
                                int minutes = (int) totalEstimatedHours % 60;

                                // Each part is padded to two digits, for example 5 hours and 7
                                // minutes shows as 05.07, while hours of 100 or more print in
                                // full.
                                String remainingTotalHours = hours < 10 ? "0".concat(String.valueOf(hours)) : String.valueOf(hours);
                                String remainingTotalMinutes = minutes < 10 ? "0".concat(String.valueOf(minutes)) : String.valueOf(minutes);
                                totalHoursText.setText(remainingTotalHours.concat(".").concat(remainingTotalMinutes));
                            }
                            // The button tag carries this month's work-area rows for
                            // onWorkAreaFilterClick.
                            workAreaFilterButton.setTag(workAreaRowsList);
                            DashboardActivity.this.drawDailyChart(fullMonthList);
                            DashboardActivity.this.drawWorkAreaChart(workAreaRowsList, workAreaChart);
                            if (workAreaList.isEmpty()) {
                                workAreaList.addAll(workAreaRowsList);
                                StringBuilder workAreas = new StringBuilder();
                                if (!workAreaRowsList.isEmpty()) {
                                    // Only named entries create rows, so every name here is
                                    // non-null; they are joined with ", " in the order the work
                                    // areas were first seen.
                                    for (int i = 0, len = workAreaRowsList.size(); i < len; i++) {
                                        if (i == 0) {
                                            workAreas = new StringBuilder(((DataModel) (workAreaRowsList.get(i))).getName());
                                        } else {
                                            workAreas.append(", ").append(((DataModel) (workAreaRowsList.get(i))).getName());
                                        }
                                    }
                                }
                                // An empty join keeps the "No Work Areas" text that resetViews
                                // set.
                                if (!workAreas.toString().trim().isEmpty()) {
                                    workAreasText.setText(workAreas.toString());
                                }
                            }
                        }
                        // The dialog is closed only after all views are updated, and also when the
                        // month node is missing.
                        CommonMethods.hideProgressDialog(DashboardActivity.this);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On cancellation the dialog closes and the error message is shown as a
                        // toast, and the views keep their reset state.
                        CommonMethods.hideProgressDialog(DashboardActivity.this);
                        CommonMethods.showToast(error.getMessage());
                    }
                });
    }

    private int getCurrentStatusBarColor() {
        return getWindow().getStatusBarColor();
    }

    /**
     * Opens TimeSheetHistoryActivity for the tapped row's date with request code 12, which
     * onActivityResult checks, passing the person, the month label and the date formatted as a
     * DATE_KEY_FORMAT key.
     */
    private void onDateSelected(View v) {
        long dateInMillis = (long) v.getTag();
        String dateKey = new SimpleDateFormat(AppConstants.DATE_KEY_FORMAT, Locale.US).format(new Date(dateInMillis));
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        bundle.putString("SelectedMonth", monthText.getText().toString().trim());
        bundle.putString("SelectedDate", dateKey);
        Intent intent = new Intent(DashboardActivity.this, TimeSheetHistoryActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 12);
    }


    private static void onWorkAreaFilterClick(View view) {
        ArrayList list = (ArrayList) view.getTag();
        if (list != null) {
            list.isEmpty();
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so an open floating menu closes before
     * the screen does.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void loadCurrentMonth() {
        // The trimmed month label is the Firebase month key, so a change to MONTH_YEAR_FORMAT
        // changes which node is read.
        String monthString = monthText.getText().toString().trim();
        loadTimeSheets(monthString);
    }

    /**
     * Clears the chart and, for null or empty input, shows "No data found" with a 60 px minimum
     * height; otherwise it draws one bar per filled day, labelled by its date key, in the order
     * the days arrived from Firebase.
     */
    private void drawDailyChart(ArrayList timeSheetsList) {
        dailyChart.clear();
        dailyChart.clearAnimation();
        if (timeSheetsList == null || timeSheetsList.isEmpty()) {
            dailyChart.setMinimumHeight(60);
            dailyChart.setNoDataText("No data found");
            return;
        }
        // Zoom, clicks, the legend, grid lines, axis lines and the value labels on both y axes are
        // turned off, leaving only the bars and the x labels.
        dailyChart.setDrawBarShadow(false);
        dailyChart.setDrawValueAboveBar(true);
        dailyChart.setDoubleTapToZoomEnabled(false);
        dailyChart.setPinchZoom(false);
        dailyChart.setClickable(false);
        dailyChart.setFocusable(false);
        dailyChart.setDescription("");
        dailyChart.getLegend().setEnabled(false);
        XAxis xAxis = dailyChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        xAxis.setAxisLineColor(ContextCompat.getColor(this, android.R.color.transparent));
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(12);
        YAxis yAxisLeft = dailyChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawLabels(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setAxisLineColor(ContextCompat.getColor(this, android.R.color.transparent));
        YAxis yAxisRight = dailyChart.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisLineColor(ContextCompat.getColor(this, android.R.color.transparent));

        ArrayList labelsList = new ArrayList();
        ArrayList dataSetsValue = new ArrayList();

        // Each bar value is the day's hours with the minutes as a fraction of an hour, so 3h30m plots as 3.5.
        for (int i = 0, len = timeSheetsList.size(); i < len; i++) {
            ((PerMonthTimeSheetEntryDaysModel) timeSheetsList.get(i)).setTotalDailyFilledHours(((PerMonthTimeSheetEntryDaysModel) (timeSheetsList.get(i))).getTotalHours() + "." + ((PerMonthTimeSheetEntryDaysModel) (timeSheetsList.get(i))).getTotalMinutes());
            // The second BarEntry argument is the x index, which pairs each bar with the label at
            // the same position in labelsList.
            dataSetsValue.add(new BarEntry(((PerMonthTimeSheetEntryDaysModel) (timeSheetsList.get(i))).getTotalHours() + ((PerMonthTimeSheetEntryDaysModel) (timeSheetsList.get(i))).getTotalMinutes() / 60f, i));
            labelsList.add(((PerMonthTimeSheetEntryDaysModel) (timeSheetsList.get(i))).getDate());
        }
        BarDataSet set = new BarDataSet(dataSetsValue, "");
        set.setColor(ContextCompat.getColor(this, ColorIds.n));
        set.setValueTextSize(14);
        set.setDrawValues(false);
        set.setValueTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        BarData bardata = new BarData(labelsList, set);
        // The height grows by 110 px per bar, for example 12 filled days give 1320.
        dailyChart.setMinimumHeight(labelsList.size() * 110);
        dailyChart.setData(bardata);
        // Both axes animate over 2000 ms; invalidate then forces a redraw with the new data.
        dailyChart.animateXY(2000, 2000);
        dailyChart.invalidate();
    }

    /**
     * Uses the same chart setup as drawDailyChart, but on the chart passed in, with one bar per
     * work area; the parameter shadows the workAreaList field, so the field is not touched here.
     */
    private void drawWorkAreaChart(ArrayList workAreaList, HorizontalBarChart barChart) {
        barChart.clear();
        barChart.clearAnimation();
        if (workAreaList == null || workAreaList.isEmpty()) {
            barChart.setMinimumHeight(60);
            barChart.setNoDataText("No data found");
            return;
        }
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setClickable(false);
        barChart.setFocusable(false);
        barChart.setDescription("");
        barChart.getLegend().setEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        xAxis.setAxisLineColor(ContextCompat.getColor(this, android.R.color.transparent));
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(12);
        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawLabels(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setAxisLineColor(ContextCompat.getColor(this, android.R.color.transparent));
        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisLineColor(ContextCompat.getColor(this, android.R.color.transparent));

        ArrayList labelsList = new ArrayList();
        ArrayList dataSetsValue = new ArrayList();

        for (int i = 0, len = workAreaList.size(); i < len; i++) {
            ((DataModel) workAreaList.get(i)).setTotalWorkHours(((DataModel) (workAreaList.get(i))).getTotalHours() + "." + ((DataModel) (workAreaList.get(i))).getTotalMinutes());
            dataSetsValue.add(new BarEntry(((DataModel) (workAreaList.get(i))).getTotalHours() + ((DataModel) (workAreaList.get(i))).getTotalMinutes() / 60f, i));
            String name = ((DataModel) (workAreaList.get(i))).getName();
            // Names longer than 15 characters after trimming are cut to their first 15 characters
            // plus "...", for example "Main Warehouse Block A" becomes "Main Warehouse ...".
            if (name != null && name.trim().length() > 15) {
                name = name.substring(0, 15) + "...";
            }
            labelsList.add(name);
        }
        BarDataSet set = new BarDataSet(dataSetsValue, "");
        set.setColor(ContextCompat.getColor(this, ColorIds.n));
        set.setValueTextSize(14);
        set.setDrawValues(false);
        set.setValueTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        BarData bardata = new BarData(labelsList, set);
        // Four work areas give a minimum height of 440 px.
        barChart.setMinimumHeight(labelsList.size() * 110);
        barChart.setData(bardata);
        barChart.animateXY(2000, 2000);
        barChart.invalidate();
    }

    /**
     * Puts both charts and every summary text back to the zero state and empties workAreaList, so
     * the next load rewrites the work-area names; it needs initViews to have looked up all these
     * views first.
     */
    private void resetViews() {
        workAreaChart.clear();
        dailyChart.clear();
        workAreaList.clear();
        filledDaysText.setText("Filled for ".concat(String.valueOf(0)).concat(" days").concat(" ( ").concat(String.valueOf(0)).concat(" Hours )"));
        remainingDaysText.setText("0");
        averageText.setText("0");
        summaryLayout.setVisibility(View.GONE);
        totalHoursText.setText("0");
        workAreasText.setText("No Work Areas");
    }

    /**
     * Public refresh entry point: the reset comes first so that fields a load does not write, as
     * when the month node is missing, show zeros, and then the month named in monthText is read
     * again.
     */
    public void reloadData() {
        resetViews();
        loadCurrentMonth();
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(ViewIds.x8);
        if (person != null) {
            // The title is built from the person's name with "'s timesheet" appended, and the
            // subtitle is the branch name.
            toolbar.setTitle(person.getName().concat("'s timesheet"));
            toolbar.setSubtitle(person.getWorkForBranchName());
        }
        // The inset width comes from an integer resource, not a fixed value.
        toolbar.setContentInsetStartWithNavigation(getResources().getInteger(LayoutIds.a));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(DashboardActivity.this::onNavigationClick);
    }

    private void setStatusBarColor(int statusBarColor) {
        getWindow().setStatusBarColor(statusBarColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() == null || !data.getExtras().containsKey("SelectedDate")) {
                return;
            }
            if (fabMenuController != null && fabMenuController.isExpanded()) {
                fabMenuController.collapse();
            }
            Date selectedDate = CommonMethods.parseDate(data.getExtras().getString("SelectedDate"));
            if (CalendarHelper.selectedMonth == selectedDate.getMonth()) {
                resetViews();
                loadCurrentMonth();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fabMenuController.isExpanded()) {
            fabMenuController.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == ViewIds.S5) {
                CalendarHelper.showPreviousMonth(previousMonthButton, monthText, null, null);
            } else if (v.getId() == ViewIds.R5) {
                CalendarHelper.showNextMonth(nextMonthButton, monthText, null, null);
            } else if (v.getId() == ViewIds.Bd) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PersonModel", person);
                Intent intent = new Intent(DashboardActivity.this, CalenderActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds.v);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            person = (PersonModel) bundle.getSerializable("PersonModel");
        }
        if (person == null) {
            // Without extras or a person model, the screen closes before the views are set up.
            finish();
            return;
        }
        setupToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // workAreaChart is null when onCreate returned early, so the check skips resetViews for
        // views that were never looked up.
        if (workAreaChart != null) {
            resetViews();
        }
        super.onDestroy();
        System.gc();
    }
}
