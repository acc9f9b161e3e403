/*
 * Shows each leave approver for a chosen year together with the pending leave requests waiting on
 * them. Approvers are gathered into approverLeaveMap from two sources: managers of the current
 * company fetched from the database, and employees with leave approval rights from the
 * activity-scoped EmployeeViewModel. Each employee in the view model then has that year's leave
 * requests read once through LeaveLoadListener, which files each pending request under the
 * approver it was sent to. An RxJava chain waits for every read to finish before showApprovals
 * hands the approvers to the adapter. Picking another year clears the map and the adapter and
 * repeats the whole load.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import org.reactivestreams.Publisher;

import android.animation.Animator;
import android.os.Bundle;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapter.ManagerAdapter;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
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

import viewmodel.EmployeeViewModel;

public class ApprovalAwaitingFragment extends Fragment implements View.OnClickListener {


    /**
     * currentYear starts from this format and is later parsed with Integer.parseInt, so
     * YEAR_FORMAT must produce digits only.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    private Toolbar toolbar;
    /**
     * The year whose leave requests are read. It is changed only through updateSubtitle, so the
     * subtitle and the loaded data show the same year.
     */
    private String currentYear = dateFormat.format(new Date());

    private ManagerAdapter adapter;
    /**
     * Raw map from approver PersonModel to the list of pending leaves sent to them. It is
     * package-visible because LeaveLoadListener fills the lists. Whether a person found in both
     * sources takes one entry or two depends on PersonModel's equals and hashCode.
     */
    final HashMap approverLeaveMap = new HashMap();
    private EmployeeViewModel viewModel = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_leaves_managers, container, false);
        // Consume touches so they don't reach the views beneath this fragment
        view.setOnTouchListener((v, event) -> true);
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));

        // Delay the animation until after the layout is ready
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Remove listener so it's called only once
                v.removeOnLayoutChangeListener(this);

                // The reveal starts near the top-left corner, 20 px in from each edge.
                int x = 20;
                int y = 20;

                // Distance from the view's origin to its bottom-right corner. For example,
                // hypot(1080, 1920) ≈ 2203, so the circle grows to cover the whole view.
                double finalRadius = Math.hypot(right, bottom);

                Animator anim =
                        ViewAnimationUtils.createCircularReveal(
                                v,
                                x,
                                y,
                                0,
                                (int) finalRadius
                        );

                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(1000);
                anim.start();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the employee list is shared with the host. It must be set
        // before setupRecycler, because setupRecycler starts loadApprovers, which reads it.
        viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);
        setupToolbar(view);
        setupRecycler(view);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides the host's shift-assignment action on this screen. This takes effect only because
        // onCreate calls setHasOptionsMenu(true).
        MenuItem item = menu.findItem(R.id.assignEmployeeToShift);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void setupRecycler(View view) {
        // A click on this button is handled in onClick, where it opens the year picker.
        FloatingActionButton mFabtnRefresh = view.findViewById(R.id.fabtn_admin_leave_man_edt_year);
        RecyclerView rv = view.findViewById(R.id.rv_admin_leave_man_emp_list);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), layoutManager.getOrientation()));
        // Starts empty; showApprovals adds approvers one at a time.
        adapter = new ManagerAdapter(getActivity(), new ArrayList<>());
        rv.setAdapter(adapter);
        mFabtnRefresh.setOnClickListener(this);
        // The first load runs as soon as the list exists, using the current year.
        loadApprovers();
    }


    private void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar_admin_leave_man);
        toolbar.setTitle("Approval Awaiting On Approvers");
        // Nothing is loaded yet, so the count shown here is 0.
        updateSubtitle(currentYear, approverLeaveMap.size());
        if (isAdded()) {
            // The action bar is replaced only when the host is AdminLeaveDashboardActivity. The
            // navigation click goes back in any host.
            if (requireActivity() instanceof AdminLeaveDashboardActivity) {
                ((AdminLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(vw -> goBack(vw));
        }

    }

    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * This is the only place that changes currentYear. The subtitle reads the year label, the year
     * and the count passed in, for example "... - 3 manager(s)".
     */
    private void updateSubtitle(String year, int size) {
        currentYear = year;
        if (toolbar != null && isAdded()) {
            toolbar.setSubtitle(getString(R.string.year_label) + " "
                    + year + " - " + size + " manager(s)");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabtn_admin_leave_man_edt_year) {
            Calendar calendar = Calendar.getInstance();
            // Throws NumberFormatException if currentYear isn't numeric.
            int initialYear = Integer.parseInt(currentYear);
            int initialMonth = calendar.get(Calendar.MONTH);

            // The picker runs in year-only mode, from 2015 to five years past the current year,
            // and only the picked year is used.
            MonthYearPickerDialog.Builder dialog =
                    new MonthYearPickerDialog.Builder(
                            getActivity(),
                            (month, year) -> onYearPicked(month, year), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            dialog.setActivatedMonth(initialMonth).setMinYear(2015)
                    .setActivatedYear(initialYear)
                    .setMaxYear(calendar.get(Calendar.YEAR) + 5)
                    .setMinMonth(0)
                    .setTitle("Select Financial Year")
                    .setMonthRange(0, 11)
                    .setYearRange(2015, calendar.get(Calendar.YEAR) + 5)
                    .showYearOnly()
                    .setOnMonthChangedListener(month1 -> {
                    })
                    .setOnYearChangedListener(year1 -> {
                    })
                    .build().show();
        }
    }

    private void onYearPicked(int month, int year) {
        // The previous year's approvers and leaves are dropped first so they don't mix with the
        // reload.
        approverLeaveMap.clear();
        if (adapter != null) adapter.clearManagers();
        // Passing the new year here updates currentYear, which loadLeaves reads when it builds
        // each leave query.
        updateSubtitle(String.valueOf(year), approverLeaveMap.size());
        loadApprovers();
    }

    private void loadApprovers() {
        // Without a network nothing is fetched and the list stays as it is.
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(getActivity());
            return;
        }

        CommonMethods.showProgressDialog(getActivity());
        // Reads once the current company's employees whose userType equals the manager type.
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("userType").equalTo(AppConstants.USER_TYPE_MANAGER)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // With no managers the progress dialog is hidden here, yet the flow still
                        // goes on to gather approvers from the view model and load leaves.
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                PersonModel personModel = ds.getValue(PersonModel.class);
                                // The database key is copied into the model because
                                // LeaveLoadListener matches leave requests to approvers by that
                                // key.
                                personModel.setFirebaseKey(ds.getKey());
                                approverLeaveMap.put(personModel, new ArrayList<LeaveModel>());

                            }
                        } else {
                            CommonMethods.hideProgressDialog(getActivity());
                        }
                        // Cached employees with leave approval rights count as approvers too,
                        // alongside the fetched managers.
                        if (viewModel != null) {
                            List<PersonModel> localPersonModel = viewModel.getEmployeeList();
                            if (localPersonModel != null && !localPersonModel.isEmpty()) {
                                for (PersonModel loc : localPersonModel) {
                                    if (loc.isHasLeaveApprovalRights()) {
                                        approverLeaveMap.put(loc, new ArrayList<LeaveModel>());
                                    }
                                }
                            }
                        }
                        updateSubtitle(currentYear, approverLeaveMap.size());
                        // Leaves are loaded only after the map is filled, since LeaveLoadListener
                        // can only file a request under an approver already in it.
                        loadLeaveRequests();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(getActivity());
                        CommonMethods.showToast("Failed to fetch employee list having leave approval rights  due to " + error.getMessage());
                    }
                });


    }

    // Loads the pending leave requests of every approver, then shows them once all have been collected
    private void loadLeaveRequests() {
        // The employee list is emitted once, split into single employees, and each is mapped to an
        // asynchronous leave read. toList emits only after every per-employee source completes.
        // With an empty employee list it emits at once, and showApprovals runs with whatever
        // approvers the map holds.
        buildSource().flatMap(list -> listToObservable((List<PersonModel>) list))
                .flatMap(person -> leavesFor((PersonModel) person))
                .toList()
                .subscribe(list -> showApprovals((List<PersonModel>) list));


    }


    /**
     * Emits one list and completes, so the chain has a single, finite source.
     */
    private Flowable buildSource() {
        return Flowable.create(this::emitPersonList, BackpressureStrategy.DROP);
    }

    /**
     * An empty list is sent when there is no view model or no cached employees, so the chain still
     * completes and showApprovals still runs.
     */
    private void emitPersonList(FlowableEmitter emitter) {
        if (viewModel != null) {
            List<PersonModel> localPersonModel = viewModel.getEmployeeList();
            if (localPersonModel != null && !localPersonModel.isEmpty()) {
                emitter.onNext(localPersonModel);
                emitter.onComplete();
            } else {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
            }
        } else {
            emitter.onNext(new ArrayList<>());
            emitter.onComplete();
        }
    }

    /**
     * Turns the employee list into one item per employee.
     */
    private static Publisher listToObservable(List<PersonModel> list) {
        return Flowable.fromIterable(list);
    }

    private Publisher leavesFor(PersonModel pm) {
        return createLeaveSource(pm);
    }

    /**
     * Each source completes when its LeaveLoadListener reports back, whether with data or after a
     * cancelled read.
     */
    private Flowable createLeaveSource(PersonModel pm) {
        return Flowable.create(emitter -> loadLeaves(pm, emitter), BackpressureStrategy.DROP);
    }


    private void loadLeaves(PersonModel pm, FlowableEmitter emitter) {
        // Reads leaveRequests / company code / employee key / currentYear once. The year is read
        // when this runs, so it reflects the latest pick.
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(pm.getFirebaseKey()).child(currentYear).addListenerForSingleValueEvent(new LeaveLoadListener(this, pm, emitter));
    }

    /**
     * The list argument is not read. The adapter is filled from approverLeaveMap, with each
     * approver's collected pending leaves attached first.
     */
    private void showApprovals(List<PersonModel> list) {
        CommonMethods.hideProgressDialog(getActivity());
        if (!approverLeaveMap.isEmpty()) {
            for (Object obj : approverLeaveMap.entrySet()) {
                Map.Entry<PersonModel, ArrayList<LeaveModel>> entry = (Map.Entry) obj;
                System.out.printf("%s -> %s%n", entry.getKey(), entry.getValue());
                PersonModel key = entry.getKey();
                key.setLeaveModelArrayList(entry.getValue());
                if (adapter != null) adapter.addManager(key);
            }
            CommonMethods.hideProgressDialog(getActivity());

        }
    }

}
