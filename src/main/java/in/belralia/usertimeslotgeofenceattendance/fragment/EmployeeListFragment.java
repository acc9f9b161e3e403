/*
 * Shows employees grouped under branch headings in an expandable list, and sends taps on them to
 * other screens depending on the host activity and the module id passed in the arguments. Loading
 * starts from onViewCreated. The branch list becomes one stream item, which is split into
 * branches; each branch is paired with its matching employees from the shared EmployeeViewModel.
 * The pairs are collected into one list, each branch's employees are sorted by name, and every
 * branch is added to the adapter as a group and expanded. The floating button clears and reloads,
 * the search view filters by name, export writes out the adapter's groups, and a confirmed delete
 * removes the record remotely before updating the adapter and the view model.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;


import android.animation.Animator;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.adapter.EmployeeExpandableAdapter2;
import app.listener.DialogStateListener;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.service.DeleteUserDataService;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import viewmodel.EmployeeViewModel;

public class EmployeeListFragment extends Fragment implements View.OnClickListener {

    /**
     * Scoped to the host activity, so any fragment of the same activity that asks the provider for
     * EmployeeViewModel gets this same instance. The employee lists are read from it and tapped
     * positions are stored on it.
     */
    private EmployeeViewModel viewModel;
    /**
     * Read once from the "ModuleId" argument. The value 16 switches loading and removal to the
     * view model's all-employee methods, and the value also chooses which screen a tap opens.
     */
    private int moduleId;
    private ExpandableListView listView;
    private FloatingActionButton addButton;
    /**
     * Created in setupViews with no groups. Groups are appended only when a load finishes, and
     * every later use checks it for null first.
     */
    private EmployeeExpandableAdapter2 adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(EmployeeViewModel.class);
        // Throws if the fragment has no arguments. A missing key yields 0, which takes the non-16
        // path everywhere.
        moduleId = getArguments().getInt("ModuleId");
        // The view model and the module id must be set first, because setupViews starts the load
        // and the loaded data depends on both.
        setupToolbar(view);
        setupViews(view);
    }

    private void setupViews(View v) {
        listView = v.findViewById(ViewIds.employeeList);
        addButton = v.findViewById(ViewIds.floatingButton);
        // Starts with an empty list; the branch groups arrive later through addGroup in the apply
        // methods.
        adapter = new EmployeeExpandableAdapter2(
                getActivity(),
                moduleId,
                new ArrayList<>(),
                new EmployeeExpandableAdapter2.EmployeeActionListener() {
                    @Override
                    public void onMarkAttendanceClicked(PersonModel employee) {
                        openQrCode(employee);
                    }

                    @Override
                    public void onEmployeeClicked(int groupPosition, int childPosition, PersonModel person) {
                        // The positions are stored on the shared view model before navigating, and
                        // only when it exists; the person screen still opens if it is null.
                        if (viewModel != null) {
                            viewModel.setGroupPosition(groupPosition);
                            viewModel.setChildPosition(childPosition);
                        }
                        openPersonScreen(person);
                    }

                    @Override
                    public void onEmployeePositionAction(int groupPosition, int childPosition) {
                        // Passes positions rather than the person; the employee is looked up from
                        // the adapter only after the user confirms.
                        confirmDeleteEmployee(groupPosition, childPosition);
                    }

                    @Override
                    public void onEmployeeAction(PersonModel employee) {
                        openPersonScreen(employee);
                    }
                }
        );

        listView.setAdapter(adapter);
        addButton.setOnClickListener(this);
        // Runs after setAdapter, so the groups added when the load completes appear in this list.
        loadEmployees();
    }

    private void loadEmployees() {
        // When offline, no progress dialog is shown and the list is left as it was, with no groups
        // added.
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // This dialog is hidden only in the two apply methods, which run once toList emits the
            // collected pairs.
            CommonMethods.showProgressDialog(getActivity());
            Flowable<List<MasterEmployeeModel>> flowable = createBranchesFlow();
            // With module 16, each branch is filled from getAllEmployeeList; otherwise from
            // getEmployeeList. Both paths end in the same name sort and group adding.
            if (moduleId == 16) {
                // Each inner flow emits and completes during its own subscription on the
                // subscribing thread, so the pairs reach toList in branch order. With zero
                // branches, toList emits an empty list and the apply method still hides the
                // progress dialog.
                flowable.flatMap(branches -> Flowable.fromIterable(branches))
                        .flatMap(this::createAllBranchEmployeesFlow)
                        .toList()
                        .subscribe(results -> applyEmployeeListsSorted(results));
            } else {
                flowable.flatMap(branches -> Flowable.fromIterable(branches))
                        .flatMap(this::createBranchEmployeesFlow)
                        .toList()
                        .subscribe(results -> applyEmployeeListsSortedByName(results));
            }
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    private Flowable<List<MasterEmployeeModel>> createBranchesFlow() {
        // The emitter runs when subscribed and sends at most one list, followed by completion.
        return Flowable.create(EmployeeListFragment::emitBranches, BackpressureStrategy.DROP);
    }

    /**
     * Emits exactly one pair for the branch, even when it has no employees, so every branch
     * becomes a group.
     */
    private Flowable<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> createBranchEmployeesFlow(MasterEmployeeModel master) {
        return Flowable.create(emitter -> emitBranchEmployees(master, emitter), BackpressureStrategy.DROP);
    }

    private Flowable<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> createAllBranchEmployeesFlow(MasterEmployeeModel master) {
        return Flowable.create(emitter -> emitAllBranchEmployees(master, emitter), BackpressureStrategy.DROP);
    }

    // Admins get every branch, other users only the branch they work for.
    private static void emitBranches(FlowableEmitter<List<MasterEmployeeModel>> emitter) {
        // The admin flag and the branch code are read from preferences for each location.
        ArrayList<LocationModel> locations = (ArrayList<LocationModel>) CommonMethods.getBranchList();
        // With no locations this emits no list and only completes.
        if (locations != null && !locations.isEmpty()) {
            ArrayList<MasterEmployeeModel> branches = new ArrayList<>();
            for (LocationModel location : locations) {
                // Admins get a model for every location. Other users match by exact String.equals
                // on the stored branch code. For example, with locations coded A, B and C and a
                // stored code of B, only one branch is emitted.
                if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                    MasterEmployeeModel model = new MasterEmployeeModel();
                    model.setFirebaseKey(location.getFirebaseKey());
                    model.setBranchCode(location.getCode());
                    model.setBranchName(location.getName());
                    branches.add(model);
                } else if (location.getCode().equals(AppPreferences.getString("KEY_WORK_FOR_BRANCH_CODE", ""))) {
                    MasterEmployeeModel model = new MasterEmployeeModel();
                    model.setFirebaseKey(location.getFirebaseKey());
                    model.setBranchCode(location.getCode());
                    model.setBranchName(location.getName());
                    branches.add(model);
                }
            }
            // A non-admin user whose code matches no location still gets an empty list here;
            // flatMap then produces no pairs, so no groups are added.
            emitter.onNext(branches);
            emitter.onComplete();
        } else {
            emitter.onComplete();
        }
    }

    /**
     * Scans the whole view model list once per branch and keeps the people whose work-for branch
     * code equals this branch's code. For example, employees coded A, B and A give branch A a pair
     * holding two people.
     */
    private void emitBranchEmployees(MasterEmployeeModel master, FlowableEmitter<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> emitter) {
        if (viewModel != null) {
            List<PersonModel> employees = viewModel.getEmployeeList();
            if (employees != null && !employees.isEmpty()) {
                ArrayList<PersonModel> branchEmployees = new ArrayList<>();
                for (PersonModel person : employees) {
                    if (person.getWorkForBranchCode().equals(master.getBranchCode())) {
                        branchEmployees.add(person);
                    }
                }
                emitter.onNext(new Pair<>(master, branchEmployees));
                emitter.onComplete();
                return;
            }
            // A non-empty list with no match still produces an empty list for the branch. A null
            // or empty view model list produces one empty pair per branch.
            emitter.onNext(new Pair<>(master, new ArrayList<>()));
            emitter.onComplete();
        } else {
            emitter.onNext(new Pair<>(master, new ArrayList<>()));
            emitter.onComplete();
        }
    }

    /**
     * Same filtering as emitBranchEmployees, but over getAllEmployeeList; it is used only when the
     * module id is 16.
     */
    private void emitAllBranchEmployees(MasterEmployeeModel master, FlowableEmitter<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> emitter) {
        if (viewModel != null) {
            List<PersonModel> employees = viewModel.getAllEmployeeList();
            if (employees != null && !employees.isEmpty()) {
                ArrayList<PersonModel> branchEmployees = new ArrayList<>();
                for (PersonModel person : employees) {
                    if (person.getWorkForBranchCode().equals(master.getBranchCode())) {
                        branchEmployees.add(person);
                    }
                }
                emitter.onNext(new Pair<>(master, branchEmployees));
                emitter.onComplete();
                return;
            }
            emitter.onNext(new Pair<>(master, new ArrayList<>()));
            emitter.onComplete();
        } else {
            emitter.onNext(new Pair<>(master, new ArrayList<>()));
            emitter.onComplete();
        }
    }

    /**
     * A null employee stops here with a toast. Otherwise the chain continues in callbacks: the
     * storage permission request, then QR generation, then the dialog.
     */
    private void openQrCode(PersonModel employee) {
        if (employee == null) {
            CommonMethods.showToast("No Data Found.");
            return;
        }
        CommonMethods.requestStoragePermission(getActivity(), isGranted -> requestQrCodePath(employee, isGranted));
    }

    private void requestQrCodePath(PersonModel employee, boolean isGranted) {
        // The QR path is delivered through the callback, and the dialog is shown only from there.
        CommonMethods.generateQrCode(requireActivity(), employee, qrCodePath -> showQrCodeDialog(employee, qrCodePath));
    }

    private void showQrCodeDialog(PersonModel employee, String qrCodePath) {
        // An empty path means no dialog is shown and nothing else is reported.
        if (!qrCodePath.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", employee);
            bundle.putString("Path", qrCodePath);
            DialogFragment dialog = QrCodeDialogFragment.newInstance(getActivity(), bundle);
            // Shown through the child fragment manager, so the dialog's fragment is managed under
            // this fragment.
            dialog.show(getChildFragmentManager(), "QRCodeDetailsDialogFragment");
            dialog.setCancelable(true);
        }
    }

    /**
     * Called after loading, filtering and closing the search, because groups added or changed in
     * the adapter are not expanded by this list on their own. Does nothing until the adapter
     * exists.
     */
    private void expandAllGroups() {
        if (adapter != null) {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Sorts each branch's employees in place with String.compareTo, which is case-sensitive:
     * "alice" and "Bob" end up as "Bob", "alice". Groups are added in the order of the results,
     * and an empty result still expands and hides the progress dialog.
     */
    private void applyEmployeeListsSortedByName(List<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> results) {
        if (!results.isEmpty()) {
            for (Pair<MasterEmployeeModel, ArrayList<PersonModel>> result : results) {
                MasterEmployeeModel branch = result.first;
                ArrayList<PersonModel> employees = result.second;
                if (employees != null && !employees.isEmpty()) {
                    employees.sort((a, b) -> a.getName().compareTo(b.getName()));
                    branch.setEmployeeList(employees);
                } else {
                    branch.setEmployeeList(new ArrayList<>());
                }
                if (adapter != null) {
                    adapter.addGroup(branch);
                }
            }
        }
        expandAllGroups();
        CommonMethods.hideProgressDialog(getActivity());
    }

    /**
     * Same steps as applyEmployeeListsSortedByName, applied to the lists built from the
     * all-employee source when the module id is 16.
     */
    private void applyEmployeeListsSorted(List<Pair<MasterEmployeeModel, ArrayList<PersonModel>>> results) {
        if (!results.isEmpty()) {
            for (Pair<MasterEmployeeModel, ArrayList<PersonModel>> result : results) {
                MasterEmployeeModel branch = result.first;
                ArrayList<PersonModel> employees = result.second;
                if (employees != null && !employees.isEmpty()) {
                    employees.sort((a, b) -> a.getName().compareTo(b.getName()));
                    branch.setEmployeeList(employees);
                } else {
                    branch.setEmployeeList(new ArrayList<>());
                }
                if (adapter != null) {
                    adapter.addGroup(branch);
                }
            }
        }
        expandAllGroups();
        CommonMethods.hideProgressDialog(getActivity());
    }

    /**
     * Lets other code trigger a reload. performClick goes through onClick, so the groups are
     * cleared before loading.
     */
    public void clickAddButton() {
        if (addButton != null) {
            addButton.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        // addGroup only appends, so the groups are cleared first; without this, a reload would
        // duplicate every branch.
        if (view.getId() == ViewIds.floatingButton) {
            if (adapter != null) {
                adapter.clearGroups();
            }
            loadEmployees();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(StyleIds.employeeListMenu, menu);
        MenuItem exportItem = menu.findItem(ViewIds.exportItem);
        // The export item is shown here, while onPrepareOptionsMenu hides the logout and
        // notification items.
        exportItem.setVisible(true);
        if (isAdded()) {
            // "search" is the value of Context.SEARCH_SERVICE.
            SearchManager searchManager = (SearchManager) requireActivity().getSystemService("search");
            SearchView searchView = (SearchView) menu.findItem(ViewIds.searchItem).getActionView();
            // If the search item has no action view, the listeners are skipped. The super call is
            // also skipped because of this early return.
            if (searchView == null) {
                return;
            }
            searchView.setQueryHint(getString(ResourceIds.searchHint));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    if (adapter != null) {
                        adapter.filterByName(newText);
                    }
                    expandAllGroups();
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (adapter != null) {
                        // Filters on every keystroke, the same way as on submit, so the list
                        // follows the text as it is typed.
                        adapter.filterByName(query);
                    }
                    expandAllGroups();
                    return false;
                }
            });
            // Closing the search filters with an empty query and re-expands the groups. Returning
            // false keeps the SearchView's default close behaviour.
            searchView.setOnCloseListener(() -> onSearchClosed());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean onSearchClosed() {
        if (adapter != null) {
            adapter.filterByName("");
        }
        expandAllGroups();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // adds it.
        View view = inflater.inflate(StringIds.fragmentEmployeeList, container, false);
        // Consume touches so they do not reach the views underneath this fragment.
        view.setOnTouchListener((view1, event) -> true);
        // An opaque background keeps the content underneath from showing through while the reveal
        // animation runs.
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        // Sizes are known only after layout. The listener removes itself on its first call, so the
        // reveal plays once per created view.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View view,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                view.removeOnLayoutChangeListener(this);
                // The reveal is centred 20 px in from the top-left. Its end radius is hypot(right,
                // bottom): for a view at the origin sized 1080 by 1920, that gives 2202, which
                // reaches past the far corner.
                int startRadius = 20;
                Animator animator = ViewAnimationUtils.createCircularReveal(
                        view,
                        startRadius,
                        startRadius,
                        0f,
                        (int) Math.hypot(right, bottom)
                );
                animator.setInterpolator(new DecelerateInterpolator(2f));
                // One second long, with a deceleration factor of 2, so the circle grows fast and
                // then slows.
                animator.setDuration(1000L);
                animator.start();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Empties the adapter's groups before the view is torn down.
            adapter.clearGroups();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.exportItem) {
            // Export runs only inside the permission callback.
            CommonMethods.requestStoragePermission(requireActivity(), isGranted -> shareEmployeeList(isGranted));
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareEmployeeList(boolean isGranted) {
        // The view model's employee list must be non-empty before the adapter's groups are looked
        // at. Otherwise a "No employees found." alert is shown.
        List<PersonModel> employees = viewModel.getEmployeeList();
        if (employees != null && !employees.isEmpty()) {
            // With no adapter, this returns silently and shows no alert.
            if (adapter == null) {
                return;
            }
            // Exports the groups the adapter currently holds, as branch models with their employee
            // lists attached.
            ArrayList<MasterEmployeeModel> branches = adapter.getAllGroups();
            if (branches != null && !branches.isEmpty()) {
                CommonMethods.exportEmployees(getActivity(), branches);
            } else {
                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.noEmployeesTitle), "No employees found.", null, getString(ResourceIds.okLabel));
            }
        } else {
            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.noEmployeesTitle), "No employees found.", null, getString(ResourceIds.okLabel));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items are looked up by id and may be absent from this menu, so each is null-checked
        // before it is hidden.
        MenuItem logoutItem = menu.findItem(ViewIds.logoutItem);
        if (logoutItem != null) {
            logoutItem.setVisible(false);
        }
        MenuItem notificationsItem = menu.findItem(ViewIds.notificationsItem);
        if (notificationsItem != null) {
            notificationsItem.setVisible(false);
        }
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.employeeListTitle));
        // Both host types get the same setup; the cast differs only because each activity installs
        // its own support action bar.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                ActionBar actionBar = ((AdminDashboardActivity) requireActivity()).getSupportActionBar();
                // Throws if the activity has no action bar after setSupportActionBar.
                Objects.requireNonNull(actionBar);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar = ((AdminDashboardActivity) requireActivity()).getSupportActionBar();
                Objects.requireNonNull(actionBar);
                actionBar.setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                ActionBar actionBar = ((UserDashboardActivity) requireActivity()).getSupportActionBar();
                Objects.requireNonNull(actionBar);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar = ((UserDashboardActivity) requireActivity()).getSupportActionBar();
                Objects.requireNonNull(actionBar);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // The navigation icon behaves like the system back button for whichever host is
            // attached.
            toolbar.setNavigationOnClickListener(view1 -> onNavigateBack(view1));
        }
    }

    private void onNavigateBack(View view) {
        (requireActivity()).onBackPressed();
    }

    /**
     * Returns quietly when the fragment is not attached, because the dialog needs the activity and
     * string resources.
     */
    private void confirmDeleteEmployee(int groupPosition, int childPosition) {
        if (!isAdded()) {
            return;
        }
        // Captured so the delete callbacks, which may run after this fragment is detached, use
        // this activity instead of requireActivity, which throws once detached.
        final FragmentActivity activity = requireActivity();
        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.deleteEmployeeTitle), getString(ResourceIds.deleteEmployeeMessage), null, "Delete Employee Now", getResources().getString(ResourceIds.cancelLabel), new DialogStateListener() {
            @Override
            public void onDialogOpen(androidx.appcompat.app.AlertDialog dialog3) {
                // When offline, the confirmation dialog stays open and a no-internet dialog is
                // shown on top of it.
                if (CommonMethods.isNetworkAvailable(requireActivity())) {
                    if (dialog3 != null) {
                        dialog3.dismiss();
                    }
                    if (adapter == null) {
                        return;
                    }
                    CommonMethods.showProgressDialog(requireActivity());
                    // The employee is resolved from the adapter at the positions captured when the
                    // action was raised.
                    PersonModel employee = adapter.getEmployee(groupPosition, childPosition);
                    // Removes the node stored under the company code and then the employee's key.
                    // One of the two listeners then finishes the flow.
                    AttendanceApplication.employeesRef
                            .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                            .child(employee.getFirebaseKey())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> onDeleteSuccess(employee, groupPosition, childPosition, aVoid))
                            .addOnFailureListener(e -> onDeleteFailure(e));
                } else {
                    CommonMethods.showNoInternetDialog(getActivity());
                }
            }

            private void onDeleteSuccess(PersonModel employee, int groupPosition, int childPosition, Void aVoid) {
                CommonMethods.showToast(activity.getString(ResourceIds.employeeDeletedMessage));
                // The target is the company code, an underscore, and the employee key; company
                // "C1" with key "k9" gives "C1_k9".
                CommonMethods.sendNotification(activity, "CLEAR_APP_DATA", "Delete", "Your account has been deleted.", AppConstants.USER_TYPE_EMPLOYEE, AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + employee.getFirebaseKey());
                // A failure to start the cleanup service is only logged, so the row is still
                // removed from the list afterwards.
                try {
                    Intent intent = new Intent(activity, DeleteUserDataService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", employee);
                    bundle.putString("CompanyCode", AppPreferences.getString("KEY_COMPANY_CODE", ""));
                    intent.putExtras(bundle);
                    activity.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The local list is changed only after the remote removal succeeds, and the
                // progress dialog is hidden last.
                onEmployeeRemoved(groupPosition, childPosition, employee);
                CommonMethods.hideProgressDialog(activity);
            }

            private void onDeleteFailure(Exception e) {
                // On failure the list and the view model are left unchanged, and the message
                // includes the exception text.
                CommonMethods.hideProgressDialog(activity);
                CommonMethods.showToast("Failed to delete employee due to " + e.getMessage());
            }

            @Override
            public void onDialogClose(androidx.appcompat.app.AlertDialog dialog1) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
            }
        });
    }

    /**
     * On an admin host, only admin users go anywhere. Values 4 and 16 open AddPersonFragment,
     * provided branches exist; 6 opens LeaveTypesFragment; 12 opens AttendanceFragment2; 41 opens
     * PersonProfileFragment. On a user host, 12 opens LeaveTypesFragment, and 14 or 16 open
     * AddPersonFragment. Any other value does nothing.
     */
    private void openPersonScreen(PersonModel employee) {
        if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
            if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                if (moduleId == 4 || moduleId == 16) {
                    ArrayList<LocationModel> locations = CommonMethods.getBranchList();
                    if (locations != null && !locations.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PersonModel", employee);
                        // The id is passed under the key "ModuleID", not the "ModuleId" key this
                        // fragment reads its own argument from.
                        bundle.putInt("ModuleID", moduleId);
                        ((AdminDashboardActivity) getActivity()).showFragment(new AddPersonFragment(), bundle);
                    } else {
                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.noBranchTitle), "", CommonMethods.fromHtml(getString(ResourceIds.noBranchMessage)), getString(ResourceIds.okLabel), dialog -> dismissDialog(dialog));
                    }
                } else if (moduleId == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", employee);
                    ((AdminDashboardActivity) getActivity()).showFragment(new LeaveTypesFragment(), bundle);

                } else if (moduleId == 12) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", employee);
                    ((AdminDashboardActivity) getActivity()).showFragment(new AttendanceFragment2(), bundle);

                } else if (moduleId == 41) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonModel", employee);
                    ((AdminDashboardActivity) getActivity()).showFragment(new PersonProfileFragment(), bundle);
                }
            }
        } else if (getActivity() != null && getActivity() instanceof UserDashboardActivity) {
            // The bundle is created before the checks, but it is filled and used only for values
            // 12, 14 and 16.
            Bundle bundle = new Bundle();
            if (moduleId == 12) {
                bundle.putSerializable("PersonModel", employee);
                ((UserDashboardActivity) getActivity()).showFragment(new LeaveTypesFragment(), bundle);
            } else if (moduleId == 14 || moduleId == 16) {
                ArrayList<LocationModel> locations = CommonMethods.getBranchList();
                if (locations != null && !locations.isEmpty()) {
                    bundle.putSerializable("PersonModel", employee);
                    bundle.putInt("ModuleID", moduleId);
                    ((UserDashboardActivity) getActivity()).showFragment(new AddPersonFragment(), bundle);
                } else {
                    // Only the user-host branch checks attachment before building the no-branch
                    // alert.
                    if (!isAdded()) {
                        return;
                    }
                    CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.noBranchTitle), "", CommonMethods.fromHtml(getString(ResourceIds.noBranchMessage)), getString(ResourceIds.okLabel), dialog -> dismissUserDialog(dialog));
                }
            }
        }
    }

    private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void dismissUserDialog(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Removes the row from the adapter first, then from the view model. The removal method mirrors
     * loadEmployees: removeBranchEmployee when the module id is 16, removeEmployee otherwise. Each
     * step is skipped when its target is null.
     */
    public void onEmployeeRemoved(int groupPosition, int childPosition, PersonModel employee) {
        if (adapter != null) {
            adapter.removeEmployee(groupPosition, childPosition);
        }
        if (viewModel != null) {
            if (moduleId == 16) {
                viewModel.removeBranchEmployee(employee);
            } else {
                viewModel.removeEmployee(employee);
            }
        }
    }
}
