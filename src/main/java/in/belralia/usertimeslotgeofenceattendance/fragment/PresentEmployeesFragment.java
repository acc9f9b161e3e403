/*
 * Shows one branch's employees with their attendance status for a chosen day, and offers day
 * navigation, a search filter, a late-arrival toggle and export. Each day change sets
 * selectedDate, selectedMillis, monthKey and yearKey together, then calls reloadEmployees.
 * reloadEmployees resets the counters and runs an RxJava chain: filterByBranch emits the branch's
 * people from the activity-scoped EmployeeViewModel, queryPunches starts one database lookup per
 * person through PunchStatusListener (which hands off to LeaveCheckListener when there is no
 * punch), and showResults tallies and displays the collected pairs. The listeners read this
 * fragment's package-visible date fields, formats and status strings, so those must be set before
 * a reload starts.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.MenuIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import app.adapter.AttendanceAdapter;

import org.reactivestreams.Publisher;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayAttendancePositionOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import viewmodel.EmployeeViewModel;

/**
 * Clicks on the date text and on both day arrows arrive through onClick.
 */
public class PresentEmployeesFragment extends Fragment implements View.OnClickListener {

    private LocationModel location;
    private EmployeeViewModel viewModel;

    /**
     * Holds today's date after formatting and re-parsing through dateFormat. initViews sets it,
     * and it hides the next-day arrow once the selected day reaches today. Being static, it is
     * shared by every instance.
     */
    private static Date todayDate;
    private AttendanceAdapter adapter;
    /**
     * Subscription of the current reload. It is disposed before each new reload and when the view
     * is destroyed, so an earlier, slower lookup cannot write over the screen.
     */
    private Disposable presenceDisposable;

    private final SimpleDateFormat yearFormat, monthFormat;
    /**
     * Package-visible because the listeners parse the selected day and the leave bounds with it.
     */
    final SimpleDateFormat dateFormat;
    /**
     * Millis of selectedDate as parsed by dateFormat. It stays zero until initViews runs, and
     * LeaveCheckListener compares leave bounds against it.
     */
    long selectedMillis = 0;
    private final Calendar calendar;

    /**
     * selectedDate is both the text shown and the punchDate value matched in the attendance query.
     * yearKey selects the node of leave requests.
     */
    String selectedDate, yearKey;
    /**
     * Child key under each person's attendance node, so punches are looked up within one month.
     */
    private String monthKey;

    /**
     * The listeners write these presence types onto PersonModel, and showResults compares them to
     * pick a counter.
     */
    public String presentStatus = "USER_PRESENT";
    public String absentStatus = "USER_ABSENT";
    public String leaveStatus = "USER_LEAVE";

    private ImageView nextDayArrow;
    private TextView dateText,totalText, checkInText, checkOutText, onLeaveText, absentText, onTimeArriveText, lateArriveText;
    private LinearLayout filterLayout;

    private SwitchCompat presentSwitch;

    /**
     * PunchStatusListener uses these to find the weekday's time slot and to compare the punch-in
     * time with the slot's start.
     */
    final SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.US);
    final SimpleDateFormat timeFormat = new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US);

    /**
     * All three keys start at the current day; initViews fills in selectedMillis later.
     */
    public PresentEmployeesFragment(){
        yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
        monthFormat = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US);
        dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
        calendar = Calendar.getInstance();
        selectedDate = dateFormat.format(calendar.getTime());
        monthKey = monthFormat.format(calendar.getTime());
        yearKey = yearFormat.format(calendar.getTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search and export items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops results from reaching views that no longer exist. The dialog is hidden
        // only here, because a live subscription means a reload may still be showing it.
        if (presenceDisposable != null && !presenceDisposable.isDisposed()) {
            presenceDisposable.dispose();
            CommonMethods.hideProgressDialog(requireActivity());
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(MenuIds.presentEmployeesMenu, menu);

        MenuItem exportMenuSettings = menu.findItem(ViewIds.exportMenu);
        // Export is made visible whatever the menu resource sets.
        exportMenuSettings.setVisible(true);
        if (isAdded()) {
            SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(ViewIds.searchMenu);
            // If the item has no action view, search stays unconfigured.
            SearchView searchView = (SearchView) searchMenuItem.getActionView();

            if (searchView != null) {
                searchView.setQueryHint(getString(ResourceIds.searchHint));
                searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
                // Lets the expanded search view take the full toolbar width.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String query) {
                        // this is your adapter that will be filtered
                        adapter.getFilter().filter(query);
                        // Returning false keeps the search view's default handling of text
                        // changes.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        //Here u can get the value "query" which is entered in the search box.
                        adapter.getFilter().filter(query);
                        // Returning false lets the search view also perform its default submit
                        // action.
                        return false;
                    }
                });
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides the host dashboard's own action items while this screen is shown; either item may
        // be missing from the menu.
        MenuItem menuItem1 = menu.findItem(ViewIds.dashboardMenuAction);
        if (menuItem1 != null) {
            menuItem1.setVisible(false);
        }
        MenuItem menuItem2 = menu.findItem(ViewIds.dashboardSecondaryMenuAction);
        if (menuItem2 != null) {
            menuItem2.setVisible(false);
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == ViewIds.exportMenu) {

            if(adapter != null){
                // Exports the adapter's current person list for the selected day; an empty or
                // missing list only shows a toast.
                ArrayList<PersonModel> personList = adapter.getPersons();
                if(personList == null || personList.isEmpty()){
                    CommonMethods.showToast("No employees found.");
                }else {
                    // The dialog's choice decides whether timestamps go into the export.
                    CommonMethods.showExportDialog(requireActivity(), includeTimeStamp ->
                            exportList(personList, includeTimeStamp));
                }
            }
        }
        return super.onOptionsItemSelected(item);

    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.presentEmployeesFragment, container, false);
        // Consumes every touch on the root so that touches do not pass through to views beneath
        // this fragment.
        view.setOnTouchListener((view1, motionEvent) -> true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the employee list is shared with other screens of that
        // activity instead of being loaded here.
        viewModel = new ViewModelProvider(requireActivity()).get(EmployeeViewModel.class);
        Bundle args = getArguments();
        // Without arguments no location is known, so neither the toolbar nor the list is set up.
        // initViews needs location to name the adapter, and filterByBranch needs it to pick the
        // branch.
        if (args != null) {
            location = (LocationModel) args.getSerializable("LocationModel");
            setupToolbar(view);
            initViews(view);
        }
    }

    private void setupToolbar(@NonNull View view){
        // toolbar setting
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Present Employees");

        if(location != null){
            toolbar.setSubtitle(location.getName());
        }

        // The toolbar becomes the support action bar of whichever dashboard hosts this fragment,
        // with an up arrow. Any other host keeps its own bar but still gets the back navigation.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(view1 -> onNavigateBack(view1));
        }
    }

    private void onNavigateBack(@NonNull View view){
        requireActivity().onBackPressed();
    }

    private void initViews(@NonNull View view){
        // todayDate is today formatted and then re-parsed with dateFormat, so it has the same
        // precision as selectedMillis and the arrow checks compare like with like.
        Calendar c = Calendar.getInstance();
        String currentDate = dateFormat.format(c.getTime());
        todayDate = DateUtils.parseDate(currentDate, dateFormat);
        // selectedMillis comes from the selectedDate string rather than the clock, which keeps the
        // two in step.
        Date selectedDate1 = DateUtils.parseDate(selectedDate, dateFormat);
        if (selectedDate1 != null) {
            selectedMillis = selectedDate1.getTime();
        }

        ImageView bt1 = view.findViewById(ViewIds.previousDayArrow);
        nextDayArrow = view.findViewById(ViewIds.nextDayArrow);

        dateText = view.findViewById(ViewIds.dateText);
        totalText = view.findViewById(ViewIds.totalText);
        checkInText = view.findViewById(ViewIds.checkInText);
        checkOutText = view.findViewById(ViewIds.checkOutText);
        onLeaveText = view.findViewById(ViewIds.onLeaveText);
        absentText = view.findViewById(ViewIds.absentText);
        filterLayout = view.findViewById(ViewIds.filterLayout);
        onTimeArriveText = view.findViewById(ViewIds.onTimeArriveText);
        lateArriveText = view.findViewById(ViewIds.lateArriveText);

        dateText.setText(selectedDate);
        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<PersonModel> personList = new ArrayList<>();
        // The adapter starts empty; showResults fills it after each reload.
        adapter = new AttendanceAdapter(this, location.getName(), personList, new AttendanceAdapter.AttendanceListener() {
            @Override
            public void onLocationClicked(AttendanceModel attendanceModel, PersonModel personModel) {
                // Callbacks can arrive after the fragment is detached, and isAdded guards the
                // later requireActivity call.
                if(isAdded()) {
                    Bundle bundle = new Bundle();
                    // The map screen takes a list; here it holds only the tapped record.
                    ArrayList<AttendanceModel> list = new ArrayList<>();
                    list.add(attendanceModel);
                    bundle.putSerializable("PersonModel", personModel);
                    bundle.putSerializable("AttendanceList", list);

                    Intent intent = new Intent(getActivity(), DisplayAttendancePositionOnMapActivity.class);
                    intent.putExtras(bundle);
                    requireActivity().startActivity(intent);
                }
            }
            @Override
            public void onAttendanceClicked(AttendanceModel attendanceModel, PersonModel personModel) {
                if(isAdded()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", personModel);
                    bundle.putSerializable("AttendanceModel", attendanceModel);

                    DialogFragment attendanceDetailingDialogFragment = AttendanceDetailFragment.newInstance(getActivity(), bundle);
                    attendanceDetailingDialogFragment.show(requireActivity().getSupportFragmentManager(), "AttendanceDetailingDialogFragment");
                    attendanceDetailingDialogFragment.setCancelable(true);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        presentSwitch = view.findViewById(ViewIds.presentSwitch);
        presentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterToggled(buttonView, isChecked));
        // The on-time and late counters stay hidden until the switch is turned on.
        filterLayout.setVisibility(View.GONE);

        // The screen starts on today, so there is no next day to move to.
        nextDayArrow.setVisibility(View.INVISIBLE);
        dateText.setOnClickListener(this);
        bt1.setOnClickListener(this);
        nextDayArrow.setOnClickListener(this);

        reloadEmployees();
    }

    private void onFilterToggled(CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.GONE);
        }

        if(adapter != null){
            // While the switch is on, the adapter also shows late status for each row. The export
            // reads the same switch.
            adapter.setShowLateStatus(isChecked);
        }
    }

    private void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence month + 1. For example, day 5 of month index 2
        // builds 5-3-<year>, which the dd-MM-yyyy pattern still parses.
        String day = String.valueOf(dayOfMonth).concat("-").concat(String.valueOf(month + 1)).concat("-").concat(String.valueOf(year));
        Date date = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            date = sdf1.parse(day);
        } catch (ParseException e) {
            // A parse failure leaves date null, so the selection and the list stay unchanged.
            e.printStackTrace();
        }

        if (date != null) {
            selectedMillis = date.getTime();
            selectedDate = dateFormat.format(date);
            monthKey = monthFormat.format(date);
            // The year comes straight from the picker instead of going through yearFormat.
            yearKey = String.valueOf(year);
            dateText.setText(selectedDate);
            reloadEmployees();

            if(todayDate != null) {
                // The next-day arrow is shown only while the selected day is before today.
                if (todayDate.getTime() > selectedMillis) {
                    nextDayArrow.setVisibility(View.VISIBLE);
                } else {
                    nextDayArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == ViewIds.dateText) // Date Picker
        {
            // Defaults to the current day. When the shown date parses, it replaces the default so
            // the picker opens on the selected day.
            Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            String currentDate = dateText.getText().toString().trim();
            if (!currentDate.isEmpty()) {
                Date date = DateUtils.parseDate(currentDate, new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
                if (date != null) {
                    c.setTime(date);
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                }
            }
            // Launch Date Picker Dialog
            PresentEmployeesFragment fragment = this;
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                    (datePicker, year, month, dayOfMonth) ->
                            fragment.onDatePicked(datePicker, year, month, dayOfMonth), mYear, mMonth, mDay);
            // Days after now cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        } else if (view.getId() == ViewIds.previousDayArrow) {
            String currentDate = dateText.getText().toString().trim();
            if (!currentDate.isEmpty()) {
                Date date = DateUtils.parseDate(currentDate, new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
                if (date != null) {
                    // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. The
                    // new day is derived from the shown text, not from the old selectedMillis.
                    selectedMillis = date.getTime() - 24 * 60 * 60 * 1000;
                    selectedDate = dateFormat.format(selectedMillis);
                    monthKey = monthFormat.format(selectedMillis);
                    yearKey = yearFormat.format(selectedMillis);
                    dateText.setText(selectedDate);
                    reloadEmployees();
                }
            }
            // Moving back always leaves a later day to return to, so the arrow is shown.
            nextDayArrow.setVisibility(View.VISIBLE);
        } else if (view.getId() == ViewIds.nextDayArrow) {
            String currentDate = dateText.getText().toString().trim();
            if (!currentDate.isEmpty()) {
                Date date = DateUtils.parseDate(currentDate, new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
                if (date != null) {
                    // Adds one day; the check below hides the arrow once the result reaches today.
                    selectedMillis = date.getTime() + 24 * 60 * 60 * 1000;
                    selectedDate = dateFormat.format(selectedMillis);
                    monthKey = monthFormat.format(selectedMillis);
                    yearKey = yearFormat.format(selectedMillis);
                    dateText.setText(selectedDate);
                    reloadEmployees();

                    if(todayDate != null) {
                        if (todayDate.getTime() > selectedMillis) {
                            nextDayArrow.setVisibility(View.VISIBLE);
                        } else {
                            nextDayArrow.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    private void reloadEmployees(){
        if(adapter != null) {
            // The old day's rows and counts are cleared first, so stale figures never show while
            // the new lookup runs.
            adapter.clearPersons();
        }

        totalText.setText("Total Employees (".concat(String.valueOf(0)).concat(")"));
        CommonMethods.setHighlightedText(String.valueOf(0).concat(" Check-In"), String.valueOf(0), checkInText);
        CommonMethods.setHighlightedText(String.valueOf(0).concat(" Check-Out"), String.valueOf(0), checkOutText);
        CommonMethods.setHighlightedText(String.valueOf(0).concat(" On Leave"), String.valueOf(0), onLeaveText);
        CommonMethods.setHighlightedText(String.valueOf(0).concat(" Absent"), String.valueOf(0), absentText);
        CommonMethods.setHighlightedText(String.valueOf(0).concat(" On Time Arrive"), String.valueOf(0), onTimeArriveText);
        CommonMethods.setHighlightedText(String.valueOf(0).concat(" Late Arrive"), String.valueOf(0), lateArriveText);

        // The counters are reset even when the fragment is detached, but the lookup needs an
        // attached activity.
        if(!isAdded()){
            return;
        }

        if(CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());
            // Chain: one emission of the branch-filtered list, which is split into persons, then
            // one database lookup per person, then collected into a single list. toList only emits
            // after every per-person source completes. A cancelled punch query ends the chain with
            // an error, which only hides the progress dialog.
            if (presenceDisposable != null) {
                // Disposing the previous chain keeps an earlier day's lookup from calling
                // showResults after this one.
                presenceDisposable.dispose();
            }
            // The error path touches neither the adapter nor the counters, so they keep the zeros
            // set above.
            presenceDisposable = Flowable.create(this::filterByBranch, BackpressureStrategy.DROP)
                    .flatMap(PresentEmployeesFragment::fromList)
                    .flatMap(this::presenceOf)
                    .toList()
                    .subscribe(this::showResults, error -> CommonMethods.hideProgressDialog(getActivity()));
        }else{
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * Copies each pair's punch data onto its person and tallies the counters. A person with a
     * record counts as either on time or late; one without counts as on leave or absent. For
     * example, with one person who punched in and out, one who only punched in and one on leave,
     * the counters show 2 check-in, 1 check-out and 1 on leave, and on-time plus late adds up to
     * 2.
     */
    private void showResults(List<Pair<PersonModel, AttendanceModel>> list) {
        final ArrayList<PersonModel> actualList = new ArrayList<>();
        int checkInCount = 0;
        int checkOutCount = 0;
        int onLeaveCount = 0;
        int absentCount = 0;
        int onTimeArriveCount = 0;
        int lateArriveCount = 0;

        // The PersonModel objects are the view model's own instances, so the values from a
        // previous day are cleared before the new ones are set.
        for (Pair<PersonModel, AttendanceModel> pair : list){
            PersonModel personModel = pair.first;
            final AttendanceModel attendanceModel = pair.second;

            // reset all the existing attendance details
            personModel.setPunchDate(null);
            personModel.setPunchInTime(null);
            personModel.setPunchOutTime(null);
            personModel.setPunchInLatitude(0);
            personModel.setPunchInLongitude(0);
            personModel.setPunchOutLatitude(0);
            personModel.setPunchOutLongitude(0);
            personModel.setPunchInImage(null);
            personModel.setPunchInImageName(null);
            personModel.setPunchOutImage(null);
            personModel.setPunchOutImageName(null);
            personModel.setBreakList(null);

            if (attendanceModel != null) {
                // Check-in and check-out are counted separately, so a person who did both adds to
                // each.
                if(!TextUtils.isEmpty(attendanceModel.getPunchInTime())) {
                    checkInCount++;
                }
                if(!TextUtils.isEmpty(attendanceModel.getPunchOutTime())) {
                    checkOutCount++;
                }

                // set the new value
                personModel.setPunchDate(attendanceModel.getPunchDate());
                personModel.setPunchInTime(attendanceModel.getPunchInTime());
                personModel.setPunchOutTime(attendanceModel.getPunchOutTime());
                personModel.setPunchInLatitude(attendanceModel.getPunchInLatitude());
                personModel.setPunchInLongitude(attendanceModel.getPunchInLongitude());
                personModel.setPunchOutLatitude(attendanceModel.getPunchOutLatitude());
                personModel.setPunchOutLongitude(attendanceModel.getPunchOutLongitude());
                personModel.setPunchInImage(attendanceModel.getPunchInImage());
                personModel.setPunchInImageName(attendanceModel.getPunchInImageName());
                personModel.setPunchOutImage(attendanceModel.getPunchOutImage());
                personModel.setPunchOutImageName(attendanceModel.getPunchOutImageName());
                personModel.setBreakList(attendanceModel.getBreakList());

                // Reads the late flag set by PunchStatusListener. The flag is cleared before each
                // lookup, so a flag from an earlier day on the same instance does not count here.
                if(personModel.isLateArrive()) {
                    lateArriveCount++;
                }else{
                    onTimeArriveCount++;
                }
            } else if(personModel.getPresenceType().equals(leaveStatus)) {
                // Without a record, the listeners have set the presence type to leave or absent,
                // and that type decides which counter grows.
                onLeaveCount++;
            }else if(personModel.getPresenceType().equals(absentStatus)) {
                absentCount++;
            }
            // Every person is listed, whatever their status.
            actualList.add(personModel);
        }

        // sort by name in ascending order
        actualList.sort(PresentEmployeesFragment::compareByName);

        totalText.setText("Total Employees (".concat(String.valueOf(actualList.size())).concat(")"));
        CommonMethods.setHighlightedText(String.valueOf(checkInCount).concat(" Check-In"), String.valueOf(checkInCount), checkInText);
        CommonMethods.setHighlightedText(String.valueOf(checkOutCount).concat(" Check-Out"), String.valueOf(checkOutCount), checkOutText);
        CommonMethods.setHighlightedText(String.valueOf(onLeaveCount).concat(" On Leave"), String.valueOf(onLeaveCount), onLeaveText);
        CommonMethods.setHighlightedText(String.valueOf(absentCount).concat(" Absent"), String.valueOf(absentCount), absentText);
        CommonMethods.setHighlightedText(String.valueOf(onTimeArriveCount).concat(" On Time Arrive"), String.valueOf(onTimeArriveCount), onTimeArriveText);
        CommonMethods.setHighlightedText(String.valueOf(lateArriveCount).concat(" Late Arrive"), String.valueOf(lateArriveCount), lateArriveText);

        if(adapter != null){
            adapter.setPersons(actualList);
        }
        // The dialog opened in reloadEmployees is hidden only after the list and counters are set.
        CommonMethods.hideProgressDialog(requireActivity());
    }

    /**
     * Emits exactly one list, possibly empty, and then completes. An empty list gives an empty
     * toList result, so showResults shows zeros and hides the dialog.
     */
    private void filterByBranch(FlowableEmitter<List<PersonModel>> emitter){
        final List<PersonModel> personList = new ArrayList<>();
        if(viewModel != null){
            List<PersonModel> list = viewModel.getEmployeeList();
            if(list != null && !list.isEmpty()){
                for(PersonModel personModel : list){
                    // Branch membership is exact string equality with the location code.
                    if (personModel.getWorkForBranchCode().equals(location.getCode())) {
                        personList.add(personModel);
                    }
                }
            }
        }
        emitter.onNext(personList);
        emitter.onComplete();
    }

    /**
     * Splits the branch list into one item per person for the per-person lookups.
     */
    private static Publisher<PersonModel> fromList(List<PersonModel> list){
        return Flowable.fromIterable(list);
    }

    private Publisher<Pair<PersonModel, AttendanceModel>> presenceOf(PersonModel personModel){
        return buildPresenceObservable(personModel);
    }

    private Flowable<Pair<PersonModel, AttendanceModel>> buildPresenceObservable(PersonModel personModel){
        // The query starts when this source is subscribed; the database listeners later emit into
        // its emitter.
        return Flowable.create(e ->
                queryPunches(personModel, e), BackpressureStrategy.DROP);
    }

    private void queryPunches(PersonModel personModel, FlowableEmitter<Pair<PersonModel, AttendanceModel>> emitter){
        // find atteandance for the selected date
        personModel.setLateArrive(false);
        // Punches are stored per company, person and month. Ordering by punchDate and matching
        // selectedDate narrows the month down to the selected day. A single-value listener fires
        // once, and PunchStatusListener only ever sets the late flag to true, which is why the
        // flag is reset just before.
        AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(personModel.getFirebaseKey()).child(monthKey).orderByChild("punchDate").equalTo(selectedDate)
                .addListenerForSingleValueEvent(new PunchStatusListener(this, personModel, emitter));
    }

    private static int compareByName(PersonModel o1, PersonModel o2) {
        // Plain case-sensitive String order, so names starting in uppercase sort before those
        // starting in lowercase.
        return o1.getName().compareTo(o2.getName());
    }

    private void exportList(ArrayList<PersonModel> personList, boolean includeTimeStamp){
        // The switch state is passed on, so the export follows the late-status toggle.
        CommonMethods.exportEmployeeAttendance(getActivity(), location.getName(), personList,selectedDate, presentSwitch.isChecked(), includeTimeStamp);
    }
}
