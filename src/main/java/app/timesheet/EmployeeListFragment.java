/*
 * Shows every branch as a group of an expandable list, with its employees as children and each
 * employee's hours for one chosen month. loadEmployees turns the branch list into one
 * MasterEmployeeModel per branch and pairs each with the people from the shared EmployeeViewModel
 * whose branch code matches. The collected pairs go to showEmployees, which sorts each branch's
 * people by name. It then reads every person's month from Firebase through MonthlyHoursListener,
 * and applyMonthlyTotals adds the finished group to the adapter. The monthYear field is the shared
 * state: it drives the subtitle, the Firebase path and the calendar screen. viewModel must be set
 * before the first load, so onViewCreated assigns it before setupList.
 */
package app.timesheet;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import org.reactivestreams.Publisher;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.timesheets.CalenderActivity;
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
 * Silences the lint warning for the subscribe calls below, whose returned Disposable is not kept.
 */
@SuppressLint("CheckResult")

public class EmployeeListFragment extends Fragment implements View.OnClickListener
{
    /**
     * Created in setupList, so it is null until the view exists; every use checks for that.
     */
    private EmployeeListAdapter adapter;
    /**
     * Scoped to the host activity, so other fragments of the same activity share the employee
     * list; until onViewCreated runs, emitBranchPersons treats it as having no employees.
     */
    private EmployeeViewModel viewModel = null;
    private ExpandableListView expandableList;

    private Toolbar toolbar;
    /**
     * Starts as the current month in AppConstants.MONTH_YEAR_FORMAT and changes only through
     * setSubtitleMonth; it is read again at each Firebase read and when opening a person's
     * calendar.
     */
    private String monthYear = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(Calendar.getInstance().getTime());

    private SearchView searchView = null;

    public EmployeeListFragment()
    {

    }

    private Flowable<ArrayList<MasterEmployeeModel>> observeBranches()
    {
        // Emits only when the branch list is non-empty; with no branches it completes without
        // emitting, so the later toList yields an empty list.
        return Flowable.create(emitter -> emitBranches(emitter), BackpressureStrategy.DROP);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_timesheet_employees, menu);

        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);

        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // isAdded guards requireActivity and getString, which throw once the fragment is detached.
        if (searchView != null && isAdded())
        {
            searchView.setQueryHint(getString(R.string.search_employee));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            // Lets the expanded search field use the whole toolbar width instead of the default
            // cap.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // listening to search query text change
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // filter the list when query submitted
                    if (adapter != null)
                    {
                        adapter.filterByName(query);
                    }

                    // Re-expands every group after filtering so the matching children stay
                    // visible.
                    expandAllGroups();

                    // Returning false lets SearchView also run its own default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query)
                {
                    if (adapter != null)
                    {
                        adapter.filterByName(query);
                    }

                    expandAllGroups();

                    return false;
                }
            });

            // Replaces the default close action so that clearing the search also collapses the
            // menu item.
            ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closeButton.setOnClickListener(view -> clearSearch(searchItem, view));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        MenuItem itemThemes = menu.findItem(R.id.action_themes);
        if (itemThemes != null)
        {
            itemThemes.setVisible(false);
        }

        MenuItem itemSettings = menu.findItem(R.id.action_settings);
        if (itemSettings != null)
        {
            itemSettings.setVisible(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View  fragmentView = layoutInflater.inflate(R.layout.fragment_employee_list, viewGroup, false);

        fragmentView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Consumes every touch on the root so it does not reach views behind this
                // fragment.
                return true;
            }
        });

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        if (adapter != null)
        {
            adapter.clearAll();
        }

        super.onDestroyView();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh empties the list and clicks the close button, which runs clearSearch to reset
        // the query, before loading again.
        if (item.getItemId() == R.id.action_refresh)
        {
            if (adapter != null)
            {
                adapter.clearAll();
            }

            if (searchView != null)
            {
                ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
                closeButton.performClick();
            }

            loadEmployees();
        }

        // Returns the superclass result, so refresh is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupList, because setupList starts loadEmployees, which reads
        // viewModel.
        viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);

        setupToolbar(view);
        setupList(view);
    }

    private void setupToolbar(View view)
    {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Employees");

        // toolbar was just assigned, so the subtitle is applied right away from the current
        // monthYear.
        setSubtitleMonth(monthYear);

        if (isAdded())
        {
            // The action bar is installed only under AdminDashboardActivity; the navigation click
            // is wired for any host.
            if (requireActivity() instanceof AdminDashboardActivity)
            {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(view1 -> onNavigationClick(view1));
        }
    }

    /**
     * This is the one place that writes monthYear, so the subtitle and the month used for loading
     * stay in step.
     */
    private void setSubtitleMonth(String month)
    {
        monthYear = month;

        if(toolbar != null)
            toolbar.setSubtitle(getString(R.string.filter_month_year).concat(" - ").concat(month));
    }

    private void onNavigationClick(View view)
    {
        requireActivity().onBackPressed();
    }


    private void setupList(View view)
    {
        FloatingActionButton calender = view.findViewById(R.id.calender);

        expandableList = view.findViewById(R.id.exp_list);
        // Starts empty; groups are appended one at a time by applyMonthlyTotals. A child click
        // passes its group and child positions to openPersonCalendar.
        adapter = new EmployeeListAdapter(getActivity(), new ArrayList<MasterEmployeeModel>(), (groupPosition, childPosition) -> openPersonCalendar(groupPosition, childPosition));

        // setting list adapter
        expandableList.setAdapter(adapter);

        // The fragment itself is the click listener; onClick tells the button apart by its id.
        calender.setOnClickListener(EmployeeListFragment.this);

        loadEmployees();
    }

    /**
     * Builds one group model per non-null branch, copying its key, code and name, then emits the
     * whole list once. For example, three branches with one null entry give a list of two.
     */
    private static void emitBranches(FlowableEmitter<ArrayList<MasterEmployeeModel>> emitter)
    {
        ArrayList<LocationModel> branches = CommonMethods.getBranchList();

        if(branches != null && !branches.isEmpty())
        {
            ArrayList<MasterEmployeeModel> branchList = new ArrayList<>();

            for (LocationModel locationModel : branches)
            {
                if (locationModel != null)
                {
                    MasterEmployeeModel masterEmployeeModel = new MasterEmployeeModel();
                    masterEmployeeModel.setFirebaseKey(locationModel.getFirebaseKey());
                    masterEmployeeModel.setBranchCode(locationModel.getCode());
                    masterEmployeeModel.setBranchName(locationModel.getName());

                    branchList.add(masterEmployeeModel);
                }
            }

            emitter.onNext(branchList);
            emitter.onComplete();
        }
        else
        {
            emitter.onComplete();
        }
    }

    private void loadEmployees()
    {
        // requireActivity below would throw if the fragment is not attached.
        if(!isAdded())
            return;

        if (CommonMethods.isNetworkAvailable(requireActivity()))
        {
            // The dialog is hidden again in showEmployees and applyMonthlyTotals.
            CommonMethods.showProgressDialog(requireActivity());

            // One branch list is flattened into single branches, each becomes one
            // branch-and-employees pair, and toList gathers all pairs for showEmployees. No
            // scheduler is set, so these emitters run on the calling thread during subscribe. With
            // no branches, showEmployees gets an empty list.
            observeBranches().flatMap(masterEmployeeModels -> toObservable(masterEmployeeModels))
                    .flatMap(masterEmployeeModel -> observeBranchEmployees(masterEmployeeModel)).toList().subscribe(pairs -> showEmployees(pairs));
        }
        else
        {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    private static Publisher<MasterEmployeeModel> toObservable(List<MasterEmployeeModel> masterEmployeeModels)
    {
        return Flowable.fromIterable(masterEmployeeModels);
    }

    private static void emitEmployees(MasterEmployeeModel masterEmployeeModel, FlowableEmitter<ArrayList<PersonModel>> emitter)
    {
        // Emits the list that showEmployees attached to this branch, so it must run after
        // setEmployeeList.
        emitter.onNext(masterEmployeeModel.getEmployeeList());
        emitter.onComplete();
    }

    private Flowable<ArrayList<PersonModel>> observeEmployees(MasterEmployeeModel masterEmployeeModel)
    {
        return Flowable.create(emitter -> emitEmployees(masterEmployeeModel, emitter), BackpressureStrategy.DROP);
    }

    private Publisher<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> observeBranchEmployees(MasterEmployeeModel masterEmployeeModel)
    {
        return observeBranchPersons(masterEmployeeModel);
    }

    /**
     * Always emits exactly one pair and completes. The person list is empty when viewModel or its
     * list is null or empty. For example, people with branch codes B1, B2 and null give a branch
     * with code B1 a list of one.
     */
    private void emitBranchPersons(MasterEmployeeModel masterEmployeeModel, FlowableEmitter<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> emitter)
    {
        if(viewModel != null)
        {
            List<PersonModel> personModelList = viewModel.getEmployeeList();

            if (personModelList != null && !personModelList.isEmpty())
            {
                ArrayList<PersonModel> branchEmployees = new ArrayList<>();

                for (PersonModel personModel : personModelList)
                {
                    // Matches on the branch code; a person with a null branch code is skipped.
                    if (personModel.getWorkForBranchCode() != null && personModel.getWorkForBranchCode().equals(masterEmployeeModel.getBranchCode()))
                    {
                        branchEmployees.add(personModel);
                    }
                }

                emitter.onNext(new Pair<>(masterEmployeeModel, branchEmployees));
                emitter.onComplete();
            }
            else
            {
                emitter.onNext(new Pair<>(masterEmployeeModel, new ArrayList<>()));
                emitter.onComplete();
            }
        }
        else
        {
            emitter.onNext(new Pair<>(masterEmployeeModel, new ArrayList<>()));
            emitter.onComplete();
        }
    }

    private Flowable<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> observeBranchPersons(MasterEmployeeModel masterEmployeeModel)
    {
        return Flowable.create(emitter -> emitBranchPersons(masterEmployeeModel, emitter), BackpressureStrategy.DROP);
    }

    /**
     * One-shot read of timeSheetsRef / company code / person key / monthYear. monthYear is read at
     * subscribe time. MonthlyHoursListener later emits the person's minutes and completes the
     * emitter.
     */
    private void fetchWorkedMinutes(PersonModel personModel, FlowableEmitter<Pair<PersonModel, Long>> emitter)
    {
        AttendanceApplication.timeSheetsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(personModel.getFirebaseKey())
                .child(monthYear).addListenerForSingleValueEvent(new MonthlyHoursListener(personModel, emitter));
    }

    private Flowable<Pair<PersonModel, Long>> observePersonHours(PersonModel personModel)
    {
        return Flowable .create(emitter -> fetchWorkedMinutes(personModel, emitter), BackpressureStrategy.DROP);
    }

    private Publisher<Pair<PersonModel, Long>> getPersonHours(PersonModel personModel)
    {
        return observePersonHours(personModel);
    }

    /**
     * Runs once per branch, after all of that branch's hours reads finish. Branches without people
     * finish during subscribe and are added first; the rest are added as their reads complete.
     * With an empty list the totals are left unset, but the group is still added.
     */
    private void applyMonthlyTotals(SimpleDateFormat minuteFormat, SimpleDateFormat timeFormat, MasterEmployeeModel masterEmployeeModel, List<Pair<PersonModel, Long>> employeeMonthlyWorkedHours)
    {
        CommonMethods.hideProgressDialog(getActivity());

        if(!employeeMonthlyWorkedHours.isEmpty())
        {
            long totalMinutes = 0;

            for (Pair<PersonModel, Long> priceListPair : employeeMonthlyWorkedHours)
            {
                PersonModel personModel = priceListPair.first;
                long monthlyMinutes = priceListPair.second;
                // The minute count is printed as hours.minutes, e.g. 135 minutes becomes "02.15";
                // 24 hours or more are not wrapped.
                personModel.setTotalMonthlyFilledHours(String.format(Locale.US, "%02d.%02d", monthlyMinutes / 60, monthlyMinutes % 60));

                totalMinutes += monthlyMinutes;
            }

            // The branch total is the sum of its members' minutes. For example, 135 and 50 minutes
            // give 185, shown as "03.05".
            masterEmployeeModel.setTotalMonthlyFilledHours(String.format(Locale.US, "%02d.%02d", totalMinutes / 60, totalMinutes % 60));
        }

        adapter.addGroup(masterEmployeeModel);

        expandAllGroups();
    }

    private static int compareByName(PersonModel left, PersonModel right)
    {
        // String.compareTo orders by character code and is case-sensitive, so "Zed" sorts before
        // "amy".
        return left.getName().compareTo(right.getName());
    }

    /**
     * Attaches each branch's people to its model, using an empty list when there are none. Every
     * branch is kept, including those without people, and then one hours pipeline starts per
     * branch.
     */
    private void showEmployees(List<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> masterEmployeeModelList)
    {
        ArrayList<MasterEmployeeModel> filteredList = new ArrayList<>();

        if (!masterEmployeeModelList.isEmpty())
        {
            for (Pair<MasterEmployeeModel, ArrayList<PersonModel>> listPair : masterEmployeeModelList)
            {
                MasterEmployeeModel masterEmployeeModel = listPair.first;
                ArrayList<PersonModel> personModelList = listPair.second;

                if(personModelList!= null && !personModelList.isEmpty())
                {
                    // Sorts in place, so the list given to the model is already ordered.
                    personModelList.sort(EmployeeListFragment::compareByName);

                    masterEmployeeModel.setEmployeeList(personModelList);
                }
                else
                {
                    masterEmployeeModel.setEmployeeList(new ArrayList<>());
                }

                filteredList.add(masterEmployeeModel);
            }
        }

        SimpleDateFormat format1 = new SimpleDateFormat("mm", Locale.US);
        SimpleDateFormat format2 = new SimpleDateFormat("HH.mm", Locale.US);

        for(MasterEmployeeModel masterEmployeeModel : filteredList)
        {
            // Flattens the branch's people and makes one Firebase read per person; toList waits
            // until every read has emitted before applyMonthlyTotals runs.
            observeEmployees(masterEmployeeModel)
                    .flatMap(priceListItemModels -> asObservable(priceListItemModels))
                    .flatMap(personModel -> getPersonHours(personModel))
                    .toList()
                    // A failed hours read still adds the branch, without totals.
                    .subscribe(pairs -> applyMonthlyTotals(format1, format2, masterEmployeeModel, pairs),
                            error -> applyMonthlyTotals(format1, format2, masterEmployeeModel, new ArrayList<>()));
        }

        // Hides the dialog as soon as the reads are started; groups waiting on Firebase are added
        // afterwards.
        CommonMethods.hideProgressDialog(requireActivity());
    }

    private static Publisher<PersonModel> asObservable(List<PersonModel> personModelArrayList)
    {
        return Flowable.fromIterable(personModelArrayList);
    }

    /**
     * Expands each current group by index; expandableList is set in setupList together with the
     * adapter.
     */
    private void expandAllGroups()
    {
        if (adapter != null)
        {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++)
            {
                expandableList.expandGroup(i);
            }
        }
    }

    /**
     * Opens CalenderActivity with the tapped person stored under "PersonModel" and the shown month
     * under "MonthYear"; the receiving screen relies on these keys.
     */
    private void openPersonCalendar(int groupPosition, int childPosition)
    {
        CommonMethods.hideKeyboard(getActivity());

        if (adapter != null)
        {
            PersonModel personModel = adapter.getPersonAt(groupPosition, childPosition);

            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", personModel);
            bundle.putString("MonthYear", monthYear);

            Intent intent = new Intent(getActivity(), CalenderActivity.class);
            intent.putExtras(bundle);
            requireActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.calender)
        {
            if(!isAdded())
                return;

            Calendar calendar = Calendar.getInstance();
            // Turns monthYear back into a date so the picker opens on the shown month; if parsing
            // fails, the calendar stays at the current month.
            Date date = DateUtils.parseDate(monthYear, new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US));

            if (date != null)
            {
                calendar.setTime(date);
            }

            // Calendar.MONTH is zero-based, matching the picker's 0 to 11 range. Years run from
            // 2019 up to the current year.
            new MonthYearPickerDialog.Builder(requireActivity(), (month, year) -> onMonthPicked(month, year), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
                    .setActivatedMonth(calendar.get(Calendar.MONTH))
                    .setMinYear(2019)
                    .setActivatedYear(calendar.get(Calendar.YEAR))
                    .setMaxYear(Calendar.getInstance().get(Calendar.YEAR))
                    .setMinMonth(0)
                    .setTitle("Select month")
                    .setMonthRange(0, 11)
                    .setOnMonthChangedListener(EmployeeListFragment::onPickerScrolled)
                    .setOnYearChangedListener(EmployeeListFragment::onPickerDismissed)
                    .build()
                    .show();
        }
    }

    /**
     * The picker's month is zero-based. For month 2 and year Y, the text "3-Y" is parsed with
     * "MM-yyyy" to March and then reformatted to MONTH_YEAR_FORMAT.
     */
    private void onMonthPicked(int month, int year)
    {
        Date date = null;

        try
        {
            date = new SimpleDateFormat("MM-yyyy", Locale.US).parse(String.valueOf((month + 1)).concat("-").concat(String.valueOf(year)));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if(date != null)
        {
            // This local shadows the field; the field is updated through setSubtitleMonth.
            String monthYear = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(date);

            setSubtitleMonth(monthYear);
        }

        if (adapter != null)
        {
            // addGroup appends, so the old month's groups are cleared before reloading. If parsing
            // failed, the reload repeats the previous month.
            adapter.clearAll();
        }

        loadEmployees();
    }

    /**
     * Empty handlers passed to the picker's month and year change listeners.
     */
    private static void onPickerDismissed(int month)
    {
    }

    private static void onPickerScrolled(int month)
    {
    }

    /**
     * Clears both the text field and the query; passing false to setQuery updates the query
     * without submitting it, and the item is then collapsed.
     */
    private void clearSearch(MenuItem item, View view)
    {
        EditText searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchAutoComplete.setText("");

        searchView.setQuery("", false);
        searchView.clearFocus();

        item.collapseActionView();
    }
}
