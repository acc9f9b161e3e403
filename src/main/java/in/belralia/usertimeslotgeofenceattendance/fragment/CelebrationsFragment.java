/*
 * Shows employees whose birthday or work anniversary falls yesterday, today or tomorrow, split
 * across three tabs. When the view is created, setupToolbar attaches the toolbar to the hosting
 * dashboard, and setupViews builds the tabs and list and then calls loadCelebrations. That method
 * reads every child under the stored company code once from Firebase, cuts each date to day and
 * month, and sorts CelebrationModel entries into three lists ordered by branch name.
 * updateTabTitles then selects Today, which makes the tab listener hand the matching list to the
 * adapter. The three lists are the shared state: each load empties them, and so does destroying
 * the view.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CelebrationAdapter;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.CelebrationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Registers itself as the swipe layout's refresh listener, so a pull gesture calls onRefresh,
 * which reruns the whole load.
 */
public class CelebrationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private CelebrationAdapter adapter;

    /**
     * Buckets filled by the Firebase listener in loadCelebrations, which clears them at the start
     * of every load; the tab listener passes one of them to the adapter and updateTabTitles reads
     * their sizes.
     */
    private final ArrayList<CelebrationModel> yesterdayList = new ArrayList<>();
    private final ArrayList<CelebrationModel> todayList = new ArrayList<>();
    private final ArrayList<CelebrationModel> tomorrowList = new ArrayList<>();

    // Birthdays and anniversaries recur every year: only day and month are compared.
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);

    /**
     * Base tab texts. updateTabTitles appends a count, as in "Today (3)", so the tab listener
     * matches with contains rather than equals.
     */
    private final String TAB_YESTERDAY = "Yesterday";
    private final String TAB_TODAY = "Today";
    private final String TAB_TOMORROW = "Tomorrow";

    // Swallows touches so they don't reach the views underneath this fragment
    private static boolean consumeTouch(View v, MotionEvent event) { return true; }

    /**
     * The tabs must be added in this order before updateTabTitles runs, because that method
     * addresses them by index 0, 1 and 2. The adapter starts with an empty list and gets data only
     * through the tab listener.
     */
    private void setupViews(View v) {
        refreshLayout = v.findViewById(ViewIds.swipeRefreshLayout);

        tabLayout = v.findViewById(ViewIds.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText(TAB_YESTERDAY));
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TODAY));
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TOMORROW));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is registered further down, so the Today selection made here reaches no
        // listener; the list stays empty until loadCelebrations calls updateTabTitles again.
        updateTabTitles();

        RecyclerView recyclerView = v.findViewById(ViewIds.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation()));

        adapter = new CelebrationAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing first means a tab whose text matches none of the three names leaves the
                // list empty instead of showing stale rows.
                if (adapter != null)
                    adapter.clearCelebrations();
                if (!TextUtils.isEmpty(tab.getText())) {
                    if (tab.getText().toString().contains(TAB_YESTERDAY))
                    { if (adapter != null)
                        adapter.setCelebrations(yesterdayList); }
                    else if (tab.getText().toString().contains(TAB_TODAY))
                    { if (adapter != null)
                        adapter.setCelebrations(todayList); }
                    else if (tab.getText().toString().contains(TAB_TOMORROW))
                    { if (adapter != null)
                        adapter.setCelebrations(tomorrowList); }
                }
            }
            // updateTabTitles calls select() on Today even when Today is already the current tab,
            // and TabLayout reports that as a reselection. This handler is therefore the path that
            // shows freshly loaded data after each load or refresh.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (adapter != null)
                    adapter.clearCelebrations();
                if (!TextUtils.isEmpty(tab.getText())) {
                    if (tab.getText().toString().contains(TAB_YESTERDAY))
                    { if (adapter != null) adapter.setCelebrations(yesterdayList); }
                    else if (tab.getText().toString().contains(TAB_TODAY))
                    { if (adapter != null) adapter.setCelebrations(todayList); }
                    else if (tab.getText().toString().contains(TAB_TOMORROW))
                    { if (adapter != null) adapter.setCelebrations(tomorrowList); }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });

        // Registered before the first load so a pull can start another fetch at any time
        // afterwards.
        refreshLayout.setOnRefreshListener(this);

        loadCelebrations();
    }
    /**
     * Toolbar navigation (up arrow) behaves like the system back action of the host activity.
     */
    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * The support action bar and up arrow are set only for the two dashboard activities; any other
     * host gets a titled toolbar but no navigation listener. requireNonNull throws if the activity
     * reports no action bar after setSupportActionBar.
     */
    private void setupToolbar(View view) {
        // Initialize Toolbar
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.celebrationsTitle));


        if (isAdded()) {
            // Set Toolbar
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (getActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
    }
    /**
     * Rewrites each title with its list size, so two entries yesterday gives "Yesterday (2)". It
     * also selects Today on every call, so each load ends with the Today tab shown. Null checks
     * cover the tabs not yet existing.
     */
    private void updateTabTitles() {
        TabLayout.Tab tabYesterday = tabLayout.getTabAt(0);
        if (tabYesterday != null)
            tabYesterday.setText(TAB_YESTERDAY + " (" + String.valueOf(yesterdayList.size()) + ")");

        TabLayout.Tab tabToday = tabLayout.getTabAt(1);
        if (tabToday != null) {
            tabToday.setText(TAB_TODAY + " (" + String.valueOf(todayList.size()) + ")");
            tabToday.select();
        }

        TabLayout.Tab tabTomorrow = tabLayout.getTabAt(2);
        if (tabTomorrow != null)
            tabTomorrow.setText(TAB_TOMORROW + " (" + String.valueOf(tomorrowList.size()) + ")");
    }

    /**
     * Bails out when detached because requireActivity below would throw. Clearing the lists and
     * adapter, then updating titles, shows "(0)" counts while the fetch runs and keeps an offline
     * or failed load from showing old data.
     */
    private void loadCelebrations() {
        if (!isAdded()) return;

        yesterdayList.clear();
        todayList.clear();
        tomorrowList.clear();

        if (adapter != null)
            adapter.clearCelebrations();

        updateTabTitles();

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // One Calendar gives all three keys: today, then minus one day for yesterday, then
            // plus two from there for tomorrow. Calendar.add crosses month and year ends, so on 1
            // Mar the keys are "01 Mar", "28 Feb" (or "29 Feb") and "02 Mar".
            Calendar calendar = Calendar.getInstance();
            String todayDate = sdf.format(calendar.getTime());

            calendar.add(Calendar.DATE, -1);
            String yesterdayDate = sdf.format(calendar.getTime());

            calendar.add(Calendar.DATE, 2);
            String tomorrowDate = sdf.format(calendar.getTime());

            // The dialog is hidden in both callbacks, including when the snapshot does not exist.
            CommonMethods.showProgressDialog(requireActivity());
            // A single-value read, so later changes in the database do not update this screen
            // until the next load or refresh.
            AttendanceApplication.employeesRef.child(
                    AppPreferences.getString("KEY_COMPANY_CODE", "")
            ).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            PersonModel person = ds.getValue(PersonModel.class);
                            if (person == null) continue;
                            // Keeps at most the first six characters so the stored date can be
                            // compared with the "dd MMM" keys. For example "05 Jun 1990" becomes
                            // "05 Jun"; a stored date in any other leading form never matches.
                            // Only this fetched object is changed.
                            if (!TextUtils.isEmpty(person.getDob())) person.setDob(person.getDob().substring(0, Math.min(6, person.getDob().length())));
                            if (!TextUtils.isEmpty(person.getJoiningDate())) person.setJoiningDate(person.getJoiningDate().substring(0, Math.min(6, person.getJoiningDate().length())));

                            // People with neither date produce no entry.
                            if (TextUtils.isEmpty(person.getDob())
                                    && TextUtils.isEmpty(person.getJoiningDate())) continue;

                            // Both dates present: a single combined entry is made when birthday
                            // and anniversary fall on the same one of the three days.
                            if (!TextUtils.isEmpty(person.getDob())
                                    && !TextUtils.isEmpty(person.getJoiningDate())) {
                                CelebrationModel cm = new CelebrationModel();
                                cm.setFirebaseKey(ds.getKey());
                                cm.setName(person.getName());
                                cm.setMobileNo(person.getMobileNo());
                                cm.setMobileDialerCode(person.getMobileDialerCode());
                                cm.setProfileImage(person.getProfileImage());
                                cm.setProfileImageName(person.getProfileImageName());
                                cm.setWorkForBranchName(person.getWorkForBranchName());

                                // Each combined match ends this person's processing with continue
                                // so no separate entries are added for the same day.
                                if (person.getDob().equalsIgnoreCase(todayDate) && person.getJoiningDate().equalsIgnoreCase(todayDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(true);
                                    todayList.add(cm);
                                    continue;
                                }

                                if (person.getDob().equalsIgnoreCase(yesterdayDate) && person.getJoiningDate().equalsIgnoreCase(yesterdayDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(true);
                                    yesterdayList.add(cm);
                                    continue;
                                }

                                if (person.getDob().equalsIgnoreCase(tomorrowDate) && person.getJoiningDate().equalsIgnoreCase(tomorrowDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(true);
                                    tomorrowList.add(cm);
                                    continue;
                                }

                                // Dates on different days: a birthday-only entry is added if the
                                // date of birth matches. The anniversary is checked separately
                                // below, so one person can appear in two tabs. For example, birth
                                // "05 Jun" today and joining "04 Jun" yesterday puts a birthday
                                // row in Today and an anniversary row in Yesterday.
                                if (person.getDob().equalsIgnoreCase(todayDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(false);
                                    todayList.add(cm);
                                } else if (person.getDob().equalsIgnoreCase(yesterdayDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(false);
                                    yesterdayList.add(cm);
                                } else if (person.getDob().equalsIgnoreCase(tomorrowDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(false);
                                    tomorrowList.add(cm);
                                }

                                // A new object is needed because the previous one may already be
                                // in a list; changing its flags here would also change that entry.
                                cm = new CelebrationModel();
                                cm.setFirebaseKey(ds.getKey());
                                cm.setName(person.getName());
                                cm.setMobileNo(person.getMobileNo());
                                cm.setMobileDialerCode(person.getMobileDialerCode());
                                cm.setProfileImage(person.getProfileImage());
                                cm.setProfileImageName(person.getProfileImageName());
                                cm.setWorkForBranchName(person.getWorkForBranchName());

                                if (person.getJoiningDate().equalsIgnoreCase(todayDate)) {
                                    cm.setHavingBirthday(false);
                                    cm.setHavingWorkAnniversary(true);
                                    todayList.add(cm);
                                    continue;
                                }

                                if (person.getJoiningDate().equalsIgnoreCase(yesterdayDate)) {
                                    cm.setHavingBirthday(false);
                                    cm.setHavingWorkAnniversary(true);
                                    yesterdayList.add(cm);
                                    continue;
                                }

                                if (person.getJoiningDate().equalsIgnoreCase(tomorrowDate)) {
                                    cm.setHavingBirthday(false);
                                    cm.setHavingWorkAnniversary(true);
                                    tomorrowList.add(cm);
                                }
                                // Skips the single-date blocks below, which would otherwise add
                                // the same person a second time.
                                continue;
                            }

                            // Reached only when exactly one of the two dates is present, so at
                            // most one of this block and the next adds an entry.
                            if (!TextUtils.isEmpty(person.getDob())) {
                                CelebrationModel cm = new CelebrationModel();
                                cm.setFirebaseKey(ds.getKey());
                                cm.setName(person.getName());
                                cm.setMobileNo(person.getMobileNo());
                                cm.setMobileDialerCode(person.getMobileDialerCode());
                                cm.setProfileImage(person.getProfileImage());
                                cm.setProfileImageName(person.getProfileImageName());
                                cm.setWorkForBranchName(person.getWorkForBranchName());

                                if (person.getDob().equalsIgnoreCase(todayDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(false);
                                    todayList.add(cm);
                                } else if (person.getDob().equalsIgnoreCase(yesterdayDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(false);
                                    yesterdayList.add(cm);
                                } else if (person.getDob().equalsIgnoreCase(tomorrowDate)) {
                                    cm.setHavingBirthday(true);
                                    cm.setHavingWorkAnniversary(false);
                                    tomorrowList.add(cm);
                                }
                            }

                            if (!TextUtils.isEmpty(person.getJoiningDate())) {
                                CelebrationModel cm = new CelebrationModel();
                                cm.setFirebaseKey(ds.getKey());
                                cm.setName(person.getName());
                                cm.setMobileNo(person.getMobileNo());
                                cm.setMobileDialerCode(person.getMobileDialerCode());
                                cm.setProfileImage(person.getProfileImage());
                                cm.setProfileImageName(person.getProfileImageName());
                                cm.setWorkForBranchName(person.getWorkForBranchName());

                                if (person.getJoiningDate().equalsIgnoreCase(todayDate)) {
                                    cm.setHavingWorkAnniversary(true);
                                    cm.setHavingBirthday(false);
                                    todayList.add(cm);
                                } else if (person.getJoiningDate().equalsIgnoreCase(yesterdayDate)) {
                                    cm.setHavingWorkAnniversary(true);
                                    cm.setHavingBirthday(false);
                                    yesterdayList.add(cm);
                                } else if (person.getJoiningDate().equalsIgnoreCase(tomorrowDate)) {
                                    cm.setHavingWorkAnniversary(true);
                                    cm.setHavingBirthday(false);
                                    tomorrowList.add(cm);
                                }
                            }
                        }

                        // Orders each list by branch name. String.valueOf turns a null name into
                        // the text "null" so compareTo never sees null, and it sorts with the
                        // other names. The comparison is case-sensitive. ArrayList sorting is
                        // stable, so people in the same branch keep their database order.
                        yesterdayList.sort((o1, o2) -> String.valueOf(o1.getWorkForBranchName()).compareTo(String.valueOf(o2.getWorkForBranchName())));
                        todayList.sort((o1, o2) -> String.valueOf(o1.getWorkForBranchName()).compareTo(String.valueOf(o2.getWorkForBranchName())));
                        tomorrowList.sort((o1, o2) -> String.valueOf(o1.getWorkForBranchName()).compareTo(String.valueOf(o2.getWorkForBranchName())));
                        // Updates the counts and reselects Today, which fires the tab listener and
                        // fills the adapter with today's list.
                        updateTabTitles();
                    }
                    CommonMethods.hideProgressDialog(getActivity());
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On failure the lists stay as cleared at the start of the load, so every tab
                    // shows zero.
                    CommonMethods.logMessage(error.getMessage());
                    CommonMethods.hideProgressDialog(getActivity());
                }
            });
        } else {
            // The lists were already cleared above, so without a network the tabs show zero
            // counts.
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; the progress dialog in loadCelebrations shows that
        // loading is in progress.
        refreshLayout.setRefreshing(false);
        loadCelebrations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and can hide the host's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(StringIds.fragmentCelebrations, container, false);
        // Consuming every touch on the root keeps taps from reaching whatever the host shows
        // beneath this fragment.
        v.setOnTouchListener(CelebrationsFragment::consumeTouch);
        v.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireActivity(), android.R.color.white));
        // Runs a circular reveal on the first layout only, since the listener removes itself. The
        // end radius is hypot(right, bottom): for a 1080 by 1920 view that is about 2203 px, more
        // than the distance from (20, 20) to the far corner, so the whole view is covered.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3,
                                       int i4, int i5, int i6, int i7) {
                view.removeOnLayoutChangeListener(this);
                int radius = (int) Math.hypot(i2, i3);
                Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                        view,
                        20,
                        20,
                        0,
                        radius);
                revealAnimator.setInterpolator(new DecelerateInterpolator(2f));
                revealAnimator.setDuration(1000);
                revealAnimator.start();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // The lists are emptied here, and the next onViewCreated builds a new adapter and loads
        // again.
        super.onDestroyView();

        if (!yesterdayList.isEmpty())
            yesterdayList.clear();

        if (!todayList.isEmpty())
            todayList.clear();

        if (!tomorrowList.isEmpty())
            tomorrowList.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set up before setupViews, which starts the load and the progress dialog.
        setupToolbar(view);
        setupViews(view);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides menu items that come from the host's menu while this screen is shown; null checks
        // cover hosts whose menu lacks them.
        MenuItem action_bell = menu.findItem(ViewIds.actionBell);
        if (action_bell != null) action_bell.setVisible(false);

        MenuItem action_location = menu.findItem(ViewIds.actionLocation);
        if (action_location != null) action_location.setVisible(false);
    }

}
