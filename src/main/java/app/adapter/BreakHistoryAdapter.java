/*
 * Shows a list of breaks in a RecyclerView, followed by one footer row that is always present,
 * even when the list is null or empty. Each break row shows start and stop times, the break type
 * name, a duration and an unpaid badge, which comes from the break type table loaded once in the
 * constructor. Row clicks and long clicks pass the BreakModel and its position to the listener,
 * and a footer click passes null with -1. The list given to the constructor is kept by reference,
 * so addBreak, removeBreak and replaceBreak also change the caller's list.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.Iterator;

public class BreakHistoryAdapter extends RecyclerView.Adapter {
    // view type of the trailing footer row
    final int footerViewType = 77777;
    private final Activity activity;
    /**
     * Break type table fetched once at construction; bind scans it for each row to decide whether
     * to show the unpaid badge.
     */
    private final ArrayList breakTypes;
    private ArrayList breaks;
    private OnBreakClickListener listener;

    public interface OnBreakClickListener {
        void onBreakClick(BreakModel breakModel, int i);

        void onBreakLongClick(BreakModel breakModel, int i);
    }

    class BreakRowHolder extends RecyclerView.ViewHolder {
        TextView startTime;
        TextView stopTime;
        TextView breakType;
        TextView duration;
        TextView unpaidBadge;

        BreakRowHolder(View view) {
            super(view);
            this.startTime = view.findViewById(ViewIds.rowStartTime);
            this.stopTime = view.findViewById(ViewIds.rowStopTime);
            this.breakType = view.findViewById(ViewIds.rowBreakType);
            this.duration = view.findViewById(ViewIds.rowDuration);
            this.unpaidBadge = view.findViewById(ViewIds.rowUnpaid);
            // The click handlers resolve the row through its current adapter position; during a
            // removal this can be -1, and the click is then ignored.
            view.setOnClickListener(view2 -> onItemClick(view2));
            view.setOnLongClickListener(view2 -> onItemLongClick(view2));
        }

        private void onItemClick(View view) {
            int position = getAdapterPosition();
            if (BreakHistoryAdapter.this.listener != null && position != RecyclerView.NO_POSITION) {
                // The position is always below breaks.size() here because the footer uses
                // FooterHolder, so get(position) addresses a real break.
                BreakHistoryAdapter.this.listener.onBreakClick((BreakModel) BreakHistoryAdapter.this.breaks.get(position), position);
            }
        }

        private boolean onItemLongClick(View view) {
            int position = getAdapterPosition();
            if (BreakHistoryAdapter.this.listener == null || position == RecyclerView.NO_POSITION) {
                return false;
            }
            BreakHistoryAdapter.this.listener.onBreakLongClick((BreakModel) BreakHistoryAdapter.this.breaks.get(position), position);
            // Returns false in every case, so the long press is not marked as consumed even after
            // the listener has been told.
            return false;
        }

        void bind(BreakModel breakModel, int i) {
            this.startTime.setText(!TextUtils.isEmpty(breakModel.getBreakStartTime()) ? breakModel.getBreakStartTime() : "-");
            // Text and hint are both set in each branch because holders are recycled; an open
            // break shows an empty stop time with the hint text in its place.
            if (!TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                this.stopTime.setText(breakModel.getBreakStopTime());
            } else {
                this.stopTime.setText("");
            }
            this.stopTime.setHint(TextUtils.isEmpty(breakModel.getBreakStopTime()) ? BreakHistoryAdapter.this.activity.getString(ResourceIds.stopTimeHint) : "");
            this.breakType.setText(CommonMethods.getBreakTypeName(breakModel.getBreakType()));
            // Hidden first so that a recycled row from an unpaid break does not keep the badge;
            // the loop below shows it only when a type with the same code is not counted as
            // working hours, and stops at the first such match.
            this.unpaidBadge.setVisibility(View.GONE);
            Iterator it = BreakHistoryAdapter.this.breakTypes.iterator();
            while (true) {
                if (it.hasNext()) {
                    BreakTypeModel breakTypeModel = (BreakTypeModel) it.next();
                    if (breakTypeModel.getCode() == breakModel.getBreakType() && !breakTypeModel.isConsiderAsWorkingHours()) {
                        this.unpaidBadge.setVisibility(View.VISIBLE);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) && !TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                String formattedDuration = CommonMethods.formatMinutes(CommonMethods.getTimeDifference(breakModel.getBreakStartTime(), breakModel.getBreakStopTime()));
                // Renders as "( 01:30 H )" when formatMinutes yields "01:30"; an open break shows
                // "( - )".
                this.duration.setText(String.format("( %s H )", formattedDuration));
                return;
            }
            this.duration.setText(String.format("( %s )", "-"));
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        TextView label;

        FooterHolder(View view) {
            super(view);
            this.label = view.findViewById(ViewIds.footerLabel);
            view.setOnClickListener(view2 -> onFooterClick(view2));
        }

        private void onFooterClick(View view) {
            if (BreakHistoryAdapter.this.listener != null) {
                // A null model and -1 let the listener tell a footer click apart from a row click,
                // whose position is always 0 or more.
                BreakHistoryAdapter.this.listener.onBreakClick(null, -1);
            }
        }
    }

    public BreakHistoryAdapter(Activity activity, ArrayList breaks, OnBreakClickListener onBreakClickListener) {
        this.activity = activity;
        this.breaks = breaks;
        this.listener = onBreakClickListener;
        this.breakTypes = CommonMethods.getBreakTypes(false);
    }

    /**
     * A null list is created first; the new break takes index size-1, which was the footer's
     * position, so the footer moves down by one.
     */
    public void addBreak(BreakModel breakModel) {
        if (this.breaks == null) {
            this.breaks = new ArrayList();
        }
        this.breaks.add(breakModel);
        notifyItemInserted(this.breaks.size() - 1);
    }

    public void setBreaks(ArrayList breaks) {
        if (this.breaks == null) {
            this.breaks = new ArrayList();
        }
        // Entries are copied into the list this adapter holds, so later changes to the argument
        // list do not appear here.
        this.breaks.clear();
        if (breaks != null) {
            this.breaks.addAll(breaks);
        }
        notifyDataSetChanged();
    }

    public void clearBreaks() {
        if (this.breaks != null && this.breaks.size() > 0) {
            this.breaks.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (this.breaks != null) {
            // One extra slot for the footer: with 3 breaks the count is 4, with rows at 0 to 2 and
            // the footer at 3.
            return this.breaks.size() + 1;
        }
        return 1;
    }


    @Override
    public int getItemViewType(int i) {
        // A null list gives only position 0, which is the footer; any other position below
        // breaks.size() gets the base class default type 0.
        if (this.breaks == null || i == this.breaks.size()) {
            return footerViewType;
        }
        return super.getItemViewType(i);
    }

    public ArrayList getBreaks() {
        // Returns a copy, so callers can change it without touching the rows shown.
        return new ArrayList(this.breaks);
    }

    public void removeBreak(int i) {
        if (this.breaks != null) {
            // i must be a valid break index, not the footer's; ArrayList.remove throws otherwise.
            this.breaks.remove(i);
            notifyItemRemoved(i);
        }
    }

    public void replaceBreak(BreakModel breakModel, int i) {
        if (this.breaks != null) {
            // Removing and then inserting at the same index keeps every other row's position
            // unchanged and animates only row i.
            this.breaks.remove(i);
            notifyItemRemoved(i);
            this.breaks.add(i, breakModel);
            notifyItemInserted(i);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Footer rows have no break to bind, so the footer holder is left as inflated.
        if (getItemViewType(i) != footerViewType) {
            ((BreakRowHolder) holder).bind((BreakModel) this.breaks.get(i), i);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // The view type picks the layout: footerViewType inflates the footer, and any other value
        // inflates a break row.
        if (i != footerViewType) {
            return new BreakRowHolder(inflater.inflate(LayoutIds.breakHistoryItem, viewGroup, false));
        }
        return new FooterHolder(inflater.inflate(LayoutIds.breakHistoryFooter, viewGroup, false));
    }
}
