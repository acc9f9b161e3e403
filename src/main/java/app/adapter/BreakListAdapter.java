/*
 * Shows a timeline of work and break entries in a RecyclerView, one row per BreakModel, with no
 * header or footer. Each row shows a title built from start time and type, start and stop times
 * with address text, a duration, and note and punch-out markers. Rows are coloured by entry type:
 * work colour, red for breaks whose type is not counted as working hours, or the break colour for
 * other breaks. The break type table is loaded once in the constructor and scanned for each row.
 * The note button opens a dialog with the note of the row's current position, or a toast when it
 * has none.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import res.LayoutIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class BreakListAdapter extends RecyclerView.Adapter
{
    private final Activity activity;
    /**
     * Break type table read once; bind compares each entry's code with the row's break type.
     */
    private final ArrayList breakTypes;
    /**
     * Held by reference from the constructor; a null list yields zero rows.
     */
    private ArrayList breaks;

    public BreakListAdapter(Activity activity, ArrayList breaks) {
        this.activity = activity;
        this.breaks = breaks;
        this.breakTypes = CommonMethods.getBreakTypes(false);
    }


    /**
     * Called from onBindViewHolder; i must be a valid index into breaks.
     */
    public void bindItem(BreakItemHolder breakItemHolder, int i) {
        breakItemHolder.bind((BreakModel) this.breaks.get(i), i);
    }


    @Override
    public BreakItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates from the parent's context rather than from the activity field.
        return new BreakItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.breakListItem, viewGroup, false));
    }


    @Override
    public int getItemCount() {
        if (this.breaks != null) {
            return this.breaks.size();
        }
        return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BreakItemHolder) holder, i);
    }

    class BreakItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView noteButton;
        RelativeLayout container;
        TextView startTime;
        TextView startAddress;
        TextView stopTime;
        TextView stopAddress;
        TextView duration;
        View divider;
        TextView punchOutBadge;

        BreakItemHolder(View view) {
            super(view);
            this.icon = view.findViewById(ViewIds.itemIcon);
            this.title =  view.findViewById(ViewIds.itemTitle);
            this.noteButton =  view.findViewById(ViewIds.itemNote);
            this.container =  view.findViewById(ViewIds.itemContainer);
            this.startTime =  view.findViewById(ViewIds.itemStartTime);
            this.startAddress =  view.findViewById(ViewIds.itemStartAddress);
            this.stopTime =  view.findViewById(ViewIds.itemStopTime);
            this.stopAddress =  view.findViewById(ViewIds.itemStopAddress);
            this.duration =  view.findViewById(ViewIds.itemDuration);
            this.divider =  view.findViewById(ViewIds.itemDivider);
            this.punchOutBadge =  view.findViewById(ViewIds.itemPunchOut);
            this.noteButton.setOnClickListener(view2 -> BreakItemHolder.this.showNote(view2));
        }

        private void showNote(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or laid
            // out; a click then is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The note is read by the current adapter position, so it matches the row even after
            // items above it have moved.
            if (!TextUtils.isEmpty (((BreakModel) BreakListAdapter.this.breaks.get(getAdapterPosition())).getNote())) {
                CommonMethods.showAlertDialog(BreakListAdapter.this.activity, "Note", ((BreakModel) BreakListAdapter.this.breaks.get(getAdapterPosition())).getNote(), null, BreakListAdapter.this.activity.getString(ResourceIds.dialogButton));
            } else {
                CommonMethods.showToast("No note found.");
            }
        }

        void bind(BreakModel breakModel, int i) {
            // Both markers are hidden first because holders are recycled; below they are shown
            // only when the note is non-empty or the entry is a punch-out.
            this.noteButton.setVisibility(View.GONE);
            this.punchOutBadge.setVisibility(View.GONE);
            // The last row gets top padding only, and all others get top and bottom padding; with
            // 5 entries, for example, row 4 has no bottom padding.
            if (BreakListAdapter.this.breaks.size() - 1 == i) {
                this.container.setPadding(0, BreakListAdapter.this.activity.getResources().getDimensionPixelSize(DimenIds.itemPaddingTop), 0, 0);
            } else {
                this.container.setPadding(0, BreakListAdapter.this.activity.getResources().getDimensionPixelSize(DimenIds.itemPaddingTop), 0, BreakListAdapter.this.activity.getResources().getDimensionPixelSize(DimenIds.itemPaddingBottom));
            }
            if (!TextUtils.isEmpty(breakModel.getNote())) {
                this.noteButton.setVisibility(View.VISIBLE);
            }
            if (breakModel.isPunchOut()) {
                this.punchOutBadge.setVisibility(View.VISIBLE);
            }
            // For a break the title is the start time, " - ", the type, and the break type name in
            // parentheses; other types leave out the parenthesised part.
            if (breakModel.getType().equals(AppConstants.TYPE_BREAK)) {
                this.title.setText(breakModel.getBreakStartTime().concat(" - ").concat(breakModel.getType()).concat(" (").concat(CommonMethods.getBreakTypeName(breakModel.getBreakType())).concat(")"));
            } else {
                this.title.setText(breakModel.getBreakStartTime().concat(" - ").concat(breakModel.getType()));
            }
            if (!TextUtils.isEmpty(breakModel.getBreakStartTime())) {
                this.startTime.setText(breakModel.getBreakStartTime());
                // A latitude or longitude of exactly 0.0 is treated as no location and shows N/A
                // instead of an address.
                if (breakModel.getBreakStartLatitude() == 0.0d || breakModel.getBreakStartLongitude() == 0.0d) {
                    this.startAddress.setText("N/A");
                } else if (breakModel.getAddress() == null || breakModel.getAddress().isEmpty()) {
                    this.startAddress.setText("");
                    this.startAddress.setHint(AttendanceApplication.getAppContext().getString(ResourceIds.addressUnavailable));
                } else if (breakModel.getAddress().equalsIgnoreCase(BreakListAdapter.this.activity.getString(ResourceIds.addressPlaceholder))) {
                    this.startAddress.setText("");
                    this.startAddress.setHint(breakModel.getAddress());
                } else {
                    this.startAddress.setText(breakModel.getAddress());
                }
            }
            // Cleared up front because a recycled holder may still carry a stop address or hint
            // from another entry; each branch below then sets only what it needs.
            this.stopAddress.setText("");
            this.stopAddress.setHint(null);
            if (!TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                this.stopTime.setText(breakModel.getBreakStopTime());
                if (breakModel.getBreakStopLatitude() == 0.0d || breakModel.getBreakStopLongitude() == 0.0d) {
                    this.stopAddress.setText("N/A");
                } else if (breakModel.getAddress() == null || breakModel.getAddress().isEmpty()) {
                    this.stopAddress.setText("");
                    this.stopAddress.setHint(AttendanceApplication.getAppContext().getString(ResourceIds.addressUnavailable));
                } else if (breakModel.getAddress().equalsIgnoreCase(BreakListAdapter.this.activity.getString(ResourceIds.addressPlaceholder))) {
                    this.stopAddress.setText("");
                    this.stopAddress.setHint(breakModel.getAddress());
                } else {
                    this.stopAddress.setText(breakModel.getAddress());
                }
            } else if (!TextUtils.isEmpty(breakModel.getType())) {
                if (breakModel.getType().equals(AppConstants.TYPE_BREAK)) {
                    this.stopTime.setText("BREAK ON GOING ...");
                } else {
                    this.stopTime.setText("WORK ON GOING ...");
                }
            } else {
                this.stopTime.setText("ON GOING ...");
            }
            // Duration appears only when both times are present: the helper's time difference is
            // passed through formatMinutes. Otherwise the field is emptied so that a recycled row
            // shows no stale value.
            if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) && !TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                this.duration.setText(CommonMethods.formatMinutes(CommonMethods.getTimeDifference(breakModel.getBreakStartTime(), breakModel.getBreakStopTime())));
            } else {
                this.duration.setText("");
            }
            // Icon and colours are set on every bind for work and break rows so that recycled
            // holders pick up the right scheme.
            if (breakModel.getType().equals(AppConstants.TYPE_WORK)) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.workIcon));
                this.title.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
                this.startTime.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
                this.startAddress.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
                this.stopTime.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
                this.stopAddress.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
                this.duration.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
                this.divider.setBackgroundColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.workColor));
            } else if (breakModel.getType().equals(AppConstants.TYPE_BREAK)) {
                // breaks that do not count as working hours are shown in red
                Iterator it = BreakListAdapter.this.breakTypes.iterator();
                while (true) {
                    if (it.hasNext()) {
                        BreakTypeModel breakTypeModel = (BreakTypeModel) it.next();
                        // Only the first type with a matching code decides the look; the loop
                        // breaks right after applying it.
                        if (breakTypeModel.getCode() == breakModel.getBreakType() && !breakTypeModel.isConsiderAsWorkingHours()) {
                            this.icon.setImageDrawable(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.unpaidBreakIcon));
                            this.title.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            this.startTime.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            this.startAddress.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            this.stopTime.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            this.stopAddress.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            this.duration.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            this.divider.setBackgroundColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.holo_red_dark));
                            break;
                        }
                    } else {
                        // Reached only when the scan finds no matching unpaid type, so such
                        // breaks, including ones whose code is absent from the table, get the
                        // regular break icon and colour.
                        this.icon.setImageDrawable(ContextCompat.getDrawable(AttendanceApplication.getAppContext(), DrawableIds.breakIcon));
                        this.title.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        this.startTime.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        this.startAddress.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        this.stopTime.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        this.stopAddress.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        this.duration.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        this.divider.setBackgroundColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.breakColor));
                        break;
                    }
                }
            }
        }
    }
}
