/*
 * Displays leave requests in a RecyclerView, binding each LeaveModel to a card that shows only the
 * action buttons the current user may use, or a single placeholder row when the list is empty.
 * getItemCount and getItemViewType together report one row with the empty view type when there are
 * no requests. onCreateViewHolder picks the layout for that type, and onBindViewHolder fills
 * either holder. Button clicks go through private handlers that resolve the row's current adapter
 * position and pass the request to the LeaveActionListener supplied by the caller, while calling
 * and proof preview are handled here directly. The admin flag is read once at construction, but
 * the current user's key is read from preferences on every bind.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class LeaveRequestAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks the hosting screen implements to act on a request; each one receives the request
     * and its adapter position at the time of the click, and isApprove is true for the approve
     * button and false for reject.
     */
    public static interface LeaveActionListener {
        void onApproveOrReject(LeaveModel leave, int position, boolean isApprove);

        void onRemind(LeaveModel leave, int position);

        void onCancel(LeaveModel leave, int position);
    }

    private final Activity activity;
    /**
     * The caller's list is kept by reference, not copied, and each entry is cast to LeaveModel
     * when read, so changes made to it by the caller appear here once the adapter is notified.
     */
    ArrayList leaveRequests;
    private final LeaveActionListener listener;
    /**
     * Read only once in the constructor, so a later change to the stored admin setting affects
     * only adapters created after it.
     */
    private final boolean isAdmin;
    // view type of the placeholder row shown when the list is empty
    final int empty;

    public LeaveRequestAdapter(Activity activity, ArrayList arrayList, String str, LeaveActionListener leaveActionListener) {
        // The placeholder type is compared against what getItemViewType returns; the base
        // implementation returns 0, so this value keeps the two kinds of row apart.
        this.empty = 77777;
        this.activity = activity;
        this.leaveRequests = arrayList;
        this.listener = leaveActionListener;
        this.isAdmin = AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false);
    }

    /**
     * The position is read when the click happens, not at bind time, so the request looked up is
     * the one now in that row; NO_POSITION (-1) occurs while the row is being removed, and the
     * click is then dropped.
     */
    private void onApproveClicked(RecyclerView.ViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        LeaveModel leaveModel = (LeaveModel) this.leaveRequests.get(position);
        this.listener.onApproveOrReject(leaveModel, position, true);
    }

    /**
     * Differs from onApproveClicked only in passing false as isApprove.
     */
    private void onRejectClicked(RecyclerView.ViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        LeaveModel leaveModel = (LeaveModel) this.leaveRequests.get(position);
        this.listener.onApproveOrReject(leaveModel, position, false);
    }

    /**
     * Unlike approve and reject, remind and cancel pass the LeaveModel captured when the row was
     * bound, together with the position current at click time.
     */
    private void onRemindClicked(LeaveModel leaveModel, RecyclerView.ViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        this.listener.onRemind(leaveModel, position);
    }

    private void onCancelClicked(LeaveModel leaveModel, RecyclerView.ViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        this.listener.onCancel(leaveModel, position);
    }

    /**
     * Dials the mobile number of the employee the request was sent to; no position check is made,
     * since no list lookup is needed.
     */
    private void onCallClicked(LeaveModel leaveModel, View view) {
        CommonMethods.callNumber(this.activity, leaveModel.getMobileNoOfEmployeeToWhomLeaveRequestSend());
    }

    /**
     * The proof URI is read from the tag set on the icon during binding, so that tag must hold a
     * String.
     */
    private void onProofClicked(View view) {
        CommonMethods.showImagePreview(this.activity, (String) view.getTag());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // An empty list still yields one row so the placeholder can be shown; for example, 0
        // requests gives 1 and 5 requests gives 5.
        return !this.leaveRequests.isEmpty() ? this.leaveRequests.size() : 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // When the list is empty, every position gets the placeholder type; otherwise every row
        // gets the default type.
        return this.leaveRequests.isEmpty() ? this.empty : super.getItemViewType(position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both this type check and the list lookup below use the holder's adapter position rather
        // than the position argument.
        if (getItemViewType(holder.getAdapterPosition()) == this.empty) {
            ((EmptyStateHolder) holder).emptyText.setText("No Leave Requests Found");
            return;
        }
        LeaveViewHolder leaveViewHolder = (LeaveViewHolder) holder;
        LeaveModel leaveModel = (LeaveModel) this.leaveRequests.get(holder.getAdapterPosition());
        leaveViewHolder.leaveTypeText.setText(leaveModel.getLeaveType());
        if (leaveModel.isUnpaidLeave()) {
            leaveViewHolder.unpaidBadge.setVisibility(View.VISIBLE);
        } else {
            leaveViewHolder.unpaidBadge.setVisibility(View.GONE);
        }
        // Joins the two date strings with " - ", and a total of 3 requested days is shown as "3
        // days".
        leaveViewHolder.dateRangeText.setText(leaveModel.getFromDate().concat(" - ").concat(leaveModel.getToDate()));
        leaveViewHolder.daysText.setText(String.valueOf(leaveModel.getTotalRequestedDay()).concat(" days"));
        leaveViewHolder.reasonText.setText(leaveModel.getLeaveReason());
        leaveViewHolder.employeeNameText.setText(leaveModel.getNameOfEmployeeToWhomLeaveRequestSend());
        leaveViewHolder.entryDateText.setText(leaveModel.getLeaveEntryDate());
        // All four action buttons are hidden first because holders are recycled; only the rules
        // below make some visible again, so a button shown for an earlier request does not linger.
        leaveViewHolder.approveButton.setVisibility(View.GONE);
        leaveViewHolder.rejectButton.setVisibility(View.GONE);
        leaveViewHolder.remindButton.setVisibility(View.GONE);
        leaveViewHolder.cancelButton.setVisibility(View.GONE);
        // The icon shows only when there is a proof name that is not blank; a null name or one of
        // only whitespace hides it.
        if (leaveModel.getProofName() == null || leaveModel.getProofName().trim().isEmpty()) {
            leaveViewHolder.proofIcon.setVisibility(View.GONE);
        } else {
            leaveViewHolder.proofIcon.setVisibility(View.VISIBLE);
        }
        // The status is compared with equals on this value, so it must be non-null; the statuses
        // tested are PENDING, APPROVE and REJECT.
        String leaveStatus = leaveModel.getLeaveStatus();
        if (leaveStatus.equals("REJECT")) {
            leaveViewHolder.rejectLayout.setVisibility(View.VISIBLE);
            leaveViewHolder.rejectReasonText.setText(leaveModel.getLeaveRejectReason());
        } else {
            leaveViewHolder.rejectLayout.setVisibility(View.GONE);
        }
        // Any status other than PENDING, including APPROVE and REJECT, shows the row with the
        // decision date.
        if (!leaveStatus.equals("PENDING")) {
            leaveViewHolder.approveRejectLayout.setVisibility(View.VISIBLE);
            leaveViewHolder.approveRejectDateText.setText(leaveModel.getLeaveApproveRejectDate());
        } else {
            leaveViewHolder.approveRejectLayout.setVisibility(View.GONE);
        }
        // An admin viewing a PENDING request whose recipient key equals the stored user key gets
        // approve and reject, and an admin viewing an APPROVE request gets cancel. A non-admin
        // gets approve and reject for PENDING requests addressed to them, and remind for PENDING
        // or REJECT requests addressed to someone else. Every other combination leaves all action
        // buttons hidden.
        if (isAdmin) {
            if (leaveStatus.equals("PENDING") && leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))) {
                leaveViewHolder.approveButton.setVisibility(View.VISIBLE);
                leaveViewHolder.rejectButton.setVisibility(View.VISIBLE);
            } else if (leaveStatus.equals("APPROVE")) {
                leaveViewHolder.cancelButton.setVisibility(View.VISIBLE);
            }
        } else if (leaveStatus.equals("PENDING")) {
            if (leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))) {
                leaveViewHolder.approveButton.setVisibility(View.VISIBLE);
                leaveViewHolder.rejectButton.setVisibility(View.VISIBLE);
            } else {
                leaveViewHolder.remindButton.setVisibility(View.VISIBLE);
            }
        } else if (leaveStatus.equals("REJECT") && !leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend().equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))) {
            leaveViewHolder.remindButton.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind, replacing those from the previous request, and
        // they capture this holder so the handlers can read its position when clicked.
        leaveViewHolder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LeaveRequestAdapter.this.onApproveClicked(holder, view);
            }
        });
        leaveViewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LeaveRequestAdapter.this.onRejectClicked(holder, view);
            }
        });
        leaveViewHolder.remindButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LeaveRequestAdapter.this.onRemindClicked(leaveModel, holder, view);
            }
        });
        leaveViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LeaveRequestAdapter.this.onCancelClicked(leaveModel, holder, view);
            }
        });
        leaveViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LeaveRequestAdapter.this.onCallClicked(leaveModel, view);
            }
        });
        // The tag is set even when the icon is hidden, so a recycled icon never keeps the URI of
        // an earlier request.
        leaveViewHolder.proofIcon.setTag(leaveModel.getProofUri());
        leaveViewHolder.proofIcon.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LeaveRequestAdapter.this.onProofClicked(view);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the placeholder type gets the empty layout; every other type, including the default
        // 0, gets the request card.
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == empty)
            return new EmptyStateHolder(inflater.inflate(LayoutIds.empty_layout, parent, false));
        return new LeaveViewHolder(inflater.inflate(LayoutIds.layout_leave_request, parent, false));

    }

    /**
     * Holder for the single placeholder row; its text is set in onBindViewHolder.
     */
    public class EmptyStateHolder extends RecyclerView.ViewHolder {
        TextView emptyText;
        EmptyStateHolder(View view) {
            super(view);
            emptyText = view.findViewById(ViewIds.emptyText);
        }
    }

    /**
     * Looks up each view of a request card once when the holder is created, so binding only sets
     * values, visibility and listeners.
     */
    public class LeaveViewHolder extends RecyclerView.ViewHolder {

        TextView approveButton;
        TextView approveRejectDateText;
        LinearLayout approveRejectLayout;
        ImageView callButton;
        TextView cancelButton;
        TextView daysText;
        TextView employeeNameText;
        TextView entryDateText;
        TextView leaveTypeText;
        ImageView proofIcon;
        TextView rejectButton;
        LinearLayout rejectLayout;
        TextView rejectReasonText;
        TextView reasonText;
        TextView remindButton;
        TextView unpaidBadge;
        TextView dateRangeText;


        LeaveViewHolder(View view) {
            super(view);
            this.leaveTypeText = view.findViewById(ViewIds.leaveTypeText);
            this.proofIcon = view.findViewById(ViewIds.proofIcon);
            this.unpaidBadge = view.findViewById(ViewIds.unpaidBadge);
            this.dateRangeText = view.findViewById(ViewIds.dateRangeText);
            this.daysText = view.findViewById(ViewIds.daysText);
            this.reasonText = view.findViewById(ViewIds.reasonText);
            this.employeeNameText = view.findViewById(ViewIds.employeeNameText);
            this.callButton = view.findViewById(ViewIds.callButton);
            this.entryDateText = view.findViewById(ViewIds.entryDateText);
            this.rejectLayout = view.findViewById(ViewIds.rejectLayout);
            this.rejectReasonText = view.findViewById(ViewIds.rejectReasonText);
            this.approveRejectLayout = view.findViewById(ViewIds.approveRejectLayout);
            this.approveRejectDateText = view.findViewById(ViewIds.approveRejectDateText);
            this.remindButton = view.findViewById(ViewIds.remindButton);
            this.approveButton = view.findViewById(ViewIds.approveButton);
            this.rejectButton = view.findViewById(ViewIds.rejectButton);
            this.cancelButton = view.findViewById(ViewIds.cancelButton);
        }
    }
}
