/*
 * Lists locations in a RecyclerView and reports user actions on them to a LocationActionListener
 * supplied by the owner. When the list is empty, the adapter reports a single item of a special
 * view type, inflated from the empty layout, which shows a message instead of a location. Each
 * location row shows a name and a code. Tapping the row sends the primary action; the row's button
 * opens a popup menu whose entries send the primary or secondary action. Callbacks look up the
 * location at the holder's current adapter position, so they act on what the row shows at tap
 * time.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View type of the placeholder row shown when the list is empty
    final int emptyViewType = 77777;
    private final Activity activity;
    private final LocationActionListener listener;
    /**
     * The constructor replaces this with the caller's list, which is read live, so the owner must
     * notify the adapter after changing it.
     */
    ArrayList<LocationModel> locations = new ArrayList<>();

    public LocationAdapter(Activity activity, ArrayList<LocationModel> locations, LocationActionListener listener) {
        this.activity = activity;
        this.locations = locations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: an empty list still gives a count of 1, so the message row is the only row;
        // three locations give 3.
        return locations.size() > 0 ? locations.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (locations.size() == 0) {
            return emptyViewType;
        }
        // A non-empty list uses the base class's default type, 0, which differs from
        // emptyViewType, so onCreateViewHolder builds location rows.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branching on the same test that getItemViewType uses keeps each cast matched to the
        // holder class created for that type.
        int viewType = getItemViewType(position);
        if (viewType == emptyViewType) {
            LocationEmptyViewHolder emptyViewHolder = (LocationEmptyViewHolder) holder;
            emptyViewHolder.messageView.setText(activity.getString(StringIds.empty_location_message));
        } else {
            ((LocationViewHolder) holder).bind(position, locations.get(position));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder;
        if (viewType == emptyViewType) {
            holder = new LocationEmptyViewHolder(inflater.inflate(LayoutIds.item_empty, parent, false));
        } else {
            holder = new LocationViewHolder(inflater.inflate(LayoutIds.item_location, parent, false));
        }
        return holder;
    }

    /**
     * Implemented by the owner. It receives the location and its current adapter position for a
     * row tap or a menu choice.
     */
    public interface LocationActionListener {
        void onPrimaryAction(LocationModel location, int position);
        void onSecondaryAction(LocationModel location, int position);
    }

    public class LocationEmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;

        public LocationEmptyViewHolder(View view) {
            super(view);
            this.messageView = view.findViewById(ViewIds.empty_message);
        }
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        TextView nameView;
        TextView codeView;
        Button actionButton;

        public LocationViewHolder(View view) {
            super(view);
            itemRoot = itemView;
            nameView = itemView.findViewById(ViewIds.location_name);
            codeView = itemView.findViewById(ViewIds.location_code);
            actionButton = itemView.findViewById(ViewIds.action_button);
            // The row listener is set once per holder. It reads the position at tap time, so a
            // recycled holder needs no new listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row is no longer tied to a list index, for example
                    // while it is being removed; returning early avoids indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // This path calls the listener without a null check, so a non-null listener is
                    // required once rows can be tapped.
                    listener.onPrimaryAction(locations.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }

        private void bind(int position, LocationModel model) {
            nameView.setText(model.getName());
            codeView.setText(model.getCode());
            // Reattached on each bind so that the button opens this holder's popup.
            actionButton.setOnClickListener(this::showPopupMenu);
            // Tagging the root with its holder lets code that has only the view get back to the
            // holder.
            itemRoot.setTag(this);
        }

        private void showPopupMenu(View v) {
            // The popup is anchored to the row's action button and built from the location item
            // menu resource.
            PopupMenu popup = new PopupMenu(activity, actionButton);
            popup.inflate(MenuIds.location_item_menu);
            popup.setOnMenuItemClickListener(this::onMenuItemClick);
            popup.show();
        }

        private boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            if (itemId == ViewIds.menu_primary) {
                if (listener != null) {
                    listener.onPrimaryAction(locations.get(getAdapterPosition()), getAdapterPosition());
                }
            } else if (itemId == ViewIds.menu_secondary) {
                if (listener != null) {
                    listener.onSecondaryAction(locations.get(getAdapterPosition()), getAdapterPosition());
                }
            }
            // Reports the click as unhandled in every case, including after a listener has been
            // called.
            return false;
        }
    }

}
