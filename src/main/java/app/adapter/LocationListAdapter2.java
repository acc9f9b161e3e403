/*
 * Shows a list of LocationModel rows in a RecyclerView; when the list is empty, getItemCount
 * reports one row and getItemViewType marks it so that onCreateViewHolder builds the placeholder.
 * Each branch row fills its text views in bind and draws its geofence on a MapView in
 * drawGeofence. drawGeofence is called both from bind and from onMapReady, and only the later of
 * the two calls draws, because the map arrives asynchronously. Row taps look up the model at the
 * holder's current adapter position and pass it to the LocationClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

/**
 * Branch rows for the admin's geofenced branch list: name, code, address, coordinates and radius
 * with a small map of the geofence, tap to edit and a delete button; one placeholder row when the
 * list is empty.
 */
public class LocationListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row actions: a tap on the row opens the branch, the delete button asks to remove it.
     */
    public interface LocationClickListener {
        /**
         * Runs only when a listener is set, the list is not empty and the holder has a valid
         * adapter position; position is that adapter position.
         */
        void onItemClick(LocationModel location, int position);

        void onDeleteClick(LocationModel location, int position);
    }

    /**
     * The value only has to differ from 0, which the base getItemViewType returns for every branch
     * row.
     */
    private static final int EMPTY_VIEW_TYPE = 77777;

    private final Activity activity;
    /**
     * The list is raw, so every element is cast to LocationModel when it is bound or clicked; any
     * other element type throws ClassCastException there.
     */
    private final ArrayList items;
    /**
     * May be null; row taps and delete taps then do nothing.
     */
    private final LocationClickListener listener;

    public LocationListAdapter2(Activity activity, ArrayList items, LocationClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The list the adapter shows (the caller's own list, shared by reference).
     */
    public ArrayList getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // One row for an empty list, so the placeholder can be shown.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All branch rows share the base type 0, so each of them gets a LocationViewHolder.
        return items.isEmpty() ? EMPTY_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == EMPTY_VIEW_TYPE) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_empty, parent, false));
        }
        return new LocationViewHolder(inflater.inflate(R.layout.item_branch_location, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // On an empty list the only position is 0 and its holder is the placeholder, so items.get
        // is never called on an empty list.
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).messageText.setText(activity.getString(R.string.noLocationsFound));
        } else {
            ((LocationViewHolder) holder).bind((LocationModel) items.get(position));
        }
    }

    /**
     * One branch row. The map loads asynchronously, so drawing waits until both the map and the
     * bound branch exist.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        final TextView nameText, codeText, addressText, latitudeText, longitudeText, radiusText;
        final ImageView deleteButton;
        final MapView mapView;
        /**
         * Null until the first bind; drawGeofence skips drawing until then.
         */
        LocationModel location;
        /**
         * Null until onMapReady runs; drawGeofence also waits on this.
         */
        public GoogleMap googleMap;

        public LocationViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.locationNameText);
            codeText = view.findViewById(R.id.locationCodeText);
            addressText = view.findViewById(R.id.locationAddressText);
            latitudeText = view.findViewById(R.id.locationLatitudeText);
            longitudeText = view.findViewById(R.id.locationLongitudeText);
            radiusText = view.findViewById(R.id.locationRadiusText);
            deleteButton = view.findViewById(R.id.locationDeleteButton);
            mapView = view.findViewById(R.id.locationMapView);

            view.setOnClickListener(v -> {
                // getAdapterPosition is NO_POSITION while the row is being removed or the data is
                // changing; the empty check keeps items.get off a list that was emptied under a
                // stale row.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION && !items.isEmpty()) {
                    listener.onItemClick((LocationModel) items.get(position), position);
                }
            });
            deleteButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION && !items.isEmpty()) {
                    listener.onDeleteClick((LocationModel) items.get(position), position);
                }
            });

            // A MapView in a list row needs onCreate before getMapAsync; no saved state is restored.
            mapView.onCreate(null);
            // onMapReady on this holder receives the map, whether it arrives before or after the
            // first bind.
            mapView.getMapAsync(this);
        }

        void bind(LocationModel model) {
            location = model;
            nameText.setText(model.getName());
            codeText.setText(model.getCode());
            addressText.setText(model.getAddress());
            latitudeText.setText(String.valueOf(model.getLatitude()));
            longitudeText.setText(String.valueOf(model.getLongitude()));
            // The radius is shown with the unit "Meter" on the line below it.
            radiusText.setText(model.getRadius() + "\nMeter");
            // If the map is not ready yet, nothing is drawn here and onMapReady draws later.
            drawGeofence();
        }

        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            // With zooming turned off, the small row map keeps the framing set in drawGeofence.
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            drawGeofence();
        }

        /**
         * Draws the bound branch's circle and marker; a recycled row's map is cleared first.
         */
        private void drawGeofence() {
            if (googleMap == null || location == null) {
                return;
            }
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A recycled holder still carries the previous branch's circle and marker, so the map
            // is cleared before drawing.
            googleMap.clear();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The camera is moved by the shared helper, using the branch centre and radius.
            CommonMethods.animateCameraToRadius(googleMap, latLng, location.getRadius(), 5);
            // The Circle radius is in meters and is taken from the same value as the radius text;
            // the fill is a translucent form of the green stroke.
            googleMap.addCircle(new CircleOptions()
                    .strokeWidth(5)
                    .strokeColor(Color.rgb(0, 128, 0))
                    .fillColor(Color.parseColor("#40008000"))
                    .center(latLng)
                    .radius(location.getRadius()));
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .position(latLng));
        }
    }

    /**
     * Holder for the single row shown when there are no branches; onBindViewHolder sets its
     * message.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;

        public EmptyViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.emptyMessageText);
        }
    }
}
