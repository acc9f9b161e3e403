/*
 * Screen where a user builds a company's list of work areas and submits it to the Firebase
 * Realtime Database. On creation it sets up the toolbar and a list backed by WorkAreaAdapter,
 * filled from CommonMethods.loadWorkAreas, or from a server fetch if that list is empty. The add
 * menu item opens a dialog whose Add button appends uppercase, non-duplicate names to the adapter
 * while the dialog stays open. After a confirmation, the submit item writes the adapter's whole
 * list as one JSON string under the company code and caches the same string in preferences on
 * success.
 */
package in.belralia.usertimeslotgeofenceattendance.timesheets;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.listener.DialogStateListener;
import app.res.LayoutIds;
import app.res.MoreResourceIds;
import app.res.ResourceIds;
import res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.WorkAreaModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.ArrayList;

import app.timesheet.WorkAreaAdapter;

public class AddWorkAreaActivity extends AppCompatActivity {

    /**
     * Holds the edited list, which is both the source for duplicate checks and what submit
     * serializes.
     */
    private WorkAreaAdapter workAreaAdapter;

    /**
     * Fills the list from loadWorkAreas. Only when that comes back empty does it ask CommonMethods
     * to fetch from the server.
     */
    private void setupRecyclerView() {
        // Find our RecyclerView
        RecyclerView recyclerView = findViewById(ViewIds.workAreaRecyclerView);
        // Set HasFixedSize to true if you know each item in RecyclerView will have same size,
        // it's good for performance
        recyclerView.setHasFixedSize(true);
        // Define a layout for RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddWorkAreaActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Draws a line between rows, oriented to match the vertical layout manager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Create an adapter
        workAreaAdapter = new WorkAreaAdapter(AddWorkAreaActivity.this, new ArrayList<>());
        // Set the adapter on the RecyclerView
        recyclerView.setAdapter(workAreaAdapter);
        //load work area
        ArrayList<WorkAreaModel> workAreaList = CommonMethods.loadWorkAreas();
        workAreaAdapter.addWorkAreas(workAreaList);
        //check if work area is empty, then refresh or again fetch workareas from server
        if (workAreaList.isEmpty())
            CommonMethods.fetchWorkAreas(this, false, new CommonMethods.LocationCallback2() {
                @Override
                public void onFailure(String errorMessage) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onSuccess(DataSnapshot snapshot) {
                    // The snapshot itself is not read; the list is loaded again through
                    // loadWorkAreas.
                    ArrayList<WorkAreaModel> newWorkAreaList = CommonMethods.loadWorkAreas();
                    workAreaAdapter.addWorkAreas(newWorkAreaList);
                }
            });
    }

    /**
     * Used by the toolbar's navigation icon and calls the superclass back handling directly.
     */
    private void goBack(View view) {
        super.onBackPressed();
    }

    /**
     * Blank input only shows a hint toast, and a name matching an existing one ignoring case is
     * rejected. Otherwise the name is appended and the field is cleared for the next entry. For
     * example, with GATE A listed, typing " gate a " trims to gate a, matches, and nothing is
     * added.
     */
    private void saveWorkArea(EditText etWorkArea, View v) {
        String workArea = etWorkArea.getText().toString().trim();
        if (!workArea.isEmpty()) {
            WorkAreaModel workAreaModel = new WorkAreaModel();
            workAreaModel.setName(workArea);
            // With an empty list there is nothing to compare, so the first name is added without
            // the confirmation toast.
            if (workAreaAdapter.getWorkAreas() != null && !workAreaAdapter.getWorkAreas().isEmpty()) {
                int length = workAreaAdapter.getWorkAreas().size();
                for (int i = 0; i < length; i++) {
                    if (workAreaAdapter.getWorkAreas().get(i).getName().equalsIgnoreCase(workArea)) {
                        CommonMethods.showToast("Entered work area is already exist.");
                        return;
                    }
                }
                workAreaAdapter.addWorkArea(workAreaModel);
                etWorkArea.getText().clear();
                CommonMethods.showToast("Work area added.");
            } else {
                workAreaAdapter.addWorkArea(workAreaModel);
                etWorkArea.getText().clear();
            }
        } else
            CommonMethods.showToast("Enter work area.");
    }

    /**
     * Static helper for the Cancel button, the only way to close the add dialog since it is not
     * cancelable.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle("Add Work Area");
        toolbar.setContentInsetStartWithNavigation(getResources().getInteger(LayoutIds.toolbarInset));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        setSupportActionBar(toolbar);
        // The null check guards the up-arrow setup in case no action bar is attached.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside touches. Its Add button can be
     * pressed repeatedly to append several names, and only Cancel closes it.
     */
    private void showAddWorkAreaDialog() {
        final ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflated against the content view for layout parameters but not attached, because the
        // AlertDialog hosts it.
        final View dialog = LayoutInflater.from(AddWorkAreaActivity.this).inflate(StringIds.addWorkAreaDialog, viewGroup, false);
        final TextView tvDialogTitle = dialog.findViewById(ViewIds.dialogTitle);
        final EditText etTitle = dialog.findViewById(ViewIds.workAreaInput);
        final Button btnAdd = dialog.findViewById(ViewIds.addButton);
        final Button btnCancel = dialog.findViewById(ViewIds.cancelButton);
        // Input is forced to uppercase as it is entered, so added names are uppercase.
        etTitle.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        tvDialogTitle.setText("Work Area");
        btnAdd.setText("Add Now");
        btnCancel.setText(getString(ResourceIds.cancel));
        AlertDialog.Builder builder = new AlertDialog.Builder(AddWorkAreaActivity.this, MoreResourceIds.dialogTheme);
        builder.setView(dialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWorkArea(etTitle, v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(alertDialog, v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and setupRecyclerView look up their views.
        setContentView(StringIds.activityAddWorkArea);
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(StyleIds.workAreaMenu, menu);
        menu.findItem(ViewIds.actionAdd).setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == ViewIds.actionAdd) {
            showAddWorkAreaDialog();
        } else if (item.getItemId() == ViewIds.actionSubmit) {
            // Submit does nothing for an empty list. Otherwise a confirmation dialog is shown, and
            // the upload runs from its onDialogOpen callback.
            if (workAreaAdapter.getWorkAreas() != null && !workAreaAdapter.getWorkAreas().isEmpty()) {
                CommonMethods.showAlertDialog(this, "Work Areas", "Are you sure to add these 'Work Area(s)'?", null, "Add Work Area Now", getResources().getString(ResourceIds.cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                        // Without a network the no-internet dialog is shown, and nothing is
                        // written or cached.
                        if (CommonMethods.isNetworkAvailable(AddWorkAreaActivity.this)) {
                            CommonMethods.showProgressDialog(AddWorkAreaActivity.this);
                            // The whole list becomes one JSON array string with one object per
                            // work area. It is stored as a single value at
                            // workAreasRef/companyCode/workArea, replacing whatever value was
                            // there.
                            final String workAreaList = new Gson().toJson(workAreaAdapter.getWorkAreas());
                            AttendanceApplication.workAreasRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child("workArea").setValue(workAreaList)
                                    .addOnSuccessListener(v -> onWorkAreaSaved(workAreaList, v))
                                    .addOnFailureListener((e) -> onWorkAreaSaveFailed(e));
                        } else
                            CommonMethods.showNoInternetDialog(AddWorkAreaActivity.this);
                    }

                    // Caches the exact string just written, so the preference matches the server
                    // value. The progress dialog opened before the write is closed here on
                    // success, or in the failure handler.
                    private void onWorkAreaSaved(final String workAreaList, Void unused) {
                        AppPreferences.putString("KEY_WORK_AREA_LIST", workAreaList);
                        CommonMethods.showToast("Work area added successfully.");
                        CommonMethods.hideProgressDialog(AddWorkAreaActivity.this);
                    }

                    // Logs and shows the error message. The list stays in the adapter, so the user
                    // can submit again.
                    private void onWorkAreaSaveFailed(@NonNull Exception e) {
                        e.printStackTrace();
                        CommonMethods.showToast("Failed to submit : " + e.getMessage());
                        CommonMethods.hideProgressDialog(AddWorkAreaActivity.this);
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
        }
        // Every selection is reported as handled, whatever its id.
        return true;
    }
}
