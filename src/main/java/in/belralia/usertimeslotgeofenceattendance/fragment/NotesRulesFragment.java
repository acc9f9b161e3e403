/*
 * Reads the company's notes once each time the view is created and shows them in a list shared
 * with the adapter, toggling an empty-state label after every change. The add button is visible
 * only when the stored admin flag is true. It opens a dialog whose Save button validates the
 * inputs itself. saveNote then pushes a new child under the same company path used for reading,
 * sends the announcement and prepends the note locally instead of reloading. Both network paths
 * check connectivity first and wrap the request in the shared progress dialog.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotesAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.NotesModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The company's important notes / rules for employees (admin module 33). Admins add a note (title
 * and text, dated today); it is stored under the company and announced to the company's users as
 * an "Extra" push whose heading carries "( NOTE )".
 */
public class NotesRulesFragment extends Fragment {
    /**
     * Shared by reference with the adapter; cleared and refilled on load, prepended on save.
     */
    private final List<NotesModel> notes = new ArrayList<>();
    private NotesAdapter adapter;
    private TextView emptyView;

    /**
     * Notes node, then the stored company code; loading and saving both go through here, so they
     * always address the same company path.
     */
    private DatabaseReference notesRef() {
        return AttendanceApplication.rootRef.child(AppConstants.NOTES_NODE)
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_rules, container, false);
        // Consume touches so they do not reach the views underneath this fragment
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.notes_rules_title));
        // Action bar setup happens only under the admin dashboard; requireNonNull throws there if
        // no support action bar results.
        if (requireActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        emptyView = view.findViewById(R.id.tv_no_notes);
        RecyclerView recyclerView = view.findViewById(R.id.rv_notes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NotesAdapter(requireActivity(), notes);
        recyclerView.setAdapter(adapter);

        Button addButton = view.findViewById(R.id.btn_add_note);
        // Users who are not admins get a read-only list.
        addButton.setVisibility(AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false) ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> showAddNoteDialog());
        // Runs on every view creation, for example when coming back from the back stack; the list
        // is refilled, not appended to.
        loadNotes();
    }

    /**
     * Reads the company's notes once, newest first.
     */
    private void loadNotes() {
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }
        CommonMethods.showProgressDialog(requireActivity());
        // A single read, so notes saved elsewhere afterwards appear only after the view is created
        // again.
        notesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                CommonMethods.hideProgressDialog(getActivity());
                // Cleared before refilling so a repeated load does not duplicate rows.
                notes.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    NotesModel note = child.getValue(NotesModel.class);
                    if (note != null) {
                        // Children arrive in key order and push keys grow with time, so inserting
                        // each at index 0 gives newest first; keys k1, k2, k3 end up as k3, k2,
                        // k1. Children that map to null are skipped.
                        notes.add(0, note);
                    }
                }
                showNotes();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                CommonMethods.hideProgressDialog(getActivity());
                CommonMethods.showToast(error.getMessage());
            }
        });
    }

    private void showNotes() {
        // Guards a call made before the view has created the adapter.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // Visibility follows the list after every refresh: an empty company shows the label, and
        // the first save hides it.
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showAddNoteDialog() {
        if (!isAdded()) {
            return;
        }
        View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_note, null, false);
        EditText titleInput = dialogView.findViewById(R.id.et_note_title);
        EditText descriptionInput = dialogView.findViewById(R.id.et_note_description);
        // The null positive listener, replaced in the show listener, stops the dialog from closing
        // on its own; it closes only after a successful save, so invalid input keeps what was
        // typed.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.add_note))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.save), null)
                .setNegativeButton(getString(R.string.cancel), (d, which) -> d.dismiss())
                .create();
        // The button exists only once the dialog is shown, hence the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String title = titleInput.getText().toString().trim();
            String description = descriptionInput.getText().toString().trim();
            // Checked after trimming, so input made only of spaces counts as empty; the title is
            // checked first and only one toast is shown.
            if (title.isEmpty()) {
                CommonMethods.showToast("Enter Title.");
            } else if (description.isEmpty()) {
                CommonMethods.showToast("Enter Description.");
            } else {
                saveNote(title, description, dialog);
            }
        }));
        dialog.show();
    }

    private void saveNote(String title, String description, AlertDialog dialog) {
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }
        NotesModel note = new NotesModel();
        note.setTitle(title);
        note.setDescription(description);
        // Today's date in the device's default locale and time zone, in the app's shared date
        // pattern.
        note.setDate(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.getDefault()).format(new Date()));
        // Captured now because the success callback may run after detach, when requireActivity and
        // getString would throw.
        FragmentActivity activity = requireActivity();
        String noteAddedMessage = getString(R.string.note_added);
        CommonMethods.showProgressDialog(activity);
        // push creates a new unique child key, so a save never overwrites an existing note.
        DatabaseReference noteRef = notesRef().push();
        noteRef.setValue(note)
                .addOnSuccessListener(unused -> {
                    CommonMethods.hideProgressDialog(getActivity());
                    dialog.dismiss();
                    CommonMethods.showToast(noteAddedMessage);
                    String companyCode = AppPreferences.getString("KEY_COMPANY_CODE", "");
                    // The topic is the company code followed by "_Users"; for company ABC it is
                    // ABC_Users.
                    CommonMethods.sendNotification(activity, "Extra", title.concat(" ( NOTE )"), description,
                            companyCode.concat("_").concat("Users"));
                    // Prepending the saved object matches the newest-first order of a load without
                    // another read.
                    notes.add(0, note);
                    showNotes();
                })
                .addOnFailureListener(e -> {
                    CommonMethods.hideProgressDialog(getActivity());
                    // On failure the dialog stays open with its inputs, so the save can be tried
                    // again.
                    CommonMethods.showToast(e.getMessage());
                });
    }
}
