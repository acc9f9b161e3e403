/*
 * Reads the person from the intent and builds one row per entry of CommonMethods.RIGHT_ROWS,
 * ticked from the person's granted rights. The adapter lets the admin change the ticks. saveRights
 * turns the ticks into a map keyed by RIGHT_KEYS, plus an overall hasAssignedRights flag, and
 * writes it under the company code and the person's key. Only after the write succeeds is the
 * local person updated and returned as the result.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AssignRightsAdapter;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AssignRightsModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets an admin tick the rights (modules) one person may use. Saving writes the rights to the
 * person's record and returns the updated person with the extras "PersonModel" and "Position" it
 * was opened with.
 */
public class AssignRightsActivity extends BaseActivity {

    /**
     * Record keys of the rights, in the order of the rows.
     */
    private static final String[] RIGHT_KEYS = {"hasAddEmployeeRights", "hasViewEmployeeRights",
            "hasTodayPresentEmployeesCheckingRights", "hasReportCheckingRights", "hasSalaryCalculationRights",
            "hasLiveTrackingRights", "hasLeaveApprovalRights"};

    /**
     * Copied from the "PersonModel" extra and returned, updated, after a successful save.
     */
    private PersonModel person;
    /**
     * Sent back unchanged, so the caller can find the row it opened this screen from.
     */
    private int position;
    /**
     * Row i must stand for the same right as RIGHT_KEYS[i] and as the i-th setter in saveRights;
     * saving reads the first RIGHT_KEYS.length rows, so there must be at least that many.
     */
    private final ArrayList<AssignRightsModel> rights = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_rights);
        Bundle extras = getIntent().getExtras();
        // Without a person the screen closes with no result set, so the caller receives
        // RESULT_CANCELED.
        if (extras == null || extras.getSerializable("PersonModel") == null) {
            finish();
            return;
        }
        person = (PersonModel) extras.getSerializable("PersonModel");
        // Defaults to 0 when the extra is absent.
        position = extras.getInt("Position");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_assign_rights));
        toolbar.setSubtitle(person.getName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The up arrow closes the screen without saving or setting a result.
        toolbar.setNavigationOnClickListener(v -> finish());

        // granted is indexed by row, so it needs at least one entry for each row of RIGHT_ROWS.
        boolean[] granted = CommonMethods.getGrantedRights(person);
        int[][] rows = CommonMethods.RIGHT_ROWS;
        for (int i = 0; i < rows.length; i++) {
            rights.add(new AssignRightsModel(getString(rows[i][0]), getString(rows[i][1]), rows[i][2], granted[i], false, ""));
        }

        RecyclerView list = findViewById(R.id.rv_assign_rights);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A row's info action shows its title and text in a dialog with a single OK button.
        list.setAdapter(new AssignRightsAdapter(this, rights, (title, text) ->
                CommonMethods.showAlertDialog(this, title, text, null, getString(R.string.common_ok))));

        Button saveButton = findViewById(R.id.btn_save_rights);
        saveButton.setOnClickListener(v -> saveRights());
    }

    private void saveRights() {
        // When offline nothing is written and the ticks remain as they are.
        if (!CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showNoInternetDialog(this);
            return;
        }
        Map<String, Object> update = new HashMap<>();
        // Becomes true if any right is ticked; for example, ticking only row 3 gives
        // hasAssignedRights true, and ticking none gives false.
        boolean any = false;
        for (int i = 0; i < RIGHT_KEYS.length; i++) {
            boolean selected = rights.get(i).isSelected();
            update.put(RIGHT_KEYS[i], selected);
            any |= selected;
        }
        update.put("hasAssignedRights", any);
        // Copied into a final variable so the success callback can use it.
        final boolean hasAssignedRights = any;
        CommonMethods.showProgressDialog(this);
        // updateChildren changes only the keys in the map and leaves the rest of the person's
        // record as it is.
        AttendanceApplication.employeesRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .child(person.getFirebaseKey()).updateChildren(update)
                .addOnSuccessListener(unused -> {
                    CommonMethods.hideProgressDialog(this);
                    // The local copy follows the stored values only after the server accepts them,
                    // so the returned person matches the record.
                    person.setHasAddEmployeeRights(rights.get(0).isSelected());
                    person.setHasViewEmployeeRights(rights.get(1).isSelected());
                    person.setHasTodayPresentEmployeesCheckingRights(rights.get(2).isSelected());
                    person.setHasReportCheckingRights(rights.get(3).isSelected());
                    person.setHasSalaryCalculationRights(rights.get(4).isSelected());
                    person.setHasLiveTrackingRights(rights.get(5).isSelected());
                    person.setHasLeaveApprovalRights(rights.get(6).isSelected());
                    person.setHasAssignedRights(hasAssignedRights);
                    CommonMethods.showToast(getString(R.string.msg_rights_saved));
                    Intent result = new Intent();
                    result.putExtra("PersonModel", person);
                    result.putExtra("Position", position);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                })
                .addOnFailureListener(e -> {
                    CommonMethods.hideProgressDialog(this);
                    CommonMethods.showToast(e.getMessage());
                });
    }
}
