/*
 * Shows the signed-in user the pending leave requests from the employees in the activity's shared
 * employee list for one selected year, and lets them approve or reject each one. Loading starts
 * one Firebase single read per employee, each answered by a LeaveDataListener, and gathers the
 * resulting pairs into the adapter and a count badge. A chosen request passes through a
 * LeaveDialogListener confirmation, plus a reject-reason dialog for rejections, into
 * updateLeaveStatus. On success the row is removed, a count broadcast and a push notification are
 * sent, and an interstitial ad may show. financialYear is shared state that picks both the path
 * read and the path written.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import org.reactivestreams.Publisher;

import android.animation.Animator;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LeaveListAdapter;
import app.res.ColorIds;
import app.res.MoreResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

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

public class PendingLeavesFragment extends Fragment implements View.OnClickListener {

    /**
     * Formats with AppConstants.YEAR_FORMAT; its output seeds financialYear, which the year picker
     * later parses as an int.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    /**
     * The year segment of every read and write path; it starts at the current date's year and
     * changes only through setFinancialYear.
     */
    private String financialYear = dateFormat.format(new Date());
    private Toolbar toolbar;

    private RelativeLayout countContainer;
    private TextView countText;
    private LeaveListAdapter adapter;

    /**
     * Null whenever no loaded ad is ready; showInterstitialAd checks it before showing.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set in onViewCreated before initViews runs, because the first load reads its employee list.
     */
    private EmployeeViewModel viewModel = null;

    private SearchView searchView = null;

    /**
     * Emits the whole employee list as one item and then completes; loadPendingLeaves flattens it
     * into single employees downstream.
     */
    private Flowable createListSource(List list) {

        return Flowable.create(emitter -> {
            emitter.onNext(list);
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }


    private Publisher getPersonSource(PersonModel dbEmployee) {

        return createPersonSource(dbEmployee);
    }

    /**
     * Returns at once if detached; without network it only shows a dialog; with a null viewModel
     * or a null or empty employee list it returns without a progress dialog or any list change.
     */
    private void loadPendingLeaves() {
        if (!isAdded()) {
            return;
        }

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            if (viewModel != null) {
                List employeeList = viewModel.getEmployeeList();
                if (employeeList != null && !employeeList.isEmpty()) {
                    // The progress dialog is hidden in onLeavesLoaded, which toList reaches only
                    // after every per-employee source has completed.
                    CommonMethods.showProgressDialog(getActivity());

                    // Query the pending leaves of every employee and collect the results into one list
                    createListSource(employeeList)
                            .flatMap(item -> Flowable.fromIterable((List) item))
                            .flatMap(item -> getPersonSource((PersonModel) item))
                            .toList()
                            .subscribe(item -> onLeavesLoaded((List) item));
                }
            }
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    /**
     * Subscribing starts this employee's Firebase read; its LeaveDataListener emits the pair and
     * completes the Flowable.
     */
    private Flowable createPersonSource(PersonModel employee) {

        return Flowable.create(emitter -> fetchPendingLeaves(employee, emitter), BackpressureStrategy.DROP);
    }


    /**
     * Binds the count badge (hidden until leaves arrive), the year button and a list whose adapter
     * calls confirmLeaveAction with the leave, its row position and the chosen action; it then
     * starts the first load.
     */
    private void initViews(View view) {

        countContainer = view.findViewById(ViewIds.layout_pending_count);
        countText = view.findViewById(ViewIds.text_view_pending_count);
        countContainer.setVisibility(View.GONE);

        FloatingActionButton selectYearButton = view.findViewById(ViewIds.fab_select_year);
        RecyclerView leaveRecyclerView = view.findViewById(ViewIds.recycler_view_leaves);
        leaveRecyclerView.setHasFixedSize(true);
        leaveRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LeaveListAdapter(getActivity(),new ArrayList<>(),this::confirmLeaveAction);
        leaveRecyclerView.setAdapter(adapter);

        selectYearButton.setOnClickListener(this);

        loadPendingLeaves();

    }

    /**
     * Receives one Pair per employee; only each pair's leave list is used, appended in order to
     * the adapter. The badge shows the adapter's total, for example lists of 2, 0 and 1 give 3;
     * with a total of 0 the badge keeps its current visibility.
     */
    private void onLeavesLoaded(List employeeList) {
        CommonMethods.hideProgressDialog(getActivity());
        if (!employeeList.isEmpty()) {
            for (Object item : employeeList) {
                Pair<PersonModel, ArrayList<LeaveModel>> pair = (Pair<PersonModel, ArrayList<LeaveModel>>) item;
                adapter.addLeaves(pair.second);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter != null && adapter.getLeaveCount() > 0) {
            countContainer.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(adapter.getLeaveCount()));
        }
    }

    /**
     * Reads leaveRequestsRef/company code/employee key/financialYear once, so the year held at
     * call time decides which year is fetched.
     */
    private void fetchPendingLeaves(PersonModel employee, FlowableEmitter emitter) {
        AttendanceApplication.leaveRequestsRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(employee.getFirebaseKey())
                .child(financialYear)
                .addListenerForSingleValueEvent(new LeaveDataListener(this,employee,emitter));
    }

    /**
     * Adapter callback; shows a confirm dialog whose texts follow the action, and whose listener
     * carries the leave and its row position to the next step.
     */
    private void confirmLeaveAction(LeaveModel model, int position, boolean approve) {
        if (!isAdded()) {
            return;
        }

        String message = approve
                ? "Are you sure to approve this leave request?"
                : "Are you sure to reject this leave request?";

        CommonMethods.showAlertDialog(
                requireActivity(), approve ? "Approve Leave" : "Reject Leave",
                message, null,
                approve ? "Approve Leave Now" : "Reject Leave Now",
                getString(ResourceIds.cancel),
                new LeaveDialogListener(this,approve,model,position));
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case ViewIds.fab_select_year -> {
                if (!isAdded()) {
                    return;
                }

                // The picker is year-only, spans 2015 to five years past the current year and is
                // pre-set to financialYear, which must hold a plain integer for the parse below.
                Calendar calendar = Calendar.getInstance();
                int year = Integer.parseInt(financialYear);
                new MonthYearPickerDialog.Builder(requireActivity(), this::onYearPicked,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
                        .setActivatedMonth(calendar.get(Calendar.MONTH))
                        .setMinYear(2015)
                        .setActivatedYear(year)
                        .setMaxYear(calendar.get(Calendar.YEAR) + 5)
                        .setMinMonth(0)
                        .setTitle("Select Financial Year")
                        .setMonthRange(0, 11)
                        .setYearRange(2015, calendar.get(Calendar.YEAR) + 5)
                        .showYearOnly()
                        .setOnMonthChangedListener(PendingLeavesFragment::onPickerCancelled)
                        .setOnYearChangedListener(PendingLeavesFragment::onPickerReset)
                        .build()
                        .show();
            }
        }
    }

    /**
     * The month argument is ignored; old leaves and the badge are cleared before reloading so that
     * only the new year's requests appear.
     */
    private void onYearPicked(int month, int year) {
        setFinancialYear(String.valueOf(year));
        countContainer.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.clearLeaves();
        }
        loadPendingLeaves();
    }

    private static void onPickerCancelled(int i) {
    }

    private static void onPickerReset(int i) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(StyleIds.menu_pending_leaves, menu);
        menu.findItem(ViewIds.action_refresh).setVisible(false);

        if (isAdded()) {
            SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem item = menu.findItem(ViewIds.action_search);
            searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.setQueryHint(getString(ResourceIds.search_hint));
                searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
                searchView.setMaxWidth(Integer.MAX_VALUE);
                // Both callbacks filter the adapter with the current text; returning false lets
                // the SearchView run its default handling as well.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String query) {

                        adapter.getFilter().filter(query);

                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        adapter.getFilter().filter(query);
                        searchView.clearFocus();

                        return false;
                    }
                });

                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn))
                        .setOnClickListener(clickedView -> clearSearch(item,clickedView));
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(StringIds.fragment_pending_leaves, viewGroup, false);
        // Consuming every touch keeps taps from reaching whatever lies beneath this fragment's
        // layout.
        view.setOnTouchListener((v1, event1) -> consumeTouch(v1, event1));
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.background));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so the reveal plays only on the first layout pass.
                view.removeOnLayoutChangeListener(this);
                int cx = 20;
                int cy = 20;
                // Uses the diagonal of the view's bounds, which is at least the distance from (20,
                // 20) to the far corner. For example, right 1080 and bottom 1920 give about
                // 2202.9, which is cast to 2202.
                float finalRadius = (float) Math.hypot(right, bottom);
                Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, (int) finalRadius);
                circularReveal.setInterpolator(new DecelerateInterpolator(2f));
                circularReveal.setDuration(1000);
                circularReveal.start();
            }
        });
        return view;
    }

    /**
     * Empties the query text, drops focus and collapses the search item; refresh also reaches this
     * through the close button's listener.
     */
    private void clearSearch(MenuItem item, View clickedView) {
        ((EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setText("");
        searchView.setQuery("", false);
        searchView.clearFocus();
        item.collapseActionView();
    }

    private static boolean consumeTouch(View v1, MotionEvent event1) {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_refresh) {
            refresh();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the badge, the list and the search box, then reloads leaves for the current
     * financialYear.
     */
    public void refresh() {
        countContainer.setVisibility(View.GONE);
        countText.setText(String.valueOf(0));
        if (adapter != null) {
            adapter.clearLeaves();
        }
        // Clicking the close button reuses clearSearch, but only if onCreateOptionsMenu has
        // already set up the search view.
        if (searchView != null) {
            ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).performClick();
        }
        loadPendingLeaves();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides these two items whenever they are present in the menu.
        MenuItem menuItem1 = menu.findItem(ViewIds.action_activity_primary);
        if (menuItem1 != null) {
            menuItem1.setVisible(false);
        }

        MenuItem menuItem2 = menu.findItem(ViewIds.action_activity_secondary);
        if (menuItem2 != null) {
            menuItem2.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment sees the same employee list as its host
        // activity.
        viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);
        // The toolbar is set up first so that setFinancialYear can write the subtitle before
        // loading starts.
        setupToolbar(view);
        initViews(view);

        if(CommonMethods.isAdEnabled()) {
            loadInterstitialAd();
        }
    }

    /**
     * Loads one interstitial ad. When an ad is dismissed, fails to show or fails to load, the
     * field is cleared and another load is requested.
     */
    private void loadInterstitialAd() {
        if (!isAdded()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        String ID = getString(ResourceIds.interstitial_ad_unit_id);

        InterstitialAd.load(requireActivity(), ID,
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadInterstitialAd();
                    }
                });
    }

    private void setupToolbar(View view) {

        toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Team's Pending Leaves");

        // Re-applies the current year now that toolbar exists, which fills in the subtitle.
        setFinancialYear(financialYear);

        if (isAdded()) {

            // Only these two host activities get the toolbar as their action bar with an up
            // button; with any host, the navigation click acts as back.
            if (requireActivity() instanceof AdminLeaveDashboardActivity) {

                ((AdminLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof UserLeaveDashboardActivity) {

                ((UserLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(this::goBack);
        }
    }

    /**
     * Sets the subtitle to the year_label string, a space, then the year; before the toolbar is
     * bound, only the field changes.
     */
    private void setFinancialYear(String year) {
        financialYear = year;
        if (toolbar != null)
            toolbar.setSubtitle(getString(ResourceIds.year_label).concat(" ").concat(year));
    }

    /**
     * Reached from LeaveDialogListener for rejections. Back presses and outside touches cannot
     * close the dialog; only its two buttons or a successful update can.
     */
    final void showRejectDialog(LeaveModel newLeave, int position, boolean approve) {
        if (!isAdded()) {
            return;
        }

        View view = LayoutInflater.from(requireActivity()).inflate(StringIds.dialog_reject_reason, null);

        TextView text_view_title = view.findViewById(ViewIds.text_view_title);
        EditText edit_text_reject_reason = view.findViewById(ViewIds.edit_text_reject_reason);
        Button button_reject_leave = view.findViewById(ViewIds.button_reject_leave);
        Button button_cancel = view.findViewById(ViewIds.button_cancel);

        text_view_title.setText("Leave Reject Reason");
        button_reject_leave.setText("Reject Leave Now");
        button_cancel.setText(getString(ResourceIds.cancel));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), MoreResourceIds.alert_dialog_theme);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The dialog is passed along so that onLeaveUpdated dismisses it only after the write
        // succeeds.
        button_reject_leave.setOnClickListener(clickedView -> submitRejectReason(edit_text_reject_reason, newLeave, dialog, position, approve,clickedView));

        button_cancel.setOnClickListener(clickedView -> dismissDialog(dialog,clickedView));
    }

    private void goBack(View view) {

        requireActivity().onBackPressed();
    }

    /**
     * A blank or whitespace-only reason shows a toast and leaves the dialog open; otherwise the
     * trimmed reason is stored on the leave before updating.
     */
    private void submitRejectReason(EditText edit_text_reject_reason, LeaveModel newLeave, AlertDialog dialog, int position, boolean approve, View clickedView) {
        if (TextUtils.isEmpty(edit_text_reject_reason.getText().toString().trim())) {
            CommonMethods.showToast(getString(ResourceIds.enter_reject_reason));
        } else {
            newLeave.setLeaveRejectReason(edit_text_reject_reason.getText().toString().trim());
            updateLeaveStatus(dialog, newLeave, position, approve);
        }
    }

    private static void dismissDialog(AlertDialog dialog, View clickedView) {
        dialog.dismiss();
    }


    /**
     * Shows the ad only when one is loaded; otherwise nothing happens.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(requireActivity());
        }
    }

    /**
     * Writes the status, reason and decision date into the leave's node under the current
     * financialYear, using the keys LeaveDataListener stored. Both result callbacks hide the
     * progress dialog shown here.
     */
    final void updateLeaveStatus(DialogInterface dialog, LeaveModel leave, int position, boolean approve) {
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            Map<String, Object> map = new HashMap<>();
            map.put("leaveStatus", approve ? "APPROVE" : "REJECT");
            // On approval the reason is written as null, which Firebase's updateChildren treats as
            // removing that child.
            map.put("leaveRejectReason", approve ? null : leave.getLeaveRejectReason());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
            map.put("leaveApproveRejectDate", simpleDateFormat.format(new Date()));

            CommonMethods.showProgressDialog(requireActivity());

            AttendanceApplication.leaveRequestsRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(leave.getEmployeeFirebaseKey())
                    .child(financialYear)
                    .child(leave.getFirebaseKey())
                    .updateChildren(map)
                    .addOnSuccessListener(aVoid -> onLeaveUpdated(dialog, position, approve, leave,aVoid))
                    .addOnFailureListener(aVoid -> onUpdateFailed(aVoid));
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * Only the progress dialog is hidden; the reject dialog, the row and the badge stay as they
     * were.
     */
    private void onUpdateFailed(Exception aVoid) {
        CommonMethods.hideProgressDialog(getActivity());
    }

    /**
     * Runs after a successful write: it signals the count change, closes any reject dialog,
     * removes the row, updates or hides the badge, notifies the employee and may show an ad.
     */
    private void onLeaveUpdated(DialogInterface dialog, int position, boolean approve, LeaveModel leave, Void aVoid) {
        CommonMethods.hideProgressDialog(getActivity());

        // Tells the app to refresh its pending leave count
        final Intent intent = new Intent();
        // The action is the app's package name plus .LeaveApplicationCount, and setPackage limits
        // delivery to this app.
        intent.setAction(AttendanceApplication.getAppContext().getPackageName()+".LeaveApplicationCount");

        try {
            intent.setPackage(AttendanceApplication.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AttendanceApplication.getAppContext().sendBroadcast(intent);

        if (dialog != null) {
            dialog.dismiss();
        }

        if (adapter != null) {
            // Removes by the position captured when the action was chosen.
            adapter.removeLeave(position);
        }

        // For example, 3 pending before an approval leaves 2 on the badge, while removing the last
        // one hides it.
        if (adapter != null && adapter.getLeaveCount() > 0) {
            countText.setText(String.valueOf(adapter.getLeaveCount()));
        } else {
            countContainer.setVisibility(View.GONE);
        }

        String title = "Leave";
        String message = approve ? "Leave Approved" : "Leave Rejected";
        String description = approve ? "Your " + leave.getLeaveType().toLowerCase() + " for " + leave.getFromDate() + " - " + leave.getToDate() + " date has been approved by " + leave.getNameOfEmployeeToWhomLeaveRequestSend() + ". Kindly check."
                : "Your " + leave.getLeaveType().toLowerCase() + " for " + leave.getFromDate() + " - " + leave.getToDate() + " date has been rejected by " + leave.getNameOfEmployeeToWhomLeaveRequestSend() + ". Kindly check.";
        // The topic is the company code and the leave owner's employee key joined by an
        // underscore, so the notification goes to that employee.
        String topicName=AppPreferences.getString("KEY_COMPANY_CODE","")+"_"+leave.getEmployeeFirebaseKey();
        CommonMethods.sendNotification(getActivity(), title, message, description,topicName);

        // Showing the ad needs a live activity, so it is skipped when the fragment is detached.
        if (isAdded()) {
            showInterstitialAd();
        }
    }
}
