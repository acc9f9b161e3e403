/*
 * Lists locations with a checkbox each, or a single message row when there are none. There is no
 * header, so adapter position equals list index. The constructor and setLocations copy items into
 * the adapter's own list, and checkbox taps write the selection back onto those LocationModel
 * objects, so a caller reads the choices through getLocations. Each row also has a map button that
 * opens the row's coordinates through CommonMethods.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

/**
 * Adapter for selectable locations; shows a message row when the list is empty
 */
public class LocationAdapter3 extends RecyclerView.Adapter {

    /**
     * Type code for the empty-message row, distinct from the default 0 that location rows use.
     */
    final int viewTypeCode = 77777;
    private final Activity context;
    private ArrayList locations;

    public LocationAdapter3(Activity context, ArrayList locations) {
        this.context = context;
        // Copies the items into a new list, so later changes to the caller's list don't reach the
        // adapter; the model objects themselves are shared, and a null argument makes addAll
        // throw.
        this.locations = new ArrayList<>();
        this.locations.addAll(locations);
    }

    public void setLocations(ArrayList locations) {
        if (this.locations != null) {
            this.locations.clear();
        } else {
            this.locations = new ArrayList<>();
        }
        this.locations.addAll(locations);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, whose models carry the selected flags set by the
     * checkboxes.
     */
    public ArrayList getLocations() {
        return locations;
    }

    @Override
    public int getItemCount() {
        // Reports one row when there are no locations so the message can show; otherwise one row
        // per location.
        return locations.size() > 0 ? locations.size() : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (getItemViewType(position) == viewTypeCode) {
            EmptyViewHolder holder = (EmptyViewHolder) vh;
            holder.messageText.setText(context.getString(ResourceIds.empty_locations_message));
        } else {
            LocationViewHolder viewHolder = (LocationViewHolder) vh;
            final LocationModel model = (LocationModel) locations.get(position);

            viewHolder.nameText.setText(model.getName());
            viewHolder.codeText.setText(model.getCode());
            viewHolder.addressText.setText(model.getAddress());
            viewHolder.latitudeText.setText(String.valueOf(model.getLatitude()));
            viewHolder.longitudeText.setText(String.valueOf(model.getLongitude()));
            // Radius and unit are split across two lines, so 150 renders as "150" above "Meter".
            viewHolder.radiusText.setText(model.getRadius() + "\nMeter");
            // setChecked does not trigger the OnClickListener below, which fires only on user
            // taps, so binding never writes back to the model.
            viewHolder.selectCheckBox.setChecked(model.isSelected());

            // The tag carries the bound position so the click handler can find the model; it is
            // reset on each bind.
            viewHolder.selectCheckBox.setTag(position);
            viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    LocationModel clickedModel = (LocationModel) locations.get(pos);
                    // The checkbox has already toggled by the time onClick runs, so isChecked
                    // gives the new state.
                    clickedModel.setSelected(viewHolder.selectCheckBox.isChecked());
                }
            });

            viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on a row that is being removed, when it has no adapter
                    // position.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CommonMethods.openLocationOnMap(context,
                            ((LocationModel) locations.get(viewHolder.getAdapterPosition())).getLatitude(),
                            ((LocationModel) locations.get(viewHolder.getAdapterPosition())).getLongitude());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (locations.size() == 0) {
            return viewTypeCode;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == viewTypeCode) {
            View view = inflater.inflate(StringIds.item_no_data, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = inflater.inflate(StringIds.item_location, parent, false);
            return new LocationViewHolder(view);
        }
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView), so itemView is set when these lookups run.
         */
        CheckBox selectCheckBox = itemView.findViewById(ViewIds.cb_select_location);
        TextView nameText = itemView.findViewById(ViewIds.tv_location_name);
        TextView codeText = itemView.findViewById(ViewIds.tv_location_code);
        TextView addressText = itemView.findViewById(ViewIds.tv_location_address);
        TextView latitudeText = itemView.findViewById(ViewIds.tv_location_latitude);
        TextView longitudeText = itemView.findViewById(ViewIds.tv_location_longitude);
        TextView radiusText = itemView.findViewById(ViewIds.tv_location_radius);
        ImageView mapButton = itemView.findViewById(ViewIds.iv_location_map);

        public LocationViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(ViewIds.tv_message);
        }
    }
}
