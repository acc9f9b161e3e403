/*
 * Bottom sheet where a user writes a title, a description and an optional link, picks one or more
 * branches from the list passed in its arguments, and then either sends a notification to each
 * selected branch or first stores an announcement and then notifies. onViewCreated reads the
 * branch list, binds the three input fields and the selectable list adapter, and routes the close
 * icon and both buttons to onClick. Both send paths check the same fields in the same order and
 * need a network connection. The announcement path writes to the database and only sends
 * notifications after that write succeeds.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapter.SelectableLocationAdapter;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AnnouncementModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BroadcastNotificationSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    // ui components
    private SelectableLocationAdapter selectableLocationAdapter;
    /**
     * Bound in onViewCreated, which is also where the click listeners are set, so onClick only
     * runs once these fields hold views.
     */
    private EditText etTitle, etDescription, etLink;

    // consumes every touch so it does not reach the views behind the sheet
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Creates the sheet with the given arguments; onViewCreated reads a serializable list of
     * branches from the "BranchList" key of this bundle.
     */
    public static BroadcastNotificationSheet newInstance(Bundle bundle) {

        BroadcastNotificationSheet broadcastNotificationSheet = new BroadcastNotificationSheet();
        broadcastNotificationSheet.setArguments(bundle);
        return broadcastNotificationSheet;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the close icon and both send buttons, branching on the id of the
        // clicked view.
        int id = v.getId();
        if (id == ViewIds.imgClose) {
            dismiss();
        } else if (id == ViewIds.btnSendNotification) {
            String strTitle = etTitle.getText().toString().trim();
            String strDescription = etDescription.getText().toString().trim();
            String strLink = etLink.getText().toString().trim();

            if (strTitle.isEmpty()) {
                CommonMethods.showToast("Enter Title.");
            } else if (strDescription.isEmpty()) {
                CommonMethods.showToast("Enter Description.");
            } else if (!TextUtils.isEmpty(strLink) && !strLink.startsWith("http://") && !strLink.startsWith("https://")) {
                CommonMethods.showToast("Enter Valid Link.");
            } else if (selectableLocationAdapter.getSelectedItems().isEmpty()) {
                CommonMethods.showToast("Select Branch.");
            } else {
                // requireActivity throws when the fragment is not attached, so the send stops
                // quietly if the sheet has already been detached.
                if (!isAdded()) return;

                if (CommonMethods.isNetworkAvailable(requireActivity())) {
                    // Sends one notification per selected branch, each aimed at a target built
                    // from the company code, "_Branch_", the branch code and "_Users"; with
                    // company code C1 and branch code B7 the target is "C1_Branch_B7_Users". The
                    // title gets " ( BROADCAST )" appended.
                    int totalBranches = selectableLocationAdapter.getSelectedItems().size();
                    for (int i = 0; i < totalBranches; i++) {
                        CommonMethods.sendNotification(requireActivity(), "Extra",
                                strTitle.concat(" ( BROADCAST )"), strDescription, strLink,
                                AppPreferences.getString("KEY_COMPANY_CODE", "")
                                        .concat("_")
                                        .concat("Branch")
                                        .concat("_")
                                        .concat(selectableLocationAdapter.getSelectedItems().get(i).getCode())
                                        .concat("_")
                                        .concat("Users"));
                    }
                    // The success toast and dismissal follow straight after the calls are made,
                    // without waiting on any result from sendNotification.
                    CommonMethods.showToast("Notification sent successfully.");
                    dismiss();
                } else {
                    CommonMethods.showNoInternetDialog(requireActivity());
                }
            }
        } else if (id == ViewIds.btnSendAnnouncement) {
            String strTitle = etTitle.getText().toString().trim();
            String strDescription = etDescription.getText().toString().trim();
            String strLink = etLink.getText().toString().trim();

            if (strTitle.isEmpty()) {
                CommonMethods.showToast("Enter Title.");
            } else if (strDescription.isEmpty()) {
                CommonMethods.showToast("Enter Description.");
            } else if (!TextUtils.isEmpty(strLink) && !strLink.startsWith("http://") && !strLink.startsWith("https://")) {
                CommonMethods.showToast("Enter Valid Link.");
            } else if (selectableLocationAdapter.getSelectedItems().isEmpty()) {
                CommonMethods.showToast("Select Branch.");
            } else {
                if (!isAdded()) return;

                if (CommonMethods.isNetworkAvailable(requireActivity())) {
                    // The activity is captured here because the database callbacks below run
                    // later, when the fragment may no longer be attached and requireActivity would
                    // throw.
                    FragmentActivity activity = requireActivity();
                    CommonMethods.showProgressDialog(activity);

                    int totalBranches = selectableLocationAdapter.getSelectedItems().size();
                    ArrayList<LocationModel> branchList = selectableLocationAdapter.getSelectedItems();
                    // comma separated names and codes of the selected branches
                    String strBranches = "";
                    String strBranchesCodes = "";
                    // Every name and code is followed by a comma, including the last; branches
                    // named North and South with codes N1 and S2 give "North,South," and "N1,S2,".
                    for (int i = 0; i < totalBranches; i++) {
                        if (strBranches.trim().isEmpty()) {
                            strBranches = branchList.get(i).getName().concat(",");
                            strBranchesCodes = branchList.get(i).getCode().concat(",");
                        } else {
                            strBranches = strBranches.concat(branchList.get(i).getName()).concat(",");
                            strBranchesCodes = strBranchesCodes.concat(branchList.get(i).getCode()).concat(",");
                        }
                    }

                    AnnouncementModel announcementModel = new AnnouncementModel();
                    announcementModel.setTitle(strTitle);
                    announcementModel.setDescription(strDescription);
                    announcementModel.setLink(strLink);
                    announcementModel.setForBranches(strBranches);
                    announcementModel.setForBranchesCodes(strBranchesCodes);
                    // Date and date time are formatted separately in the device's default locale,
                    // using the app's two format constants.
                    announcementModel.setDate(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.getDefault())
                            .format(new Date()));
                    announcementModel.setDateTime(new SimpleDateFormat(AppConstants.DATE_TIME_FORMAT, Locale.getDefault())
                            .format(new Date()));

                    // store the announcement, then notify every selected branch
                    String strKey = AttendanceApplication.announcementsRef.push().getKey();
                    // A new unique key from push() names the record, which is stored under the
                    // company code; the progress dialog stays up until one of the two listeners
                    // hides it.
                    AttendanceApplication.announcementsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(strKey)
                            .setValue(announcementModel).addOnSuccessListener(unused -> {
                                // Notifications go out only after the write succeeds, using the
                                // same per-branch target as the plain notification path; dismissal
                                // is skipped if the sheet was detached in the meantime.
                                for (int i = 0; i < totalBranches; i++) {
                                    CommonMethods.sendNotification(activity, "Extra",
                                            strTitle.concat(" ( BROADCAST )"), strDescription, strLink,
                                            AppPreferences.getString("KEY_COMPANY_CODE", "")
                                                    .concat("_")
                                                    .concat("Branch")
                                                    .concat("_")
                                                    .concat(selectableLocationAdapter.getSelectedItems().get(i).getCode())
                                                    .concat("_")
                                                    .concat("Users"));
                                }
                                CommonMethods.showToast("Notification sent successfully.");
                                CommonMethods.hideProgressDialog(activity);
                                if (isAdded()) dismiss();
                            }).addOnFailureListener(e -> {
                                // On failure the database error message is shown and the sheet
                                // stays open with its input, so the user can try again.
                                CommonMethods.showToast(e.getMessage());
                                CommonMethods.hideProgressDialog(activity);
                            });

                } else {
                    CommonMethods.showNoInternetDialog(requireActivity());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.sheetBroadcastNotification, viewGroup, false);
        view.setOnTouchListener(BroadcastNotificationSheet::consumeTouch);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays null when the sheet was created without arguments, and is then handed to the
        // adapter as null.
        ArrayList<LocationModel> locationList = null;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            locationList = (ArrayList<LocationModel>) bundle.getSerializable("BranchList");
        }

        // initialize ui components
        etTitle = view.findViewById(ViewIds.etTitle);
        etDescription = view.findViewById(ViewIds.etDescription);
        etLink = view.findViewById(ViewIds.etLink);
        ImageView imgClose = view.findViewById(ViewIds.imgClose);
        Button btnSendNotification = view.findViewById(ViewIds.btnSendNotification);
        Button btnSendAnnouncement = view.findViewById(ViewIds.btnSendAnnouncement);
        RecyclerView rcvLocations = view.findViewById(ViewIds.rcvLocations);

        // initialize branch list
        rcvLocations.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rcvLocations.addItemDecoration(new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL));
        // The adapter tracks which branches are ticked; onClick reads its selected items both to
        // validate and to build the notification targets.
        selectableLocationAdapter = new SelectableLocationAdapter(getActivity(), locationList);
        rcvLocations.setAdapter(selectableLocationAdapter);

        imgClose.setOnClickListener(this);
        btnSendNotification.setOnClickListener(this);
        btnSendAnnouncement.setOnClickListener(this);
    }
}
