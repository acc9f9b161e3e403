package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;

import java.util.List;

/**
 * Adapter for break types
 */
public class BreakAdapter extends RecyclerView.Adapter {

    /**
     * Custom type codes kept apart from the default 0 that break rows use.
     */
    final private int headerViewType = 77778;
    final private int emptyViewType = 77777;
    private Activity context;
    private List breaks;

    public BreakAdapter(Activity context, List breaks) {
        this.context = context;
        this.breaks = breaks;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header when breaks exist, otherwise reports only the message row: 3
        // breaks give 4 rows, 0 give 1.
        return breaks.size() > 0 ? breaks.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (getItemViewType(position) == emptyViewType) {
            MessageViewHolder viewHolder = (MessageViewHolder) vh;
            viewHolder.messageText.setText("No breaks(s) added yet.");
        } else if (getItemViewType(position) != headerViewType) {
            BreakViewHolder viewHolder = (BreakViewHolder) vh;
            // Shifts by one to skip the header, so adapter position 2 reads breaks.get(1).
            BreakTypeModel model = (BreakTypeModel) breaks.get(position - 1);

            viewHolder.nameText.setText(model.getName());
            viewHolder.workingHoursCheck.setChecked(model.isConsiderAsWorkingHours());
            viewHolder.reasonCheck.setChecked(model.isRequireReasonToTakeBreak());
            viewHolder.activeCheck.setChecked(model.isActive());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the header test so that position 0 of an empty list becomes the message
        // row rather than a header.
        if (breaks.size() == 0) {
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
            // The header reuses MessageViewHolder, but onBindViewHolder never sets its text.
            View view = inflater.inflate(StringIds.header_break_type, parent, false);
            return new MessageViewHolder(view);
        } else {
            View view = inflater.inflate(StringIds.item_break_type, parent, false);
            return new BreakViewHolder(view);
        }
    }

    public class BreakViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox workingHoursCheck;
        CheckBox reasonCheck;
        CheckBox activeCheck;

        public BreakViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.tv_break_name);
            workingHoursCheck = itemView.findViewById(ViewIds.cb_consider_as_working_hours);
            reasonCheck = itemView.findViewById(ViewIds.cb_require_reason);
            activeCheck = itemView.findViewById(ViewIds.cb_break_active);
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
