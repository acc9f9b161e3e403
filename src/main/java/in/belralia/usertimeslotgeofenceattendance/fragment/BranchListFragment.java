/*
 * Lists the company's branches, lets an admin open one for editing, add a new one, or delete one.
 * loadBranches reads the branches from Firebase shortly after the view is built. It fills the
 * shared locations list that the adapter was given, then mirrors that list as JSON into
 * preferences under KEY_LOCATIONS_LIST. Deleting asks for confirmation, loads every employee and
 * runs each through an RxJava chain that flags whether the employee still uses the selected
 * branch; the branch node is removed only when none do. selectedLocation is set by the delete
 * click and read later by the check and by deleteBranch, so it must be assigned before
 * confirmDelete runs.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;

import org.reactivestreams.Publisher;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationListAdapter2;
import app.listener.DialogStateListener;
import app.res.ResourceIds;
import res.StringIds;
import app.res.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import java.util.Timer;
import java.util.TimerTask;

public class BranchListFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in initViews; the null checks elsewhere cover calls made before that.
     */
    private LocationListAdapter2 adapter;
    /**
     * Passed to the adapter constructor, refilled by loadBranches, and trimmed by index in
     * onDeleteSuccess using the position reported by the delete click.
     */
    private final ArrayList locations = new ArrayList<>();
    /**
     * The branch picked for deletion; it is null until the first delete click, and both
     * createMappedPersonObservable and deleteBranch dereference it.
     */
    LocationModel selectedLocation = null;

    // Clears the map of a recycled row
    private final RecyclerView.RecyclerListener recyclerListener = holder -> {
        if (holder instanceof LocationListAdapter2.LocationViewHolder) {
            LocationListAdapter2.LocationViewHolder vh = (LocationListAdapter2.LocationViewHolder) holder;
            if (vh.googleMap != null) {
                vh.googleMap.clear();
                // MAP_TYPE_NONE drops the base map tiles, so an off-screen row does not keep
                // rendering a map after its markers are cleared.
                vh.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment and can hide the
        // activity's actions.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.fragmentBranchList, container, false);
        // Returning true consumes every touch on the root, so taps do not fall through to views
        // lying beneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        setupToolbar(view);
        initViews(view);
        return view;
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.branchListTitle));
        // requireActivity throws when the fragment is detached, so the toolbar is wired to the
        // activity only while the fragment is added.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The navigation icon behaves like the system back action.
            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        }
    }

    private void initViews(View view) {
        FloatingActionButton addBtn = view.findViewById(ViewIds.fabAddBranch);
        RecyclerView recyclerLocationList = view.findViewById(ViewIds.recyclerBranchList);
        recyclerLocationList.setHasFixedSize(true);
        recyclerLocationList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new LocationListAdapter2(getActivity(), locations, new LocationListAdapter2.LocationClickListener() {
            @Override
            public void onItemClick(LocationModel obj, int position) {
                if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                    // The edit screen receives the clicked branch together with the adapter's full
                    // item list; the list is null if the adapter is missing.
                    ArrayList list = adapter != null ? adapter.getItems() : null;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BranchModel", obj);
                    bundle.putSerializable("BranchList", list);
                    ((AdminDashboardActivity) getActivity()).showFragment(new BranchEditFragment(), bundle);
                }
            }

            @Override
            public void onDeleteClick(LocationModel obj, int position) {
                // Stored in the field because the asynchronous check and deleteBranch read it
                // after this callback has returned.
                selectedLocation = obj;
                confirmDelete(position);
            }
        });
        recyclerLocationList.setAdapter(adapter);

        // Attaches the listener above so each recycled row's map is reset.
        recyclerLocationList.setRecyclerListener(recyclerListener);
        addBtn.setOnClickListener(this);

        // The Timer fires about 300 ms later on its own background thread. The load is therefore
        // posted back to the UI thread, and it is skipped if the fragment no longer has an
        // activity.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> loadBranches());
            }
        }, 300);

        CommonMethods.showTooltip(getActivity(), addBtn, getString(ResourceIds.showcaseAddBranchTitle), getString(ResourceIds.showcaseAddBranchDescription), true, getString(ResourceIds.showcaseDismissText));
    }

    private void confirmDelete(int selectedIndex) {
        // Skips the dialog entirely when the fragment is detached, because requireActivity would
        // throw.
        if (!isAdded()) return;

        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.deleteBranchTitle), getString(ResourceIds.deleteBranchMessage), null, "Delete Branch Now", getResources().getString(ResourceIds.cancel) ,new DialogStateListener() {
            @Override
            public void onDialogOpen(androidx.appcompat.app.AlertDialog dialog) {
                // The check runs inside onDialogOpen. Without a network, the no-internet dialog is
                // shown and this method returns before dismissing the confirmation dialog or
                // starting any work.
                if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                    CommonMethods.showNoInternetDialog(requireActivity());
                    return;
                }
                if (dialog != null) dialog.dismiss();

                // The progress dialog is hidden either in the result branches below, in the error
                // handler, or in the delete callbacks when the chain leads straight to
                // deleteBranch.
                CommonMethods.showProgressDialog(requireActivity());

                // Collects every employee together with whether it still uses the selected branch
                createPersonObservable()
                        .flatMap(persons -> listToObservable((List) persons))
                        .flatMap(person -> createMappedPersonObservable((PersonModel) person))
                        .toList()
                        .subscribe(result -> {
                            // Holds one Pair of person and flag per employee. It is empty when the
                            // company has no employees, and that case goes directly to deletion.
                            List list = (List) result;
                            if (!list.isEmpty()) {
                                CommonMethods.hideProgressDialog(getActivity());
                                String pLins = "";
                                ArrayList<PersonModel> pList = new ArrayList<>();

                                // Builds one line for each flagged employee, numbered by that
                                // employee's index in the full result. For example, if only
                                // entries 0 and 2 are flagged, the text reads "1) name (
                                // designation ) ", a newline, then "3) ...".
                                for (int i = 0; i < list.size(); i++) {
                                    Pair<PersonModel, Boolean> mPair = (Pair<PersonModel, Boolean>) list.get(i);
                                    if (mPair.second) {
                                        pList.add(mPair.first);
                                        if (TextUtils.isEmpty(pLins))
                                            pLins = (String.valueOf(i + 1)).concat(")").concat(" ").concat(mPair.first.getName()).concat(" ( ").concat(mPair.first.getDesignation()).concat(" ) ");
                                        else
                                            pLins = pLins.concat("\n").concat(String.valueOf(i + 1)).concat(")").concat(" ").concat(mPair.first.getName()).concat(" ( ").concat(mPair.first.getDesignation()).concat(" ) ");
                                    }
                                }

                                // Non-empty text means at least one employee still uses the
                                // branch. The list is shown and nothing is deleted.
                                if (!TextUtils.isEmpty(pLins)) {
                                    String detail = "Seems your selected branch '" + selectedLocation.getName() + "' is mapped against shown employees either as a 'Goe-fence' location or as a 'Work For Branch'.\n\nKindly map another branch with shown employees if you still wants to delete this branch.\n\n" + pLins;
                                    CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.branchInUseTitle), detail, null, getString(ResourceIds.ok));
                                } else {
                                    // Employees exist but none is flagged, so the branch can be
                                    // removed.
                                    deleteBranch(selectedIndex);
                                }
                            } else {
                                deleteBranch(selectedIndex);
                            }
                        }, throwable -> {
                            // Any failure in the chain, including a cancelled Firebase read, ends
                            // here with the error message shown as a toast.
                            CommonMethods.hideProgressDialog(getActivity());
                            CommonMethods.showToast(((Throwable) throwable).getMessage());
                        });
            }

            @Override
            public void onDialogClose(androidx.appcompat.app.AlertDialog dialog) {
                // Closing the dialog only dismisses it; no state is changed.
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /**
     * Performs a single read of the employees under the stored company code, filtered on userType.
     * When no snapshot exists it emits an empty list, then completes, so the chain never hangs. A
     * cancelled read becomes onError. The Flowable emits exactly one item per subscription.
     */
    final Flowable createPersonObservable() {
        return Flowable.create(emitter -> {
            AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType")
                    .equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            ArrayList<PersonModel> list = new ArrayList<>();
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                    PersonModel user = postSnapshot.getValue(PersonModel.class);
                                    // Stores the node key on the model so the employee can be
                                    // identified outside the snapshot.
                                    user.setFirebaseKey(postSnapshot.getKey());
                                    list.add(user);
                                }
                            }
                            emitter.onNext(list);
                            emitter.onComplete();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            emitter.onError(databaseError.toException());
                        }
                    });
        }, BackpressureStrategy.DROP);
    }

    /**
     * Emits exactly one Pair for the person, then completes. The flag is true when
     * workForBranchCode equals the selected branch's code, or when the mappedLocations JSON parses
     * to a list containing that code. For example, with a work code of "B1", a selected code of
     * "B2" and mapped JSON holding codes "B2" and "B3", the result is (person, true).
     */
    final Flowable createMappedPersonObservable(PersonModel person) {
        return Flowable.create(emitter -> {
            if (person.getWorkForBranchCode().equals(selectedLocation.getCode())) {
                emitter.onNext(new Pair<>(person, true));
                emitter.onComplete();
            } else {
                if (person.getMappedLocations() != null && !TextUtils.isEmpty(person.getMappedLocations())) {
                    ArrayList<LocationModel> list = new ArrayList<>();
                    String json = person.getMappedLocations();
                    // A blank or whitespace-only string skips parsing and leaves the list empty,
                    // which leads to a false flag.
                    if (!json.trim().isEmpty()) {
                        try {
                            Type listType = new TypeToken<List<LocationModel>>() {
                            }.getType();
                            list = new Gson().fromJson(json, listType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    boolean hasMappedLocation = false;

                    // Stops at the first location whose code matches the selected branch.
                    for (LocationModel loc : list) {
                        if (loc.getCode().equals(selectedLocation.getCode())) {
                            hasMappedLocation = true;
                            break;
                        }
                    }
                    // With an empty list hasMappedLocation is already false, so both conditions
                    // lead to the same false result.
                    if (list.isEmpty() || !hasMappedLocation) {
                        emitter.onNext(new Pair<>(person, false));
                        emitter.onComplete();
                    } else {
                        emitter.onNext(new Pair<>(person, true));
                        emitter.onComplete();
                    }
                } else {
                    // Reached when the person has no mappedLocations value at all.
                    emitter.onNext(new Pair<>(person, false));
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.DROP);
    }

    /**
     * Turns the single list into one item per person for the next flatMap. An empty list completes
     * without items, so toList yields an empty list.
     */
    private Publisher listToObservable(List list) {
        return Flowable.fromIterable(list);
    }

    /**
     * Removes the node at the company-code child, then the branch's Firebase key. The local list
     * and the cache change only in the success callback, so a failed removal leaves the screen as
     * it was.
     */
    final void deleteBranch(int index) {
        AttendanceApplication.branchesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(selectedLocation.getFirebaseKey()).removeValue()
                .addOnSuccessListener(unused -> onDeleteSuccess(index, unused))
                .addOnFailureListener(this::onDeleteFailure);
    }

    private void onDeleteSuccess(int index, Void unused) {
        CommonMethods.hideProgressDialog(getActivity());
        // The index is the adapter position captured at the delete click, so the removal and
        // notifyItemRemoved refer to the same row.
        locations.remove(index);

        if (adapter != null) adapter.notifyItemRemoved(index);

        // Keeps the cached JSON in step with the list. An empty string stands for no branches, as
        // in loadBranches.
        if (!locations.isEmpty()) {
            AppPreferences.putString("KEY_LOCATIONS_LIST", new Gson().toJson(locations));
        } else {
            AppPreferences.putString("KEY_LOCATIONS_LIST", "");
        }
        CommonMethods.showToast(getString(ResourceIds.branchDeletedMessage));
    }

    private void onDeleteFailure(Exception exception) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(exception.getMessage());
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener.
        if (v.getId() == ViewIds.fabAddBranch) {
            if (!isAdded()) return;

            if (requireActivity() instanceof AdminDashboardActivity) {
                // Only the branch list is passed here, with no BranchModel, unlike the item-click
                // path.
                ArrayList list = adapter != null ? adapter.getItems() : null;
                Bundle bundle = new Bundle();
                bundle.putSerializable("BranchList", list);
                ((AdminDashboardActivity) requireActivity()).showFragment(new BranchEditFragment(), bundle);
            }
        }
    }

    /**
     * Clearing first stops a reload from duplicating rows. The adapter is notified before the
     * isAdded check, so the list appears empty even when fetching is skipped.
     */
    void loadBranches() {
        locations.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (!isAdded()) return;

        CommonMethods.fetchCompanyLocations(requireActivity(), true, new CommonMethods.LocationCallback2() {
            @Override
            public void onSuccess(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (com.google.firebase.database.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        LocationModel location = postSnapshot.getValue(LocationModel.class);
                        // Snapshot children that do not map to a LocationModel are skipped.
                        if (location != null) {
                            location.setFirebaseKey(postSnapshot.getKey());
                            locations.add(location);
                        }
                    }
                    // The cache holds exactly the branches just loaded. When no snapshot exists it
                    // is set to an empty string.
                    AppPreferences.putString("KEY_LOCATIONS_LIST", new Gson().toJson(locations));
                } else {
                    AppPreferences.putString("KEY_LOCATIONS_LIST", "");
                }
                // Refreshes all rows once, after every child has been added.
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {
                // A cancelled fetch leaves the list empty and shows only a toast.
                CommonMethods.showToast(getString(ResourceIds.noDataFound));
            }

            @Override
            public void onFailure(String message) {
                CommonMethods.showToast(message);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides both shared toolbar actions while this screen is shown.
        MenuItem ac = menu.findItem(ViewIds.actionPrimary);
        if (ac != null) ac.setVisible(false);
        MenuItem sc = menu.findItem(ViewIds.actionSecondary);
        if (sc != null) sc.setVisible(false);
    }

    @Override
    public void onDestroyView() {
        // Emptying the list when the view is destroyed means a recreated view starts empty until
        // the delayed loadBranches fills it again.
        if (locations != null) locations.clear();
        super.onDestroyView();
    }
}
