/*
 * Shows selectable locations in a RecyclerView, each row with a name and a code, or one
 * placeholder row with a string-resource message when the list is empty. Count and view type
 * switch to the placeholder together, and onCreateViewHolder inflates the matching layout. A tap
 * on a row's layout hands the LocationModel at that row's current position to the
 * LocationSelectListener given at construction.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter {

    public static interface LocationSelectListener {
        void onLocationSelected(LocationModel location);
    }

    private Activity activity;
    /**
     * Held by reference from the caller; entries are cast to LocationModel when bound or clicked,
     * so every entry must be of that type.
     */
    private List locations;
    private final LocationSelectListener listener;
    // view type of the placeholder row shown when the list is empty
    final int empty;

    public LocationListAdapter(Activity activity, List arrayList, LocationSelectListener locationListener) {
        // Placeholder view type; it differs from the 0 returned by the default getItemViewType.
        this.empty = 77777;
        this.activity = activity;
        this.locations = arrayList;
        listener = locationListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // An empty list still gives one row for the placeholder.
        if (this.locations.size() > 0) {
            return this.locations.size();
        }
        return 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        if (this.locations.size() == 0) {
            return this.empty;
        }
        return super.getItemViewType(position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Unlike the other two lists, the empty message here is a string resource resolved through
        // the activity.
        if (getItemViewType(position) == this.empty) {

            ((EmptyLocationHolder) holder).emptyText.setText(this.activity.getString(StringIds.empty_location_message));


        } else {
            final LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
            LocationModel locationModel = (LocationModel) this.locations.get(position);
            locationViewHolder.nameText.setText(locationModel.getName());
            locationViewHolder.codeText.setText(locationModel.getCode());
            // A new listener is set on every bind, replacing the one left from the location the
            // row showed before.
            locationViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The location is looked up again by its position at click time, so after the
                    // list shifts, the click reports the item now in that row. While the row is
                    // being removed this position is -1, and the click is then ignored.
                    if (locationViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LocationListAdapter.this.listener.onLocationSelected((LocationModel) LocationListAdapter.this.locations.get(locationViewHolder.getAdapterPosition()));
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The empty type gets the shared empty layout, and any other type gets the location row.
        if (type == empty) return new EmptyLocationHolder(inflater.inflate(LayoutIds.empty_layout, group, false));
        return new LocationViewHolder(inflater.inflate(LayoutIds.layout_location_row, group, false));
    }

    public class EmptyLocationHolder extends RecyclerView.ViewHolder {
        public TextView emptyText;

        public EmptyLocationHolder(View view) {
            super(view);
            this.emptyText = view.findViewById(ViewIds.emptyText);
        }
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView codeText;
        TextView extraText;
        TextView nameText;
        RelativeLayout rowLayout;

        public LocationViewHolder(View view) {
            super(view);
            this.rowLayout = view.findViewById(ViewIds.rowLayout);
            this.nameText = view.findViewById(ViewIds.nameText);
            this.codeText = view.findViewById(ViewIds.codeText);
            this.extraText = view.findViewById(ViewIds.extraText);
            // extraText is hidden once per holder, and binding never shows it again, so location
            // rows always omit that field.
            this.extraText.setVisibility(View.GONE);
        }
    }




}
