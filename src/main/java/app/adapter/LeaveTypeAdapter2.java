/*
 * Supplies spinner rows for leave types, using one method for both the closed view and the
 * drop-down list. A row shows the leave type as a title, with a subtitle built from the remaining
 * day balance. It also shows an unpaid label when the leave is unpaid. An allocated-days value of
 * -1 instead moves the name into the subtitle slot and hides the title. Position 0 is a hint
 * entry, drawn in the hint colour and disabled for selection.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;

import java.util.ArrayList;
import java.util.List;

public class LeaveTypeAdapter2 extends ArrayAdapter {

    private final Context context;
    private final int layoutId;
    private final LayoutInflater inflater;
    private final List items;

    /**
     * getCustomView casts each element to LeaveTypeModel, so an element of any other type throws
     * ClassCastException.
     */
    public LeaveTypeAdapter2(Context context, int layoutResource, ArrayList items) {
        super(context, layoutResource, 0, items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        layoutId = layoutResource;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // The first entry is a hint and cannot be selected
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(layoutId, parent, false);
        TextView titleView = row.findViewById(ViewIds.leave_type_title);
        TextView subTitleView = row.findViewById(ViewIds.leave_type_subtitle);
        TextView unpaidLableView = row.findViewById(ViewIds.unpaid_label);

        LeaveTypeModel model = (LeaveTypeModel) items.get(position);

        // -1 allocated days marks an entry without a day balance
        if (model.getAllocatedDays() == -1) {
            subTitleView.setText(model.getLeaveType());
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setText(model.getLeaveType());
            subTitleView.setText(String.valueOf(model.getAvailableDays()).concat(" days available"));
            titleView.setVisibility(View.VISIBLE);
        }
        // Visibility is set in both branches, so the label depends only on the unpaid flag and not
        // on the layout's default.
        if(model.isUnpaidLeave()){
            unpaidLableView.setVisibility(View.VISIBLE);
        }else {
            unpaidLableView.setVisibility(View.GONE);
        }
        if (position == 0) {
            // Only the title is recoloured, so the hint and item colours do not apply to the
            // subtitle.
            titleView.setTextColor(ContextCompat.getColor(context, ColorIds.hint_text));
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, ColorIds.item_text));
        }
        return row;
    }
}
