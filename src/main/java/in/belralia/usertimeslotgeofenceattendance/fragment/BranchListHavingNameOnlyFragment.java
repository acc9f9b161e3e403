/*
 * Shows the company's branches in a list and runs add, rename and delete against the database,
 * with helper classes handling the asynchronous replies. loadBranches fills the shared locations
 * list, which the adapter displays and which is also cached as JSON in preferences. A successful
 * rename or add triggers a reload, and a successful delete edits the list in place. Delete is
 * gated: DeleteBranchCallback uses createPersonsSource and createMappingSource to find employees
 * still tied to selectedLocation, and calls deleteLocation only when none are. selectedLocation
 * must be set before the delete path starts, because the mapping check and deleteLocation both
 * read it.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.LocationAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Admin screen listing branches by name; add, rename and delete are written to the company's node
 * under branchesRef, keyed by the company code in preferences.
 */
public class BranchListHavingNameOnlyFragment extends Fragment implements View.OnClickListener {
    
    /**
     * The adapter shares this list by reference, so it is changed in place (clear, add, remove)
     * and followed by a notify call rather than replaced.
     */
    private ArrayList<LocationModel> locations = new ArrayList<>();
    private LocationAdapter adapter;
    /**
     * The branch chosen for deletion is set by the adapter's secondary action just before
     * confirmDelete, and read by deleteLocation, checkPersonMapping and the delete callback's
     * message.
     */
    LocationModel selectedLocation =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.fragmentBranchList, container, false);
        
        // Returning true consumes every touch on the root view, so touches on empty areas do not
        // pass through to views beneath this fragment's layout.
        contentView.setOnTouchListener((v, event) -> true);

        setupToolbar(contentView);
        setupRecyclerView(contentView);
        
        return contentView;
    }
    
    private void setupToolbar(View contentView) {
        Toolbar toolbar = contentView.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringIds.branchesTitle));
        
        // The toolbar becomes the action bar only when the fragment is attached and hosted by
        // AdminDashboardActivity; in another host only the navigation click handler is set.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }
    }
    
    /**
     * Up navigation is delegated to the activity's back handling, which leaves this screen the
     * same way the back button does.
     */
    private void onNavigationClick(View v) {
        requireActivity().onBackPressed();
    }
    
    private void setupRecyclerView(View contentView) {
        FloatingActionButton fabAddBranch = contentView.findViewById(ViewIds.fabAddBranch);
        RecyclerView recyclerBranches = contentView.findViewById(ViewIds.recyclerBranches);
        
        recyclerBranches.setHasFixedSize(true);
        recyclerBranches.setLayoutManager(new LinearLayoutManager(getActivity()));
        
        // Tapping a row opens the same dialog as add, prefilled, which makes the save a rename.
        // The secondary action starts the delete flow for that row's position.
        adapter = new LocationAdapter(getActivity(), locations, new LocationAdapter.LocationActionListener() {
            @Override
            public void onPrimaryAction(LocationModel location, int position) {
                showBranchDialog(location);
            }
            
            @Override
            public void onSecondaryAction(LocationModel location, int position) {
                selectedLocation = location;
                confirmDelete(position);
            }
        });
        
        recyclerBranches.setAdapter(adapter);
        
        fabAddBranch.setOnClickListener(this);
        
        // Load branches after a short delay
        new java.util.Timer().schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                // The timer runs on a background thread, so the load is posted to the UI thread;
                // the load is skipped if the fragment has detached within the 300 ms.
                android.app.Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> loadBranches());
            }
        }, 300);
        
        CommonMethods.showTooltip(getActivity(), fabAddBranch, getString(StringIds.addBranchTipTitle), getString(StringIds.addBranchTipMessage), true, getString(StringIds.addBranchTipButton));
        
    }

    /**
     * The list is emptied and redrawn before the fetch, so old rows disappear even if the fetch
     * fails. The isAdded check comes after that, so a detached fragment ends with an empty list
     * but sends no request.
     */
    void loadBranches() {
        locations.clear();
        if (adapter!=null) adapter.notifyDataSetChanged();
        if (!isAdded()) return;
        
        CommonMethods.fetchCompanyLocations(requireActivity(), true, new CommonMethods.LocationCallback2() {
            @Override
            public void onSuccess(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Children that do not map to a LocationModel are skipped.
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        LocationModel loc = ds.getValue(LocationModel.class);
                        if (loc != null) {
                            // The database key is kept so that a later rename or delete can
                            // address this exact child.
                            loc.setFirebaseKey(ds.getKey());
                            locations.add(loc);
                        }
                    }
                    // Preferences keep a JSON copy of the list. An empty string, not an empty JSON
                    // array, stands for no branches, the same convention onBranchDeleted uses.
                    AppPreferences.putString("KEY_LOCATIONS_LIST", new Gson().toJson(locations));
                } else {
                    AppPreferences.putString("KEY_LOCATIONS_LIST", "");
                }
                if (adapter!=null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {
                CommonMethods.showToast(getString(StringIds.noInternetConnection));
            }

            @Override
            public void onFailure(String error) {
                CommonMethods.showToast(error);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.fabAddBranch) {
            showBranchDialog(null);
        } 
    }
    
    /**
     * A null existingLocation means add. A non-null one prefills the name and makes saveBranch
     * overwrite that branch.
     */
    private void showBranchDialog(LocationModel existingLocation) {
        if (!isAdded()) return;
        
        ViewGroup viewGroup = requireActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(requireActivity()).inflate(LayoutIds.dialogAddBranch, viewGroup, false);
        
        TextView dialogTitle = dialogView.findViewById(ViewIds.dialogTitle);
        EditText branchNameInput = dialogView.findViewById(ViewIds.branchNameInput);
        Button buttonAddBranch = dialogView.findViewById(ViewIds.buttonAddBranch);
        Button buttonCancel = dialogView.findViewById(ViewIds.buttonCancel);
        
        dialogTitle.setText(getString(StringIds.addBranchTitle));
        
        buttonAddBranch.setText("Add Branch Now");
        buttonCancel.setText(getString(StringIds.cancel));
        
        if (existingLocation != null) {
            branchNameInput.setText(existingLocation.getName());
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), StyleIds.dialogTheme);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Back and outside touches cannot dismiss the dialog, so it closes only through Cancel or
        // a successful save.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        // Each click reads the input again, so after a validation or network failure the dialog
        // can be resubmitted without reopening it.
        buttonAddBranch.setOnClickListener(v -> saveBranch(branchNameInput, existingLocation, dialog, v));
        buttonCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }
    
    private void saveBranch(EditText branchNameInput, LocationModel existingLocation, AlertDialog dialog, View v) {
        // A name made only of whitespace trims to empty and is rejected before any network check.
        String branchName = branchNameInput.getText().toString().trim();
        
        if (branchName.isEmpty()) {
            CommonMethods.showToast(getString(StringIds.enterBranchName));
            return;
        }
        
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }
        
        // From here each path must hide this progress dialog: onBranchSaved or showSaveError for a
        // rename, BranchAddListener for an add.
        CommonMethods.showProgressDialog(requireActivity());
        
        String branchCode;
        if (existingLocation != null) {
            branchCode = existingLocation.getCode();
        } else {
            // New codes are random in 0..99999; for example, nextInt returning 4821 gives "4821".
            // The database query that follows checks whether another branch already has the code.
            branchCode = String.valueOf(new Random().nextInt(100000));
        }
        
        // A rename writes a new LocationModel with the kept code to the same key, replacing the
        // value stored there.
        if (existingLocation != null) {
            // Update existing branch
            LocationModel updatedLocation = new LocationModel();
            updatedLocation.setName(branchName);
            updatedLocation.setCode(branchCode);
            
            AttendanceApplication.branchesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE",""))
                .child(existingLocation.getFirebaseKey())
                .setValue(updatedLocation)
                        .addOnSuccessListener(aVoid -> onBranchSaved(dialog, aVoid))
                        .addOnFailureListener(e -> showSaveError(e));
        } else {
            // Add new branch - check for duplicate
            AttendanceApplication.branchesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE",""))
                .orderByChild("code").equalTo(branchCode)
                .addListenerForSingleValueEvent(new BranchAddListener(this, branchName, branchCode, dialog));
        }
    }

    /**
     * Reloads from the database instead of editing the row in place, then closes the dialog.
     */
    private void onBranchSaved(AlertDialog dialog, Void aVoid) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showToast(getString(StringIds.branchUpdated));
        loadBranches();
        dialog.dismiss();
    }

    private void showSaveError(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.alertTitle), 
            String.format(getString(StringIds.updateBranchFailed), e.getMessage()), null, getString(StringIds.ok));
    }
    
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
    
    
    /**
     * The confirm dialog hands the row position to a DeleteBranchCallback, which checks employee
     * mappings before deleteLocation runs.
     */
    private void confirmDelete(int position) {
        if (!isAdded()) return;
        
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.deleteBranchTitle), getString(StringIds.deleteBranchMessage), null,"Delete Branch Now", getResources().getString(StringIds.cancel),new DeleteBranchCallback(this, position));
    }

    /**
     * Deletes selectedLocation by its stored key. position is used only afterwards to drop the
     * matching row, so it must still point at that branch when the delete completes.
     */
    final void deleteLocation(int position) {
        AttendanceApplication.branchesRef
            .child(AppPreferences.getString("KEY_COMPANY_CODE",""))
            .child(selectedLocation.getFirebaseKey())
            .removeValue()
                .addOnSuccessListener(aVoid -> onBranchDeleted(position, aVoid))
                .addOnFailureListener(e -> showDeleteError(e));
    }
    
    /**
     * Hides the progress dialog shown by DeleteBranchCallback and updates the list and cache
     * without a reload. For example, deleting row 2 of 3 leaves two rows and a two-item JSON
     * cache, while deleting the only row stores an empty string.
     */
    private void onBranchDeleted(int position, Void aVoid) {
        CommonMethods.hideProgressDialog(getActivity());
        locations.remove(position);
        if (adapter!=null) adapter.notifyItemRemoved(position);
        // Update the cached list
        if (!locations.isEmpty()) {
            AppPreferences.putString("KEY_LOCATIONS_LIST", new Gson().toJson(locations));
        } else {
            AppPreferences.putString("KEY_LOCATIONS_LIST", "");
        }
        CommonMethods.showToast(getString(StringIds.branchDeleted));
    }

    /**
     * A failed delete leaves the list and the cache as they were and only shows the error message.
     */
    private void showDeleteError(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Emits one item, the list of this company's people whose userType is the employee type, then
     * completes. PersonsLoadListener does the emitting, or signals an error if the read is
     * cancelled.
     */
    final Flowable createPersonsSource() {
        return Flowable.create(emitter -> loadUsers(emitter), BackpressureStrategy.DROP);
    }

    private void loadUsers(FlowableEmitter emitter) {
        AttendanceApplication.employeesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE",""))
            .orderByChild("userType")
            .equalTo(AppConstants.USER_TYPE_EMPLOYEE)
            .addListenerForSingleValueEvent(new PersonsLoadListener(this, emitter));
    }

    /**
     * Wraps checkPersonMapping as a Flowable that emits a single (person, mapped) pair and
     * completes.
     */
    final Flowable createMappingSource(PersonModel person) {
        return Flowable.create(emitter -> checkPersonMapping(person, emitter), BackpressureStrategy.DROP);
    }

    /**
     * A person counts as mapped if their work-for branch code equals the selected code, or if any
     * entry in their mapped-locations JSON has that code. For example, work-for "100", selected
     * "200" and JSON holding code "200" give (person, true).
     */
    private void checkPersonMapping(PersonModel person, FlowableEmitter emitter) {
        if (person.getWorkForBranchCode().equals(selectedLocation.getCode())) {
            emitter.onNext(new Pair<>(person, true));
            emitter.onComplete();
        } else if (person.getMappedLocations() != null && !TextUtils.isEmpty(person.getMappedLocations())) {
            ArrayList<LocationModel> mappedLocations = new ArrayList<>();
            String mappedLocationsJson = person.getMappedLocations();
            if (!mappedLocationsJson.trim().isEmpty()) {
                // Malformed JSON is logged and leaves mappedLocations as the empty list, so the
                // person is reported as unmapped.
                try {
                    TypeToken<List<LocationModel>> typeToken = new LocationListTypeToken(this);
                    Type type = typeToken.getType();
                    mappedLocations = new Gson().fromJson(mappedLocationsJson, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The first matching code emits true and returns, so each person produces exactly one
            // pair.
            for (LocationModel loc : mappedLocations) {
                if (loc.getCode().equals(selectedLocation.getCode())) {
                    emitter.onNext(new Pair<>(person, true));
                    emitter.onComplete();
                    return;
                }
            }
            emitter.onNext(new Pair<>(person, false));
            emitter.onComplete();
        } else {
            emitter.onNext(new Pair<>(person, false));
            emitter.onComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Hides the host's search and add menu items while this screen is shown; the floating button
     * is the add path here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(ViewIds.menuItemSearch);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        MenuItem addLocationItem = menu.findItem(ViewIds.menuItemAdd);
        if (addLocationItem != null) {
            addLocationItem.setVisible(false);
        }
    }

    /**
     * Clears the shared list when the view is destroyed. The same list object is reused by the
     * next view, which starts empty until loadBranches fills it.
     */
    @Override
    public void onDestroyView() {
        if (locations != null) {
            locations.clear();
        }
        super.onDestroyView();
    }

}
