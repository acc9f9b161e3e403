/*
 * Lists leave types under a header row, shows a message row when there are none, and lets the user
 * delete rows in place. setLeaves, addLeave and clearLeaves mutate the held list and refresh every
 * row. getLeaves returns that same list, so the caller sees deletions made here. Leave rows read
 * list index position minus one because of the header.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import java.util.ArrayList;

/**
 * Adapter for leave types
 */
public class LeaveAdapter extends RecyclerView.Adapter {

    final private int headerViewType = 77778;
    final private int emptyViewType = 77777;
    /**
     * Holds LeaveTypeModel items; the constructor keeps the caller's list rather than copying it,
     * so changes are visible on both sides.
     */
    ArrayList leaves;
    private final Activity context;

    public LeaveAdapter(Activity context, ArrayList leaves) {
        this.context = context;
        this.leaves = leaves;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Replaces the contents in place when a list exists, so anyone still holding the result of
     * getLeaves sees the new items.
     */
    public void setLeaves(ArrayList leaves) {
        if (this.leaves != null) {
            this.leaves.clear();
        } else {
            this.leaves = new ArrayList<>();
        }
        this.leaves.addAll(leaves);
        notifyDataSetChanged();
    }

    public void addLeave(LeaveTypeModel leaveType) {
        this.leaves.add(leaveType);
        notifyDataSetChanged();
    }

    public void clearLeaves() {
        if (leaves != null) {
            leaves.clear();
        }
        notifyDataSetChanged();
    }

    public ArrayList getLeaves() {
        return leaves;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header when leaves exist: 2 leaves give 3 rows, and none gives only
        // the message row.
        return leaves.size() > 0 ? leaves.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (getItemViewType(position) == emptyViewType) {
            MessageViewHolder holder = (MessageViewHolder) vh;
            holder.messageText.setText("No leaves added for financial year.\nPlease add leaves from above.");
        } else if (getItemViewType(position) != headerViewType) {
            LeaveViewHolder viewHolder = (LeaveViewHolder) vh;
            final LeaveTypeModel model = (LeaveTypeModel) leaves.get(position - 1);

            // toUpperCase uses the default locale, and the leave type must be non-null.
            viewHolder.leaveTypeText.setText(model.getLeaveType().toUpperCase());
            viewHolder.allocatedDaysText.setText(String.valueOf(model.getAllocatedDays()));

            if (model.isUnpaidLeave()) {
                viewHolder.unpaidText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unpaidText.setVisibility(View.GONE);
            }

            // The tag stores the list index, position minus one, which the click handler reads
            // back.
            viewHolder.deleteButton.setTag(position - 1);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting to primitive int makes remove use the index overload rather than
                    // remove(Object), so tapping delete on adapter row 3 removes leaves.get(2).
                    // The full refresh that follows rewrites every row's tag with its new index.
                    // Removing the last leave switches the list to the message row.
                    int tag = (int) v.getTag();
                    leaves.remove(tag);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Tested before the header check so that an empty list shows the message at position 0.
        if (leaves.size() == 0) {
            return emptyViewType;
        } else if (isHeaderPosition(position)) {
            return headerViewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == emptyViewType) {
            View view = inflater.inflate(StringIds.item_no_data, parent, false);
            return new MessageViewHolder(view);
        } else if (viewType == headerViewType) {
            View view = inflater.inflate(StringIds.header_leave_type, parent, false);
            return new MessageViewHolder(view);
        } else {
            View view = inflater.inflate(StringIds.item_leave_type, parent, false);
            return new LeaveViewHolder(view);
        }
    }

    public class LeaveViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * these lookups execute.
         */
        TextView leaveTypeText = itemView.findViewById(ViewIds.tv_leave_type);
        TextView allocatedDaysText = itemView.findViewById(ViewIds.tv_allocated_days);
        TextView unpaidText = itemView.findViewById(ViewIds.tv_unpaid);
        ImageView deleteButton = itemView.findViewById(ViewIds.iv_delete_leave);

        LeaveViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;

        MessageViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(ViewIds.tv_message);
        }
    }
}
