/*
 * Adapts work areas for a Spinner, showing each WorkAreaModel's name in both the closed view and
 * the dropdown. Each row is built from the given layout, and its item_view text is set to the
 * name.
 */
package app.timesheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.WorkAreaModel;

import java.util.ArrayList;
import java.util.List;

public class WorkAreaSpinnerAdapter extends ArrayAdapter
{
    private final LayoutInflater inflater;
    private final int layoutResId;
    /**
     * The same list handed to the superclass; entries are cast to WorkAreaModel when shown.
     */
    private final List items;

    public WorkAreaSpinnerAdapter(Context context, int layoutResId, ArrayList items)
    {
        // Cache the LayoutInflater to avoid asking for a new one each time.
        super(context, layoutResId, 0, items);

        inflater = LayoutInflater.from(context);

        this.layoutResId = layoutResId;

        this.items = items;
    }

    private View createItemView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a new row from layoutResId, which must contain a TextView with id
        // item_view.
        final View view = inflater.inflate(layoutResId, parent, false);

        TextView nameView = view.findViewById(R.id.item_view);
        nameView.setText(((WorkAreaModel) items.get(position)).getName());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Dropdown rows and the closed view share one builder, so both show the same name.
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createItemView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every position can be selected.
        return true;
    }
}
