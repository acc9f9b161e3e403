/*
 * Shows the company's announcements in a list, with a delete-confirmation flow for entries the
 * adapter reports back. onViewCreated reads the branch name and code from the arguments, sets up
 * the toolbar, then builds the RecyclerView, whose adapter wraps the shared announcements list
 * before loadAnnouncements reads the database once. Admin users get every entry; others get only
 * entries whose branch lists match their branch. Both steps fill the same list in place. When the
 * adapter calls onItemChanged, a dialog asks for confirmation, the entry is removed from the
 * database, and then it is removed from the list and the adapter.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.listener.DialogStateListener;
import app.listener.ItemCallback;

import app.adapter.AnnouncementListAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AnnouncementModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AnnouncementListFragment extends Fragment implements ItemCallback {

    /**
     * Read once when the fragment object is built, so a later change to the preference is not seen
     * by this instance; it chooses both the filtering rule and what the adapter is told.
     */
    private final boolean isAdminUser = AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false);
    /**
     * Handed to the adapter by reference and never reassigned; loading and deleting only clear,
     * refill or remove from it, so the adapter always reads the current contents.
     */
    private final List announcements = new ArrayList<>();
    private AnnouncementListAdapter adapter;

    /**
     * Filled from the fragment arguments and used only to match the branch lists of non-admin
     * announcements.
     */
    private String workForBranchName = "", workForBranchCode = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment would not take part in the options menu, and
        // onPrepareOptionsMenu would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentAnnouncementList, container, false);
        // Consume touches so they do not reach the views underneath this fragment
        view.setOnTouchListener((v, event) -> true);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides three items of the host's options menu while this screen is shown; each lookup is
        // null-checked because a given host menu may not contain that item.
        MenuItem itemMenu = menu.findItem(ViewIds.optionsMenuPrimary);

        if(itemMenu != null) {
            itemMenu.setVisible(false);
        }

        itemMenu = menu.findItem(ViewIds.optionsMenuSecondary);

        if(itemMenu != null) {
            itemMenu.setVisible(false);
        }

        itemMenu = menu.findItem(ViewIds.optionsMenuTertiary);

        if(itemMenu != null) {
            itemMenu.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        // The fragment needs arguments with both keys. They must be read before setupRecyclerView,
        // because that call starts the load that filters on them.
        workForBranchName = bundle.getString("workForBranchName");
        workForBranchCode = bundle.getString("workForBranchCode");

        setupToolbar(view);
        setupRecyclerView(view);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringIds.announcementsTitle));

        // The toolbar becomes the support action bar only for the two dashboard hosts; under any
        // other host it keeps its title but gets no up arrow.
        if(isAdded()) {
            if(requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity)requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity)requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity)requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if(requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity)requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity)requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity)requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            // The toolbar's navigation icon acts as the system back button.
            toolbar.setNavigationOnClickListener(view1 -> onNavigateBack(view1));
        }
    }

    private void onNavigateBack(View view) {
        requireActivity().onBackPressed();
    }

    private void loadAnnouncements() {

        // Without a network the no-internet dialog is shown and the list keeps whatever it held,
        // which is empty on the first load.
        if(CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(getActivity());

            // The company code selects the subtree of announcements; the default is an empty
            // string.
            String companyCode = AppPreferences.getString("KEY_COMPANY_CODE", "");

            // A single-value read fetches the data once with no live updates, so changes made
            // elsewhere appear only when the screen loads again.
            AttendanceApplication.announcementsRef.child(companyCode)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Results go into a fresh list first, so the shared list is swapped in
                            // one step after filtering and sorting.
                            List filteredAnnouncements = new ArrayList<>();

                            if(dataSnapshot.exists()) {
                                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                    AnnouncementModel data = snapshot.getValue(AnnouncementModel.class);

                                    if(isAdminUser) {
                                        // The snapshot key is stored on the model because deletion
                                        // later addresses the child by this id.
                                        data.setFirebaseId(snapshot.getKey());
                                        filteredAnnouncements.add(data);

                                    } else {
                                        // Non-admin users only see announcements targeted at their branch.
                                        // Whole entries of the "A,B," lists are matched, so "North Main"
                                        // is not taken for "Main".
                                        if(",".concat(data.getForBranches()).contains(",".concat(workForBranchName).concat(",")) ||
                                                ",".concat(data.getForBranches()).contains(",".concat(workForBranchCode).concat(",")) || ",".concat(data.getForBranchesCodes()).contains(",".concat(workForBranchCode).concat(","))) {
                                            // For example, with forBranches "North Main,East," and
                                            // branch name "East", the text ",North Main,East,"
                                            // contains ",East," and the entry is kept. A code
                                            // found in either the names list or the codes list
                                            // also keeps it.
                                            data.setFirebaseId(snapshot.getKey());
                                            filteredAnnouncements.add(data);
                                        }
                                    }
                                }
                            }

                            // Sorts ascending by the natural order of getDate's values via
                            // compareTo.
                            filteredAnnouncements.sort(new Comparator<AnnouncementModel>() {
                                @Override
                                public int compare(AnnouncementModel o1, AnnouncementModel o2) {
                                    return o1.getDate().compareTo(o2.getDate());
                                }
                            });

                            // Clear and addAll keep the adapter's list reference valid; assigning
                            // a new list would leave the adapter showing the old one.
                            announcements.clear();
                            announcements.addAll(filteredAnnouncements);

                            // A full refresh, because the whole contents may have changed.
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            // The progress dialog closes only after the list has been updated; the
                            // error path closes it as well.
                            CommonMethods.hideProgressDialog(getActivity());
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            CommonMethods.hideProgressDialog(getActivity());
                            // The database error text is shown in an alert with a single OK
                            // button.
                            CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.errorTitle), databaseError.getMessage(), null, getString(StringIds.okButton));
                        }
                    });

        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    private void setupRecyclerView(View view) {

        RecyclerView recyclerView = view.findViewById(ViewIds.announcementRecyclerView);
        // The RecyclerView is marked fixed-size so content changes are not expected to alter its
        // dimensions.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration mDividerItemDecoration =
                new DividerItemDecoration(recyclerView.getContext(),
                        linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(mDividerItemDecoration);
        // The fragment passes itself as the ItemCallback, so the adapter's clicks reach
        // onItemChanged with the item and its position.
        adapter = new AnnouncementListAdapter(getActivity(),
                this, announcements, isAdminUser);
        recyclerView.setAdapter(adapter);

        // Loading starts only after the adapter is attached, so the notify call in onDataChange
        // reaches it.
        loadAnnouncements();
    }

    @Override
    public void onItemChanged(Object object, int position) {

        // The callback can arrive after the fragment has left its activity, when requireActivity
        // would throw.
        if(!isAdded()) {
            return;
        }

        if(object != null) {

           // The adapter is expected to pass an AnnouncementModel; any other type would fail this
           // cast.
           AnnouncementModel announcementModel = (AnnouncementModel)object;

            // The listener's onDialogOpen performs the removal, while onDialogClose only dismisses
            // the dialog.
            CommonMethods.showAlertDialog(requireActivity(), "Delete",
                    "Are you sure to delete this announcement?", null,
                    "Delete Announcement Now", getResources().getString(StringIds.cancelButton), new DialogStateListener() {
                        @Override
                        public void onDialogOpen(AlertDialog dialog) {

                            // The dialog is dismissed here only when online; otherwise the
                            // no-internet dialog is shown and nothing is removed.
                            if(CommonMethods.isNetworkAvailable(requireActivity())) {

                                if(dialog != null) {
                                    dialog.dismiss();
                                }

                                String companyCode = AppPreferences.getString("KEY_COMPANY_CODE", "");

                                // Removes the child stored under the id captured during loading;
                                // the local list is changed only after the database confirms.
                                AttendanceApplication.announcementsRef.child(companyCode)
                                        .child(announcementModel.getFirebaseId())
                                        .removeValue()
                                        .addOnSuccessListener(unused -> onRemoveSuccess(position, unused))
                                        .addOnFailureListener(this::onRemoveFailure);

                            } else {
                                CommonMethods.showNoInternetDialog(getActivity());
                            }
                        }

                        @Override
                        public void onDialogClose(AlertDialog dialog) {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        private void onRemoveFailure(Exception e) {
                            // On failure the list and adapter are left untouched, and the
                            // exception message is shown as a toast.
                            CommonMethods.hideProgressDialog(getActivity());
                            CommonMethods.showToast(e.getMessage());
                        }

                        // This position parameter shadows the one from onItemChanged but receives
                        // the same value, bound when the delete was confirmed.
                        private void onRemoveSuccess(int position, Void unused) {
                            CommonMethods.hideProgressDialog(getActivity());
                            CommonMethods.showToast(AttendanceApplication.getAppContext().getString(StringIds.announcementDeleted));
                            // Uses the position captured when the item was clicked. The list and
                            // the adapter are updated together so they stay in step; the last row
                            // gives way to the placeholder row, which still counts as one.
                            announcements.remove(position);
                            if (announcements.isEmpty()) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRemoved(position);
                            }
                        }
                    });
        }

    }

    /**
     * Left empty; deletions arrive through onItemChanged instead.
     */
    @Override
    public void onItemRemoved(Object object) {
    }
}
