/*
 * Builds attendance summary and detail report files for a chosen branch, employee (or all of that
 * branch's employees) and month range, and lists the report files already saved. onCreate loads
 * the employee list passed in the launching intent into the view model, then initViews builds the
 * branch, employee and report-type spinners and the file list. On submit, submitReport validates
 * the choices and expands the month range, and generateReports makes one person copy per month. An
 * RxJava chain then runs a Firebase read chain for each copy: fetchAttendance, fetchLeaves,
 * fetchPublicHolidays, fillNonWorkingDays and fillAbsentDays, each passing its growing row list
 * and the emitter to the next. Once every copy's flowable has completed, exportReports turns the
 * collected pairs into report models and writes the file, and the file list is reloaded.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileListAdapter2;
import app.adapter.LocationAdapter2;
import app.adapter.PersonSpinnerAdapter2;
import app.listener.ItemCallback;
import app.res.ResourceIds;
import res.StringIds;
import app.res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import org.reactivestreams.Publisher;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import viewmodel.EmployeeViewModel;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PerformanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ReportsAttendanceSummaryModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceSubType;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.DayCountUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The spinners and month texts hold the user's choices and are read directly when needed, so each
 * step sees whatever the widgets show at the moment it runs; exportReports, for instance, reads
 * the employee spinner again at export time.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, ItemCallback {

    /**
     * Both month fields hold MONTH_YEAR_FORMAT text, and empty text means not chosen; onClick and
     * submitReport both test for that.
     */
    private TextView fromMonthText;
    private TextView toMonthText;
    private Spinner branchSpinner;
    private Spinner employeeSpinner;
    private Spinner reportTypeSpinner;
    /**
     * Shows the saved report files; refreshReportList clears and refills it.
     */
    private FileListAdapter2 reportAdapter;
    /**
     * Holds the employee list parsed from the intent; getBranchEmployees and the own-report path
     * of initViews both read from it.
     */
    private EmployeeViewModel reportViewModel;
    /**
     * Only assigned in the branch-selectable mode; the branch listener checks it for null before
     * replacing the employee list.
     */
    private PersonSpinnerAdapter2 employeeSpinnerAdapter;
    /**
     * Set from the ViewOwnReport extra in onCreate before initViews runs; when true the branch and
     * employee spinners are fixed to one entry each and no branch listener is installed.
     */
    private boolean viewOwnReport = false;

    /**
     * Requires onCreate to have already set viewOwnReport and loaded the view model's employee
     * list, because the own-report path reads element 0 of that list. Every spinner list gets a
     * prompt entry at index 0, with code "-1" for branches and report types and the
     * select_employee name for people, and submitReport rejects those entries with the same tests.
     */
    private void initViews() {
        CardView fromMonthFrame = findViewById(ViewIds.card_from_month);
        CardView toMonthFrame = findViewById(ViewIds.card_to_month);
        fromMonthText = findViewById(ViewIds.text_from_month);
        toMonthText = findViewById(ViewIds.text_to_month);
        branchSpinner = findViewById(ViewIds.spinner_branch);
        employeeSpinner = findViewById(ViewIds.spinner_employee);
        reportTypeSpinner = findViewById(ViewIds.spinner_report_type);
        Button submitButton = findViewById(ViewIds.button_submit);

        // Own-report mode: each spinner holds the prompt plus exactly one real entry, and
        // selecting index 1 pre-picks that real entry so only the months and report type remain to
        // choose.
        if (viewOwnReport) {
            ArrayList<LocationModel> locationModelArrayList = new ArrayList<>();
            locationModelArrayList.add(new LocationModel(AppPreferences.getString("KEY_WORK_FOR_BRANCH_NAME", ""), AppPreferences.getString("KEY_WORK_FOR_BRANCH_CODE", "")));

            LocationModel defaultLocationModel = new LocationModel();
            defaultLocationModel.setName(getString(ResourceIds.select_branch));
            defaultLocationModel.setCode(String.valueOf(-1));
            locationModelArrayList.add(0, defaultLocationModel);
            LocationAdapter2 locationAdapter = new LocationAdapter2(this, StringIds.spinner_item, locationModelArrayList);
            branchSpinner.setAdapter(locationAdapter);
            branchSpinner.setSelection(1);

            ArrayList<PersonModel> employeeModelArrayList = new ArrayList<>();
            // Uses the first employee in the view-model list as the only selectable person in this
            // mode.
            employeeModelArrayList.add((PersonModel) reportViewModel.getEmployeeList().get(0));
            PersonModel defaultEmployeeModel = new PersonModel();
            defaultEmployeeModel.setName(getString(ResourceIds.select_employee));
            employeeModelArrayList.add(0, defaultEmployeeModel);
            PersonSpinnerAdapter2 personSpinnerAdapter = new PersonSpinnerAdapter2(this, StringIds.spinner_item, employeeModelArrayList);
            employeeSpinner.setAdapter(personSpinnerAdapter);
            employeeSpinner.setSelection(1);
        } else {
            // Selectable mode: the employee spinner starts with only the prompt and is filled once
            // a real branch is picked.
            ArrayList<PersonModel> personModelArrayList = new ArrayList<>();
            PersonModel defaultPersonModel = new PersonModel();
            defaultPersonModel.setName(getString(ResourceIds.select_employee));
            personModelArrayList.add(0, defaultPersonModel);
            employeeSpinnerAdapter = new PersonSpinnerAdapter2(this, StringIds.spinner_item, personModelArrayList);
            employeeSpinner.setAdapter(employeeSpinnerAdapter);

            ArrayList<LocationModel> locationModelArrayList = new ArrayList<>();
            // Admin users may pick any branch from CommonMethods.getBranchList; other users see
            // only the branch stored in preferences.
            if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                locationModelArrayList = CommonMethods.getBranchList();
            } else {
                locationModelArrayList.add(new LocationModel(AppPreferences.getString("KEY_WORK_FOR_BRANCH_NAME", ""), AppPreferences.getString("KEY_WORK_FOR_BRANCH_CODE", "")));
            }

            LocationModel defaultLocationModel = new LocationModel();
            defaultLocationModel.setName(getString(ResourceIds.select_branch));
            defaultLocationModel.setCode(String.valueOf(-1));
            // Inserting the prompt at index 0 shifts the real branches to index 1 onward, so the
            // spinner's default selection is the prompt.
            locationModelArrayList.add(0, defaultLocationModel);
            LocationAdapter2 locationAdapter = new LocationAdapter2(this, StringIds.spinner_item, locationModelArrayList);
            branchSpinner.setAdapter(locationAdapter);

            // Whenever a real branch is chosen, the employee spinner is rebuilt from the view
            // model's employees of that branch.
            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        LocationModel locationModel = (LocationModel) parent.getItemAtPosition(position);
                        // The prompt's "-1" code is skipped, so choosing the prompt leaves the
                        // employee spinner as it was.
                        if (locationModel != null && !locationModel.getCode().equals(String.valueOf(-1))) {
                            ArrayList<PersonModel> selectedLocationPersonModelList = getBranchEmployees(locationModel);
                            // An "All" entry is added only when the branch has employees; with
                            // none an alert is shown and the spinner ends up holding just the
                            // prompt. Example: a branch with two employees yields prompt, All,
                            // then the two people, in that order.
                            if (!selectedLocationPersonModelList.isEmpty()) {
                                PersonModel allEmployees = new PersonModel();
                                allEmployees.setName("All");
                                selectedLocationPersonModelList.add(0, allEmployees);
                            } else {
                                CommonMethods.showAlertDialog(ReportActivity.this, getString(ResourceIds.alert_title), "No Employees are found for selected company branch.", null, getString(ResourceIds.ok));
                            }
                            PersonModel defaultPerson = new PersonModel();
                            defaultPerson.setName(getString(ResourceIds.select_employee));
                            selectedLocationPersonModelList.add(0, defaultPerson);
                            // Resetting to index 0 forces a fresh employee choice after every
                            // branch change.
                            if (employeeSpinnerAdapter != null) {
                                employeeSpinnerAdapter.setPeople(selectedLocationPersonModelList);
                                employeeSpinner.setSelection(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Report types reuse LocationModel as a name and code pair. Later steps branch on the name
        // text, not the code, so these two strings must match the literals compared in
        // exportReports and fetchAttendance; the codes are only checked against the "-1" prompt.
        ArrayList<LocationModel> reportTypeModelArrayList = new ArrayList<>();
        reportTypeModelArrayList.add(new LocationModel("ATTENDANCE SUMMARY REPORT", String.valueOf(0)));
        reportTypeModelArrayList.add(new LocationModel("ATTENDANCE DETAIL REPORT", String.valueOf(1)));

        try {
            LocationModel defaultLocationModel = new LocationModel();
            defaultLocationModel.setName(getString(ResourceIds.select_report_type));
            defaultLocationModel.setCode(String.valueOf(-1));
            reportTypeModelArrayList.add(0, defaultLocationModel);
            LocationAdapter2 locationAdapter = new LocationAdapter2(this, StringIds.spinner_item, reportTypeModelArrayList);
            reportTypeSpinner.setAdapter(locationAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list starts empty and is filled by refreshReportList at the end of this method.
        RecyclerView reportthe = findViewById(ViewIds.recycler_reports);
        reportthe.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        reportAdapter = new FileListAdapter2(this, new ArrayList<>(), false);
        reportthe.setAdapter(reportAdapter);

        // All three widgets route to onClick, which tells them apart by view id.
        fromMonthFrame.setOnClickListener(this);
        toMonthFrame.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        refreshReportList();
    }

    /**
     * Dispatches by view id. The to-month picker needs the from month first, because the picker's
     * year is locked to the from month's year.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.card_from_month) {
            pickFromMonth(fromMonthText);
        } else if (id == ViewIds.card_to_month) {
            String fromText = fromMonthText.getText().toString().trim();
            if (!fromText.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                // If the stored text does not parse, the calendar keeps the current date, so the
                // to-month picker falls back to the current year.
                Date date = DateUtils.parseDate(fromText, new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US));
                if (date != null) {
                    calendar.setTime(date);
                }
                int fromYear = calendar.get(Calendar.YEAR);
                pickToMonth(toMonthText, fromYear);
            } else {
                CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), "Select From Month.", null, getString(ResourceIds.ok));
            }
        } else if (id == ViewIds.button_submit) {
            submitReport();
        }
    }

    /**
     * Opens the month-year picker preset to the month already shown in target, or to the current
     * month when target is empty or its text does not parse. Selectable years run from 2019 up to
     * the current year.
     */
    private void pickFromMonth(final TextView target) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        String existing = target.getText().toString().trim();
        if (!existing.isEmpty()) {
            Date parsed = DateUtils.parseDate(existing, new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US));
            if (parsed != null) {
                calendar.setTime(parsed);
            }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
        }

        new MonthYearPickerDialog.Builder(
                this,
                (selectedMonth, selectedYear) -> onFromMonthPicked(target, selectedMonth, selectedYear),
                year,
                month
        )
                .setActivatedMonth(month)
                .setMinYear(2019)
                .setActivatedYear(year)
                .setMaxYear(Calendar.getInstance().get(Calendar.YEAR))
                .setMinMonth(0)
                .setTitle(getString(ResourceIds.select_month))
                .setMonthRange(0, 11)
                .build()
                .show();
    }

    /**
     * Picker months are 0-based, so monthIndex 2 becomes "3/" followed by the year, which is
     * parsed with MM/yyyy and reformatted to MONTH_YEAR_FORMAT for display. If parsing fails,
     * target keeps its old text.
     */
    private void onFromMonthPicked(TextView target, int monthIndex, int year) {
        String cardMonthText = (monthIndex + 1) + "/" + year;
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy", Locale.US);
        Date date = DateUtils.parseDate(cardMonthText, formatter);
        if (date != null) {
            formatter = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);
            target.setText(formatter.format(date));
        }
        // A new start month invalidates the chosen end month
        toMonthText.setText("");
    }

    /**
     * Minimum, maximum and activated year are all fromYear, so the to month can only fall in the
     * same calendar year as the from month, and a range across a year boundary cannot be entered.
     * The preset month is the to month already shown, or else the current month.
     */
    private void pickToMonth(TextView target, int fromYear) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        String existing = target.getText().toString().trim();
        if (!existing.isEmpty()) {
            Date parsed = DateUtils.parseDate(existing, new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US));
            if (parsed != null) {
                calendar.setTime(parsed);
            }
            month = calendar.get(Calendar.MONTH);
        }

        new MonthYearPickerDialog.Builder(
                this,
                (selectedMonth, selectedYear) -> setMonthYearText(target, selectedMonth, selectedYear),
                fromYear,
                month
        )
                .setActivatedMonth(month)
                .setMinYear(fromYear)
                .setActivatedYear(fromYear)
                .setMaxYear(fromYear)
                .setMinMonth(0)
                .setTitle(getString(ResourceIds.select_month))
                .setMonthRange(0, 11)
                .build()
                .show();
    }

    /**
     * Uses the same conversion as onFromMonthPicked but clears no other field: the 0-based
     * monthIndex plus one is parsed as MM/yyyy and shown in MONTH_YEAR_FORMAT, and target is left
     * unchanged on a parse failure.
     */
    private static void setMonthYearText(TextView target, int monthIndex, int year) {
        String cardMonthText = (monthIndex + 1) + "/" + year;
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy", Locale.US);
        Date date = DateUtils.parseDate(cardMonthText, formatter);
        if (date != null) {
            formatter = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);
            target.setText(formatter.format(date));
        }
    }

    /**
     * Shows an up arrow whose tap finishes the activity, which returns to the screen that started
     * it.
     */
    private void setupToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle("Reports");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> navigateBack(v));
    }

    private void navigateBack(View p) {
        finish();
    }

    /**
     * Rebuilds the file list from scratch; clearing first keeps repeated calls from duplicating
     * entries. Summary files are added before detail files, each group ordered by
     * CommonMethods.sortFiles, so the two groups are never interleaved.
     */
    private void refreshReportList() {
        if (reportAdapter != null) {
            reportAdapter.clearFiles();
        }

        // Both directory lookups pass the same flags; only the report folder differs.
        ArrayList summaryReportFileList = CommonMethods.getFilesInDirectory(CommonMethods.getReportDirectory(CommonMethods.ReportFolder.APP_ATTENDANCE_SUMMARY_REPORT, this, true, true, null, null));
        summaryReportFileList = CommonMethods.sortFiles(summaryReportFileList);

        ArrayList detailReportFileList = CommonMethods.getFilesInDirectory(CommonMethods.getReportDirectory(CommonMethods.ReportFolder.APP_ATTENDANCE_DETAILS_REPORT, this, true, true, null, null));
        detailReportFileList = CommonMethods.sortFiles(detailReportFileList);

        if (summaryReportFileList != null && !summaryReportFileList.isEmpty()) {
            reportAdapter.addFiles(summaryReportFileList);
        }

        if (detailReportFileList != null && !detailReportFileList.isEmpty()) {
            reportAdapter.addFiles(detailReportFileList);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own alert: from
     * month, to month, branch (its alert is the final else), employee, report type, and then a
     * from-after-to range check. Only when all of them pass is the month list built and
     * generateReports started.
     */
    private void submitReport() {
        String fromMonthString = fromMonthText.getText().toString().trim();
        String toMonthString = toMonthText.getText().toString().trim();
        LocationModel companyBranch = (LocationModel) branchSpinner.getSelectedItem();
        LocationModel reportType = (LocationModel) reportTypeSpinner.getSelectedItem();

        if (fromMonthString.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), getString(ResourceIds.from_month_required), null, getString(ResourceIds.ok));
        } else if (toMonthString.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), getString(ResourceIds.to_month_required), null, getString(ResourceIds.ok));
        } else if (companyBranch != null && !companyBranch.getCode().equalsIgnoreCase(String.valueOf(-1))) {
            // The employee item is tested twice, once through its toString text and once by
            // comparing its name with the prompt text, because the prompt is a PersonModel that
            // carries only a name.
            if (TextUtils.isEmpty(employeeSpinner.getSelectedItem().toString())) {
                CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), "Select Employee.", null, getString(ResourceIds.ok));
            } else if (((PersonModel) employeeSpinner.getSelectedItem()).getName().equals(getString(ResourceIds.select_employee))) {
                CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), "Select Employee.", null, getString(ResourceIds.ok));
            } else if (!(reportType != null && !reportType.getCode().equalsIgnoreCase(String.valueOf(-1)))) {
                CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), "Select Report Type.", null, getString(ResourceIds.ok));
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);
                Date fromMonth = DateUtils.parseDate(fromMonthString, formatter);
                Date toMonth = DateUtils.parseDate(toMonthString, formatter);
                // A stored month text that cannot be parsed ends the submit with no alert.
                if (fromMonth == null || toMonth == null) return;
                if (fromMonth.after(toMonth)) {
                    CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), getString(ResourceIds.invalid_month_range), null, getString(ResourceIds.ok));
                } else {
                    // The month list holds the formatted month texts from the from month to the to
                    // month inclusive. Example: from month M to month M+2, the loop runs twice and
                    // adds M and M+1, stops when start equals end, and then the to text is
                    // appended, giving three entries.
                    ArrayList<String> monthYearArrayList = new ArrayList<>();
                    if (fromMonth.equals(toMonth)) {
                        monthYearArrayList.add(fromMonthString);
                    } else {
                        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
                        start.setTime(fromMonth);
                        end.setTime(toMonth);

                        while (start.before(end)) {
                            monthYearArrayList.add(formatter.format(start.getTime()));
                            start.add(Calendar.MONTH, 1);
                        }
                        monthYearArrayList.add(toMonthString);
                    }
                    ArrayList<PersonModel> personModelArrayList = new ArrayList<>();
                    PersonModel selectedEmployee = (PersonModel) employeeSpinner.getSelectedItem();
                    // Choosing "All" expands to every view-model employee of the selected branch
                    // at submit time; otherwise only the chosen person is used.
                    if (selectedEmployee.getName().equals("All")) {
                        personModelArrayList = getBranchEmployees(companyBranch);
                    } else {
                        personModelArrayList.add(selectedEmployee);
                    }
                    generateReports(monthYearArrayList, companyBranch, reportType, personModelArrayList);
                }
            }
        } else {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert_title), "Select Company Branch.", null, getString(ResourceIds.ok));
        }
    }

    /**
     * Each person-month copy becomes one Firebase read chain. toList waits until every chain has
     * completed and then hands all the pairs to exportReports at once, so every chain must end
     * with onNext and onComplete or no file is written. The progress dialog shown here is hidden
     * at the end of exportReports, or earlier by a failed leave or holiday read.
     */
    private void generateReports(ArrayList<String> monthYearArrayList, LocationModel companyBranch, LocationModel reportType, ArrayList<PersonModel> personModelArrayList) {
        ArrayList<PersonModel> branchPersonModelArrayList = createAttendanceItems(monthYearArrayList, personModelArrayList);

        CommonMethods.showProgressDialog(this);

        Flowable flowable = createReportFlowable(branchPersonModelArrayList);

        // The first flatMap splits the single emitted list into separate copies. The second maps
        // each copy to its own attendance flowable, and flatMap passes the pairs on in the order
        // their Firebase reads finish.
        flowable.flatMap(obj -> {
            List<PersonModel> branchPersonModelList = (List) obj;
            return toFlowableList(branchPersonModelList);

        }).flatMap(obj -> {
            PersonModel branchPersonModel = (PersonModel) obj;
            return createBranchEmployeeFlowable(reportType, branchPersonModel);

        }).toList().subscribe(obj -> {
            List<Pair<PersonModel, ArrayList<AttendanceModel>>> pairList = (List) obj;
            exportReports(reportType, monthYearArrayList, companyBranch, pairList);
        });
    }

    // One copy of each employee per requested month
    private ArrayList<PersonModel> createAttendanceItems(ArrayList<String> monthYearArrayList, ArrayList<PersonModel> personModelArrayList) {
        // Each copy carries the key, name, branch, time slots and month text; later Firebase paths
        // and day fills read the month from it. Example: three months and four employees give
        // twelve copies, ordered month by month.
        ArrayList<PersonModel> branchPersonModelArrayList = new ArrayList<>();

        for (String monthYear : monthYearArrayList) {
            for (PersonModel person : personModelArrayList) {
                PersonModel personModel = new PersonModel();
                personModel.setFirebaseKey(person.getFirebaseKey());
                personModel.setName(person.getName());
                personModel.setWorkForBranchCode(person.getWorkForBranchCode());
                personModel.setWorkForBranchName(person.getWorkForBranchName());
                personModel.setMonthYear(monthYear);
                personModel.setTimeSlotList(person.getTimeSlotList());
                branchPersonModelArrayList.add(personModel);
            }
        }
        return branchPersonModelArrayList;
    }

    /**
     * Emits the whole copy list as one item and completes, which starts the per-person fan-out in
     * generateReports.
     */
    private Flowable createReportFlowable(ArrayList<PersonModel> branchPersonModelArrayList) {
        return Flowable.create(emitter -> emitList(branchPersonModelArrayList, emitter), BackpressureStrategy.DROP);
    }

    private Publisher toFlowableList(List<PersonModel> branchPersonModelList) {
        return Flowable.fromIterable(branchPersonModelList);
    }

    /**
     * Passes on the report type's display name, because fetchAttendance branches on that text.
     */
    private Publisher createBranchEmployeeFlowable(LocationModel reportType, PersonModel personModel) {
        return createAttendanceFlowable(personModel, reportType.getName());
    }

    /**
     * Wraps the callback-driven read chain; the emitter is handed down through every fetch and
     * fill step until fillAbsentDays, or an early summary exit in fetchAttendance, calls onNext
     * and onComplete.
     */
    private Flowable createAttendanceFlowable(PersonModel personModel, String reportType) {
        return Flowable.create(emitter -> fetchAttendance(personModel, reportType, emitter), BackpressureStrategy.DROP);
    }

    private void emitList(ArrayList<PersonModel> items, FlowableEmitter emitter) {
        emitter.onNext(items);
        emitter.onComplete();
    }

    /**
     * Turns each person-month pair into a ReportsAttendanceSummaryModel: summary reports get day
     * totals in a PerformanceModel, and detail reports get the row list itself. A report type
     * other than the two literal names adds nothing, so no file is written. The progress dialog is
     * hidden after the export call returns, and the file list is reloaded from the export
     * callback.
     */
    private void exportReports(LocationModel reportType, ArrayList monthYearArrayList, LocationModel companyBranch, List<Pair<PersonModel, ArrayList<AttendanceModel>>> pairList) {
        ArrayList<ReportsAttendanceSummaryModel> reportsAttendanceSummaryModelArrayList = new ArrayList<>();
        if (!pairList.isEmpty()) {
            for (Pair<PersonModel, ArrayList<AttendanceModel>> pair : pairList) {
                PersonModel personModel = pair.first;
                ArrayList<AttendanceModel> attendanceModelArrayList = pair.second;
                if (reportType.getName().equals("ATTENDANCE SUMMARY REPORT")) {
                    int totalPresentDays = 0;
                    int totalAbsentsDays = 0;
                    int totalNoPunchOutDays = 0;
                    int totalHalfDays = 0;
                    double totalOverTimeHours = 0;

                    if (attendanceModelArrayList != null && !attendanceModelArrayList.isEmpty()) {
                        for (AttendanceModel attendanceModel : attendanceModelArrayList) {
                            // Counting goes by presentDay: -1 counts as no punch-out, 1 as
                            // present, 0.5 as half day, and 0 or a -11 fill row as absent. Rows
                            // with -5, -9 or -10 count in no total. Example: rows with 1, 1, 0.5,
                            // -11 and -10 give two present, one half and one absent. The overtime
                            // sum adds getOverTimeInMinutes of every row, whatever its presentDay.
                            if (attendanceModel.getPresentDay() == -1) {
                                totalNoPunchOutDays++;
                            } else if (attendanceModel.getPresentDay() == 1) {
                                totalPresentDays++;
                            } else if (attendanceModel.getPresentDay() == 0.5) {
                                totalHalfDays++;
                            } else if (attendanceModel.getPresentDay() == 0 || attendanceModel.getPresentDay() == -11) {
                                totalAbsentsDays++;
                            }
                            totalOverTimeHours += attendanceModel.getOverTimeInMinutes();
                        }
                    }

                    // The constructor takes the present, half, no-punch-out and absent counts,
                    // then the overtime sum, in that order.
                    PerformanceModel performanceModel = new PerformanceModel(totalPresentDays, totalHalfDays, totalNoPunchOutDays, totalAbsentsDays, totalOverTimeHours);

                    ReportsAttendanceSummaryModel reportsAttendanceSummaryModel = new ReportsAttendanceSummaryModel(personModel.getFirebaseKey(), personModel.getName(), personModel.getWorkForBranchName(), personModel.getMonthYear(), performanceModel);
                    reportsAttendanceSummaryModelArrayList.add(reportsAttendanceSummaryModel);
                } else if (reportType.getName().equals("ATTENDANCE DETAIL REPORT")) {
                    // Detail reports carry the full row list for the month, already sorted by
                    // fillAbsentDays.
                    ReportsAttendanceSummaryModel reportsAttendanceSummaryModel = new ReportsAttendanceSummaryModel(personModel.getFirebaseKey(), personModel.getName(), personModel.getWorkForBranchName(), personModel.getMonthYear(), attendanceModelArrayList);
                    reportsAttendanceSummaryModelArrayList.add(reportsAttendanceSummaryModel);
                }
            }
        }

        if (!reportsAttendanceSummaryModelArrayList.isEmpty()) {
            // Sorting by Firebase key groups each employee's months together; Collections.sort is
            // stable, so entries with equal keys keep the order in which their pairs arrived.
            Collections.sort(reportsAttendanceSummaryModelArrayList, (o1, o2) -> compareByFirebaseKey(o1, o2));
            // The header uses the employee spinner's current item, so choosing "All" puts "All" in
            // the header. With one month the header is month, branch, employee; with several it is
            // first month, last month, employee, then branch.
            PersonModel selectedEmployee = (PersonModel) employeeSpinner.getSelectedItem();
            if (reportType.getName().equals("ATTENDANCE SUMMARY REPORT")) {
                String reportHeader;
                if (monthYearArrayList.size() == 1) {
                    reportHeader = monthYearArrayList.get(0) + "-" + companyBranch.getName() + "-" + selectedEmployee.getName() + "-" + "Attendance Summary";
                } else {
                    reportHeader = monthYearArrayList.get(0) + "-" + monthYearArrayList.get(monthYearArrayList.size() - 1) + "-" + selectedEmployee.getName() + "-" + companyBranch.getName() + "-" + "Attendance Summary";
                }

                // The callback reloads the saved-file list once the export reports back.
                CommonMethods.exportAttendanceSummaryReport(this, reportHeader, reportsAttendanceSummaryModelArrayList, done -> this.onSummaryReportDone(done));
            } else if (reportType.getName().equals("ATTENDANCE DETAIL REPORT")) {
                String reportHeader;
                if (monthYearArrayList.size() == 1) {
                    reportHeader = monthYearArrayList.get(0) + "-" + companyBranch.getName() + "-" + selectedEmployee.getName() + "-" + "Attendance Detail";
                } else {
                    reportHeader = monthYearArrayList.get(0) + "-" + monthYearArrayList.get(monthYearArrayList.size() - 1) + "-" + selectedEmployee.getName() + "-" + companyBranch.getName() + "-" + "Attendance Detail";
                }
                CommonMethods.exportAttendanceDetailReport(this, reportHeader, reportsAttendanceSummaryModelArrayList, done -> this.onDetailReportDone(done));
            }
        }
        CommonMethods.hideProgressDialog(this);
    }

    /**
     * Both completion callbacks ignore the flag and only reload the file list.
     */
    private void onSummaryReportDone(boolean done) {
        refreshReportList();
    }

    private void onDetailReportDone(boolean done) {
        refreshReportList();
    }

    /**
     * Filters the view-model employees by exact branch-code match and returns a new list, possibly
     * empty, so callers can prepend entries without changing the view model's list. Each
     * employee's branch code is expected to be non-null.
     */
    private ArrayList<PersonModel> getBranchEmployees(LocationModel companyBranch) {
        ArrayList<PersonModel> selectedLocationPersonModelList = new ArrayList<>();
        List<PersonModel> employeeModelArrayList = reportViewModel.getEmployeeList();
        if (employeeModelArrayList != null && !employeeModelArrayList.isEmpty()) {
            for (PersonModel personModel : employeeModelArrayList) {
                if (personModel.getWorkForBranchCode().equals(companyBranch.getCode())) {
                    selectedLocationPersonModelList.add(personModel);
                }
            }
        }
        return selectedLocationPersonModelList;
    }

    /**
     * Reads the person's attendance rows once, at company code, person key and month text. Rows
     * whose punchDate fails to parse are dropped. Kept rows get their date, day of month, a type
     * chosen from presentDay and a late-arrival flag, and then go to fetchLeaves. For a summary
     * report with no kept rows, the pair is emitted at once with an empty list and the leave,
     * holiday and day-fill steps are skipped, so all its totals are zero; detail reports always
     * continue the chain.
     */
    private void fetchAttendance(PersonModel personModel, String reportType, FlowableEmitter emitter) {
        DatabaseReference ref = AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(personModel.getFirebaseKey()).child(personModel.getMonthYear());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<AttendanceModel> attendanceModelArrayList = new ArrayList<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childRef : dataSnapshot.getChildren()) {
                        // Each child's key is stored on the model as its Firebase key.
                        AttendanceModel attendanceModel = childRef.getValue(AttendanceModel.class);
                        attendanceModel.setFirebaseKey(childRef.getKey());

                        Date punchDate = DateUtils.parseDate(attendanceModel.getPunchDate(), dateFormat);
                        if (punchDate != null) {
                            attendanceModel.setDate(attendanceModel.getPunchDate());
                            attendanceModel.setDay(Integer.parseInt(dayOfMonthFormat.format(punchDate)));
                            attendanceModel.setTransactionAdded(true);

                            // A presentDay other than -1, 1, 0.5 and 0 leaves the stored type
                            // unchanged.
                            if (attendanceModel.getPresentDay() == -1) {
                                attendanceModel.setType(AttendanceType.NO_PUNCH_OUT.getValue());
                            } else if (attendanceModel.getPresentDay() == 1) {
                                attendanceModel.setType(AttendanceType.PRESENT_DAY.getValue());
                            } else if (attendanceModel.getPresentDay() == 0.5) {
                                attendanceModel.setType(AttendanceType.HALF_DAY.getValue());
                            } else if (attendanceModel.getPresentDay() == 0) {
                                attendanceModel.setType(AttendanceType.PRESENT_BUT_ABSENT.getValue());
                            }

                            // The late-arrival check needs time slots and a punch-in time. The
                            // weekday name that EEEE gives in Locale.US is upper-cased and matched
                            // case-insensitively against the slot day names, and the first match
                            // wins.
                            if (personModel.getTimeSlotList() != null && !personModel.getTimeSlotList().isEmpty() && attendanceModel.getPunchInTime() != null) {
                                Date punchInDate = DateUtils.parseDate(attendanceModel.getDate(), dateKeyFormat);
                                if (punchInDate != null) {
                                    String day = weekdayFormat.format(punchInDate);
                                    day = day.toUpperCase();

                                    ShopTimingModel shopTimingModel = null;
                                    for (ShopTimingModel shopTimingModel1 : personModel.getTimeSlotList()) {
                                        if (shopTimingModel1.getDay().equalsIgnoreCase(day)) {
                                            shopTimingModel = shopTimingModel1;
                                            break;
                                        }
                                    }

                                    if (shopTimingModel != null) {
                                        String shop_in_time;
                                        // A slot with either time set supplies its own from time.
                                        // A slot with both times empty falls back to
                                        // CommonMethods.getDefaultTiming, and to an empty time
                                        // when that is null, which skips the check.
                                        if (!TextUtils.isEmpty(shopTimingModel.getFromTime()) || !TextUtils.isEmpty(shopTimingModel.getToTime())) {
                                            shop_in_time = shopTimingModel.getFromTime();
                                        } else {
                                            ShopTimingModel shopTimingModel2 = CommonMethods.getDefaultTiming(personModel);
                                            if (shopTimingModel2 != null) {
                                                shop_in_time = shopTimingModel2.getFromTime();
                                            } else {
                                                shop_in_time = "";
                                            }
                                        }

                                        if (!TextUtils.isEmpty(attendanceModel.getPunchInTime()) && !TextUtils.isEmpty(shop_in_time)) {
                                            Date punchInTime = DateUtils.parseDate(attendanceModel.getPunchInTime(), timeFormat);
                                            Date shopInTime = DateUtils.parseDate(shop_in_time, timeFormat);
                                            if (shopInTime != null && punchInTime != null) {
                                                // Late only when the punch-in is strictly after the
                                                // expected start: one minute after counts as late,
                                                // the exact start time does not.
                                                if (punchInTime.after(shopInTime)) {
                                                    attendanceModel.setLateArrive(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            attendanceModelArrayList.add(attendanceModel);
                        }
                    }

                    // When rows exist, both report types continue to fetchLeaves.
                    if (!attendanceModelArrayList.isEmpty()) {
                        fetchLeaves(personModel, attendanceModelArrayList, emitter);
                    } else {
                        if (reportType.equals("ATTENDANCE SUMMARY REPORT")) {
                            Pair<PersonModel, ArrayList<AttendanceModel>> result = new Pair<>(personModel, attendanceModelArrayList);
                            emitter.onNext(result);
                            emitter.onComplete();
                        } else {
                            fetchLeaves(personModel, attendanceModelArrayList, emitter);
                        }
                    }
                } else {
                    if (reportType.equals("ATTENDANCE SUMMARY REPORT")) {
                        Pair<PersonModel, ArrayList<AttendanceModel>> result = new Pair<>(personModel, attendanceModelArrayList);
                        emitter.onNext(result);
                        emitter.onComplete();
                    } else {
                        fetchLeaves(personModel, attendanceModelArrayList, emitter);
                    }
                }
            }

            // A cancelled read still emits a pair with an empty row list and completes, so toList
            // in generateReports is not left waiting for this person.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Pair<PersonModel, ArrayList<AttendanceModel>> result = new Pair<>(personModel, new ArrayList<>());
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * Merges approved leaves into the row list and then passes the list to fetchPublicHolidays.
     * Leaves are read for the whole year of the month text, expanded to one entry per day,
     * filtered to days of this month that are not after today, and matched to existing rows by
     * date text.
     */
    final void fetchLeaves(PersonModel personModel, ArrayList<AttendanceModel> myAttendanceListModelArrayList, FlowableEmitter emitter) {
        String monthYear = personModel.getMonthYear();
        Date monthYearDate = DateUtils.parseDate(monthYear, new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US));
        if (monthYearDate == null) return;
        String year = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US).format(monthYearDate);
        DatabaseReference databaseReference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(personModel.getFirebaseKey()).child(year);
        // Only records whose leaveStatus equals APPROVE are fetched.
        databaseReference.orderByChild("leaveStatus").equalTo("APPROVE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<LeaveModel> leaveList = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        LeaveModel leave = child.getValue(LeaveModel.class);
                        // Single-day leaves are kept as read.
                        if (leave.getFromDate().equals(leave.getToDate())) {
                            leaveList.add(leave);
                        } else {
                            // Expand a multi-day leave into one entry per day
                            Date fromDate = DateUtils.parseDate(leave.getFromDate(), dateKeyFormat);
                            Date toDate = DateUtils.parseDate(leave.getToDate(), dateKeyFormat);
                            if (fromDate != null && toDate != null) {
                                long startMillis = fromDate.getTime();
                                long endMillis = toDate.getTime();
                                long oneDayMillis = 24 * 60 * 60 * 1000;

                                // Steps a fixed 24-hour interval from the start instant to the end
                                // instant inclusive. Each copy keeps the original toDate and other
                                // fields but gets that day's text as fromDate. Example: a leave
                                // from day 10 to day 12 yields entries for days 10, 11 and 12.
                                for (long i = startMillis; i <= endMillis; i += oneDayMillis) {
                                    Date tempDate = new Date(i);
                                    String fromDateNew = dateKeyFormat.format(tempDate);
                                    LeaveModel leaveModel = new LeaveModel();
                                    leaveModel.setLeaveType(leave.getLeaveType());
                                    leaveModel.setToDate(leave.getToDate());
                                    leaveModel.setLeaveReason(leave.getLeaveReason());
                                    leaveModel.setLeaveStatus(leave.getLeaveStatus());
                                    leaveModel.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(leave.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend());
                                    leaveModel.setNameOfEmployeeToWhomLeaveRequestSend(leave.getNameOfEmployeeToWhomLeaveRequestSend());
                                    leaveModel.setMobileNoOfEmployeeToWhomLeaveRequestSend(leave.getMobileNoOfEmployeeToWhomLeaveRequestSend());
                                    leaveModel.setTotalRequestedDay(leave.getTotalRequestedDay());
                                    leaveModel.setUnpaidLeave(leave.isUnpaidLeave());
                                    leaveModel.setHalfDay(leave.isHalfDay());
                                    leaveModel.setLeaveEntryDate(leave.getLeaveEntryDate());
                                    leaveModel.setFromDate(fromDateNew);
                                    leaveList.add(leaveModel);
                                }
                            }
                        }
                    }

                    // Today's date text is parsed back with the same format as the leave dates, so
                    // both sides of the comparison have day precision.
                    String todayDate = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date());
                    ArrayList<LeaveModel> approvedLeaves = new ArrayList<>();

                    if (!leaveList.isEmpty()) {
                        for (int i = 0; i < leaveList.size(); i++) {
                            // The contains test keeps only leave days whose date text includes
                            // this month's text, and the parsed comparison drops days after today,
                            // so future approved leave is not merged.
                            if (leaveList.get(i).getFromDate().contains(monthYear)) {
                                Date fromDate = DateUtils.parseDate(leaveList.get(i).getFromDate(), dateFormat);
                                Date todayDate1 = DateUtils.parseDate(todayDate, dateFormat);
                                if (fromDate != null && todayDate1 != null) {
                                    if (!fromDate.after(todayDate1)) {
                                        approvedLeaves.add(leaveList.get(i));
                                    }
                                }
                            }
                        }
                    }

                    int leaveIndex = -1;
                    // For each approved leave day, leaveIndex points at the first row with the
                    // same date text, or stays -1 when there is none.
                    for (int i = 0; i < approvedLeaves.size(); i++) {
                        leaveIndex = -1;
                        String leaveDate = approvedLeaves.get(i).getFromDate();
                        for (int j = 0; j < myAttendanceListModelArrayList.size(); j++) {
                            if (myAttendanceListModelArrayList.get(j).getDate().equalsIgnoreCase(leaveDate)) {
                                leaveIndex = j;
                                break;
                            }
                        }
                        // No row for that day, so a leave row is added: a half-day leave gets type
                        // ABSENT_DAY and a half-day leave count of one, paid or unpaid, and a
                        // full-day leave gets type LEAVE_DAY.
                        if (leaveIndex == -1) {
                            AttendanceModel attendanceModel = new AttendanceModel();
                            attendanceModel.setPunchDate(leaveDate);
                            attendanceModel.setDate(leaveDate);
                            Date punchDate = DateUtils.parseDate(leaveDate, dateKeyFormat);
                            if (punchDate != null) {
                                attendanceModel.setDay(Integer.parseInt(dayOfMonthFormat.format(punchDate)));
                            }
                            attendanceModel.setTransactionAdded(true);
                            // -5 marks a leave row. The summary counter only counts -1, 1, 0.5, 0
                            // and -11, so leave rows are never counted as present, half or absent.
                            attendanceModel.setPresentDay(-5);
                            if (approvedLeaves.get(i).isHalfDay()) {
                                attendanceModel.setType(AttendanceType.ABSENT_DAY.getValue());
                                attendanceModel.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                if (approvedLeaves.get(i).isUnpaidLeave()) {
                                    attendanceModel.setNoOfUnpaidHalfDayLeaves(1);
                                } else {
                                    attendanceModel.setNoOfNormalHalfDayLeaves(1);
                                }
                            } else {
                                attendanceModel.setType(AttendanceType.LEAVE_DAY.getValue());
                                attendanceModel.setSubType(AttendanceSubType.FULL_DAY_LEAVE.getValue());
                            }
                            attendanceModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                            myAttendanceListModelArrayList.add(attendanceModel);
                        } else {
                            if (approvedLeaves.get(i).isHalfDay()) {
                                AttendanceModel attendanceModel = myAttendanceListModelArrayList.get(leaveIndex);
                                // A full present day (1) with a half-day leave becomes a half day:
                                // overtime becomes worked minutes minus the half-day length, and
                                // the punch-out is reset to the punch-in plus that length.
                                if (attendanceModel.getPresentDay() == 1) {
                                    Date leaveDate1 = DateUtils.parseDate(leaveDate, dateKeyFormat);
                                    if (leaveDate1 != null) {
                                        String day = new SimpleDateFormat("EEEE", Locale.US).format(leaveDate1);
                                        day = day.toUpperCase();
                                        ShopTimingModel shopTimingModel = null;
                                        for (ShopTimingModel shopTimingModel1 : personModel.getTimeSlotList()) {
                                            if (shopTimingModel1.getDay().equalsIgnoreCase(day)) {
                                                shopTimingModel = shopTimingModel1;
                                                break;
                                            }
                                        }
                                        if (shopTimingModel != null) {
                                            // When the slot has no half-day setting, the length is
                                            // derived from hoursForFullDay, which must contain a
                                            // colon; an empty hour or minute part counts as zero.
                                            if (!shopTimingModel.isHalfDayAllow()) {
                                                // Half-day hours are taken as half of the full-day hours
                                                String hoursForFullDay = shopTimingModel.getHoursForFullDay();
                                                String[] shopWorkingHours = hoursForFullDay.split(":");
                                                int hoursFullDay = shopWorkingHours[0].isEmpty() ? 0 : Integer.parseInt(shopWorkingHours[0]);
                                                int minuteFullDay = shopWorkingHours[1].isEmpty() ? 0 : Integer.parseInt(shopWorkingHours[1]);

                                                // Example: "09:00" gives 540 minutes, halved to 270
                                                // and shown as "04:30". The modulo keeps the result
                                                // below one day.
                                                long whole = hoursFullDay * 60 + minuteFullDay;
                                                whole = (whole / 2) % (24 * 60);

                                                long hoursHalfDay = whole / 60;
                                                long minuteHalfDay = whole % 60;

                                                String halfHour;
                                                String halfMinute;
                                                if (hoursHalfDay < 10) {
                                                    halfHour = "0" + hoursHalfDay;
                                                } else {
                                                    halfHour = "" + hoursHalfDay;
                                                }
                                                if (minuteHalfDay < 10) {
                                                    halfMinute = "0" + minuteHalfDay;
                                                } else {
                                                    halfMinute = "" + minuteHalfDay;
                                                }

                                                String hoursForHalfDay = halfHour + ":" + halfMinute;
                                                // The derived value is stored on the slot so the
                                                // code below reads it through getHoursForHalfDay.
                                                shopTimingModel.setHalfDayAllow(true);
                                                shopTimingModel.setHoursForHalfDay(hoursForHalfDay);
                                            }

                                            int workedMinutes = CommonMethods.getWorkedMinutes(attendanceModel.getPunchInTime(), attendanceModel.getPunchOutTime(), null);
                                            String[] halfDayHours = shopTimingModel.getHoursForHalfDay().split(":");
                                            int hoursHalfDayMinute = (halfDayHours[0].isEmpty() ? 0 : Integer.parseInt(halfDayHours[0])) * 60 + (halfDayHours[1].isEmpty() ? 0 : Integer.parseInt(halfDayHours[1]));
                                            // Example: a 270-minute half day and 300 worked
                                            // minutes give 30 overtime minutes; fewer worked
                                            // minutes than the half day give a negative value.
                                            int otInMinutes = workedMinutes - hoursHalfDayMinute;
                                            attendanceModel.setOverTimeInMinutes(otInMinutes);

                                            Date punchInTime = DateUtils.parseDate(attendanceModel.getPunchInTime(), new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US));
                                            Calendar punchOutTime = Calendar.getInstance();
                                            if (punchInTime != null) {
                                                punchOutTime.setTime(punchInTime);
                                            }
                                            // If the punch-in fails to parse, the calendar keeps
                                            // the current time and the punch-out is computed from
                                            // now.
                                            punchOutTime.add(Calendar.MINUTE, hoursHalfDayMinute);
                                            attendanceModel.setPunchOutTime(new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US).format(punchOutTime.getTimeInMillis()));
                                        }
                                    }
                                    // The 0.5 value and HALF_DAY type are set whenever the row was
                                    // a full present day, even when no matching time slot was
                                    // found.
                                    attendanceModel.setPresentDay(0.5);
                                    attendanceModel.setType(AttendanceType.HALF_DAY.getValue());
                                    attendanceModel.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                    attendanceModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                } else {
                                    // For a row that is not a full present day, an ABSENT_DAY row
                                    // becomes a LEAVE_DAY and its half-day leave count goes up by
                                    // one. Any other row only gets the half-day leave subtype and
                                    // the unpaid flag.
                                    if (attendanceModel.getType().equals(AttendanceType.ABSENT_DAY.getValue())) {
                                        attendanceModel.setType(AttendanceType.LEAVE_DAY.getValue());
                                        attendanceModel.setSubType(AttendanceSubType.FULL_DAY_LEAVE.getValue());
                                        if (approvedLeaves.get(i).isUnpaidLeave()) {
                                            attendanceModel.setNoOfUnpaidHalfDayLeaves(attendanceModel.getNoOfUnpaidHalfDayLeaves() + 1);
                                        } else {
                                            attendanceModel.setNoOfNormalHalfDayLeaves(attendanceModel.getNoOfNormalHalfDayLeaves() + 1);
                                        }
                                    } else {
                                        attendanceModel.setSubType(AttendanceSubType.HALF_DAY_LEAVE.getValue());
                                        attendanceModel.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());
                                    }
                                }
                            } else {
                                // A full-day leave on a day that has a row: the row is removed and
                                // a fresh leave row is appended at the end; fillAbsentDays later
                                // sorts the list by date again.
                                myAttendanceListModelArrayList.remove(leaveIndex);

                                AttendanceModel attendanceModel1 = new AttendanceModel();
                                attendanceModel1.setPresentDay(-5);
                                attendanceModel1.setPunchDate(leaveDate);
                                attendanceModel1.setDate(leaveDate);
                                Date punchDate = DateUtils.parseDate(leaveDate, dateKeyFormat);
                                if (punchDate != null) {
                                    attendanceModel1.setDay(Integer.parseInt(dayOfMonthFormat.format(punchDate)));
                                }
                                attendanceModel1.setTransactionAdded(true);
                                attendanceModel1.setType(AttendanceType.LEAVE_DAY.getValue());
                                attendanceModel1.setSubType(AttendanceSubType.FULL_DAY_LEAVE.getValue());
                                attendanceModel1.setUnpaidLeave(approvedLeaves.get(i).isUnpaidLeave());

                                myAttendanceListModelArrayList.add(attendanceModel1);
                            }
                        }
                    }
                }

                // Runs after the leave merge, whether or not any leaves were found.
                fetchPublicHolidays(personModel, myAttendanceListModelArrayList, emitter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed leave read hides the progress dialog and logs, but the chain continues
                // with the unchanged list so this person's pair is still emitted.
                CommonMethods.hideProgressDialog(ReportActivity.this);
                CommonMethods.logMessage("Failed to fetch leaves for '" + personModel.getName() + "' due to : " + databaseError.getMessage());
                fetchPublicHolidays(personModel, myAttendanceListModelArrayList, emitter);
            }
        });
    }

    /**
     * Reads the branch's holidays whose monthYear equals this copy's month text, merges those not
     * after today into the row list, and then calls fillNonWorkingDays. A holiday with no row gets
     * a new presentDay -10 PUBLIC_HOLIDAY row. Where a row exists, getPublicHolidayTiming decides:
     * null means the row is overwritten as a holiday; otherwise the row is kept and only tagged
     * with the holiday subtype, which fillNonWorkingDays later respects.
     */
    private void fetchPublicHolidays(PersonModel personModel, ArrayList<AttendanceModel> myAttendanceListModelArrayList, FlowableEmitter emitter) {
        DatabaseReference databaseReference = AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(personModel.getWorkForBranchCode());
        databaseReference.orderByChild("monthYear").equalTo(personModel.getMonthYear()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int holidayIndex = -1;
                    String todayDate = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date());
                    // Looked up once per read, since it depends only on the person.
                    ShopTimingModel publicHolidayModel = CommonMethods.getPublicHolidayTiming(personModel);
                    for (DataSnapshot childRef : snapshot.getChildren()) {
                        // Reset for each holiday so an earlier match is not reused.
                        holidayIndex = -1;
                        HolidayModel holidayModel = childRef.getValue(HolidayModel.class);
                        AttendanceModel attendanceModel = new AttendanceModel();
                        attendanceModel.setFirebaseKey(childRef.getKey());

                        Date holidayDate = DateUtils.parseDate(holidayModel.getDate(), dateFormat);
                        Date todayDate1 = DateUtils.parseDate(todayDate, dateFormat);
                        if (holidayDate != null && !holidayDate.after(todayDate1)) {
                            for (int i = 0; i < myAttendanceListModelArrayList.size(); i++) {
                                // Matching is by exact date text, so holiday dates must use the
                                // same format as row dates.
                                if (myAttendanceListModelArrayList.get(i).getDate().equals(holidayModel.getDate())) {
                                    holidayIndex = i;
                                    break;
                                }
                            }

                            if (holidayIndex == -1) {
                                attendanceModel.setPresentDay(-10);
                                attendanceModel.setDate(holidayModel.getDate());
                                attendanceModel.setDay(Integer.parseInt(dayOfMonthFormat.format(holidayDate)));
                                attendanceModel.setTransactionAdded(true);
                                attendanceModel.setType(AttendanceType.PUBLIC_HOLIDAY.getValue());
                                attendanceModel.setDescription(holidayModel.getDescription());

                                myAttendanceListModelArrayList.add(attendanceModel);
                            } else {
                                if (publicHolidayModel == null) {
                                    myAttendanceListModelArrayList.get(holidayIndex).setTransactionAdded(true);
                                    myAttendanceListModelArrayList.get(holidayIndex).setPresentDay(-10);
                                    myAttendanceListModelArrayList.get(holidayIndex).setType(AttendanceType.PUBLIC_HOLIDAY.getValue());
                                    myAttendanceListModelArrayList.get(holidayIndex).setDescription(holidayModel.getDescription());
                                } else {
                                    myAttendanceListModelArrayList.get(holidayIndex).setSubType(AttendanceSubType.PUBLIC_HOLIDAY.getValue());
                                }
                            }
                        }
                    }
                }

                fillNonWorkingDays(personModel, myAttendanceListModelArrayList, emitter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // As with leaves, a failed read hides the dialog and logs, and the chain still
                // continues.
                CommonMethods.hideProgressDialog(ReportActivity.this);
                CommonMethods.logMessage("Failed to fetch public holidays of '" + personModel.getName() + "' due to : " + databaseError.getMessage());
                fillNonWorkingDays(personModel, myAttendanceListModelArrayList, emitter);
            }
        });
    }

    /**
     * Marks every date up to today of each weekday that has no working time as non-working, then
     * calls fillAbsentDays. Slot entries named PUBLIC_HOLIDAY and NON_WORKING_DAY are settings,
     * not weekdays, and are not treated as days. Dates with no row get a new presentDay -9
     * NON_WORKING_DAY row. Existing rows are overwritten, unless a NON_WORKING_DAY slot with both
     * times set exists; then they only get the non-working subtype.
     */
    private void fillNonWorkingDays(PersonModel personModel, ArrayList<AttendanceModel> myAttendanceListModelArrayList, FlowableEmitter emitter) {
        ArrayList<ShopTimingModel> timingModels = personModel.getTimeSlotList();
        if (timingModels != null && !timingModels.isEmpty()) {
            for (ShopTimingModel shopTimingModel : timingModels) {
                if (!shopTimingModel.getDay().equals("PUBLIC_HOLIDAY") && !shopTimingModel.getDay().equals("NON_WORKING_DAY")) {
                    // Only weekdays without any working time are non-working days
                    if (!TextUtils.isEmpty(shopTimingModel.getFromTime()) || !TextUtils.isEmpty(shopTimingModel.getToTime())) {
                        continue;
                    }

                    // The search stops at the first NON_WORKING_DAY entry, which counts only when
                    // both of its times are set; otherwise the variable stays null and rows on
                    // that weekday are overwritten.
                    ShopTimingModel publicHolidayModel = null;
                    for (ShopTimingModel shopTimingModel1 : timingModels) {
                        if (shopTimingModel1.getDay().equalsIgnoreCase("NON_WORKING_DAY")) {
                            if (!TextUtils.isEmpty(shopTimingModel1.getFromTime()) && !TextUtils.isEmpty(shopTimingModel1.getToTime())) {
                                publicHolidayModel = shopTimingModel1;
                            }
                            break;
                        }
                    }

                    Date monthYearDate = DateUtils.parseDate(personModel.getMonthYear(), monthYearFormat);
                    if (monthYearDate != null) {
                        String todayDate = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date());
                        // The dates of that weekday in the month come from
                        // DayCountUtils.getDatesOfDay, called with the month name and year, and
                        // must match the row date texts exactly for the lookup below.
                        List<String> nonWorkingDays = DayCountUtils.getDatesOfDay(shopTimingModel.getDay(), monthNameFormat.format(monthYearDate), yearFormat.format(monthYearDate));
                        if (!nonWorkingDays.isEmpty()) {
                            for (String nonWorkingDay : nonWorkingDays) {
                                int nonWorkingDayIndex = -1;
                                Date nonWorkingDayDate = DateUtils.parseDate(nonWorkingDay, dateFormat);
                                Date todayDate1 = DateUtils.parseDate(todayDate, dateFormat);
                                if (nonWorkingDayDate != null && !nonWorkingDayDate.after(todayDate1)) {
                                    for (int i = 0; i < myAttendanceListModelArrayList.size(); i++) {
                                        if (myAttendanceListModelArrayList.get(i).getDate().equals(nonWorkingDay)) {
                                            nonWorkingDayIndex = i;
                                            break;
                                        }
                                    }

                                    if (nonWorkingDayIndex == -1) {
                                        AttendanceModel attendanceModel = new AttendanceModel();
                                        attendanceModel.setPresentDay(-9);
                                        attendanceModel.setDate(nonWorkingDay);
                                        attendanceModel.setDay(Integer.parseInt(dayOfMonthFormat.format(nonWorkingDayDate)));
                                        attendanceModel.setTransactionAdded(true);
                                        attendanceModel.setType(AttendanceType.NON_WORKING_DAY.getValue());

                                        myAttendanceListModelArrayList.add(attendanceModel);
                                    } else {
                                        // Rows already tagged as public holidays keep their
                                        // holiday marking; this step leaves them alone.
                                        if (!TextUtils.isEmpty(myAttendanceListModelArrayList.get(nonWorkingDayIndex).getSubType()) && myAttendanceListModelArrayList.get(nonWorkingDayIndex).getSubType().equals(AttendanceSubType.PUBLIC_HOLIDAY.getValue())) {
                                            continue;
                                        }
                                        if (publicHolidayModel == null) {
                                            myAttendanceListModelArrayList.get(nonWorkingDayIndex).setTransactionAdded(true);
                                            myAttendanceListModelArrayList.get(nonWorkingDayIndex).setPresentDay(-9);
                                            myAttendanceListModelArrayList.get(nonWorkingDayIndex).setType(AttendanceType.NON_WORKING_DAY.getValue());
                                        } else {
                                            myAttendanceListModelArrayList.get(nonWorkingDayIndex).setSubType(AttendanceSubType.NON_WORKING_DAY.getValue());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        fillAbsentDays(personModel, myAttendanceListModelArrayList, emitter);
    }

    /**
     * Adds a presentDay -11 ABSENT_DAY row for every counted day that has no row, stamps each row
     * with its parsed date in millis, sorts, and emits the person's pair before completing; this
     * ends the normal chain. For a month other than the current one, getDayCounts supplies the day
     * count in element 0.
     */
    private void fillAbsentDays(PersonModel personModel, ArrayList<AttendanceModel> myAttendanceListModelArrayList, FlowableEmitter emitter) {
        String monthYear = personModel.getMonthYear();
        int totalMonthDays = 0;
        int dateIndex = -1;
        String todayDate = monthYearFormat.format(new Date());
        // For the current month only the days up to today are counted
        if (monthYear.equalsIgnoreCase(todayDate)) {
            totalMonthDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        } else {
            Date monthYearDate = DateUtils.parseDate(monthYear, monthYearFormat);
            if (monthYearDate != null) {
                totalMonthDays = DayCountUtils.getDayCounts(monthNameFormat.format(monthYearDate).toUpperCase(), yearFormat.format(monthYearDate))[0];
            }
        }

        ArrayList<AttendanceModel> absenteeList = new ArrayList<>();
        if (myAttendanceListModelArrayList != null && !myAttendanceListModelArrayList.isEmpty()) {
            // Day keys are a two-digit day, a space, then the month text, compared
            // case-insensitively with row dates. Example: in the current month, with today the
            // 15th and rows for days 1 to 10 and 12, absent rows are added for days 11, 13, 14 and
            // 15.
            for (int i = 1; i <= totalMonthDays; i++) {
                dateIndex = -1;
                String day;
                if (i < 10) {
                    day = "0" + i;
                } else {
                    day = String.valueOf(i);
                }
                day = day.concat(" ").concat(monthYear);

                for (int j = 0; j < myAttendanceListModelArrayList.size(); j++) {
                    if (myAttendanceListModelArrayList.get(j).getDate().equalsIgnoreCase(day)) {
                        dateIndex = j;
                        break;
                    }
                }

                if (dateIndex == -1) {
                    AttendanceModel attendanceModel = new AttendanceModel();
                    attendanceModel.setPresentDay(-11);
                    attendanceModel.setDate(day);
                    attendanceModel.setDay(i);
                    attendanceModel.setTransactionAdded(true);
                    attendanceModel.setType(AttendanceType.ABSENT_DAY.getValue());
                    absenteeList.add(attendanceModel);
                }
            }
        } else {
            // With no rows at all, every counted day becomes absent.
            for (int i = 1; i <= totalMonthDays; i++) {
                String day;
                if (i < 10) {
                    day = "0" + i;
                } else {
                    day = String.valueOf(i);
                }
                day = day.concat(" ").concat(monthYear);

                AttendanceModel attendanceModel = new AttendanceModel();
                attendanceModel.setPresentDay(-11);
                attendanceModel.setDate(day);
                attendanceModel.setDay(i);
                attendanceModel.setTransactionAdded(true);
                attendanceModel.setType(AttendanceType.ABSENT_DAY.getValue());

                absenteeList.add(attendanceModel);
            }
        }

        myAttendanceListModelArrayList.addAll(absenteeList);
        if (!myAttendanceListModelArrayList.isEmpty()) {
            for (AttendanceModel model : myAttendanceListModelArrayList) {
                if (!TextUtils.isEmpty(model.getDate())) {
                    // Millis come from parsing the date text; rows whose text does not parse keep
                    // their earlier dateInMillis and are sorted by that value.
                    Date date = DateUtils.parseDate(model.getDate(), dateKeyFormat);
                    if (date != null) {
                        model.setDateInMillis(date.getTime());
                    }
                }
            }
        }
        // This sort puts rows back in date order after leave rows were appended at the end.
        Collections.sort(myAttendanceListModelArrayList, (o1, o2) -> compareByDate(o1, o2));

        Pair<PersonModel, ArrayList<AttendanceModel>> result = new Pair<>(personModel, myAttendanceListModelArrayList);
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Compares the decimal text of the millis values; for values with the same number of digits
     * this matches numeric order.
     */
    private static int compareByDate(AttendanceModel o1, AttendanceModel o2) {
        String date1 = String.valueOf(o1.getDateInMillis());
        String date2 = String.valueOf(o2.getDateInMillis());
        return date1.compareTo(date2);
    }

    /**
     * String.valueOf turns a null key into the text "null", so such entries sort by that text
     * instead of throwing.
     */
    private static int compareByFirebaseKey(ReportsAttendanceSummaryModel o1, ReportsAttendanceSummaryModel o2) {
        String firebaseKey1 = String.valueOf(o1.getFirebaseKey());
        String firebaseKey2 = String.valueOf(o2.getFirebaseKey());
        return firebaseKey1.compareTo(firebaseKey2);
    }

    /**
     * These format fields are initialised when the activity is constructed, so they exist before
     * onCreate runs even though they are declared after the methods. dateFormat and dateKeyFormat
     * use the same pattern and parse the same date texts.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
    final SimpleDateFormat dateKeyFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
    /**
     * Gives the full English weekday name, which is upper-cased before matching against slot day
     * names.
     */
    final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.US);
    final SimpleDateFormat timeFormat = new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US);
    /**
     * Two-digit day of month, parsed to an int for each row's day.
     */
    final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd", Locale.US);
    private final SimpleDateFormat monthYearFormat = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);
    private final SimpleDateFormat monthNameFormat = new SimpleDateFormat(AppConstants.MONTH_NAME_FORMAT, Locale.US);
    private final SimpleDateFormat yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);

    /**
     * Order matters: the employee list must be in the view model and viewOwnReport must be set
     * before initViews, since both decide how the spinners are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(StringIds.activity_report);
        setCompanyCheckRequired(true);

        reportViewModel = new ViewModelProvider(this).get(EmployeeViewModel.class);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // EmployeeList is a JSON array of PersonModel; a parse failure is printed and an
                // empty list is stored instead.
                String json = bundle.getString("EmployeeList");
                // ViewOwnReport reads as false when the extra is absent.
                viewOwnReport = bundle.getBoolean("ViewOwnReport");
                if (!TextUtils.isEmpty(json)) {
                    ArrayList<PersonModel> personModelArrayList = new ArrayList<>();
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<PersonModel>>() {
                        }.getType();
                        personModelArrayList = gson.fromJson(json, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (reportViewModel != null) {
                        reportViewModel.setEmployeeList(personModelArrayList);
                    }
                }
            }
        }

        setupToolbar();
        initViews();
    }

    @Override
    public void onItemChanged(Object item, int position) {

    }

    @Override
    public void onItemRemoved(Object item) {

    }
}
