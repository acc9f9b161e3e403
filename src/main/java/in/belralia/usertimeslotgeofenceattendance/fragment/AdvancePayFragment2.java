/*
 * Shows advance-pay totals for employees in an expandable list grouped by branch. Loading runs as
 * two chained Flowable stages. loadAdvanceData reads each person's advance records from Firebase
 * through AdvanceTotalsListener. onEmployeesLoaded then passes the updated persons to
 * loadBranchEmployees, which buckets them by branch code and hands the groups to applyResults for
 * the adapter. The person list comes from an EmployeeViewModel scoped to the host activity, so
 * nothing loads while that list is empty; the refresh button and the search box both act on the
 * adapter's groups.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;

import android.animation.Animator;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.reactivestreams.Publisher;

import app.adapter.EmployeeExpandableAdapter2;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import viewmodel.EmployeeViewModel;

public class AdvancePayFragment2 extends Fragment implements View.OnClickListener{

    private ExpandableListView listView;

    // FAB
    private FloatingActionButton addButton;

    // ViewModel instance (shared with activity)
    private EmployeeViewModel viewModel;

    private EmployeeExpandableAdapter2 adapter;

    /**
     * Read from the "ModuleId" argument in onViewCreated and given to the adapter constructor, so
     * it must be set before setupList runs; it stays 0 when no arguments are passed.
     */
    private int moduleId;

    /**
     * Holds only the subscription of the advance-totals stage; onDestroyView disposes it.
     */
    private Disposable advanceDisposable;

    /**
     * Returning true swallows every touch on the root view, so taps on empty areas do not reach
     * views lying beneath this fragment.
     */
    private boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Expands every current group; it is called after loading and after each filter so children
     * show without the user opening each branch.
     */
    private void expandAllGroups() {
        if(adapter != null){
            int cnt = adapter.getGroupCount();
            for (int i = 0; i < cnt; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Emits the view model's person list once and completes, or an empty list when there is no
     * view model; loadAdvanceData checks for a non-empty list before subscribing to this.
     */
    private Flowable<List<PersonModel>> loadPersonList() {
        return Flowable.create(emitter -> {
            if (viewModel != null) {
                List<PersonModel> getList = viewModel.getEmployeeList();
                if(getList != null && !getList.isEmpty()) {
                    emitter.onNext(getList);
                    emitter.onComplete();
                }
            }else{
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
            }
        }, BackpressureStrategy.DROP);
    }

    /**
     * Builds one group per branch. Admins get every branch; other users get only the branch whose
     * code matches their stored work-for-branch code. A null or empty branch list emits an empty
     * list, so the chain still reaches applyResults.
     */
    private Flowable<List<MasterEmployeeModel>> loadBranches() {
        return Flowable.create(emitter -> {
            ArrayList<LocationModel> branchesList = CommonMethods.getBranchList();
            if (branchesList != null && !branchesList.isEmpty()) {
                List<MasterEmployeeModel> tempBranchEmployeesList = new ArrayList<>();
                for(LocationModel item:branchesList){
                    if(AppPreferences.getBoolean("KEY_IS_ADMIN_USER",false)){//If user is admin then load all branches!
                        MasterEmployeeModel branchModel = new MasterEmployeeModel();
                        branchModel.setFirebaseKey(item.getFirebaseKey());
                        branchModel.setBranchCode(item.getCode());
                        branchModel.setBranchName(item.getName());
                        tempBranchEmployeesList.add(branchModel);
                    }else{ //If user is non admin then load user`s current work for branch only!
                        // Non-admins match on exact, case-sensitive equality, so a stored code
                        // "B01" does not match a branch coded "b01".
                        if(item.getCode().equals(AppPreferences.getString("KEY_WORK_FOR_BRANCH_CODE",""))) {
                            MasterEmployeeModel branchModel = new MasterEmployeeModel();
                            branchModel.setFirebaseKey(item.getFirebaseKey());
                            branchModel.setBranchCode(item.getCode());
                            branchModel.setBranchName(item.getName());
                            tempBranchEmployeesList.add(branchModel);
                        }
                    }
                }
                emitter.onNext(tempBranchEmployeesList);
                emitter.onComplete();
            }else{
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
            }
        }, BackpressureStrategy.DROP);
    }

    /**
     * Installs the layout's toolbar as the host activity's action bar, which is what lets this
     * fragment's options menu appear on it; other host activities get the title and subtitle but
     * no up arrow.
     */
    private void setupToolbar(final View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Advance Pay");
        toolbar.setSubtitle(getString(ResourceIds.toolbarSubtitle));

        if(isAdded()){
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The navigation icon delegates to the activity's normal back handling.
            toolbar.setNavigationOnClickListener(view1 -> onNavigateBack(view1));
        }
    }

    private void onNavigateBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Pairs one branch with the persons whose work-for-branch code equals its branch code; persons
     * matching no branch end up in no group. A null or empty person list still emits the branch
     * with an empty list, so every branch becomes a group.
     */
    private Flowable<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> loadEmployeesForBranch(MasterEmployeeModel branch, ArrayList<PersonModel> staticPersonList) {
        return Flowable.create(emitter -> {
            if (staticPersonList != null && !staticPersonList.isEmpty()) {
                ArrayList<PersonModel> employeesList = new ArrayList<>();
                for (PersonModel item : staticPersonList) {
                    if (item.getWorkForBranchCode().equals(branch.getBranchCode())) {
                        employeesList.add(item);
                    }
                }
                emitter.onNext(new Pair<>(branch, employeesList));
                emitter.onComplete();
            }else{
                emitter.onNext(new Pair<>(branch, new ArrayList<>()));
                emitter.onComplete();
            }
        }, BackpressureStrategy.DROP);
    }

    /**
     * First stage of the load: every person from the view model gets advance totals read from
     * Firebase, and the collected list goes to onEmployeesLoaded. Nothing happens while the shared
     * list is null or empty, so the screen stays blank until the view model holds persons.
     */
    private void loadAdvanceData() {
        if (viewModel != null) {
            List<PersonModel> list = viewModel.getEmployeeList();
            if(list != null && !list.isEmpty()){ //Only load when the shared person list is already available
                // requireActivity below throws once the fragment is detached, so this guard must
                // come first.
                if (!isAdded()) return;
                if(CommonMethods.isNetworkAvailable(requireActivity())) {
                    CommonMethods.showProgressDialog(requireActivity());
                    // toList emits only after every per-person Firebase read has completed, and
                    // because those reads are asynchronous the persons can arrive in callback
                    // order rather than list order.
                    advanceDisposable = loadPersonList()
                            .flatMap(AdvancePayFragment2::wrapPersons)
                            .flatMap(personModel -> advanceTotalsObservable((PersonModel) personModel))
                            .toList()
                            .subscribe(result -> onEmployeesLoaded((List<Pair<PersonModel, PersonModel>>) result));
                }else{
                    CommonMethods.showNoInternetDialog(requireActivity());
                }
            }
        }
    }

    /**
     * Binds the list and refresh button, creates an empty adapter and starts the first load;
     * onViewCreated calls it after moduleId is read.
     */
    private void setupList(View view) {
        // ExpandableListView
        listView = view.findViewById(ViewIds.expandableListView);
        // FAB
        addButton = view.findViewById(ViewIds.fabRefresh);

        adapter = new EmployeeExpandableAdapter2(getActivity(), moduleId, new ArrayList<>(), new EmployeeExpandableAdapter2.EmployeeActionListener() {
            @Override
            public void onEmployeeAction(PersonModel person) {

            }

            @Override
            public void onEmployeePositionAction(int groupPosition, int childPosition) {
            }

            @Override
            public void onMarkAttendanceClicked(PersonModel person) {
            }

            // Opens the single-person advance screen, passing the tapped person under the
            // "PersonModel" key.
            @Override
            public void onEmployeeClicked(int groupPosition, int childPosition, PersonModel person) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PersonModel",person);
                ((AdminDashboardActivity) getActivity()).showFragment(new AdvancePayFragment(),bundle);
            }
        });

        listView.setAdapter(adapter);

        // Refresh clicks are handled in this fragment's onClick.
        addButton.setOnClickListener(this);
        loadAdvanceData();
    }

    /**
     * Reads the person's node under advancePayRef, child company code then person key, once;
     * AdvanceTotalsListener sets the totals, emits one pair and completes.
     */
    private Flowable<Pair<PersonModel, PersonModel>> loadAdvanceTotals(PersonModel personModel) {
        return Flowable.create(emitter -> {
            AttendanceApplication.advancePayRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(personModel.getFirebaseKey()).addListenerForSingleValueEvent(new AdvanceTotalsListener(AdvancePayFragment2.this, personModel, emitter));
        }, BackpressureStrategy.DROP);
    }

    private static Publisher wrapBranches(List<MasterEmployeeModel> list) {
        return Flowable.fromIterable(list);
    }

    /**
     * Returns the per-branch filter for one branch, applied to the same updated person list for
     * every branch.
     */
    private Publisher employeesForBranch(ArrayList<PersonModel> staticPersonList, MasterEmployeeModel currentBranchEmployeesModel) {
        ArrayList<PersonModel> listLocal = staticPersonList;
        return loadEmployeesForBranch(currentBranchEmployeesModel, listLocal);
    }

    /**
     * String.compareTo orders by character code, so uppercase names sort before lowercase ones:
     * "Zoe" comes before "adam".
     */
    private static int compareByName(PersonModel o1, PersonModel o2) {
        return o1.getName().compareTo(o2.getName());
    }

    private static Publisher wrapPersons(List<PersonModel> personModels) {
        return Flowable.fromIterable(personModels);
    }

    private Publisher advanceTotalsObservable(PersonModel personModel) {
        return loadAdvanceTotals(personModel);
    }

    /**
     * Both sides of each pair are the same person object, so taking second gives the person with
     * its totals set. The first stage's progress dialog is hidden here before loadBranchEmployees
     * shows its own.
     */
    private void onEmployeesLoaded(List<Pair<PersonModel, PersonModel>> result) {
        ArrayList<PersonModel> list = new ArrayList<>();
        if (!result.isEmpty()) {
            for (Pair<PersonModel, PersonModel> item : result) {
                PersonModel temPerson = item.second;
                list.add(temPerson);
            }
        }
        CommonMethods.hideProgressDialog(requireActivity());
        loadBranchEmployees(list);
    }

    /**
     * Second stage: builds branch groups from the updated persons and hands them to applyResults;
     * an error only hides the progress dialog and leaves the list as it was.
     */
    private void loadBranchEmployees(ArrayList<PersonModel> list) {
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(getActivity());
            loadBranches()
                    .flatMap(AdvancePayFragment2::wrapBranches)
                    .flatMap(o -> employeesForBranch(list, (MasterEmployeeModel) o))
                    .toList()
                    .subscribe(results -> applyResults((List<Pair<MasterEmployeeModel, ArrayList<PersonModel>>>) results),
                            throwable -> CommonMethods.hideProgressDialog(getActivity()));
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    /**
     * Adds one adapter group per branch in result order, including branches without employees,
     * which get an empty list. addGroup appends, so groups must be cleared before a reload, as
     * onClick does.
     */
    private void applyResults(List<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> result) {
        if (!result.isEmpty()) {
            for (Pair<MasterEmployeeModel, ArrayList<PersonModel>> branchEmployees : result) {
                MasterEmployeeModel branch = branchEmployees.first;
                ArrayList<PersonModel> listOfEmployees = branchEmployees.second;
                if (listOfEmployees != null && !listOfEmployees.isEmpty()) {
                    // Sorting happens here, after all Firebase reads, because those reads finish
                    // in no fixed order.
                    Collections.sort(listOfEmployees, (o1, o2) -> compareByName(o1, o2));
                    branch.setEmployeeList(listOfEmployees);
                }else{
                    branch.setEmployeeList(new ArrayList<>());
                }
                if (adapter != null) {
                    adapter.addGroup(branch);
                }
            }
        }
        // This runs even when there are no results, so the progress dialog is still dismissed.
        expandAllGroups();
        CommonMethods.hideProgressDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Refresh clears the existing groups first; without that, applyResults would append a
        // second copy of each branch.
        if (v.getId() == ViewIds.fabRefresh) {
            if (adapter != null) {
                adapter.clearGroups();
            }
            loadAdvanceData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(StyleIds.searchMenu,menu);

        MenuItem menuItem = menu.findItem(ViewIds.actionProcess);
        menuItem.setVisible(true);

        if(isAdded()){
            SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem item = menu.findItem(ViewIds.actionSearch);

            SearchView searchView = (SearchView) item.getActionView();
            if(searchView != null){
                searchView.setQueryHint(getString(ResourceIds.searchHint));
                // Assumes current activity is the searchable activity
                searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
                searchView.setMaxWidth(Integer.MAX_VALUE);

                // listening to search query text change
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // filter the list when query submitted
                        if(adapter != null) {
                            adapter.filterByName(query);
                        }
                        expandAllGroups();
                        // Returning false leaves SearchView's default submit handling in place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // filter the list when text is changed
                        if(adapter != null) {
                            adapter.filterByName(query);
                        }
                        expandAllGroups();
                        return false;
                    }
                });

                // Closing the search view resets the filter with an empty query and re-expands the
                // groups.
                searchView.setOnCloseListener(() -> {
                    if(adapter != null) {
                        adapter.filterByName("");
                    }
                    expandAllGroups();
                    return false;
                });
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(StringIds.advancePayListLayout,container,false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event)); // consume all touch events

        // set explicit opaque white background to avoid see-through overlay
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));

        // reveal the view only after layout so the reveal appears correctly
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the reveal run on the first layout only, not
                // on every later relayout.
                v.removeOnLayoutChangeListener(this);

                // start a reveal from the top-left corner (coordinates: cx, cy)
                int cx = 20; // start x (0 = left)
                int cy = 20; // start y (0 = top)
                // Distance from the parent origin to the far corner: with right 1080 and bottom
                // 1920, hypot gives about 2202.9, truncated to 2202 pixels, which covers the view
                // from the 20,20 start point.
                int finalRadius = (int) Math.hypot(right, bottom); // covers whole view

                Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(1000); // 1 second
                anim.start();
            }
        });

        return view;
    }

    /**
     * Disposes a pending advance-totals stage and empties the adapter so a recreated view starts
     * with no groups.
     */
    @Override
    public void onDestroyView() {
        if (advanceDisposable != null) {
            advanceDisposable.dispose();
        }
        if(adapter != null){
            adapter.clearGroups();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == ViewIds.actionProcess) {
            if(isAdded()){
                // The dialog's choice goes to showProcessingMessage, which ignores the flag and
                // only shows a toast.
                CommonMethods.showChoiceDialog(requireActivity(), flag -> showProcessingMessage(flag));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private static void showProcessingMessage(boolean isForToday){
        CommonMethods.showToast("Task is under process...");
    }

    /**
     * Runs after onCreateOptionsMenu, each time before the menu is shown, so the process item ends
     * up hidden even though it is made visible there; both other items are hidden too.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        {
            MenuItem menuItem = menu.findItem(ViewIds.hiddenActionPrimary);
            if (menuItem != null)
                menuItem.setVisible(false);

            menuItem = menu.findItem(ViewIds.hiddenActionSecondary);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = menu.findItem(ViewIds.actionProcess);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to the activity gives this fragment the same EmployeeViewModel instance, and
        // thus the same person list, as other fragments in that activity.
        viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            moduleId = bundle.getInt("ModuleId");
        }

        // Order matters: setupList builds the adapter with moduleId and uses the view model, both
        // set just above.
        setupToolbar(view);
        setupList(view);
    }
}
