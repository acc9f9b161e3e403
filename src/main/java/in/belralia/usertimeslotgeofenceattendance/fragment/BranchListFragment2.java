/*
 * Shows a full-screen branch picker inside either dashboard activity. onCreateView inflates the
 * layout, plays a circular reveal once on its first layout pass, then sets up the toolbar and the
 * list in that order. setupRecyclerView creates the adapter over the locations field before
 * loadLocations fills that same list and refreshes it. A tap goes from the adapter callback to
 * onLocationSelected, which checks the "For" argument and passes the branch name and code to a
 * HolidayListFragment through the host's showFragment.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationListAdapter;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists every location from CommonMethods.getBranchList(); picking one opens that branch's
 * holiday list, but only when the fragment was opened with "For" set to "Holidays".
 */
public class BranchListFragment2 extends Fragment {

    /**
     * Rows handed to the adapter; loadLocations appends to this list in place and onDestroyView
     * empties it.
     */
    private ArrayList locations = new ArrayList<>();
    private ArrayList branchItems = new ArrayList<>();
    private LocationListAdapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.fragment_branch_list, container, false);
        // Returning true consumes every touch on the root, so taps on empty parts of this view are
        // not delivered to views behind it.
        view.setOnTouchListener((v, event) -> true);
        // An opaque white background keeps whatever sits behind the fragment from showing through
        // while the reveal grows.
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the reveal run on the first layout only, not
                // again on later resizes.
                v.removeOnLayoutChangeListener(this);
                // The reveal starts 20 px in from the top-left corner.
                int cx = 20;
                int cy = 20;
                // Distance to the far corner covers the whole view, e.g. right 1080 and bottom
                // 1920 give hypot = 2202.9, cast to 2202.
                int finalRadius = (int) Math.hypot(right, bottom);
                Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                // A factor of 2 starts the circle fast and slows it sharply across the 1000 ms
                // run.
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(1000);
                anim.start();
            }
        });
        setupToolbar(view);
        // The list is set up last, and it loads branches synchronously from
        // CommonMethods.getBranchList().
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        RecyclerView recycler_view_branch_list = view.findViewById(ViewIds.recycler_view_branch_list);
        recycler_view_branch_list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view_branch_list.setLayoutManager(linearLayoutManager);
        recycler_view_branch_list.addItemDecoration(new DividerItemDecoration(recycler_view_branch_list.getContext(), linearLayoutManager.getOrientation()));
        // Each row tap is routed to onLocationSelected with that row's LocationModel.
        adapter = new LocationListAdapter(getActivity(), locations, locationModel -> BranchListFragment2.this.onLocationSelected(locationModel));
        recycler_view_branch_list.setAdapter(adapter);
        // Loading after the adapter exists means the null check in loadLocations passes and
        // notifyDataSetChanged redraws the new rows.
        loadLocations();
    }

    private void loadLocations() {
        locations.addAll(CommonMethods.getBranchList());
        // The adapter is null only if this runs before setupRecyclerView has created it; the rows
        // are still added then.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    private void onLocationSelected(LocationModel locationModel) {
        // With no arguments or an empty "For" value the tap is ignored.
        if (getArguments() == null) return;
        String openFor = getArguments().getString("For");
        if (TextUtils.isEmpty(openFor)) return;
        Bundle args = new Bundle();
        // The holiday screen receives the branch under the keys "BranchName" and "BranchCode".
        args.putString("BranchName", locationModel.getName());
        args.putString("BranchCode", locationModel.getCode());
        // Only "Holidays" leads anywhere; any other "For" value builds the bundle but navigates
        // nowhere.
        if (Objects.equals(openFor, "Holidays")) {
            if (getActivity() == null) return;
            // The two dashboard activities are cast separately to reach showFragment; any other
            // host ignores the tap.
            if (getActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) getActivity()).showFragment(new HolidayListFragment(), args);
            } else if (getActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) getActivity()).showFragment(new HolidayListFragment(), args);
            }
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onPrepareOptionsMenu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides the host's search and add-category items while this list shows; findItem returns
        // null when a menu lacks an item, so each item is checked before hiding.
        MenuItem menuSearch = menu.findItem(ViewIds.menu_search);
        if (menuSearch != null) {
            menuSearch.setVisible(false);
        }
        MenuItem menuAddCategory = menu.findItem(ViewIds.menu_add_category);
        if (menuAddCategory != null) {
            menuAddCategory.setVisible(false);
        }
        MenuItem menuSearchItem = menu.findItem(ViewIds.menu_search_item);
        if (menuSearchItem != null) {
            menuSearchItem.setVisible(false);
        }
    }

    /*
     * { Show Back Button on Toolbar }
     * */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.branch_list_title));
        // requireActivity throws when the fragment is detached, so the toolbar is wired to the
        // host only while it is added.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity){
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                // requireNonNull throws a NullPointerException if no action bar exists right after
                // setSupportActionBar.
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }else if (requireActivity() instanceof UserDashboardActivity){
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The toolbar's up arrow behaves like the system back press.
            toolbar.setNavigationOnClickListener(v -> BranchListFragment2.this.onNavigationClick(v));
        }
    }

    private void onNavigationClick(View v) {
        requireActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        if (branchItems != null)
            branchItems.clear();
        // Emptying the list lets the next onCreateView load the branches again without appending
        // duplicates.
        if (locations != null)
            locations.clear();
        super.onDestroyView();
    }
}
