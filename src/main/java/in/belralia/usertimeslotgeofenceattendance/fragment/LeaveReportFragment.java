/*
 * Builds a per-branch employee leave report for one period in three chained RxJava stages, each
 * fanned out with flatMap and gathered with toList. Branches come from CommonMethods.getBranchList
 * and are paired with the view model's employees of the same branch code. Then, per branch, each
 * employee's leave requests are read from Firebase, followed by each employee's allocated
 * leave-type days; only after both reads does the branch become an expandable group. The
 * selectedPeriod field is shared state: it keys every Firebase read and is rewritten by
 * updateSubtitle. All subscriptions sit in one CompositeDisposable, which each reload and
 * onDestroyView clear.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import org.reactivestreams.Publisher;

import android.animation.Animator;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.adapter.EmployeeExpandableAdapter;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import viewmodel.EmployeeViewModel;

public class LeaveReportFragment extends Fragment implements View.OnClickListener {
    /**
     * The output of this format must be a plain integer, since onClick passes selectedPeriod to
     * Integer.parseInt.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    private EmployeeViewModel viewModel = null;
    private Toolbar toolbar;
    private ExpandableListView expandableList;
    private EmployeeExpandableAdapter adapter;
    /**
     * Period used in every Firebase path; it starts as today's date in dateFormat and is replaced
     * only through updateSubtitle.
     */
    private String selectedPeriod = dateFormat.format(new Date());
    /**
     * Holds every live chain, including the per-branch ones added later, so one clear cancels a
     * whole load.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Stream sources
    private Flowable branchesObservable() {
        // Each emit method here sends at most one item and then completes, so every source is a
        // one-shot stream.
        return Flowable.create(LeaveReportFragment::emitBranches, BackpressureStrategy.DROP);
    }

    private Flowable branchEmployeesObservable(MasterEmployeeModel branch) {
        return Flowable.create(emitter -> emitBranchEmployees(branch, emitter), BackpressureStrategy.DROP);
    }

    private Flowable employeesObservable(ArrayList<PersonModel> models) {
        return Flowable.create(emitter -> emitEmployees(models, emitter), BackpressureStrategy.DROP);
    }

    // Main Logic
    private void loadBranches() {
        // Cancels chains from an earlier load so their late results cannot append groups for a
        // stale period after the adapter was cleared.
        disposables.clear();
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // This dialog is hidden in onBranchesLoaded, onBranchEmployeesLoaded or
            // onLeaveTypesLoaded, depending on where the data runs out.
            CommonMethods.showProgressDialog(getActivity());

            // Stage one: the single branch list is split into branches, each is paired with its
            // employees, and toList hands all pairs to onBranchesLoaded at once. flatMap merges
            // inner streams, so pair order need not follow branch order.
            disposables.add(branchesObservable()
                    .flatMap(branches -> toBranchObservable((List<MasterEmployeeModel>) branches))
                    .flatMap(branch -> branchEmployeesSource((MasterEmployeeModel) branch))
                    .toList()
                    .subscribe(list -> onBranchesLoaded((List) list)));

        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    private void loadBranchEmployeeLeaves(MasterEmployeeModel branch) {
        // Stage three for one branch: every employee's leave-type total is fetched, and once all
        // have answered the branch is shown. It reads branch.getEmployeeList(), which
        // onBranchesLoaded set before stage two began.
        disposables.add(employeesObservable(branch.getEmployeeList())
                .flatMap(emps -> toLeaveObservable((List<PersonModel>) emps))
                .flatMap(emp -> leaveTypesSource((PersonModel) emp))
                .toList()
                .subscribe(result -> onLeaveTypesLoaded(branch, (List) result)));
    }

    private Flowable leaveTypesObservable(PersonModel emp) {
        return Flowable.create(emitter -> fetchLeaveTypes(emp, emitter), BackpressureStrategy.DROP);
    }

    private Flowable leavesObservable(PersonModel emp) {
        return Flowable.create(emitter -> fetchLeaves(emp, emitter), BackpressureStrategy.DROP);
    }

    // UI Setup
    private void setupViews(View rootView) {
        FloatingActionButton fab = rootView.findViewById(ViewIds.fabYear);
        expandableList = rootView.findViewById(ViewIds.employeeListView);

        // Rows call openLeaveDetail with the tapped employee; the adapter starts with no groups
        // and gains one per finished branch.
        adapter = new EmployeeExpandableAdapter(getActivity(), new ArrayList<>(), this::openLeaveDetail);
        expandableList.setAdapter(adapter);

        fab.setOnClickListener(this);

        // Starts the first load; viewModel and toolbar must already be set, which onViewCreated
        // does before calling this.
        loadBranches();
    }

    // Emitters
    private static void emitBranches(FlowableEmitter emitter) {
        // When there are no branches nothing is emitted and the stream just completes, so the
        // loader shown in loadBranches is hidden by onBranchesLoaded.
        ArrayList<LocationModel> branches = CommonMethods.getBranchList();

        if (branches != null && !branches.isEmpty()) {

            // Branch locations are copied into MasterEmployeeModel so later stages can attach
            // employee lists to them; only key, code and name carry over.
            ArrayList<MasterEmployeeModel> list = new ArrayList<>();

            for (LocationModel loc : branches) {

                MasterEmployeeModel model = new MasterEmployeeModel();
                model.setFirebaseKey(loc.getFirebaseKey());
                model.setBranchCode(loc.getCode());
                model.setBranchName(loc.getName());

                list.add(model);
            }

            // The whole list goes out as one item, and toBranchObservable splits it.
            emitter.onNext(list);
            emitter.onComplete();
        } else
            emitter.onComplete();
    }

    private void emitBranchEmployees(MasterEmployeeModel branch, FlowableEmitter emitter) {

        // Every path emits exactly one pair, even with no view model or no employees, so toList in
        // loadBranches receives one pair per branch.
        if (viewModel != null) {

            List<PersonModel> all = viewModel.getEmployeeList();

            if (all != null && !all.isEmpty()) {

                ArrayList<PersonModel> filtered = new ArrayList<>();

                // An employee whose branch code is null is compared null-safely and does not throw.
                for (PersonModel model : all)
                    if (Objects.equals(model.getWorkForBranchCode(), branch.getBranchCode()))
                        filtered.add(model);

                // Example: employees with codes A, B and A, checked against a branch coded A, give
                // a two-person list.
                Pair<MasterEmployeeModel, ArrayList<PersonModel>> pair =
                        new Pair<>(branch, filtered);

                emitter.onNext(pair);
                emitter.onComplete();

            } else {
                emitter.onNext(new Pair<>(branch, new ArrayList<>()));
                emitter.onComplete();
            }

        } else {
            emitter.onNext(new Pair<>(branch, new ArrayList<>()));
            emitter.onComplete();
        }
    }

    private static void emitEmployees(ArrayList<PersonModel> models, FlowableEmitter emitter) {
        // Wraps an existing list so it can join the flatMap chains; an empty list yields an empty
        // stream, and toList then gives an empty result.
        emitter.onNext(models);
        emitter.onComplete();
    }

    // Branch employees loaded
    private void onBranchEmployeesLoaded(MasterEmployeeModel branch,
                                         List<Pair<PersonModel, ArrayList<LeaveModel>>> result) {
        // Result holds one pair per employee, because each LeaveListener emits exactly once. It is
        // empty only when the branch has no employees, and such a branch stops here with no group
        // added.
        if (!result.isEmpty()) {
            for (Pair<PersonModel, ArrayList<LeaveModel>> p : result)
                p.first.setLeaveModelArrayList(p.second);
            loadBranchEmployeeLeaves(branch);
        } else
            CommonMethods.hideProgressDialog(getActivity());
    }

    // Branches loaded
    private void onBranchesLoaded(List<Pair<MasterEmployeeModel,
            ArrayList<PersonModel>>> list) {
        // An empty list means no branch was emitted, and the else branch closes the progress
        // dialog.
        if (!list.isEmpty()) {
            final ArrayList<MasterEmployeeModel> branchList = new ArrayList<>();
            int totalEmployees = 0;
            for (Pair<MasterEmployeeModel, ArrayList<PersonModel>> p : list) {
                final MasterEmployeeModel m = p.first;
                final ArrayList<PersonModel> emps = p.second;
                if (emps != null && !emps.isEmpty()) {
                    // Sorts in place by name, so each group lists its employees alphabetically.
                    emps.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
                    m.setEmployeeList(emps);
                    // Example: branches with 3 and 0 employees give a total of 3, and the empty
                    // branch still gets an empty list rather than null.
                    totalEmployees += emps.size();
                } else
                    m.setEmployeeList(new ArrayList<>());
                branchList.add(m);
            }
            // Passing selectedPeriod back keeps the period and updates only the count.
            updateSubtitle(String.valueOf(selectedPeriod), totalEmployees);
            // Stage two runs separately per branch, so branches finish and appear independently of
            // one another.
            for (MasterEmployeeModel m : branchList) {
                disposables.add(employeesObservable(m.getEmployeeList())
                        .flatMap(emps -> toEmployeeObservable((List<PersonModel>) emps))
                        .flatMap(emp -> leavesSource((PersonModel) emp))
                        .toList()
                        .subscribe(result -> onBranchEmployeesLoaded(m, (List) result)));
            }
        } else
            CommonMethods.hideProgressDialog(getActivity());
    }

    /**
     * These wrappers hand the flatMap lambdas a Publisher; the fromIterable ones emit one item per
     * list element.
     */
    private static Publisher toBranchObservable(List<MasterEmployeeModel> branches) {
        return Flowable.fromIterable(branches);
    }

    private Publisher branchEmployeesSource(MasterEmployeeModel branch) {
        return branchEmployeesObservable(branch);
    }

    private static Publisher toEmployeeObservable(List<PersonModel> employees) {
        return Flowable.fromIterable(employees);
    }

    private Publisher leavesSource(PersonModel emp) {
        return leavesObservable(emp);
    }

    private static Publisher toLeaveObservable(List<PersonModel> employees) {
        return Flowable.fromIterable(employees);
    }

    private Publisher leaveTypesSource(PersonModel emp) {
        return leaveTypesObservable(emp);
    }

    // Leave types loaded
    private void onLeaveTypesLoaded(MasterEmployeeModel branch,
                                    List<Pair<PersonModel, Double>> result) {
        // The dialog closes when the first branch finishes, while other branches may still be
        // loading.
        CommonMethods.hideProgressDialog(getActivity());
        // Each employee's allocated-leave total is set before the branch reaches the adapter, so a
        // group is never shown without it.
        if (!result.isEmpty()) {
            for (Pair<PersonModel, Double> p : result) {
                final PersonModel emp = p.first;
                final Double totalLeaveAllocated = p.second;
                emp.setTotalAlloctedLeaves(totalLeaveAllocated);
            }
            if (adapter != null) {
                adapter.addGroup(branch);
                try {
                    // The new group is the last one, so with three groups this expands index 2.
                    expandableList.expandGroup(adapter.getTotalGroups() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // FETCH LOGIC with Emitter
    private void fetchLeaveTypes(PersonModel model, FlowableEmitter emitter) {
        // collect leave types...
        AttendanceApplication.employeeYearDetailsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).
                child(model.getFirebaseKey())
                .child(selectedPeriod)
                .child("leaveTypes")
                .addListenerForSingleValueEvent(new LeaveTypeListener(this, model, emitter));
    }

    /**
     * Single-value read under leaveRequestsRef by company code, employee key and selectedPeriod;
     * LeaveListener emits one pair and completes whether the read succeeds or is cancelled.
     * fetchLeaveTypes follows the same pattern under employeeYearDetailsRef and leaveTypes, using
     * LeaveTypeListener.
     */
    private void fetchLeaves(PersonModel model, FlowableEmitter emitter) {
        // collect leave request
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(model.getFirebaseKey())
                .child(selectedPeriod)
                .addListenerForSingleValueEvent(new LeaveListener(this, model, emitter));
    }

    private void openLeaveDetail(PersonModel model) {
        CommonMethods.hideKeyboard(getActivity());
        if (model != null) {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", model);
            // Navigation needs the fragment attached and hosted by AdminLeaveDashboardActivity;
            // otherwise the tap does nothing. The employee travels as a Serializable under the key
            // PersonModel.
            if (isAdded() && requireActivity() instanceof AdminLeaveDashboardActivity)
                ((AdminLeaveDashboardActivity) requireActivity()).showDetailFragment(new LeaveStatusFragment2(), bundle);
        }
    }

    private void onMonthSelected(int selectedMonthPosition, int selectedYear) {
        // Only the year is used. Groups are cleared first because each finished branch is
        // appended, and updateSubtitle stores the new year in selectedPeriod before loadBranches
        // reads it.
        if (adapter != null)
            adapter.clearGroups();
        updateSubtitle(String.valueOf(selectedYear), 0);
        loadBranches();
    }

    private static void onPickerDismiss(int value) {

    }

    private static void onPickerCancel(int value) {

    }

    private void onBackClicked(View v) {
        requireActivity().onBackPressed();
    }

    private void setupToolbar(View rootView) {
        toolbar = rootView.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Employees Leave Reports");
        // Shows a count of zero until onBranchesLoaded knows the real total.
        updateSubtitle(selectedPeriod, 0);
        if (isAdded()) {
            if (getActivity() instanceof AdminLeaveDashboardActivity) {
                ((AdminLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                // requireNonNull fails fast if the host still has no action bar after
                // setSupportActionBar.
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
    }

    private void updateSubtitle(String period, int totalEmployees) {
        // This is the only place selectedPeriod is reassigned, so the subtitle and the Firebase
        // paths stay in step.
        selectedPeriod = period;
        // The subtitle is the resource text, then the period, then the count; for example, period
        // P with 4 employees ends in "P - 4 employee(s)".
        if (toolbar != null)
            toolbar.setSubtitle(getString(ResourceIds.leaveReportSubtitle).concat(" ").concat(period)
                    .concat(" - ").concat(String.valueOf(totalEmployees)
                            .concat(" employee(s)")));
    }

    // Lifecycle
    public void refresh() {
        // Reloads the same period from scratch; clearing groups first keeps re-added branches from
        // appearing twice.
        if (adapter != null)
            adapter.clearGroups();
        updateSubtitle(String.valueOf(selectedPeriod), 0);
        loadBranches();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.fabYear) {
            final Calendar cal = Calendar.getInstance();
            // Either the year last chosen or the initial formatted date, preselected in the
            // picker.
            final int selectedYear = Integer.parseInt(selectedPeriod);
            // Confirming a choice calls onMonthSelected; the month- and year-changed listeners do
            // nothing, so no reload happens until then.
            new MonthYearPickerDialog.Builder(getActivity(), (selectedMonth, selectedYear1) ->
                    onMonthSelected(selectedMonth, selectedYear1), cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH))
                    .setActivatedMonth(cal.get(Calendar.MONTH))
                    .setMinYear(2015)
                    .setActivatedYear(selectedYear)
                    .setMaxYear(cal.get(Calendar.YEAR) + 5)
                    .setMinMonth(0)
                    .setTitle("Select Financial Year")
                    .setMonthRange(0, 11)
                    .setYearRange(2015, cal.get(Calendar.YEAR) + 5)
                    .showYearOnly()
                    .setOnMonthChangedListener(LeaveReportFragment::onPickerDismiss)
                    .setOnYearChangedListener(LeaveReportFragment::onPickerCancel)
                    .build()
                    .show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, where the host's cart and notification
        // items are hidden.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(StringIds.fragmentLeaveReport, container, false);
        // Consumes every touch so taps do not fall through to views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // An opaque background keeps content underneath from showing through during the reveal.
        rootView.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                // remove the listener so the reveal runs only once
                v.removeOnLayoutChangeListener(this);

                // get the hypotenuse so the radius is from one corner to the other
                int radius = (int) Math.hypot(right, bottom);
                // Example: a 1080 by 1920 layout gives a radius of 2202, enough to reach the far
                // corner from the origin at (20, 20).
                Animator reveal = ViewAnimationUtils
                        .createCircularReveal(v, 20, 20, 0, radius);
                // start the animation
                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(1000);
                reveal.start();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null)
            adapter.clearGroups();
        // Cancels pending chains so late results do not reach an adapter and list view that no
        // longer exist; the dialog is closed in case a load was cut short.
        disposables.clear();
        CommonMethods.hideProgressDialog(getActivity());

        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        final MenuItem cartVisibility = menu.findItem(ViewIds.cart);
        if (cartVisibility != null)
            cartVisibility.setVisible(false);

        final MenuItem notificationIconVisibility = menu.findItem(ViewIds.notification);
        if (notificationIconVisibility != null)
            notificationIconVisibility.setVisible(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity-scoped, so the employee list is shared with the host. It is set before
        // setupViews because the load started there reads viewModel.
        viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);
        // The toolbar comes first so updateSubtitle has somewhere to write when the load finishes.
        setupToolbar(view);
        setupViews(view);
    }
}
