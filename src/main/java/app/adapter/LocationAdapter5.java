/*
 * Shows a list of locations by name and code, or one placeholder row with a no-locations message
 * when the list is empty. Tapping a row passes that row's LocationModel to the ItemCallback's
 * onItemRemoved. The adapter never changes its list itself; it keeps the caller's list by
 * reference, so removal and redraw belong to whoever handles the callback.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.res.ResourceIds;
import res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;

import java.util.List;

public class LocationAdapter5 extends RecyclerView.Adapter {

    final int emptyViewType = 77777;
    /**
     * Caller's list, read on every count and bind, so outside changes appear after a notify call.
     */
    private List locations;
    private final ItemCallback listener;
    private Activity activity;

    public LocationAdapter5(Activity activity, List locations, ItemCallback listener) {
        this.activity = activity;
        this.locations = locations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // 0 locations give 1, the placeholder row; 5 locations give 5.
        return locations.size() > 0 ? locations.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only emptiness decides the type; real rows use the inherited type 0.
        if (locations.size() == 0) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == emptyViewType) {
            LocationEmptyViewHolder emptyViewHolder = (LocationEmptyViewHolder) holder;
            emptyViewHolder.messageText.setText(this.activity.getString(ResourceIds.noLocationsMessage));
        } else {
            LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
            LocationModel location = (LocationModel) locations.get(position);
            locationViewHolder.nameText.setText(location.getName());
            locationViewHolder.codeText.setText(location.getCode());
            // The listener captures the model bound here, not the position, so a tap reports the
            // location shown when the row was last bound.
            locationViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemoved(location);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflates the placeholder or location layout by type, without attaching to parent.
        if (viewType == emptyViewType) {
            return new LocationEmptyViewHolder(inflater.inflate(StringIds.emptyListItem, parent, false));
        } else {
            return new LocationViewHolder(inflater.inflate(StringIds.locationListItem, parent, false));
        }
    }

    /**
     * Holder whose container view receives the row tap.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView nameText, codeText;

        public LocationViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.locationContainer);
            nameText = itemView.findViewById(ViewIds.locationNameText);
            codeText = itemView.findViewById(ViewIds.locationCodeText);
        }
    }

    /**
     * Placeholder holder; its message text shows the no-locations string.
     */
    public class LocationEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView messageText;

        public LocationEmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(ViewIds.emptyMessageText);
        }
    }
}
