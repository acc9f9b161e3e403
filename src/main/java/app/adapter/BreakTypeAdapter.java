/*
 * Supplies the rows of a spinner of break types. One shared method draws both the closed view and
 * the drop-down entries. Position 0 holds a hint entry: it is drawn in the hint colour and
 * reported as disabled, so it cannot be chosen from the list. Every other entry uses the item
 * colour, and it shows an extra label when the break does not count as working hours.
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

import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;

import java.util.List;

public class BreakTypeAdapter extends ArrayAdapter {

    private final Context context;
    private final int layoutId;
    private final LayoutInflater inflater;
    /**
     * getCustomView casts each element to BreakTypeModel, so an element of any other type throws
     * ClassCastException when its row is drawn.
     */
    private final List items;

    public BreakTypeAdapter(Context context, int layoutResource, List items) {
        // The text view id passed here does not shape the rows, because getView and
        // getDropDownView are both overridden to use getCustomView.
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
        TextView titleView = row.findViewById(ViewIds.break_name);
        TextView label = row.findViewById(ViewIds.break_label);
        // The label starts hidden on each newly inflated row. Only a non-hint entry that does not
        // count as working hours makes it visible below.
        label.setVisibility(View.GONE);

        BreakTypeModel model = (BreakTypeModel) items.get(position);
        titleView.setText(model.getName());

        if (position == 0) {
            titleView.setTextColor(ContextCompat.getColor(context, ColorIds.hint_text));
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, ColorIds.item_text));
            if (!model.isConsiderAsWorkingHours()) {
                label.setVisibility(View.VISIBLE);
            }
        }
        return row;
    }
}
