/*
 * Shows a user's leave balances for one year as a horizontal list, above three tabs that list that
 * user's leave requests by status. A balance load reads the year's leave types and turns each one
 * into a query that sums its approved days. toList gathers the resulting (type, days) pairs and
 * hands them to showLeaveBalances, which derives the available days and adds a Total row.
 * selectedYear is the shared state: it starts as today's year, is changed by the year picker
 * through updateSubtitle, and is read by both Firebase queries, so it must be set before a reload.
 * balancesDisposable holds the running load so that a newer load or view teardown can cancel it.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import org.reactivestreams.Publisher;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.LeaveTypeAdapter;
import res.LayoutIds;
import res.MenuIds;
import app.res.StringIds;
import res.ViewIds;

import com.google.android.material.tabs.TabLayout;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.UserLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class LeaveStatusFragment extends Fragment {

    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private LeaveTabsAdapter pagerAdapter;
    private Toolbar toolbar;
    private Disposable balancesDisposable;
    /**
     * Field initializers run before the constructor body, so this format is ready when the
     * constructor uses it. Locale.US keeps the year in ASCII digits, which Integer.parseInt in
     * onOptionsItemSelected can read.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    /**
     * Used as a path segment in both queries and as the subtitle text.
     */
    public String selectedYear;

    public LeaveStatusFragment() {
        this.selectedYear = dateFormat.format(new Date());
    }

    /**
     * Pager adapter whose fragments and titles are added through addFragment before it is attached
     * to the ViewPager. Positions index both lists in the same order.
     */
    public static class LeaveTabsAdapter extends FragmentPagerAdapter {
        private final List fragmentList = new ArrayList<>();
        private final List titleList = new ArrayList<>();
        private final FragmentManager fragmentManager;
        /**
         * Maps a page position (boxed Integer) to the tag that the FragmentManager gave that
         * page's fragment. Entries are filled in as pages are instantiated.
         */
        private final Map fragmentTags;

        LeaveTabsAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            this.fragmentTags = new HashMap<>();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titleList.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already held by the manager under its tag,
            // for example after state restore, instead of calling getItem. So the object returned
            // here, not the entry in fragmentList, is the live page, and its tag is recorded for
            // getFragmentAt.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof Fragment) {
                String tag = ((Fragment) fragment).getTag();
                this.fragmentTags.put(position, tag);
            }
            return fragment;
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragmentList.add(fragment);
            this.titleList.add(title);
        }

        /**
         * Get fragment at position for refresh purposes
         */
        Fragment getFragmentAt(int position) {
            // Returns null for a position that has not been instantiated yet; otherwise it looks
            // up the live fragment by the recorded tag.
            String tag = (String) this.fragmentTags.get(position);
            if (tag != null) {
                return this.fragmentManager.findFragmentByTag(tag);
            }
            return null;
        }
    }

    private Flowable leaveTypesSource() {
        // Emits exactly what LeaveTypesListener passes, a single list of leave types followed by
        // completion.
        return Flowable.create(this::fetchLeaveTypes, BackpressureStrategy.DROP);
    }

    @NonNull
    private Flowable approvedDaysSource(@NonNull final LeaveTypeModel leaveTypeModel) {
        // Each subscription starts its own database read for this one type and emits the Pair
        // built by ApprovedDaysListener.
        return Flowable.create(emitter -> fetchApprovedDays(leaveTypeModel, emitter), BackpressureStrategy.DROP);
    }

    private void fetchLeaveTypes(FlowableEmitter emitter) {
        // The path is company code, user key, selectedYear, then leaveTypes under the
        // employee-year node; missing preferences fall back to empty strings. A single-value
        // listener reads the node once rather than following later changes.
        AttendanceApplication.employeeYearDetailsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                .child(this.selectedYear).child("leaveTypes").addListenerForSingleValueEvent(new LeaveTypesListener(this, emitter));
    }

    private void fetchApprovedDays(@NonNull final LeaveTypeModel leaveTypeModel, final FlowableEmitter emitter) {
        // Reads the user's requests for selectedYear, filtered to those whose leaveType child
        // equals this type's name, so ApprovedDaysListener only has to check the status.
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                .child(this.selectedYear).orderByChild("leaveType").equalTo(leaveTypeModel.getLeaveType())
                .addListenerForSingleValueEvent(new ApprovedDaysListener(this, leaveTypeModel, emitter));
    }

    private static Publisher toLeaveTypeSingle(@NonNull List leaveTypeList) {
        // Turns the list into a stream of its elements so that the next flatMap can query each
        // leave type separately. An empty list completes at once, and toList then yields an empty
        // list.
        return Flowable.fromIterable(leaveTypeList);
    }

    private Publisher approvedDaysSingle(@NonNull final LeaveTypeModel leaveTypeModel) {
        return approvedDaysSource(leaveTypeModel);
    }

    /**
     * pairList holds one Pair per leave type: first the LeaveTypeModel, second the Double of
     * approved days.
     */
    private void showLeaveBalances(@NonNull List pairList) {
        ArrayList leaveTypeModelList = new ArrayList<>();

        if (pairList.size() > 0) {
            for (Pair pair : (List<Pair>) pairList) {
                LeaveTypeModel leaveTypeModel = (LeaveTypeModel) pair.first;
                double approvedDays = (Double) pair.second;
                // Available days are allocated minus approved, written back onto the same model
                // object. For example, 12 allocated with 4.5 approved gives 7.5; more approved
                // than allocated gives a negative value.
                leaveTypeModel.setAvailableDays(leaveTypeModel.getAllocatedDays() - approvedDays);
                leaveTypeModelList.add(leaveTypeModel);
            }
        }

        // With no leave types, no Total row is added and the adapter receives an empty list.
        if (leaveTypeModelList.size() > 0) {
            double totalAvailed = 0;
            double totalAllocated = 0;

            for (LeaveTypeModel leaveTypeModel : (ArrayList<LeaveTypeModel>) leaveTypeModelList) {
                // totalAvailed sums the per-type available days, not the approved ones. For
                // example, types at 12 allocated/7.5 available and 6/6 give a Total of 18
                // allocated and 13.5 available.
                totalAvailed += leaveTypeModel.getAvailableDays();
                totalAllocated += leaveTypeModel.getAllocatedDays();
            }

            LeaveTypeModel leaveTypeModel1 = new LeaveTypeModel();
            leaveTypeModel1.setLeaveType("Total");
            leaveTypeModel1.setAvailableDays(totalAvailed);
            leaveTypeModel1.setAllocatedDays(totalAllocated);
            // Inserted at index 0 so the Total row comes first. The other rows follow the order in
            // which the per-type queries finished, because flatMap merges results as they arrive.
            leaveTypeModelList.add(0, leaveTypeModel1);
        }

        recyclerView.setAdapter(new LeaveTypeAdapter(requireActivity(), leaveTypeModelList));
    }

    /**
     * Callback when a year is selected in the picker
     */
    private void onMonthYearSelected(int month, int year) {
        // Update subtitle text
        updateSubtitle(String.valueOf(year));

        // Reload balances for selected year
        loadLeaveBalances();

        // Refresh current tab fragment
        if (viewPager.getCurrentItem() == 0) {
            // Calling onResume directly re-runs the tab's refresh code. getFragmentAt returns null
            // if page 0 has not been instantiated. When another tab is showing, setCurrentItem(0)
            // below triggers onPageSelected, which refreshes the page the same way.
            Fragment fragment = (Fragment) this.pagerAdapter.getFragmentAt(0);
            if (fragment != null) {
                fragment.onResume();
            }
        } else {
            // Switch to first tab
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Passed as the picker's month-changed listener and does nothing, so moving between months
     * inside the picker has no effect here.
     */
    private static void onPickerCancelled(int dialogId) {
    }

    /**
     * Passed as the year-changed listener and also does nothing; only the callback given to the
     * Builder reloads data.
     */
    private static void onPickerDismissed(int dialogId) {
    }

    private void navigateBack(View view) {
        requireActivity().onBackPressed();
    }

    private void setupToolbar(@NonNull View view) {
        this.toolbar = view.findViewById(ViewIds.toolbar);
        this.toolbar.setTitle("Leave Status");

        // Set initial subtitle
        updateSubtitle(this.selectedYear);

        // This runs from onCreateView, while the fragment is attached. The action bar is only set
        // when the host is UserLeaveDashboardActivity, but the navigation click listener is set
        // for any host.
        if (isAdded()) {
            if (requireActivity() instanceof UserLeaveDashboardActivity) {
                ((UserLeaveDashboardActivity) requireActivity()).setSupportActionBar(this.toolbar);
                Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            this.toolbar.setNavigationOnClickListener(this::navigateBack);
        }
    }

    /**
     * Stores the selected year and shows it in the toolbar subtitle
     */
    private void updateSubtitle(String year) {
        this.selectedYear = year;
        // selectedYear is stored even when the toolbar does not exist yet, so the new year still
        // reaches the queries. getString needs the fragment to be attached.
        if (this.toolbar != null) {
            this.toolbar.setSubtitle(getString(StringIds.year_label) + " " + year);
        }
    }

    public void loadLeaveBalances() {
        // requireActivity below throws when the fragment is not attached, so a call while detached
        // does nothing.
        if (!isAdded()) {
            return;
        }

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // Cancels the previous load so that an older, slower result cannot replace the list
            // shown for a newly chosen year.
            if (this.balancesDisposable != null) {
                this.balancesDisposable.dispose();
            }
            // toList emits only after the leave-types stream and every per-type stream have
            // completed, so the adapter is set once with all types.
            this.balancesDisposable = leaveTypesSource()
                    .flatMap(leaveTypeList -> toLeaveTypeSingle((List) leaveTypeList))
                    .flatMap(leaveTypeModel -> approvedDaysSingle((LeaveTypeModel) leaveTypeModel))
                    .toList()
                    .subscribe(pairList -> showLeaveBalances((List) pairList));
        } else {
            // Without a network, only the dialog is shown; any earlier load is left running and
            // the current list stays.
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides items the host activity's menu may contribute. The null checks cover hosts whose
        // menu lacks a given item.
        MenuItem filterMenuItem = menu.findItem(ViewIds.action_filter);
        if (filterMenuItem != null) {
            filterMenuItem.setVisible(false);
        }

        MenuItem filterListMenuItem = menu.findItem(ViewIds.action_filter_list);
        if (filterListMenuItem != null) {
            filterListMenuItem.setVisible(false);
        }

        MenuItem locationSharingMenuItem = menu.findItem(ViewIds.action_location_sharing);
        if (locationSharingMenuItem != null) {
            locationSharingMenuItem.setVisible(false);
        }

        MenuItem startDayMenuItem = menu.findItem(ViewIds.action_start_day);
        if (startDayMenuItem != null) {
            startDayMenuItem.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the calendar item that onOptionsItemSelected handles.
        inflater.inflate(MenuIds.calendar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_leave_status, container, false);
        // Runs before onViewCreated, so the toolbar and subtitle exist before any balance load
        // reports back.
        setupToolbar(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before loadLeaveBalances at the end of this method, because
        // showLeaveBalances sets this view's adapter.
        this.recyclerView = view.findViewById(ViewIds.recycler_view);
        this.recyclerView.setHasFixedSize(true);

        // Use HORIZONTAL orientation
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this.recyclerView.getContext(), layoutManager.getOrientation());
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        this.viewPager = view.findViewById(ViewIds.view_pager);
        // Uses the child fragment manager so the tab fragments belong to this fragment and are
        // torn down with it.
        this.pagerAdapter = new LeaveTabsAdapter(getChildFragmentManager());

        // Add one tab per leave status
        this.pagerAdapter.addFragment(LeaveRequestFragment.newInstance(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""), "PENDING"), "PENDING");
        // Each tab gets the stored user key and a status string. "APPROVE" is the same value
        // ApprovedDaysListener counts as approved.
        this.pagerAdapter.addFragment(LeaveRequestFragment.newInstance(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""), "APPROVE"), "APPROVE");
        this.pagerAdapter.addFragment(LeaveRequestFragment.newInstance(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""), "REJECT"), "REJECT");

        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 3 covers every other page of the three tabs, so no tab is destroyed when the
        // user switches.
        this.viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = view.findViewById(ViewIds.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(this.viewPager);

        // Handle tab selection for refresh
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Refresh fragment when switching tabs to reflect updated data
                Fragment currentFragment = (Fragment) pagerAdapter.getFragmentAt(position);
                // getFragmentAt returns null for a page that has not been instantiated yet.
                if (currentFragment != null) {
                    currentFragment.onResume();
                }
            }
        });

        // Runs last, after the list and tabs exist.
        loadLeaveBalances();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.action_calendar) {
            if (isAdded()) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the year currently shown, which may differ from today's.
                int initialYear = Integer.parseInt(this.selectedYear);

                // Year-only picker limited to 2000 through the current year. Its selection goes to
                // onMonthYearSelected, which stores the year and reloads.
                new MonthYearPickerDialog.Builder(requireActivity(),
                        this::onMonthYearSelected,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH))
                        .setActivatedMonth(calendar.get(Calendar.MONTH))
                        .setMinYear(2000)
                        .setActivatedYear(initialYear)
                        .setMaxYear(calendar.get(Calendar.YEAR))
                        .setMinMonth(0)
                        .setTitle("Select Financial Year")
                        .setMonthRange(0, 11)
                        .setYearRange(2000, calendar.get(Calendar.YEAR))
                        .showYearOnly()
                        .setOnMonthChangedListener(LeaveStatusFragment::onPickerCancelled)
                        .setOnYearChangedListener(LeaveStatusFragment::onPickerDismissed)
                        .build()
                        .show();
            }
            // Returns true for the calendar item even when detached, marking it as handled either
            // way.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a pending result from setting an adapter on a destroyed view.
        // Resetting the field to null means the next view starts with no pending load.
        if (this.balancesDisposable != null) {
            this.balancesDisposable.dispose();
            this.balancesDisposable = null;
        }
        super.onDestroyView();
        System.gc();
    }
}
