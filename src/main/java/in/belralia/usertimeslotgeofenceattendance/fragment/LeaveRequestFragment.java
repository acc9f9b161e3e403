/*
 * Shows one tab of leave requests for a single node key and year, filtered by one status, and lets
 * the user approve, reject, return to pending or delete each request. The key and status arrive as
 * fragment arguments and are read in onViewCreated, which also builds the list, adapter and count
 * badge. onResume then clears the list and reloads it from the database each time the fragment is
 * shown. The database path and year come from the parent fragment, which must be a
 * LeaveStatusFragment2 or a LeaveStatusFragment, and every adapter action asks for confirmation
 * before it writes. After a successful write the row is removed locally, the count is updated and
 * the parent is asked to refresh its own data.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.Layouts;
import res.Strings;
import res.Styles;
import res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import app.listener.DialogStateListener;

import app.adapter.LeaveRequestAdapter;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LeaveRequestFragment extends Fragment {

    /**
     * firebaseKey is the node under the company code whose requests are read and written, and it
     * is joined with the company code to form the notification target; leaveStatus is matched
     * against each request's leaveStatus child and is also handed to the adapter.
     */
    private String firebaseKey, leaveStatus;

    /**
     * The adapter holds this same list instance, so every add, remove or clear must be followed by
     * a notify call on the adapter. Keeping it final means the adapter's reference never goes
     * stale.
     */
    private final ArrayList<LeaveModel> leaves = new ArrayList<>();
    private LeaveRequestAdapter adapter;

    /**
     * The count badge stays hidden while the list is empty and shows the number of rows otherwise.
     */
    private RelativeLayout countLayout;
    private TextView countView;

    /**
     * The values are stored in the argument Bundle so they survive fragment recreation. The keys
     * must match the ones read back in onViewCreated.
     */
    public static LeaveRequestFragment newInstance(String fireBaseKey, String leaveStatus) {
        LeaveRequestFragment fragment = new LeaveRequestFragment();
        Bundle args = new Bundle();
        args.putString("fireBaseKey", fireBaseKey);
        args.putString("leaveStatus", leaveStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_leave_requests, container, false);
    }

    /**
     * Runs after onViewCreated, so the views and adapter already exist. loadLeaves only appends,
     * so the list and badge are reset first: a tab showing 3 rows that resumes with 3 matches ends
     * with 3 rows, not 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        countLayout.setVisibility(View.GONE);
        countView.setText(String.valueOf(0));
        leaves.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadLeaves();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments both fields stay null, and the query below would then be built on a
        // null child key.
        if (getArguments() != null) {
            firebaseKey = getArguments().getString("fireBaseKey");
            leaveStatus = getArguments().getString("leaveStatus");
        }
        // Clears any rows left from a previous view of this same fragment instance, before the
        // adapter is attached.
        leaves.clear();

        countLayout = view.findViewById(ViewIds.count_layout);
        countView = view.findViewById(ViewIds.count_text);
        countLayout.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(ViewIds.leave_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter's three callbacks below each check that the fragment is attached, show a
        // confirmation dialog, and then start one database operation.
        adapter = new LeaveRequestAdapter(getActivity(), leaves, leaveStatus, new LeaveRequestAdapter.LeaveActionListener() {
            @Override
            public void onApproveOrReject(LeaveModel model, int position, boolean approve) {
                // requireActivity throws when the fragment is detached, so a click that arrives
                // after detachment is ignored here.
                if (!isAdded()) {
                    return;
                }
                String message = approve ? "Are you sure to approve this leave request?" : "Are you sure to reject this leave request?";
                // In this listener onDialogOpen acts as the confirm path and onDialogClose as the
                // cancel path; both dismiss the dialog themselves.
                CommonMethods.showAlertDialog(requireActivity(), approve ? "Approve Leave" : "Reject Leave", message, null, approve ? "Approve Leave Now" : "Reject Leave Now", getString(Strings.cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                        // Approval writes at once with no dialog to close, while rejection first
                        // opens the reason dialog, which then calls updateLeaveStatus.
                        if (approve) {
                            updateLeaveStatus(null, model, position, approve);
                        } else {
                            showRejectDialog(model, position, approve);
                        }
                    }

                    @Override
                    public void onDialogClose(AlertDialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onCancel(LeaveModel model, int position) {
                if (!isAdded()) {
                    return;
                }
                // Offers to move an approved request back to pending through setLeavePending.
                CommonMethods.showAlertDialog(requireActivity(), "Convert Leave", "This leave is currently Approved. Do you want to convert this leave back to Pending?", null, "Convert To Pending Now", getString(Strings.cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                        setLeavePending(null, model, position);
                    }

                    @Override
                    public void onDialogClose(AlertDialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onRemind(LeaveModel model, int position) {
                if (!isAdded()) {
                    return;
                }
                // Confirms and then deletes the request, together with any attached proof file,
                // through removeLeave.
                CommonMethods.showAlertDialog(requireActivity(), "Remove Leave", "Are you sure to remove this leave request?", null, "Remove Leave Now", getString(Strings.cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                        removeLeave(model, position);
                    }

                    @Override
                    public void onDialogClose(AlertDialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads leaveRequestsRef / company code / firebaseKey / year and keeps only the children whose
     * leaveStatus equals this tab's status. It is a one-shot read with no live listener, so later
     * database changes appear only after the next onResume.
     */
    private void loadLeaves() {
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            Query query = null;
            if (getParentFragment() instanceof LeaveStatusFragment2) {
                LeaveStatusFragment2 parent = ((LeaveStatusFragment2) getParentFragment());
                // This parent supplies the year as the trimmed text of its txtYear view.
                query = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.txtYear.getText().toString().trim()).orderByChild("leaveStatus").equalTo(leaveStatus);
            } else if (getParentFragment() instanceof LeaveStatusFragment) {
                LeaveStatusFragment parent = ((LeaveStatusFragment) getParentFragment());
                // This parent supplies the year from its selectedYear field.
                query = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.selectedYear).orderByChild("leaveStatus").equalTo(leaveStatus);
            }
            // With any other parent the method returns here, before the progress dialog is shown,
            // so no dialog is left open.
            if (query == null) {
                return;
            }
            CommonMethods.showProgressDialog(requireActivity());
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // When nothing matches, the list stays empty and the badge stays hidden as
                    // onResume left it.
                    if (snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            LeaveModel model = snapshot1.getValue(LeaveModel.class);
                            if (model != null) {
                                // The child key is kept on the model because the later update and
                                // remove calls address the request by this key.
                                model.setFirebaseKey(snapshot1.getKey());
                                leaves.add(model);
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // For example, 4 matching requests make the badge visible with the text 4.
                        if (!leaves.isEmpty()) {
                            countLayout.setVisibility(View.VISIBLE);
                            countView.setText(String.valueOf(leaves.size()));
                        }
                    }
                    CommonMethods.hideProgressDialog(getActivity());
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read closes the progress dialog and shows the database error
                    // message.
                    CommonMethods.hideProgressDialog(getActivity());
                    CommonMethods.showToast(error.getMessage());
                }
            });
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * Collects a required rejection reason in a custom dialog and passes that dialog to
     * updateLeaveStatus, so it closes only after the write succeeds.
     */
    private void showRejectDialog(LeaveModel model, int position, boolean approve) {
        if (!isAdded()) {
            return;
        }
        View dialogLayout = LayoutInflater.from(requireActivity()).inflate(Layouts.dialog_reject_reason, null);
        TextView titleText = dialogLayout.findViewById(ViewIds.dialog_title);
        EditText reasonEdit = dialogLayout.findViewById(ViewIds.reason_input);
        Button rejectButton = dialogLayout.findViewById(ViewIds.positive_button);
        Button cancelButton = dialogLayout.findViewById(ViewIds.negative_button);

        titleText.setText("Leave Reject Reason");
        rejectButton.setText("Reject Leave Now");
        cancelButton.setText(getString(Strings.cancel));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), Styles.dialog_theme);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        // With both flags off, back presses and outside taps cannot close the dialog, so only the
        // two buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        rejectButton.setOnClickListener(view -> {
            // A reason made only of spaces counts as empty, so the toast is shown and the dialog
            // stays open.
            if (TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
                CommonMethods.showToast(getString(Strings.reject_reason_required));
            } else {
                // updateLeaveStatus reads the reason from the model, so it must be set on the
                // model before that call.
                model.setLeaveRejectReason(reasonEdit.getText().toString().trim());
                // The dialog is dismissed only in the success listener, so after a failed write it
                // stays open and the user can try again.
                updateLeaveStatus(dialog, model, position, approve);
            }
        });

        cancelButton.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Sets the request back to PENDING and removes its reason and decision date. The dialog
     * argument is dismissed on success when it is not null.
     */
    private void setLeavePending(DialogInterface dialog, LeaveModel model, int position) {
        if (!isAdded()) {
            return;
        }
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            HashMap<String, Object> update = new HashMap<>();
            update.put("leaveStatus", "PENDING");
            // In Firebase updateChildren, a null value deletes that child, so the reason and date
            // fields are removed rather than stored as empty.
            update.put("leaveRejectReason", null);
            update.put("leaveApproveRejectDate", null);

            // The same year lookup is used as in loadLeaves, so the write reaches the same node
            // the row was read from.
            DatabaseReference reference = null;
            if (getParentFragment() instanceof LeaveStatusFragment2) {
                LeaveStatusFragment2 parent = ((LeaveStatusFragment2) getParentFragment());
                reference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.txtYear.getText().toString().trim()).child(model.getFirebaseKey());
            } else if (getParentFragment() instanceof LeaveStatusFragment) {
                LeaveStatusFragment parent = ((LeaveStatusFragment) getParentFragment());
                reference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.selectedYear).child(model.getFirebaseKey());
            }
            if (reference == null) {
                return;
            }
            CommonMethods.showProgressDialog(requireActivity());
            reference.updateChildren(update).addOnSuccessListener(unused -> {
                CommonMethods.hideProgressDialog(getActivity());
                if (dialog != null) {
                    dialog.dismiss();
                }

                CommonMethods.showToast("Leave status updated successfully!");
                // The message names the current user from the KEY_USER_NAME preference and goes to
                // the target company code + "_" + firebaseKey.
                CommonMethods.sendNotification(getActivity(), "Leave", "Leave Status Updated", "Your already approved " + model.getLeaveType().toLowerCase() + " for " + model.getFromDate() + " - " + model.getToDate() + " date has been changed to 'Pending' by " + AppPreferences.getString("KEY_USER_NAME", "") + "(Admin). Kindly check.", AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + firebaseKey);

                // LeaveStatusFragment2 reloads its status data and sets interstitialLoaded, while
                // LeaveStatusFragment reloads its balances.
                if (getParentFragment() != null) {
                    if (getParentFragment() instanceof LeaveStatusFragment2) {
                        ((LeaveStatusFragment2) getParentFragment()).loadLeaveStatus();
                        ((LeaveStatusFragment2) getParentFragment()).interstitialLoaded = true;
                    } else if (getParentFragment() instanceof LeaveStatusFragment) {
                        ((LeaveStatusFragment) getParentFragment()).loadLeaveBalances();
                    }
                }

                // The request no longer matches this tab's status, so its row is dropped at the
                // position captured when the action began. For example, 3 rows minus row 1 leaves
                // 2 and the badge reads 2, and removing the last row hides the badge.
                leaves.remove(position);
                if (adapter != null) {
                    adapter.notifyItemRemoved(position);
                }
                if (!leaves.isEmpty()) {
                    countView.setText(String.valueOf(leaves.size()));
                } else {
                    countLayout.setVisibility(View.GONE);
                }
            }).addOnFailureListener(e -> CommonMethods.hideProgressDialog(getActivity()));
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * Writes the approve or reject decision for one request. The dialog argument is the reason
     * dialog for a rejection and null for an approval.
     */
    private void updateLeaveStatus(DialogInterface dialog, LeaveModel model, int position, boolean approve) {
        if (!isAdded()) {
            return;
        }
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            HashMap<String, Object> update = new HashMap<>();
            update.put("leaveStatus", approve ? "APPROVE" : "REJECT");
            // An approval clears any earlier reason, since the null value deletes the child, while
            // a rejection stores the reason set in showRejectDialog.
            update.put("leaveRejectReason", approve ? null : model.getLeaveRejectReason());
            // The date is formatted with Locale.US, so its digits and month names do not depend on
            // the device locale.
            update.put("leaveApproveRejectDate", new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(new Date()));

            DatabaseReference reference = null;
            if (getParentFragment() instanceof LeaveStatusFragment2) {
                LeaveStatusFragment2 parent = ((LeaveStatusFragment2) getParentFragment());
                reference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.txtYear.getText().toString().trim()).child(model.getFirebaseKey());
            } else if (getParentFragment() instanceof LeaveStatusFragment) {
                LeaveStatusFragment parent = ((LeaveStatusFragment) getParentFragment());
                reference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.selectedYear).child(model.getFirebaseKey());
            }
            if (reference == null) {
                return;
            }
            CommonMethods.showProgressDialog(requireActivity());
            reference.updateChildren(update).addOnSuccessListener(unused -> {
                CommonMethods.hideProgressDialog(getActivity());
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Let other screens refresh their leave application count
                Intent intent = new Intent();
                // The action string is the package name followed by .LeaveApplicationCount, and
                // receivers must register for exactly this action.
                intent.setAction(AttendanceApplication.getAppContext().getPackageName() + ".LeaveApplicationCount");
                try {
                    // setPackage limits delivery of the broadcast to components of this app.
                    intent.setPackage(AttendanceApplication.getAppContext().getPackageName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The broadcast is sent through the application context, so it does not depend on
                // this fragment still being attached.
                AttendanceApplication.getAppContext().sendBroadcast(intent);

                CommonMethods.showToast(approve ? "Leave approved successfully!" : "Leave rejected successfully!");
                // The text names the approver through getNameOfEmployeeToWhomLeaveRequestSend and
                // goes to the same company code + "_" + firebaseKey target that setLeavePending
                // uses.
                CommonMethods.sendNotification(getActivity(), "Leave", approve ? "Leave Approved" : "Leave Rejected", approve ? "Your " + model.getLeaveType().toLowerCase() + " for " + model.getFromDate() + " - " + model.getToDate() + " date has been approved by " + model.getNameOfEmployeeToWhomLeaveRequestSend() + ". Kindly check." : "Your " + model.getLeaveType().toLowerCase() + " for " + model.getFromDate() + " - " + model.getToDate() + " date has been rejected by " + model.getNameOfEmployeeToWhomLeaveRequestSend() + ". Kindly check.", AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + firebaseKey);

                // The parent's refresh runs before the local row removal, which is the same order
                // used in setLeavePending.
                if (getParentFragment() != null) {
                    if (getParentFragment() instanceof LeaveStatusFragment2) {
                        ((LeaveStatusFragment2) getParentFragment()).loadLeaveStatus();
                        ((LeaveStatusFragment2) getParentFragment()).interstitialLoaded = true;
                    } else if (getParentFragment() instanceof LeaveStatusFragment) {
                        ((LeaveStatusFragment) getParentFragment()).loadLeaveBalances();
                    }
                }

                // The decided request no longer matches this tab's status, so it leaves the list
                // in the same way as in setLeavePending.
                leaves.remove(position);
                if (adapter != null) {
                    adapter.notifyItemRemoved(position);
                }
                if (!leaves.isEmpty()) {
                    countView.setText(String.valueOf(leaves.size()));
                } else {
                    countLayout.setVisibility(View.GONE);
                }
            }).addOnFailureListener(e -> CommonMethods.hideProgressDialog(getActivity()));
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * Deletes the request node at the same year path used for reads, then deletes its proof file
     * if one is named. Unlike the status updates, a failure here is reported in a toast.
     */
    private void removeLeave(LeaveModel model, int position) {
        if (!isAdded()) {
            return;
        }
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            DatabaseReference reference = null;
            if (getParentFragment() instanceof LeaveStatusFragment2) {
                LeaveStatusFragment2 parent = ((LeaveStatusFragment2) getParentFragment());
                reference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.txtYear.getText().toString().trim()).child(model.getFirebaseKey());
            } else if (getParentFragment() instanceof LeaveStatusFragment) {
                LeaveStatusFragment parent = ((LeaveStatusFragment) getParentFragment());
                reference = AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(parent.selectedYear).child(model.getFirebaseKey());
            }
            if (reference == null) {
                return;
            }
            CommonMethods.showProgressDialog(requireActivity());
            // removeValue deletes the whole request node, including all its children.
            reference.removeValue().addOnSuccessListener(unused -> {
                CommonMethods.hideProgressDialog(getActivity());
                CommonMethods.showToast("Leave deleted successfully!");

                // The proof file lives under leaveProofsRef / company code / firebaseKey / proof
                // name. It is deleted only when the name is not blank, and the result of that
                // delete is not observed.
                if (model.getProofName() != null && !model.getProofName().trim().isEmpty()) {
                    AttendanceApplication.leaveProofsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(firebaseKey).child(model.getProofName()).delete();
                }

                // Here the local row is removed before the parent refresh, which is the reverse of
                // the order in the two status updates.
                leaves.remove(position);
                if (adapter != null) {
                    adapter.notifyItemRemoved(position);
                }
                if (!leaves.isEmpty()) {
                    countView.setText(String.valueOf(leaves.size()));
                } else {
                    countLayout.setVisibility(View.GONE);
                }

                if (getParentFragment() != null) {
                    if (getParentFragment() instanceof LeaveStatusFragment2) {
                        ((LeaveStatusFragment2) getParentFragment()).loadLeaveStatus();
                        ((LeaveStatusFragment2) getParentFragment()).interstitialLoaded = true;
                    } else if (getParentFragment() instanceof LeaveStatusFragment) {
                        ((LeaveStatusFragment) getParentFragment()).loadLeaveBalances();
                    }
                }
            }).addOnFailureListener(e -> {
                // On failure the list is left unchanged, and the toast adds the error message to
                // its text.
                CommonMethods.hideProgressDialog(getActivity());
                CommonMethods.showToast("Failed To Remove Leave : " + e.getMessage());
            });
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }
}
