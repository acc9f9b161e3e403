/*
 * Supplies rows of LocationModel names to a spinner-style list in which the first entry is a
 * header. The closed view and the drop-down rows both come from getCustomView, which colours
 * position 0 differently from the rest, and isEnabled keeps position 0 from being chosen.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;

import java.util.List;

public class LocationAdapter2 extends ArrayAdapter<LocationModel> {

    private final Context           context;
    private final LayoutInflater    inflater;
    private final int               resource;
    private final List<LocationModel> locations;

    public LocationAdapter2(@NonNull Context context, int resource, @NonNull List<LocationModel> locationModels) {
        // Passes 0 as the text view id; since getView and getDropDownView are both overridden, the
        // text is set by getCustomView rather than by ArrayAdapter.
        super(context, resource,0, locationModels);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.locations = locationModels;
    }

    private View getCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a new row on each call from the layout passed to the constructor; that layout
        // must contain locationTxtView.
        View row = inflater.inflate(resource, parent, false);
        TextView locationTxtView = row.findViewById(ViewIds.locationTxtView);
        locationTxtView.setText(locations.get(position).getName());
        switch (position) {
            case 0:
                // Set header
                locationTxtView.setTextColor(ContextCompat.getColor(context, ColorIds.filter_left));
                break;
            default:
                locationTxtView.setTextColor(ContextCompat.getColor(context, ColorIds.filter_left_gray));
                break;
        }
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is the header and cannot be selected.
        return position != 0;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

}
