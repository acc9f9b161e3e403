/*
 * Shows the people who work at one branch location in a searchable list, leaving out the logged-in
 * user, and lets an admin open a rights-assignment screen for any of them. onViewCreated reads the
 * location from the arguments and then builds the toolbar and the list, which is filled from the
 * activity-scoped EmployeeViewModel. Tapping a row starts AssignRightsActivity with that person
 * and its row position. When a result with the matching request code reaches onActivityResult, the
 * returned person is written back into both the adapter and the view model. Text typed into the
 * search menu item is passed to the adapter's filter.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import app.adapter.PersonListAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.AssignRightsActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import viewmodel.EmployeeViewModel;

public class PersonListFragment extends Fragment {

    /**
     * Tags the AssignRightsActivity launch so that onActivityResult can tell its result apart from
     * other results.
     */
    private static final int REQ_CODE_ASSIGN_RIGHTS = 67;

    /**
     * Read from the arguments in onViewCreated; loadPersonList dereferences it, so it must be set
     * before the list loads.
     */
    private LocationModel location = null;
    private PersonListAdapter adapter;
    /**
     * Stays -1 when the arguments carry no "ModuleId".
     */
    private int moduleId = -1;
    /**
     * Obtained from the activity's ViewModelProvider, so other fragments in the same activity
     * share this employee list.
     */
    private EmployeeViewModel viewModel;

    private void setupToolbar(View parentView) {
        Toolbar toolbar = parentView.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.person_list_title));
        if (location != null) {
            toolbar.setSubtitle(location.getName());
        }
        // requireActivity throws when the fragment is detached, so every activity access is
        // guarded by isAdded.
        if (isAdded()) {
            // The toolbar becomes the support action bar only under AdminDashboardActivity; other
            // hosts still get the title and the navigation listener.
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The navigation arrow hands control to the host activity's back handling.
            toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
        }
    }

    /**
     * Builds a fresh list and replaces the adapter contents with it; a missing view model or an
     * empty list clears the adapter.
     */
    private void loadPersonList() {
        ArrayList<PersonModel> pList = new ArrayList<>();
        if (viewModel != null) {
            List<PersonModel> personList = viewModel.getEmployeeList();
            if (personList != null && !personList.isEmpty()) {
                // Persons of the selected branch, excluding the logged-in user
                for (PersonModel person : personList) {
                    // Keeps a person only when their branch code equals the selected location's
                    // code; location must be non-null here.
                    if (person.getWorkForBranchCode().equals(location.getCode())) {
                        // Skips the person whose key matches the logged-in user's key from
                        // AppPreferences.
                        if (!person.getFirebaseKey().equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))) {
                            pList.add(person);
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.setPersons(pList);
        }
    }

    private void setupRecyclerView(View parentView) {
        RecyclerView recyclerView = parentView.findViewById(ViewIds.rv_person_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation()));
        // The adapter starts empty and is assigned before loadPersonList runs, because
        // loadPersonList only fills a non-null adapter.
        adapter = new PersonListAdapter(requireActivity(), location, new ArrayList<>(),
                (person, position) -> {
                    openAssignRights(person, position);
                });
        recyclerView.setAdapter(adapter);
        loadPersonList();
    }

    private void openAssignRights(PersonModel person, int position) {
        // Hides the keyboard first, since the search field may still have it open.
        CommonMethods.hideKeyboard(getActivity());
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                Bundle bundle = new Bundle();
                // The keys "PersonModel" and "Position" must match the ones onActivityResult reads
                // back.
                bundle.putSerializable("PersonModel", person);
                bundle.putInt("Position", position);
                Intent intent = new Intent(requireActivity(), AssignRightsActivity.class);
                intent.putExtras(bundle);
                // Launched through the host activity, so the result is delivered to the activity's
                // onActivityResult with request code 67.
                requireActivity().startActivityForResult(intent, REQ_CODE_ASSIGN_RIGHTS);
            }
        }
    }

    // Consumes touches so they do not reach the views underneath this fragment
    private static boolean consumeTouch(View v, MotionEvent event) {
        // Returning true marks every touch as handled.
        return true;
    }

    private void onNavigateBack(View view) {
        requireActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isAdded()) {
            if (requireActivity() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == REQ_CODE_ASSIGN_RIGHTS) {
                        // The extras are expected under the same keys that openAssignRights wrote.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            PersonModel person = (PersonModel) bundle.getSerializable("PersonModel");
                            // Bundle.getInt returns 0 when "Position" is absent, so the first row
                            // would be updated.
                            int position = bundle.getInt("Position");
                            if (adapter != null) {
                                // The adapter updates the visible row, and the view model keeps
                                // the change so that a later reload shows it.
                                adapter.updatePerson(person, position);
                            }
                            if (viewModel != null) {
                                viewModel.updatePerson(person);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_search, menu);
        if (isAdded()) {
            SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
            final MenuItem item = menu.findItem(ViewIds.action_search);
            // If the item has no action view, the search is left unwired.
            final SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
                // Lets the expanded search field use the full toolbar width.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // clearFocus drops the keyboard after submit; returning false leaves the
                        // default handling to SearchView.
                        adapter.getFilter().filter(query);
                        searchView.clearFocus();
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Refilters on every keystroke, so the list narrows as the user types.
                        adapter.getFilter().filter(newText);
                        return false;
                    }
                };
                searchView.setOnQueryTextListener(queryTextListener);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.frag_person_list, container, false);
        view.setOnTouchListener((v, event) -> {
            return consumeTouch(v, event);
        });
        // An opaque background keeps the views underneath from showing through this fragment.
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener makes the reveal run only on the first layout.
                v.removeOnLayoutChangeListener(this);
                // Circular reveal from near the top-left corner once the view is laid out
                int cx = 20;
                int cy = 20;
                // Reaches the far corner; for example, right 1080 and bottom 1920 give about 2202,
                // which is enough from origin (20, 20).
                int finalRadius = (int) Math.hypot(right, bottom);
                Animator circle = ViewAnimationUtils.createCircularReveal(v,
                        cx, cy, 0, finalRadius);
                circle.setInterpolator(new DecelerateInterpolator(2f));
                // Runs for one second, slowing down toward the end with a deceleration factor of
                // 2.
                circle.setDuration(1000);
                circle.start();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Only the adapter's data is cleared; the next onViewCreated builds a new adapter.
            adapter.clearPersons();
        }
        super.onDestroyView();
        // System.gc is only a hint to the runtime and does not force a collection.
        System.gc();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides menu items that other menus may add; the null checks cover menus where these items
        // were never inflated.
        final MenuItem hiddenMenuItem = menu.findItem(ViewIds.action_hidden_option);
        if (hiddenMenuItem != null) {
            hiddenMenuItem.setVisible(false);
        }
        MenuItem todayInMenuItem = menu.findItem(ViewIds.action_today_in);
        if (todayInMenuItem != null) {
            todayInMenuItem.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);
        Bundle arguments = getArguments();
        // Without arguments, the toolbar and list are not set up and the adapter stays null.
        if (arguments != null) {
            location = (LocationModel) arguments.getSerializable("LocationModel");
            moduleId = arguments.getInt("ModuleId", -1);
            // Runs after location is read, so the subtitle and the adapter both see it.
            setupToolbar(view);
            setupRecyclerView(view);
        }
    }
}
