/*
 * Shows one person's leave balance for a chosen year, together with tabbed lists of that person's
 * pending, approved and rejected leave requests. loadLeaveStatus builds an RxJava chain that reads
 * the person's leave types for the year and starts one query per type to sum the approved days
 * taken. It collects all the results, and onLeaveStatusLoaded turns them into a horizontal list
 * that opens with a Total entry. Both queries read the year shown in txtYear and the person from
 * the "PersonModel" argument, so the year picker updates txtYear before reloading. The nested
 * pager adapter holds the three request tabs and finds the live fragment of each tab by its tag.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import org.reactivestreams.Publisher;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import app.adapter.LeaveTypeAdapter;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 */
public class LeaveStatusFragment2 extends Fragment {

    public boolean interstitialLoaded = false;

    public TextView txtYear;
    /**
     * Formats the current date to give the year shown when the view is first created.
     */
    private final SimpleDateFormat dtFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    private PersonModel personModel;
    private RecyclerView rcvLeaveTypes;
    private ViewPager viewPager;
    private LeavePagerAdapter adapter;

    /**
     * Each subscription starts a new one-time read of the leave types; with the DROP strategy,
     * items emitted while downstream has no outstanding demand are discarded.
     */
    private Flowable getLeaveTypes() {
        return Flowable.create(this::fetchLeaveTypes, BackpressureStrategy.DROP);
    }

    /**
     * Wraps one usage query per leave type, emitting a single pair of that type and its approved
     * days taken.
     */
    private Flowable getTotalLeaveApplied(LeaveTypeModel leaveTypeModel) {
        return Flowable.create(
                emitter -> fetchTotalLeaveApplied(leaveTypeModel, emitter),
                BackpressureStrategy.DROP
        );
    }

    /**
     * Reads the leave types stored under the path of company code, then person key, then the year
     * currently shown; the listener is handed the emitter so it can push results into the chain.
     */
    private void fetchLeaveTypes(FlowableEmitter emitter) {
        AttendanceApplication.employeeYearDetailsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(personModel.getFirebaseKey())
                .child(txtYear.getText().toString().trim())
                .child("leaveTypes")
                .addListenerForSingleValueEvent(new LeaveTypesListener(this, emitter));
    }

    /**
     * Filters the person's leave requests for the shown year down to those whose leaveType field
     * equals this type's name, so each type costs a separate query.
     */
    private void fetchTotalLeaveApplied(LeaveTypeModel leaveTypeModel, FlowableEmitter emitter) {
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(personModel.getFirebaseKey())
                .child(txtYear.getText().toString().trim())
                .orderByChild("leaveType").equalTo(leaveTypeModel.getLeaveType())
                .addListenerForSingleValueEvent(new LeaveUsageListener(this, leaveTypeModel, emitter));
    }

    /**
     * Available days are allocated minus used: a type with 12 allocated and 3.5 approved days
     * taken shows 8.5 available. Because flatMap merges the per-type streams as their queries
     * finish, the entries may not follow the order in which the types were stored.
     */
    private void onLeaveStatusLoaded(List<Pair<LeaveTypeModel, Double>> leaves) {
        ArrayList<LeaveTypeModel> lstLeaveTypes = new ArrayList<>();
        if (leaves.size() > 0) {
            for (Pair<LeaveTypeModel, Double> pair : leaves) {
                LeaveTypeModel data = pair.first;
                double value = pair.second;
                data.setAvailableDays(data.getAllocatedDays() - value);
                lstLeaveTypes.add(data);
            }
        }

        // A Total entry summing both columns goes first; with types at 12 allocated/8.5 available
        // and 10 allocated/10 available it reads 22 allocated and 18.5 available. With no types,
        // no Total is added and the list is set empty.
        if (lstLeaveTypes.size() > 0) {
            double totalAvailable = 0.0, totalAllocated = 0.0;
            for (LeaveTypeModel leaveType : lstLeaveTypes) {
                totalAvailable += leaveType.getAvailableDays();
                totalAllocated += leaveType.getAllocatedDays();
            }

            LeaveTypeModel leaveType = new LeaveTypeModel();
            leaveType.setLeaveType("Total");
            leaveType.setAvailableDays(totalAvailable);
            leaveType.setAllocatedDays(totalAllocated);
            lstLeaveTypes.add(0, leaveType);
        }

        rcvLeaveTypes.setAdapter(new LeaveTypeAdapter(getActivity(), lstLeaveTypes));
    }

    /**
     * The month is ignored since the picker shows years only. After the balance reloads, the first
     * tab is refreshed. If that tab is already showing, its onResume is called directly, because
     * selecting the current page fires no page change. Otherwise moving to tab 0 triggers
     * onPageSelected, which makes the call.
     */
    private void onYearSelected(int month, int year) {
        txtYear.setText(String.valueOf(year));
        loadLeaveStatus();
        if(viewPager.getCurrentItem() == 0) {
            Fragment f = adapter.getFragmentAt(0);
            if(f != null) {
                f.onResume();
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Returns early when detached, because requireActivity would throw; without a connection it
     * shows the no-internet dialog and leaves the current list in place.
     */
    public void loadLeaveStatus() {
        if (!isAdded()) return;
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // load the leave types, then the approved days taken for each type
            getLeaveTypes()
                    .flatMap(leaveTypes -> Flowable.fromIterable((List) leaveTypes))
                    .flatMap(leaveType -> getTotalLeaveApplied((LeaveTypeModel) leaveType))
                    .toList()
                    .subscribe(leaves -> onLeaveStatusLoaded((List<Pair<LeaveTypeModel, Double>>) leaves));
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the options menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(StyleIds.menuLeaveStatus, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // personModel must come from the "PersonModel" argument here, since onViewCreated reads it
        // to fill the header, create the tabs and start the first load.
        View view = inflater.inflate(StringIds.fragmentLeaveStatus, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            personModel = (PersonModel) bundle.getSerializable("PersonModel");
        }
        setupToolbar(view);
        return view;
    }

    /**
     * Installs the toolbar as the action bar, with the up arrow, only when the host is one of the
     * two leave dashboard activities; the back navigation listener is attached for any host.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        if (isAdded()) {
            if (requireActivity() instanceof UserLeaveDashboardActivity) {
                ((UserLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof AdminLeaveDashboardActivity) {
                ((AdminLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(this::onNavigateBack);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    private void onNavigateBack(View v) {
        requireActivity().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The picker opens on the year currently shown and allows years from 2000 to the current
        // year. The chosen year arrives in onYearSelected, while the month and year change
        // listeners do nothing.
        if (item.getItemId() == ViewIds.menuSelectYear) {
            if (isAdded()) {
                String strSelectedYear = txtYear.getText().toString().trim();
                //   show month and year picker for select date

                Calendar calendar = Calendar.getInstance();
                MonthYearPickerDialog.Builder builder = new MonthYearPickerDialog.Builder(requireActivity(), this::onYearSelected, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                builder.setActivatedMonth(calendar.get(Calendar.MONTH))
                        .setMinYear(2000)
                        .setActivatedYear(Integer.parseInt(strSelectedYear))
                        .setMaxYear(calendar.get(Calendar.YEAR))
                        .setMinMonth(0)
                        .setTitle("Select Financial Year")
                        .setMonthRange(0, 11)
                        .setYearRange(2000, calendar.get(Calendar.YEAR))
                        .showYearOnly()
                        .setOnMonthChangedListener(LeaveStatusFragment2::onPickerDateChanged)
                        .setOnYearChangedListener(LeaveStatusFragment2::onPickerCancelled)
                        .build().show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides these four items when the menu being prepared contains them; findItem returns null
        // for absent ids, hence the checks.
        MenuItem menuCompany = menu.findItem(ViewIds.menuCompany);
        if (menuCompany != null) menuCompany.setVisible(false);

        MenuItem menuProject = menu.findItem(ViewIds.menuProject);
        if (menuProject != null) menuProject.setVisible(false);

        MenuItem menuStats = menu.findItem(ViewIds.menuStats);
        if (menuStats != null) menuStats.setVisible(false);

        MenuItem menuProfile = menu.findItem(ViewIds.menuProfile);
        if (menuProfile != null) menuProfile.setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(ViewIds.collapsingToolbar);
        collapsingToolbarLayout.setTitle("Leave Status");
        // A transparent expanded title means the "Leave Status" text only shows once the toolbar
        // collapses.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(view.getContext(), android.R.color.transparent));

        ImageView imgUserProfile = view.findViewById(ViewIds.imgUserProfile);
        TextView txtName = view.findViewById(ViewIds.txtName);
        TextView txtDesignation = view.findViewById(ViewIds.txtDesignation);
        txtYear = view.findViewById(ViewIds.txtYear);
        rcvLeaveTypes = view.findViewById(ViewIds.rcvLeaveTypes);

        // initialize the leave type list
        rcvLeaveTypes.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcvLeaveTypes.setLayoutManager(horizontalLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(rcvLeaveTypes.getContext(),
                horizontalLayoutManager.getOrientation());
        rcvLeaveTypes.addItemDecoration(itemDecoration);

        // The year must be set before loadLeaveStatus runs at the end, since both queries read it
        // from this view.
        txtYear.setText(dtFormat.format(new Date()));

        // initialize view pager
        viewPager = view.findViewById(ViewIds.viewPager);
        // Tabs are added in the order PENDING, APPROVE, REJECT, so position 0 is the pending tab
        // that onYearSelected refreshes.
        adapter = new LeavePagerAdapter(getChildFragmentManager());
        adapter.addPage(LeaveRequestFragment.newInstance(personModel.getFirebaseKey(), "PENDING"), "PENDING");
        adapter.addPage(LeaveRequestFragment.newInstance(personModel.getFirebaseKey(), "APPROVE"), "APPROVE");
        adapter.addPage(LeaveRequestFragment.newInstance(personModel.getFirebaseKey(), "REJECT"), "REJECT");
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps the fragment of every tab alive instead of
        // recreating it on swipes.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = view.findViewById(ViewIds.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Calls onResume on the newly selected tab's fragment so its resume work runs each
                // time the tab is shown; the lookup gives null for a page not yet instantiated.
                Fragment f = adapter.getFragmentAt(position);
                if(f != null) {
                    f.onResume();
                }
            }
        });

        // set user name
        txtName.setText(personModel.getName());
        txtDesignation.setText(personModel.getDesignation());

        // set user profile image
        if (personModel.getProfileImage() != null && !personModel.getProfileImage().trim().isEmpty()) {
            CommonMethods.loadImage(requireActivity(),
                    personModel.getProfileImage(), imgUserProfile, ContextCompat.getDrawable(requireActivity(), DrawableIds.userPlaceholder));
        } else {
            CommonMethods.setPlaceholderImage(requireActivity(), imgUserProfile,
                    ContextCompat.getDrawable(requireActivity(), DrawableIds.userPlaceholder));
        }

        // Runs last, once txtYear and personModel are both in place.
        loadLeaveStatus();
    }

    private static void onPickerCancelled(int unused) {

    }

    private static void onPickerDateChanged(int unused) {

    }


    /**
     * Pager adapter that holds the fragments and titles of the leave status tabs.
     */
    public class LeavePagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists indexed by page position; addPage must be called for every page before
         * the adapter is attached to the pager.
         */
        private final List<Fragment> pageFragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();
        /**
         * Maps each page position to the tag the FragmentManager gave its fragment, filled in as
         * pages are instantiated.
         */
        private Map<Integer, String> fragmentTags;
        private FragmentManager fragmentManager;

        LeavePagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the FragmentManager already holds when one
            // exists, so the returned object may not be the instance in pageFragments; recording
            // its tag lets getFragmentAt reach the one actually shown.
            Object obj = super.instantiateItem(container, position);
            // remember the tag of the fragment shown at this position
            if(obj instanceof Fragment)
            {
                String tagName = ((Fragment)obj).getTag();
                fragmentTags.put(position, tagName);
            }
            return obj;
        }

        public void addPage(Fragment fragment, String title) {
            pageFragments.add(fragment);
            pageTitles.add(title);
        }

        Fragment getFragmentAt(int position)
        {
            // Returns null for a position never instantiated, or when the tag no longer matches an
            // added fragment.
            String tag =  fragmentTags.get(position);
            return tag != null ? fragmentManager.findFragmentByTag(tag) : null;
        }
    }
}
