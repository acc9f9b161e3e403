/*
 * Shows and edits one person's leave-type allocations for a single year, stored in Firebase
 * Realtime Database. onViewCreated reads the PersonModel argument and, only when one is present,
 * sets up the toolbar and the list. It then loads the leave types once from company code, person
 * key, year and "leaveTypes" into the adapter. The add dialog and the year picker change the
 * adapter's in-memory list and the shared year field. The save menu item writes the adapter's
 * whole list back under that year, so the adapter is the single working copy between load and
 * save.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.listener.DialogStateListener;

import app.adapter.LeaveAdapter;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeMasterModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class LeaveTypesFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private LeaveAdapter adapter;
    /**
     * Field initializers run in declaration order, so this must stay above year, whose initializer
     * formats the current date with it; Locale.US keeps the formatted digits plain for the later
     * Integer.parseInt(year).
     */
    private final SimpleDateFormat dateFormat=new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    /**
     * Starts as the current date in the year pattern and is only replaced through setYear; both
     * the read and the write paths use it as the year node key.
     */
    private String year=dateFormat.format(new Date());
    /**
     * Stays null when no "PersonModel" argument is supplied, in which case the toolbar, list and
     * FAB are never set up and adapter remains null.
     */
    private PersonModel person=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The dashboard menu is shared with other screens, so this item is switched on here and
        // unrelated items are hidden in onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_dashboard,menu);
        MenuItem showAddLeaveType=menu.findItem(R.id.addLeaveType);
        showAddLeaveType.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_types, container, false);
        // consume touches so they don't reach the views underneath
        view.setOnTouchListener((v, event) -> true);
        // An opaque background is needed because the circular reveal would otherwise expose the
        // screen behind while the circle grows.
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {
                // Removing the listener on the first call makes the reveal run once; later layout
                // passes would otherwise restart the animation.
                v.removeOnLayoutChangeListener(this);
                int cx=20;
                int cy=20;
                // get the hypothenuse so the radius is from one corner to the other
                int radius=(int) Math.hypot(right, bottom);
                // The circle grows from radius 0 at (20, 20) px to the distance from the origin to
                // the bottom-right edge, for example hypot(1080, 1920) ≈ 2202 px, enough to cover
                // the whole view from near its top-left corner.
                Animator reveal=ViewAnimationUtils.createCircularReveal(v, cx, cy, 0,
                        radius);

                // A factor of 2 makes the reveal start fast and slow down strongly over its one
                // second.
                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(1000);
                reveal.start();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle != null) {
            // The caller must put the person under exactly this key as a Serializable, or nothing
            // below runs.
            person=(PersonModel) bundle.getSerializable("PersonModel");
        }
        // Both setups read the person, the toolbar for its name and the load for its Firebase key,
        // so they are skipped together.
        if (person != null) {
            setupToolbar(view);
            setupRecycler(view);
        }
    }

    private void setupRecycler(final View view) {
        RecyclerView recyclerView=view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with an empty list so adding or saving works before, or without, a
        // successful load.
        adapter=new LeaveAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        FloatingActionButton fab=view.findViewById(R.id.fab);
        // The FAB opens the year picker through onClick, so it is only wired once a person exists.
        fab.setOnClickListener(this);
        loadLeaveTypes();
    }

    private void loadLeaveTypes() {
        // Guards requireActivity(), which throws when the fragment is not attached, for example
        // when called after a picker callback.
        if (!isAdded()) {
            return;
        }
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // The progress dialog is hidden by either callback below, but only while the fragment
            // is still attached.
            CommonMethods.showProgressDialog(requireActivity());
            // The company code comes from preferences and falls back to an empty string, so the
            // path is company code, person key, year, then "leaveTypes".
            AttendanceApplication.employeeYearDetailsRef.
                    child(AppPreferences.getString("KEY_COMPANY_CODE", "")).
                    child(person.getFirebaseKey()).
                    child(year).
                    child("leaveTypes").
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // requireActivity() throws IllegalStateException if the fragment was
                            // detached before the response arrived, so, like onCancelled, this
                            // callback checks isAdded() first.
                            if (!isAdded()) {
                                return;
                            }
                            CommonMethods.hideProgressDialog(requireActivity());
                            // When the node is missing the adapter is left untouched; after a year
                            // change it was already cleared, so the list shows empty.
                            if (snapshot.exists()) {
                                ArrayList<LeaveTypeModel> arrayList=new ArrayList<>();
                                // Each child node becomes one LeaveTypeModel, in the order the
                                // snapshot returns its children.
                                for (DataSnapshot d : snapshot.getChildren()) {
                                    LeaveTypeModel model=d.getValue(LeaveTypeModel.class);
                                    arrayList.add(model);
                                }
                                if (adapter != null) {
                                    adapter.setLeaves(arrayList);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            if (isAdded()) {
                                CommonMethods.hideProgressDialog(requireActivity());
                                CommonMethods.showAlertDialog(requireActivity(),
                                        getString(R.string.error),
                                        error.getMessage(),
                                        null,
                                        getString(R.string.ok));
                            }
                        }
                    });
        }
        else {
            // Offline, no request is made and the list keeps whatever it held.
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    private void setupToolbar(View view) {
        toolbar=view.findViewById(R.id.mToolbar);
        toolbar.setTitle(String.format("%s's Leave Types", person.getName()));
        // Reassigns the same year; it is called here because the subtitle can only be set once
        // toolbar is assigned.
        setYear(year);//Default
        if (isAdded()) {
            // Only an AdminDashboardActivity host gets the toolbar as its action bar with the up
            // arrow. requireNonNull throws if that activity reports no action bar afterwards.
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The toolbar's navigation icon behaves like the system back button.
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
    }

    private void onBackClicked(View v) {
        requireActivity().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.saveAllocations) {
            if (isAdded()) {
                // An empty list gives a toast and no write, so an empty allocation is never saved.
                if (adapter.getLeaves() != null && !adapter.getLeaves().isEmpty()) {
                    // Writing happens in the listener's onDialogOpen, which dismisses the
                    // confirmation dialog before checking the network.
                    CommonMethods.showAlertDialog(requireActivity(),
                            "Allocate Leave Types",
                            "Are you sure to allocate these leave types to '"
                                    .concat(this.person.getName())
                                    .concat("?"), null
                            , "Allocate Leave Types Now",
                            getString(R.string.cancel),
                            new DialogStateListener() {
                                @Override
                                public void onDialogOpen(AlertDialog dialog) {
                                    if (isAdded()) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        if (CommonMethods.isNetworkAvailable(requireActivity())) {
                                            CommonMethods.showProgressDialog(requireActivity());
                                            // The model wraps the adapter's current list. setValue
                                            // then replaces everything under the year node with
                                            // it, and loadLeaveTypes only finds the list again if
                                            // it serializes under "leaveTypes".
                                            LeaveTypeMasterModel model=new LeaveTypeMasterModel();
                                            model.setLeaveTypes(adapter.getLeaves());
                                            AttendanceApplication.employeeYearDetailsRef.
                                                    child(AppPreferences.getString("KEY_COMPANY_CODE", "")).
                                                    child(person.getFirebaseKey()).
                                                    child(year).
                                                    setValue(model).
                                                    addOnSuccessListener(this::onSuccess).
                                                    addOnFailureListener(this::onFailure);
                                        }
                                        else {
                                            // Offline, the confirmation is already dismissed and
                                            // nothing is written; the user must pick save again.
                                            CommonMethods.showToast(getString(R.string.no_internet));
                                        }
                                    }
                                }

                                @Override
                                public void onDialogClose(AlertDialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                // The success and failure handlers check isAdded() before calling
                                // requireActivity(), since the fragment may be gone when the write
                                // completes.
                                private void onSuccess(Void unused) {
                                    if (isAdded()) {
                                        CommonMethods.hideProgressDialog(requireActivity());
                                    }
                                    // The toast is shown even when the fragment has been detached;
                                    // only the progress dialog needs the activity.
                                    CommonMethods.showToast("Leaves allocated successfully.");
                                }

                                private void onFailure(Exception e) {
                                    CommonMethods.showToast("Failed to submit : " + e.getMessage());
                                    if (isAdded()) {
                                        CommonMethods.hideProgressDialog(requireActivity());
                                    }
                                }
                            });
                }
                else {
                    CommonMethods.showToast("No any allocated leaves found to submit.");
                }
            }
            // Save is consumed here, while the add item still falls through to the superclass
            // after opening its dialog.
            return true;
        }
        else if (item.getItemId() == R.id.addLeaveType) {
            showAddLeaveTypeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Each lookup is null-checked because the item may not exist in the inflated menu.
        MenuItem hideAddMarkAttendance=menu.findItem(R.id.addMarkAttendance);
        if (hideAddMarkAttendance != null) {
            hideAddMarkAttendance.setVisible(false);
        }
        MenuItem hideSyncData=menu.findItem(R.id.syncData);
        if (hideSyncData != null) {
            hideSyncData.setVisible(false);
        }
        MenuItem hideLogout=menu.findItem(R.id.action_logout);
        if (hideLogout != null) {
            hideLogout.setVisible(false);
        }
        MenuItem hideAddLeave=menu.findItem(R.id.addLeave);
        if (hideAddLeave != null) {
            hideAddLeave.setVisible(false);
        }
    }
    /**
     * Stores the year used by later loads and saves and shows it as the toolbar subtitle, e.g.
     * "2026" gives the year string, a space, then 2026; before the toolbar exists only the field
     * changes.
     */
    private void setYear(String year) {
        this.year=year;
        if (toolbar != null) {
            toolbar.setSubtitle(
                    getString(R.string.year).
                            concat(" ")
                            .concat(year));
        }
    }
    private void showAddLeaveTypeDialog() {
        if (!isAdded()) {
            return;
        }
        // The activity's content view supplies layout parameters for inflation without attaching
        // the dialog layout to it.
        ViewGroup container=requireActivity().findViewById(android.R.id.content);
        View view=LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_leave_type, container, false);
        final TextView mainHeader=view.findViewById(R.id.mainHeader);
        final CheckBox unPaid=view.findViewById(R.id.unPaid);
        final EditText leaveType=view.findViewById(R.id.leaveType);
        final EditText leaveDayCount=view.findViewById(R.id.leaveDayCount);
        final Button allocate=view.findViewById(R.id.allocate);
        final Button cancel=view.findViewById(R.id.cancel);
        // Entries are upper-cased as typed; the duplicate check below ignores case anyway.
        leaveType.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mainHeader.setText("Leave Type");
        allocate.setText("Add Now");
        cancel.setText(getString(R.string.cancel));
        AlertDialog.Builder builder=new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
        builder.setView(view);
        final AlertDialog dialog=builder.create();
        // Back presses and outside touches are ignored, so only Cancel closes the dialog; Add Now
        // leaves it open for further entries.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        allocate.setOnClickListener(v -> addLeaveType(leaveType,leaveDayCount,unPaid,v));
        cancel.setOnClickListener(v -> LeaveTypesFragment.dismissDialog(dialog,v));
    }

    /**
     * Static so the cancel lambda holds no extra state beyond the dialog; the view argument exists
     * only to fit the click listener shape.
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Validation runs in order: both fields non-empty after trimming, then a positive day count,
     * then no existing type with the same name; each failure shows its own toast and leaves the
     * fields as typed.
     */
    private void addLeaveType(EditText leaveType, EditText leaveDayCount, CheckBox unPaid, View v) {
        String type=leaveType.getText().toString().trim();
        String dayCount=leaveDayCount.getText().toString().trim();
        if (!type.isEmpty() && !dayCount.isEmpty()) {
            // A count of "0" or a negative number is rejected here, after the empty check has
            // passed.
            if (Integer.parseInt(dayCount) > 0) {
                LeaveTypeModel model=new LeaveTypeModel();
                model.setLeaveType(type);
                model.setAllocatedDays(Integer.parseInt(dayCount));
                model.setUnpaidLeave(unPaid.isChecked());
                // The cast implies getLeaves returns an untyped list; the scan stops at the first
                // case-insensitive match, so "casual" is rejected when "CASUAL" is already listed.
                if (adapter.getLeaves() != null && !adapter.getLeaves().isEmpty()) {
                    boolean isDuplicate=false;
                    for (int i=0; i < adapter.getLeaves().size(); i++) {
                        if (((LeaveTypeModel) adapter.getLeaves().get(i)).getLeaveType().equalsIgnoreCase(type)) {
                            isDuplicate=true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        // The entry is only added to the adapter; it reaches the database when the
                        // save menu item is confirmed.
                        adapter.addLeave(model);
                        leaveType.getText().clear();
                        leaveDayCount.getText().clear();
                        leaveType.requestFocus();
                        CommonMethods.showToast("Leave type added.");
                    }
                    else {
                        CommonMethods.showToast("Entered leave type is already exist.");
                    }
                }
                else {
                    // With an empty list no duplicate is possible, so the entry is added directly,
                    // and unlike the branch above no toast is shown.
                    adapter.addLeave(model);
                    leaveType.getText().clear();
                    leaveDayCount.getText().clear();
                    leaveType.requestFocus();
                }
            }
            else {
                CommonMethods.showToast("Enter valid leave day.");
            }
        }
        else {
            CommonMethods.showToast("Enter leave type/day.");
        }
    }
    @Override
    public void onClick(View v) {
        // The fragment is the click listener only for the FAB, so other view ids are ignored.
        if (v.getId() == R.id.fab) {
            if (isAdded()) {
                Calendar c=Calendar.getInstance();
                // The current year field, initially today's year, preselects the picker's year.
                int selectedYear=Integer.parseInt(year);
                // The picker offers only years from the current year up to five ahead. On a
                // choice, the stale list is cleared before reloading, since the load leaves the
                // adapter unchanged when the new year has no data; unsaved additions for the old
                // year are discarded.
                new MonthYearPickerDialog.Builder(requireActivity(), (selectedMonth, selectedYear1) -> {
                    String year=String.valueOf(selectedYear1);
                    setYear(year);
                    if (adapter != null) {
                        adapter.clearLeaves();
                    }
                    loadLeaveTypes();
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH)).setActivatedMonth(c.get(Calendar.MONTH))
                        .setMinYear(c.get(Calendar.YEAR))
                        .setActivatedYear(selectedYear).setMaxYear(c.get(Calendar.YEAR) + 5).setMinMonth(0)
                        .setTitle("Select Financial Year").setMonthRange(0, 11)
                        .setYearRange(c.get(Calendar.YEAR), c.get(Calendar.YEAR) + 5).showYearOnly().setOnYearChangedListener(year -> {
                        }).setOnMonthChangedListener(month -> {
                        }).build().show();
            }
        }
    }
}
