/*
 * Lets an admin view, add and edit break types stored in the Firebase database under the company
 * code kept in preferences. Building the view sets up the toolbar and list, then a timer fires
 * once after 300 ms to fetch all break types on the UI thread, replacing the shared breakTypes
 * list and refreshing the adapter. Tapping a row or the add button opens one dialog, which either
 * updates the chosen record's fields or pushes a new record with a random code. After a load, add
 * or update succeeds, the preference KEY_TYPE_OF_BREAK_LIST is rewritten to match the list as
 * JSON.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import app.adapter.BreakAdapter;
import app.adapter.LocationListAdapter2;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.RecyclerItemTouchListener;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as click listener only for the add button; the dialog's own buttons use lambdas.
 */
public class BreakTypeFragment extends Fragment implements View.OnClickListener {

    /**
     * Raw list of BreakTypeModel objects, the same one handed to BreakAdapter, so a change here
     * needs an adapter notify call to show on screen. It lives as long as the fragment, not the
     * view, which is why onDestroyView empties it.
     */
    private ArrayList breakTypes = new ArrayList();
    private BreakAdapter adapter;
    /**
     * Called when a row view is recycled. Only holders of LocationListAdapter2's map row type are
     * acted on; other holders pass through unchanged.
     */
    private final RecyclerView.RecyclerListener recyclerListener =
            holder -> {
                if (holder instanceof LocationListAdapter2.LocationViewHolder) {

                    LocationListAdapter2.LocationViewHolder mapHolder =
                            (LocationListAdapter2.LocationViewHolder) holder;
                    if (mapHolder.googleMap != null) {
                        // Clear the map and free up resources by changing the
                        // map type to none.
                        mapHolder.googleMap.clear();
                        mapHolder.googleMap.setMapType(
                                GoogleMap.MAP_TYPE_NONE
                        );
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(
                        R.layout.f_break_type_setup, container, false);
        // Returning true consumes every touch that reaches the root, so taps on empty space do not
        // fall through to views beneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        setupToolbar(view);
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        Button btnAdd = view.findViewById(R.id.btn_add);
        RecyclerView recyclerViewBreaks = view.findViewById(R.id.rv_break_types);
        recyclerViewBreaks.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewBreaks.setLayoutManager(mLayoutManager);
        recyclerViewBreaks.addItemDecoration(
                new DividerItemDecoration(
                        recyclerViewBreaks.getContext(),
                        ((LinearLayoutManager) mLayoutManager).getOrientation()));
        // The adapter is rebuilt for each new view but always wraps the same breakTypes field.
        adapter =
                new BreakAdapter(getActivity(), breakTypes);
        recyclerViewBreaks.setAdapter(adapter);
        recyclerViewBreaks.setRecyclerListener(recyclerListener);
        recyclerViewBreaks.addOnItemTouchListener(
                new RecyclerItemTouchListener(
                        getActivity(), recyclerViewBreaks, new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int index) {
                        try {
                            if (breakTypes != null && !breakTypes.isEmpty()) {
                                showBreakTypeDialog((BreakTypeModel) breakTypes.get(index - 1), index - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        btnAdd.setOnClickListener(this);

        // The fetch is delayed 300 ms on a Timer thread and posted back to the UI thread, since
        // loadBreakTypes touches views and dialogs.
        Timer timer = new Timer();
        TimerTask doAsynchronousTask =
                new TimerTask() {
                    @Override
                    public void run() {
                        // requireActivity throws once the fragment is detached, so the task stops
                        // here if the screen closed before the delay ran out.
                        if (!isAdded()) return;
                        BreakTypeFragment.this.requireActivity().runOnUiThread(() -> {
                            loadBreakTypes();
                        });
                    }
                };
        timer.schedule(doAsynchronousTask, 300);

        // Points a tooltip at the add button while the fragment is attached.
        if (isAdded()) {
            CommonMethods.showTooltip(
                    BreakTypeFragment.this.requireActivity(),
                    btnAdd,
                    getString(R.string.pro_com_c),
                    getString(R.string.mb_btn_ct),
                    true,
                    getString(R.string.add_hint_btn));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the shifts and break types entries of the host's menu while this screen is shown;
        // each lookup may return null when the host menu lacks that item.
        MenuItem shiftsMenuItem = menu.findItem(R.id.main_opt_menu_shifts);
        if (shiftsMenuItem != null) shiftsMenuItem.setVisible(false);

        MenuItem breakTypesMenuItem = menu.findItem(R.id.main_opt_menu_break_types);
        if (breakTypesMenuItem != null) breakTypesMenuItem.setVisible(false);
    }

    private void setupToolbar(View view) {

        Toolbar toolbar = view.findViewById(R.id.tb_break_types);
        toolbar.setTitle(getString(R.string.lbl_brk_typs));
        if (isAdded()) {
            // Only AdminDashboardActivity gets the toolbar as its action bar with an up arrow;
            // requireNonNull throws if that activity then has no action bar. The navigation click
            // below is wired for any host.
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar())
                        .setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar())
                        .setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        }
    }

    @Override
    public void onClick(View v) {
        // The add button is the only view registered with this listener; a null model and index -1
        // put the dialog in add mode.
        if (v.getId() == R.id.btn_add) {
            showBreakTypeDialog(null, -1);
        }
    }


    /**
     * Checks network first and stops with a dialog when offline, so no progress dialog is left
     * open. Otherwise it reads the company's node once, not as a live listener, so later remote
     * changes appear only after another call.
     */
    void loadBreakTypes() {
        if (!isAdded()) return;
        if (!CommonMethods.isNetworkAvailable(BreakTypeFragment.this.requireActivity())) {
            CommonMethods.showNoInternetDialog(BreakTypeFragment.this.requireActivity());
            return;
        }
        // This progress dialog is closed in either onCancelled or onDataChange below.
        CommonMethods.showProgressDialog(BreakTypeFragment.this.requireActivity());
        // Break types live under breakTypesRef, keyed by the company code read from preferences.
        AttendanceApplication.breakTypesRef

                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (!isAdded()) return;
                                CommonMethods.hideProgressDialog(BreakTypeFragment.this.requireActivity());
                                CommonMethods.showAlertDialog(
                                        BreakTypeFragment.this.requireActivity(),
                                        BreakTypeFragment.this.getString(R.string.pro_nf),
                                        databaseError.getMessage(),
                                        null,
                                        BreakTypeFragment.this.getString(
                                                R.string.G_OK));
                            }

                            @Override
                            public void onDataChange(DataSnapshot workplaceDataSnapshot) {
                                // Children whose value maps to null are skipped. The Firebase key
                                // is not part of the stored value, so it is copied onto each model
                                // for later updates.
                                ArrayList tempArr = new ArrayList();
                                if (workplaceDataSnapshot.exists()) {
                                    for (DataSnapshot ds : workplaceDataSnapshot.getChildren()) {
                                        BreakTypeModel breakTypeModel =
                                                ds.getValue(BreakTypeModel.class);
                                        if (breakTypeModel != null) {
                                            breakTypeModel.setFirebaseKey(ds.getKey());
                                            tempArr.add(breakTypeModel);
                                        }
                                    }
                                    // The list is swapped only after all children are parsed, and
                                    // this runs even if the fragment has since been detached.
                                    breakTypes.clear();
                                    breakTypes.addAll(tempArr);
                                    adapter.notifyDataSetChanged();
                                    AppPreferences.putString("KEY_TYPE_OF_BREAK_LIST", new Gson().toJson(breakTypes));

                                } else {
                                    // When the company node does not exist, only the stored JSON
                                    // is emptied; the in-memory list and adapter keep whatever
                                    // they held.
                                    AppPreferences.putString("KEY_TYPE_OF_BREAK_LIST", "");
                                }
                                // Checked after the list update because hiding the dialog needs an
                                // attached activity.
                                if (!isAdded()) return;
                                CommonMethods.hideProgressDialog(BreakTypeFragment.this.requireActivity());
                            }
                        });
    }

    private void showBreakTypeDialog(BreakTypeModel selectedBreakModel, int index) {
        if (!isAdded()) return;
        ViewGroup viewGroup = BreakTypeFragment.this.requireActivity().findViewById(android.R.id.content);
        // The content view is given as parent only so layout params resolve; attachToRoot false
        // keeps it out of the activity layout.
        View dialogView =
                LayoutInflater.from(BreakTypeFragment.this.requireActivity()).inflate(R.layout.d_add_break_type, viewGroup, false /* attachToRoot */);

        TextView textViewTitle = dialogView.findViewById(R.id.tv_title);
        EditText etBreakType = dialogView.findViewById(R.id.et_brk_type);
        CheckBox checkBoxWorkingHours = dialogView.findViewById(R.id.cb_working_hours);
        CheckBox checkBoxRequireReason = dialogView.findViewById(R.id.cb_require_reason);
        CheckBox checkBoxActive = dialogView.findViewById(R.id.cb_active);
        Button btnSave = dialogView.findViewById(R.id.btn_save);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        // AllCaps uppercases text as it is set or typed, so names reach the duplicate check and
        // the database in upper case.
        etBreakType.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        String dialogTitle = getString(R.string.lbl_add_brk_typ);
        textViewTitle.setText(dialogTitle);

        /**
         * choose the text to display on btnSave
         */
        String buttonTitle;
        // A non-null model means edit mode.
        if(selectedBreakModel!=null){
            buttonTitle = "Update Break Type Now";
        }else {
            buttonTitle = "Add Break Type Now";
        }
        btnSave.setText(buttonTitle);
        btnCancel.setText(getString(R.string.mb_btn_cncl));
        if(selectedBreakModel!=null) {
            etBreakType.setText(selectedBreakModel.getName());
            checkBoxWorkingHours.setChecked(selectedBreakModel.isConsiderAsWorkingHours());
            // A box already ticked on the record is also disabled, so an edit can turn working
            // hours or reason-required on but never off; active stays editable.
            checkBoxWorkingHours.setEnabled(!selectedBreakModel.isConsiderAsWorkingHours());
            checkBoxRequireReason.setChecked(selectedBreakModel.isRequireReasonToTakeBreak());
            checkBoxRequireReason.setEnabled(!selectedBreakModel.isRequireReasonToTakeBreak());
            checkBoxActive.setChecked(selectedBreakModel.isActive());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.FullWidthDialog);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // dialog is not cancelable
        alertDialog.setCancelable(false);
        // dialog is not cancelable when clicked outside too
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Save does not close the dialog itself; only the success callbacks do, so a failed write
        // leaves the form open for another try.
        btnSave.setOnClickListener(
                v -> saveBreakType(
                        etBreakType, index, selectedBreakModel, checkBoxWorkingHours, checkBoxRequireReason, checkBoxActive, alertDialog, v));

        btnCancel.setOnClickListener(v -> dismissDialog(alertDialog, v));

    }

    /**
     * Validates the name, rejects duplicates, then writes either a partial update for an existing
     * record or a new child, with results handled by the four callbacks below.
     */
    private void saveBreakType(EditText etBreakType,
                               int index,
                               BreakTypeModel selectedBreakModel,
                               CheckBox checkBoxWorkingHours,
                               CheckBox checkBoxRequireReason,
                               CheckBox checkBoxActive,
                               AlertDialog alertDialog,
                               View v) {
        String breakName = etBreakType.getText().toString().trim();
        if (!TextUtils.isEmpty(breakName)) {
            if (breakTypes != null && !breakTypes.isEmpty()) {
                // Names are compared exactly. The row being edited is skipped via i != index; for
                // example editing index 2 still named LUNCH passes, while adding (index -1) checks
                // every row.
                for (int i = 0; i < breakTypes.size(); i++) {
                    if (((BreakTypeModel) breakTypes.get(i)).getName().equals(breakName)
                            && i != index) {
                        CommonMethods.showAlertDialog(
                                BreakTypeFragment.this.requireActivity(),
                                BreakTypeFragment.this.getString(R.string.pro_nf),
                                BreakTypeFragment.this.getString(R.string.n_brk_ty_e),
                                null,
                                BreakTypeFragment.this.getString(R.string.G_OK));
                        return;
                    }
                }
            }
            if (selectedBreakModel != null) {
                // updateChildren writes only these four fields, so the stored code and any other
                // fields on the record are kept.
                HashMap<String, Object> breakData = new HashMap<>();
                breakData.put("name", breakName);
                breakData.put(
                        "considerAsWorkingHours",
                        checkBoxWorkingHours.isChecked());
                breakData.put(
                        "requireReasonToTakeBreak",
                        checkBoxRequireReason.isChecked());
                breakData.put("active", checkBoxActive.isChecked());
                // Local copy for the list, carrying over the old key and code since neither is
                // edited.
                BreakTypeModel breakTypeModel =
                        new BreakTypeModel(
                                selectedBreakModel.getFirebaseKey(),
                                breakName,
                                selectedBreakModel.getCode(),
                                checkBoxWorkingHours.isChecked(),
                                checkBoxRequireReason.isChecked(),
                                        checkBoxActive.isChecked());

                AttendanceApplication.breakTypesRef

                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(selectedBreakModel.getFirebaseKey())
                        .updateChildren(breakData)
                        .addOnSuccessListener(
                                aVoid ->
                                onUpdateSuccess(
                                        alertDialog,
                                        index,
                                        breakTypeModel,
                                        aVoid))
                        .addOnFailureListener(
                                e ->
                                        onUpdateFailure(
                                        e));
            } else {
                // Codes range from 0 to 99999 inclusive.
                int breakCode = new Random().nextInt(100000);
                BreakTypeModel breakTypeModel =
                        new BreakTypeModel(
                                breakName,
                                breakCode,
                                checkBoxWorkingHours.isChecked(),
                                checkBoxRequireReason.isChecked(),
                                checkBoxActive.isChecked());

                // push() makes a new child key on the client without writing anything; setValue
                // below stores the model at that key.
                String key =
                        AttendanceApplication.breakTypesRef

                                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                .push()
                                        .getKey();
                // With a null key nothing is written and the dialog stays open.
                if (key != null) {
                    AttendanceApplication.breakTypesRef

                            .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                            .child(key)
                            .setValue(breakTypeModel)
                            .addOnSuccessListener(
                                    aVoid ->
                                    onAddSuccess(
                                            alertDialog,
                                            breakTypeModel,
                                            key,
                                            aVoid))
                    .addOnFailureListener(
                    e ->
                            onAddFailure(
                    e));
                }
            }
        } else {
            // Reached for an empty or whitespace-only name.
            CommonMethods.showToast(getString(R.string.mb_pr_eb_b));
        }
    }

    /**
     * Closes the dialog, adds the new model with its key to the list and saves the updated JSON.
     */
    private void onAddSuccess(
            AlertDialog alertDialog,
            BreakTypeModel breakTypeModel,
            String key,
            Void aVoid) {
        // If the fragment is gone, the record is already saved remotely but the local list and
        // preference are left unchanged until the next load.
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(BreakTypeFragment.this.requireActivity());
        alertDialog.dismiss();
        CommonMethods.showToast(getString(R.string.succ_br_ty_add));
        breakTypeModel.setFirebaseKey(key);
        breakTypes.add(breakTypeModel);
        // With the plus-one offset, the new item's adapter position equals the new size; for
        // example three items become four, the new one at list index 3 and adapter position 4.
        adapter.notifyItemInserted(breakTypes.size());
        if (!breakTypes.isEmpty()) {
            AppPreferences.putString(
                    "KEY_TYPE_OF_BREAK_LIST",
                    new Gson().toJson(breakTypes));
        }else
            AppPreferences.putString("KEY_TYPE_OF_BREAK_LIST", "");
    }

    /**
     * Hides any progress dialog and shows the exception message formatted into the error text; the
     * form stays open.
     */
    private void onAddFailure(Exception e) {
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(BreakTypeFragment.this.requireActivity());
        CommonMethods.showAlertDialog(
                BreakTypeFragment.this.requireActivity(),
                BreakTypeFragment.this.getString(R.string.pro_nf),
                String.format(
                        getString(R.string.acc_not_upd_exp),
                        e.getMessage()),
                null,
                BreakTypeFragment.this.getString(R.string.G_OK));
    }

    /**
     * Replaces the edited entry in place and saves the JSON again.
     */
    private void onUpdateSuccess(
            AlertDialog alertDialog,
            int index,
            BreakTypeModel breakTypeModel,
            Void aVoid) {
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(BreakTypeFragment.this.requireActivity());
        alertDialog.dismiss();
        CommonMethods.showToast(getString(R.string.book_succ));

        // An index outside the list, such as one made stale by a reload while the dialog was open,
        // ends here after the dialog closes, with the list unchanged.
        if (index < 0 || index >= breakTypes.size()) return;
        breakTypes.remove(index);
        // Adapter positions are one ahead, so editing list index 0 removes and reinserts adapter
        // position 1.
        adapter.notifyItemRemoved(index + 1);
        breakTypes.add(index, breakTypeModel);
        adapter.notifyItemInserted(index + 1);
        AppPreferences.putString(
                "KEY_TYPE_OF_BREAK_LIST",
                new Gson().toJson(breakTypes));
    }

    /**
     * Same handling as onAddFailure, for a failed updateChildren call.
     */
    private void onUpdateFailure(Exception e) {
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(BreakTypeFragment.this.requireActivity());
        CommonMethods.showAlertDialog(
                BreakTypeFragment.this.requireActivity(),
                BreakTypeFragment.this.getString(R.string.pro_nf),
                String.format(
                        getString(R.string.acc_not_upd_exp),
                        e.getMessage()),
                null,
                BreakTypeFragment.this.getString(R.string.G_OK));
    }

    /**
     * Closes the dialog without writing anything or touching the list.
     */
    private static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Emptied so the next view starts blank until its own delayed load fills the list again.
        if (breakTypes != null) {
            breakTypes.clear();
        }
        super.onDestroyView();
    }
}
