/*
 * Lists leave balances per leave type in a RecyclerView, or a single "No Leave Allocation" row
 * when there are none. Item count and view type switch together to one placeholder row for an
 * empty list, and onCreateViewHolder inflates the matching layout. onBindViewHolder then fills it,
 * highlighting a row whose type is "Total" and showing an unpaid badge where the model is flagged.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import java.util.ArrayList;

public class LeaveTypeAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    /**
     * The caller's list is kept by reference, and each entry is cast to LeaveTypeModel when bound.
     */
    ArrayList leaveTypes;
    // view type of the placeholder row shown when the list is empty
    final int empty;

    public LeaveTypeAdapter(Activity activity, ArrayList arrayList) {
        // Same placeholder type as in the request adapter; it differs from the 0 returned by the
        // default getItemViewType.
        this.empty = 77777;
        new ArrayList();
        this.activity = activity;
        this.leaveTypes = arrayList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Zero entries still report one row so that the placeholder can be shown.
        if (this.leaveTypes.size() > 0) {
            return this.leaveTypes.size();
        }
        return 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        if (this.leaveTypes.size() == 0) {
            return this.empty;
        }
        return super.getItemViewType(position);
    }


    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The shared empty layout has an icon, which this adapter hides, and its message gets this
        // adapter's own text and colour.
        if (getItemViewType(position) == this.empty) {
            NoAllocationHolder noAllocationHolder = (NoAllocationHolder) holder;
            noAllocationHolder.iconView.setVisibility(View.GONE);
            noAllocationHolder.messageText.setText("No Leave Allocation");
            noAllocationHolder.messageText.setTextColor(ContextCompat.getColor(this.activity, ColorIds.noAllocationColor));
            return;
        }

        LeaveTypeViewHolder leaveTypeViewHolder = (LeaveTypeViewHolder) holder;
        LeaveTypeModel leaveTypeModel = (LeaveTypeModel) this.leaveTypes.get(position);
        leaveTypeViewHolder.nameText.setText(leaveTypeModel.getLeaveType());
        // Shows available over allocated days; for example, 4 available out of 10 allocated reads
        // "4 / 10".
        leaveTypeViewHolder.balanceText.setText(leaveTypeModel.getAvailableDays() + " / " + leaveTypeModel.getAllocatedDays());
        // Only an exact, case-sensitive "Total" gets the highlight colour; every other row is set
        // back to transparent, since a recycled holder may still carry the highlight.
        if (leaveTypeModel.getLeaveType().equals("Total")) {
            leaveTypeViewHolder.colorLayout.setBackgroundColor(ContextCompat.getColor(this.activity, ColorIds.totalRowColor));
        } else {
            leaveTypeViewHolder.colorLayout.setBackgroundColor(ContextCompat.getColor(this.activity, android.R.color.transparent));
        }
        // The badge is set both ways for the same recycling reason.
        if (leaveTypeModel.isUnpaidLeave()) {
            leaveTypeViewHolder.unpaidBadge.setVisibility(View.VISIBLE);
        } else {
            leaveTypeViewHolder.unpaidBadge.setVisibility(View.GONE);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater from = LayoutInflater.from(this.activity);
        if (viewType == this.empty) {
            return new NoAllocationHolder(from.inflate(LayoutIds.empty_layout, viewGroup, false));
        }
        return new LeaveTypeViewHolder(from.inflate(LayoutIds.layout_leave_type, viewGroup, false));
    }

    public class LeaveTypeViewHolder extends RecyclerView.ViewHolder {
        TextView balanceText;
        /**
         * Field initializers run after super(view) has stored itemView, so these lookups see the
         * inflated row; balanceText is looked up in the constructor body instead, with the same
         * result.
         */
        LinearLayout colorLayout = this.itemView.findViewById(ViewIds.colorLayout);
        TextView nameText = this.itemView.findViewById(ViewIds.leaveTypeText);
        TextView unpaidBadge = this.itemView.findViewById(ViewIds.unpaidBadge);

        public LeaveTypeViewHolder(View view) {
            super(view);
            this.balanceText = view.findViewById(ViewIds.balanceText);
        }
    }

    public class NoAllocationHolder extends RecyclerView.ViewHolder {
        /**
         * The same Java ordering applies here: itemView is set by the super constructor before
         * this initializer runs.
         */
        public ImageView iconView = ((ImageView) this.itemView.findViewById(ViewIds.iconView));
        public TextView messageText;

        public NoAllocationHolder(View view) {
            super(view);
            this.messageText = view.findViewById(ViewIds.emptyText);
        }
    }


}
