/*
 * Lists the employees who work for one branch and opens map screens for them: one employee's
 * location history, one employee's current location, or every tracked employee at once.
 * onViewCreated reads the branch LocationModel and a module id from the arguments. It then sets up
 * the toolbar and, through initViews, builds the rules text, the list and the bottom sheet. Last,
 * loadBranchEmployees filters the activity-scoped EmployeeViewModel's employees by branch code
 * into PersonAdapter. The tracking layout is visible only while at least one listed person has
 * tracking enabled, and it is rechecked whenever the adapter reports a tracking change. The
 * options-menu SearchView filters the adapter's rows.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PersonAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayAllEmployeeCurrentLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayEmployeeCurrentLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayEmployeeLocationHistoryOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import viewmodel.EmployeeViewModel;

public class EmployeeLocationTrackingFragment extends Fragment implements View.OnClickListener {

    /**
     * Branch taken from the arguments. Its code selects employees in loadBranchEmployees, and its
     * name becomes the toolbar subtitle and the "BranchName" extra for the all-employees map.
     */
    private LocationModel location = null;
    /**
     * Shown only while some listed person has tracking enabled; a click on it goes to onClick and
     * opens the all-employees map.
     */
    private ConstraintLayout trackingLayout;
    private PersonAdapter adapter;
    /**
     * Obtained from the host activity's ViewModelProvider, so the employee list and any
     * updatePerson changes are shared with other screens of the same activity.
     */
    private EmployeeViewModel viewModel;
    private ImageView arrowIcon;
    /**
     * Filled from the "ModuleId" argument; stays -1 when the key is absent.
     */
    private int moduleId = -1;

    /**
     * Any state other than expanded (collapsed, dragging, settling) moves the sheet to expanded.
     * The arrow is set to point the way the next tap will move the sheet: down while expanded, up
     * while collapsed.
     */
    private void toggleBottomSheet(BottomSheetBehavior bottomSheetBehavior, View view) {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_outline_keyboard_arrow_down_24));
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            arrowIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_outline_keyboard_arrow_up_24));
        }
    }

    /**
     * Returning true marks every touch on the root as handled, so touches are not passed on to
     * views lying behind this fragment's layout.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // These items belong to the host activity's menu and don't apply here; each lookup is
        // null-checked because the host may not have inflated that item.
        MenuItem menuItem = menu.findItem(R.id.action_new_work_for_branch_user);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        MenuItem menuItemSearch = menu.findItem(R.id.action_search_branch);
        if (menuItemSearch != null) {
            menuItemSearch.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_employee_location_tracking, container, false);
        rootView.setOnTouchListener(EmployeeLocationTrackingFragment::consumeTouch);
        rootView.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        // Circular reveal animation
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed before anything else so the reveal runs once on the
                // first layout, not again on later relayouts.
                rootView.removeOnLayoutChangeListener(this);
                // The circle grows from (20, 20) near the top-left corner. Its end radius is the
                // distance to the bottom-right corner, so it covers the whole view; a 1080 by 1920
                // view at its parent's origin gives hypot ≈ 2202.
                Animator animator = ViewAnimationUtils.createCircularReveal(rootView, 0 + 20,  0 + 20, 0, (int) Math.hypot(right, bottom));
                animator.setInterpolator(new DecelerateInterpolator(2f));
                animator.setDuration(1000);
                animator.start();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // Activity scope rather than fragment scope, so this fragment sees the same employee
            // list that the dashboard loaded.
            viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is the class's simple name, "LocationModel"; the caller must have used the
            // same key.
            location = (LocationModel) bundle.getSerializable(LocationModel.class.getSimpleName());
            moduleId = bundle.getInt("ModuleId", -1);
            // Toolbar and views are built only when arguments exist. Without them, adapter,
            // arrowIcon and trackingLayout stay null.
            setupToolbar(view);
            initViews(view);
        }
    }

    private void navigateBack(View view) {
        requireActivity().onBackPressed();
    }

    private void setupToolbar(View view) {
        final Toolbar toolbar = view.findViewById(R.id.layoutToolbarDynamicDetail_ToolbarMainDynamic);
        toolbar.setTitle(getString(R.string.basic_info));
        if (location != null) {
            toolbar.setSubtitle(location.getName());
        }
        // requireActivity below would throw if the fragment were no longer attached.
        if (!isAdded()) {
            return; // Prevent crashes if fragment is detached
        }
        // Initiate the toolbar
        if(requireActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        } else if(getActivity() instanceof UserDashboardActivity) {
            ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }
        // The up arrow acts like the system back button, popping this fragment or finishing the
        // activity.
        toolbar.setNavigationOnClickListener(this::navigateBack);
    }

    /**
     * Keeps only employees whose workForBranchCode equals the branch code; with codes "B01" and
     * "B02" and location code "B01", only the "B01" employees are listed. An empty or absent
     * viewModel list leaves the adapter empty.
     */
    private void loadBranchEmployees() {
        ArrayList<PersonModel> employeeList = new ArrayList<>();
        if (viewModel != null) {
            final List<PersonModel> personModelList = viewModel.getEmployeeList();
            if (personModelList != null && !personModelList.isEmpty()) {
                for (PersonModel personModel : personModelList) {
                    if (personModel.getWorkForBranchCode().equals(location.getCode())) {
                        employeeList.add(personModel);
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.setPersons(employeeList);
        }
        // Tip
        CommonMethods.showTooltip(requireActivity(), arrowIcon, getString(R.string.tip), getString(R.string.tap_to_explore), true, getString(R.string.got_it));
        // Checked against the full branch list here; after a tracking change, onTrackingUpdated
        // checks only the adapter's currently visible rows.
        updateTrackingVisibility(employeeList);
    }

    private void initViews(View view) {
        TextView tvRulesRoadmap = view.findViewById(R.id.tvRulesRoadmap);
        StringBuilder sb = new StringBuilder();
        // The text is HTML, so "&amp;" renders as "&" and the bold tags and line breaks are
        // applied by fromHtml below.
        sb.append("1. Application start employee location tracking once after they mark their <b>Clock In</b> attendance from application &amp; stop location tracking once after employee mark <b>Clock Out</b> attendance from application.<br><br>");
        // The interval label and minimum displacement come from shared helpers, so the rules text
        // reflects the configured tracking settings.
        sb.append("2. Application fetch employee(s) current location at every <b>");
        sb.append(CommonMethods.getTrackingIntervalLabel());
        sb.append("</b> &amp; must <b>moved ");
        sb.append(AppPreferences.getLocationTrackingSmallestDisplacement());
        sb.append(" Meters</b> away from its previous location.");
        sb.append("<br><br>");
        sb.append("3. Employee(s) needs to <b>re-open application</b> once after Admin(you) enable tracking option against them.<br><br>");
        sb.append("4. Application shows employee(s) location history for last <b>7 days</b> only.<br><br>");
        sb.append("<b>Note :</b><br>Application will not fetch location if Attendance is not marked, GPS is off, Employee is inside Tall Building or Tunnel.");
        // fromHtml turns the markup into styled text: bold tags, line breaks and "&amp;" shown as
        // "&".
        tvRulesRoadmap.setText(CommonMethods.fromHtml(sb.toString()));

        trackingLayout = view.findViewById(R.id.layoutEmployeeLocationTracking_Layout);
        // Recycler View
        final RecyclerView branchList = view.findViewById(R.id.lstEmployeeLocationTracking_ChildItems);
        // Allowed because rows change only through the adapter, not through the RecyclerView's own
        // size.
        branchList.setHasFixedSize(true);
        // Linear Layout Manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        branchList.setLayoutManager(layoutManager);
        // Divider
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(branchList.getContext(), layoutManager.getOrientation());
        branchList.addItemDecoration(itemDecoration);
        // The adapter starts empty; loadBranchEmployees at the end of this method fills it.
        adapter = new PersonAdapter(requireActivity(), location, new ArrayList<>(), new PersonAdapter.PersonActionListener() {
            @Override
            public void onShowLocationHistory(PersonModel model, int position) {
                // Callbacks can arrive after the fragment is detached, and requireActivity would
                // then throw.
                if (!isAdded()) {
                    return;
                }
                // Open the employee's location history on map
                Bundle bundle = new Bundle();
                // Both map activities read the PersonModel under its class simple name.
                bundle.putSerializable(PersonModel.class.getSimpleName(), model);
                Intent intent = new Intent(requireActivity(), DisplayEmployeeLocationHistoryOnMapActivity.class);
                intent.putExtras(bundle);
                requireActivity().startActivity(intent);
            }

            @Override
            public void onShowCurrentLocation(PersonModel model, int position) {
                if(!isAdded()) {
                    return;
                }
                // Open the employee's current location on map
                Bundle bundle = new Bundle();
                bundle.putSerializable(PersonModel.class.getSimpleName(), model);
                Intent intent = new Intent(requireActivity(), DisplayEmployeeCurrentLocationOnMapActivity.class);
                intent.putExtras(bundle);
                requireActivity().startActivity(intent);
            }

            @Override
            public void onTrackingUpdated(PersonModel model) {
                // The change is written to the shared view model so other screens see it. The
                // tracking layout is then rechecked against the rows currently shown, which may be
                // narrowed by a search.
                if (viewModel != null) {
                    viewModel.updatePerson(model);
                }
                if(adapter != null) {
                    updateTrackingVisibility(adapter.getVisiblePersons());
                }
            }
        });
        branchList.setAdapter(adapter);

        // Bottom Sheet
        final ConstraintLayout bottomSheet = view.findViewById(R.id.filterBottomSheetDynamicSubmit);
        final TextView bottomSheetToolbar = view.findViewById(R.id.bottomSheetToolbarDynamicSubmit);
        arrowIcon = view.findViewById(R.id.iconNewBranch_ActionRight);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetToolbar.setOnClickListener(view1 -> toggleBottomSheet(bottomSheetBehavior, view1));
        // The fragment itself is the listener; onClick tells the source apart by view id.
        trackingLayout.setOnClickListener(this);
        // Must come last: it uses adapter, arrowIcon and trackingLayout, all of which are assigned
        // above.
        loadBranchEmployees();
    }

    /**
     * Returns on the first person with tracking enabled. An empty list, or one where no one is
     * enabled, hides the layout; for three employees with only the second enabled, the layout
     * shows after two checks.
     */
    private void updateTrackingVisibility(ArrayList<PersonModel> modelList) {
        if(!modelList.isEmpty()) {
            for(PersonModel personModel: modelList) {
                if(personModel.isTrackingEnable()) {
                    trackingLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        trackingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutEmployeeLocationTracking_Layout) {
            if(!isAdded()) {
                return;
            }
            // Check tracking user list
            if (adapter != null) {
                // Uses the visible rows, so an active search narrows which employees reach the
                // map. When no rows are visible, nothing happens and no dialog is shown.
                final ArrayList<PersonModel> allModels = adapter.getVisiblePersons();
                if(!allModels.isEmpty()) {
                    final ArrayList<PersonModel> trackingModels = new ArrayList<>();
                    for(PersonModel personModel : allModels) {
                        if(personModel.isTrackingEnable()) {
                            trackingModels.add(personModel);
                        }
                    }
                    if(!trackingModels.isEmpty()) {
                        // Move to Display All Employee Current Location on Map
                        Bundle bundle = new Bundle();
                        Gson gson = new Gson();
                        // The tracked employees travel as one JSON string under "PersonModelList",
                        // which the map activity must parse back with the same model shape.
                        String listData = gson.toJson(trackingModels);
                        bundle.putString("PersonModelList", listData);
                        bundle.putString("BranchName", location.getName());
                        Intent intent = new Intent(requireActivity(), DisplayAllEmployeeCurrentLocationOnMapActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // Shown only when rows are visible but none has tracking enabled.
                        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.error_title), "Location tracking is not started for any single employee.", null, getString(R.string.ok));
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_dynamic, menu);
        // Retrieve the SearchView and plug it into SearchManager
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem item = menu.findItem(R.id.action_search_dynamic_fr);
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null && isAdded()) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            // Integer.MAX_VALUE lets the expanded search field take the full toolbar width instead
            // of SearchView's default maximum.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // listening to search query text change
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // filter recycler view when query submitted
                    adapter.getFilter().filter(query);
                    // Dropping focus after submit closes the soft keyboard.
                    searchView.clearFocus();
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    // filter recycler view when text is changed
                    adapter.getFilter().filter(query);
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable options menu for this fragment
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Empties the adapter, which is held in a field and outlives the destroyed view.
            // System.gc below only requests a collection, and the runtime may ignore it.
            adapter.clearPersons();
        }
        super.onDestroyView();
        System.gc();
    }
}
