/*
 * Shows a list of help entries read once from a Firebase Realtime Database reference, filtered for
 * the current user, and, for admin users, lets them add or edit entries through a form sheet and
 * drag them into a new order that is saved back as sequence numbers. The fragment, the adapter and
 * the drag callback all work on the one shared item list. onViewCreated reads the person from the
 * arguments, sets up the toolbar, then builds the views, which triggers the load. The save button
 * writes each item's list index as its new sequence.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.listener.OffsetListener;

import app.adapter.HelpAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.HelpModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;
import in.belralia.usertimeslotgeofenceattendance.utils.ItemMoveCallback;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.UserRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HelpListFragment extends Fragment implements View.OnClickListener, OffsetListener {
    /**
     * Read from the "Person" argument in onViewCreated and may stay null. When it is null, the
     * per-person filtering of "Mark Attendance" entries is skipped for non-admins.
     */
    private PersonModel person;

    private HelpAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced. Otherwise the adapter would keep showing the old list.
     */
    private final List<HelpModel> helpItems = new ArrayList<>();
    private boolean isAdminUser = false;
    /**
     * Starts true and is only ever switched off in loadHelpItems, for users with the admin flag or
     * the add-employees right. It then stays off for the fragment's lifetime.
     */
    boolean applyFilters = true;


    private void setupViews(View v) {
        // Admin mode needs both a matching company code and the admin flag. The admin flag alone
        // does not enable editing or reordering.
        isAdminUser = AppPreferences.getString("KEY_COMPANY_CODE", "").equalsIgnoreCase("ACME") && AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false);

        // RecyclerView
        RecyclerView rvHelps = v.findViewById(ViewIds.rv_helps);
        rvHelps.setHasFixedSize(true);
        rvHelps.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter receives showAddHelpDialog as its callback, so an item handed back from the
        // list opens the form pre-filled with that model.
        adapter = new HelpAdapter(requireActivity(), helpItems, isAdminUser, this::showAddHelpDialog);
        rvHelps.setAdapter(adapter);

        // Buttons
        // Initialize the buttons
        View llAdminLayout = v.findViewById(ViewIds.ll_admin_layout);
        View btnAdd = v.findViewById(ViewIds.btn_add);
        View btnSave = v.findViewById(ViewIds.btn_save);
        View tvInfo = v.findViewById(ViewIds.tv_info);
        // Non-admins never see the add and save controls, so reordering and saving can only happen
        // in admin mode.
        llAdminLayout.setVisibility(isAdminUser ? View.VISIBLE : View.GONE);
        // The drag helper reports moves back through onItemMoved on this fragment.
        if (isAdminUser) {
            // Admins can reorder the items by dragging
            ItemMoveCallback callback = new ItemMoveCallback(this);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            // Attaching the helper is what makes drags call onItemMoved. Without it the list is
            // static.
            touchHelper.attachToRecyclerView(rvHelps);
        }
        tvInfo.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // The load runs last so that the adapter already exists when the result calls
        // notifyDataSetChanged.
        loadHelpItems();
    }

    private void showAddHelpDialog(HelpModel model) {
        Bundle args = new Bundle();
        args.putSerializable("HelpModel", model);
        DialogFragment dialog = HelpFormSheet.newInstance(args);
        dialog.show(getChildFragmentManager(), "AddHelpDialogFragment");
        // After this the form cannot be dismissed with back or an outside tap, only by its own
        // controls.
        dialog.setCancelable(false);
    }

    /**
     * This is the success path of the sequence save. It closes the progress dialog and leaves the
     * screen, so the next visit reloads the saved order.
     */
    private void onPositionsUpdated(Void unused) {
        CommonMethods.showToast("Positions Updated Successfully.");
        CommonMethods.hideProgressDialog(requireActivity());
        requireActivity().onBackPressed();
    }

    /**
     * The items stay in their dragged order locally, so the admin can press save again.
     */
    private void onPositionsUpdateFailed(@NonNull Exception e) {
        CommonMethods.showToast("Positions Update Failed =>" + e.getMessage());
        CommonMethods.hideProgressDialog(requireActivity());
    }

    /**
     * Returning true marks every touch on the root as handled, so touches on empty areas do not
     * fall through to views underneath this layout.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void onNavigationClick(View v) {
        requireActivity().onBackPressed();
    }

    private void setupToolbar(@NonNull View rootView) {
        Toolbar toolbar = rootView.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.help_title));
        // requireActivity throws when the fragment is detached, so every activity access here is
        // guarded.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                // Objects.requireNonNull throws if the host activity has no action bar after the
                // toolbar is set.
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The back arrow works whichever activity hosts the fragment, even when neither branch
            // above made the toolbar the action bar.
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
    }

    public void loadHelpItems() {
        if (!isAdded()) return;
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            // Each branch below hides this dialog again, but only while the fragment is still
            // attached.
            CommonMethods.showProgressDialog(requireActivity());

            if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false) || AppPreferences.getBoolean("KEY_USER_HAS_ADD_EMPLOYEES_RIGHTS", false))
                applyFilters = false;

            // A single-value listener reads the data once. Changes made later elsewhere are not
            // pushed into the list until loadHelpItems runs again.
            AttendanceApplication.helpRef.addListenerForSingleValueEvent(new ValueEventListener() {
                private static int compareBySequence(HelpModel innerItem, HelpModel outerItem) {
                    return Integer.compare(innerItem.getSequence(), outerItem.getSequence());
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    helpItems.clear();
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snap : dataSnapshot.getChildren()) {
                            HelpModel helpItem = snap.getValue(HelpModel.class);
                            if (helpItem != null) {
                                // Admins get every entry, hidden or not, so that they can manage
                                // all of them.
                                if (isAdminUser) {
                                    helpItem.setFirebaseKey(snap.getKey());
                                    helpItems.add(helpItem);
                                } else {
                                    // Non-admins only see entries flagged visible. Entries meant
                                    // for the admin role are dropped only when filtering is on and
                                    // a person is known.
                                    if (helpItem.isVisibility()) {
                                        if (applyFilters && person != null) {
                                            if (!helpItem.getDisplayFor().equalsIgnoreCase(UserRole.ADMIN.getValue())) {
                                                // A "Mark Attendance" entry is kept only when it
                                                // matches the person's setup. An "Email ID" subtitle
                                                // needs the CREDENTIAL or CRAENDITAL mode. A "QR
                                                // Code" subtitle needs QR_CODE. A "Geo-Fencing"
                                                // title needs geo-fence marking on, and a "From
                                                // Anywhere" title needs it off. For example, an
                                                // Email ID, From Anywhere entry shows only for a
                                                // credential-mode person who is not geo-fenced.
                                                if (helpItem.getTitle().startsWith("Mark Attendance")) {
                                                    if ((helpItem.getSubTitle().contains("Email ID")) && (person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.CREDENTIAL.toString()) || person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.CRAENDITAL.toString())) && (helpItem.getTitle().contains("From Anywhere") && !person.isAllowToMarkAttendanceFromGeoFence())) {
                                                        helpItem.setFirebaseKey(snap.getKey());
                                                        helpItems.add(helpItem);
                                                    } else if ((helpItem.getSubTitle().contains("Email ID")) && (person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.CREDENTIAL.toString()) || person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.CRAENDITAL.toString())) && (helpItem.getTitle().contains("Geo-Fencing") && person.isAllowToMarkAttendanceFromGeoFence())) {
                                                        helpItem.setFirebaseKey(snap.getKey());
                                                        helpItems.add(helpItem);
                                                    } else if ((helpItem.getSubTitle().contains("QR Code")) && person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.QR_CODE.toString()) && (helpItem.getTitle().contains("Geo-Fencing") && person.isAllowToMarkAttendanceFromGeoFence())) {
                                                        helpItem.setFirebaseKey(snap.getKey());
                                                        helpItems.add(helpItem);
                                                    } else if ((helpItem.getSubTitle().contains("QR Code")) && person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equalsIgnoreCase(VerificationMode.QR_CODE.toString()) && (helpItem.getTitle().contains("From Anywhere") && !person.isAllowToMarkAttendanceFromGeoFence())) {
                                                        helpItem.setFirebaseKey(snap.getKey());
                                                        helpItems.add(helpItem);
                                                    }
                                                } else {
                                                    helpItem.setFirebaseKey(snap.getKey());
                                                    helpItems.add(helpItem);
                                                }
                                            }
                                        } else {
                                            // With filtering off or no person, every visible entry
                                            // is kept, including admin-role ones.
                                            helpItem.setFirebaseKey(snap.getKey());
                                            helpItems.add(helpItem);
                                        }
                                    }
                                }
                            }
                        }
                        // The sort is ascending by sequence. For example, stored sequences 3, 1, 2
                        // display as 1, 2, 3.
                        if (!helpItems.isEmpty() && helpItems.size() > 1)
                            helpItems.sort((innerItem, outerItem) -> compareBySequence(innerItem, outerItem));
                    }
                    // The adapter is notified even when nothing was found, so a now-empty list is
                    // redrawn.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    if (isAdded()) CommonMethods.hideProgressDialog(requireActivity());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (isAdded()) {
                        CommonMethods.hideProgressDialog(requireActivity());
                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error), databaseError.getMessage(), null, getString(ResourceIds.ok));
                    }
                }
            });
        } else {
            if (isAdded())
                CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    // Moves the item in the list; the new order is saved with the save button.
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Removing first shifts later items down. For example, moving from 0 to 2 in [A, B, C]
        // removes A to give [B, C], then inserts at index 2 to give [B, C, A].
        helpItems.add(toPosition, helpItems.remove(fromPosition));
        // Update UI
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.tv_info) {
            if (isAdded())
                CommonMethods.showInfoDialog(requireActivity(), "");
        } else if (viewId == ViewIds.btn_add) {
            if (!isAdded()) return;
            Bundle args = new Bundle();
            // The size is passed so that a new entry is positioned after every existing one.
            args.putInt("Position", helpItems.size());
            DialogFragment dialog = HelpFormSheet.newInstance(args);
            dialog.show(getChildFragmentManager(), "AddHelpDialogFragment");
            dialog.setCancelable(false);
        } else if (viewId == ViewIds.btn_save) {
            if (!isAdded()) return;
            if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showToast(getString(ResourceIds.no_internet_connection));
                return;
            }
            // An empty list returns without any feedback and without touching the database.
            if (helpItems.isEmpty()) return;
            CommonMethods.showProgressDialog(requireActivity());
            // Create a map to hold updates
            Map<String, Object> updates = new HashMap<>();
            for (int i = 0; i < helpItems.size(); i++) {
                // Each item's list index becomes its sequence. For example, after dragging B above
                // A, the map holds "B-key/sequence" = 0 and "A-key/sequence" = 1. Every loaded
                // item had its key set, so the key is present.
                updates.put(helpItems.get(i).getFirebaseKey().concat("/sequence"), i);
            }
            // updateChildren applies all of the sequence paths in one write, so the new order is
            // stored as a whole or the failure handler runs.
            AttendanceApplication.helpRef.updateChildren(updates)
                    .addOnSuccessListener(this::onPositionsUpdated).addOnFailureListener(this::onPositionsUpdateFailed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu lets this fragment take part in the toolbar's options menu.
        setHasOptionsMenu(true);
    }

    public HelpListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(StringIds.fragment_help_list, container, false);
        rootView.setOnTouchListener((v, event) -> {
            // Consume the touch event to prevent interaction.
            return consumeTouch(v, event);
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // System.gc only suggests a collection to the runtime; it does not force one.
        System.gc();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Extract the PersonModel from the arguments
        if (getArguments() != null)
            person = (PersonModel) getArguments().getSerializable("Person");
        setupToolbar(view);
        setupViews(view);
    }
}
