/*
 * Lists geofenced locations in a RecyclerView; each row shows the location's name, code, address,
 * coordinates and radius next to a small map with the geofence circle and a marker. When the list
 * is empty, a single placeholder row with a message takes its place. Maps load asynchronously: the
 * holder requests its map at creation, bind stores the model in the map view's tag, and updateMap
 * draws only once both the map and the tagged model exist. So whichever of bind and onMapReady
 * runs last does the drawing.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class LocationAdapter4 extends RecyclerView.Adapter {

    private final Activity activity;

    /**
     * Raw list kept by reference; each element is cast to LocationModel when bound.
     */
    ArrayList locations;

    // View type of the single placeholder row shown when the list is empty
    final int emptyViewType = 77777;

    public LocationAdapter4(Activity activity, ArrayList items) {
        this.activity = activity;
        locations = items;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, the placeholder: 0 locations give a count of 1, and
        // 3 give 3.
        return locations.size() > 0 ? locations.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check comes first so the single row maps to the placeholder type; otherwise
        // all locations share the base default type.
        if (locations.size() == 0) {
            return emptyViewType;
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            EmptyViewHolder holder = new EmptyViewHolder(inflater.inflate(StringIds.itemEmpty, viewGroup, false));
            return holder;
        } else {
            LocationViewHolder holder = new LocationViewHolder(inflater.inflate(StringIds.itemLocation, viewGroup, false));
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is derived again from the list, so the cast below matches the holder created
        // for that type.
        if (getItemViewType(position) == emptyViewType) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            emptyViewHolder.messageText.setText(activity.getString(ResourceIds.noLocationsFound));
        } else {
            LocationViewHolder holder = (LocationViewHolder) viewHolder;
            LocationModel model = (LocationModel) locations.get(position);
            holder.bind(position, model);
        }
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

        View rowView;

        MapView mapView;

        TextView nameText;

        TextView codeText;

        TextView addressText;

        TextView latitudeText;

        TextView longitudeText;

        TextView radiusText;

        public GoogleMap map;

        /**
         * Sets up the map once per holder, not once per bind; the map view is created with no
         * saved state and this holder is the ready callback.
         */
        public LocationViewHolder(View mView) {
            super(mView);

            rowView = mView;

            nameText = itemView.findViewById(ViewIds.locationNameText);

            codeText = itemView.findViewById(ViewIds.locationCodeText);

            addressText = itemView.findViewById(ViewIds.locationAddressText);

            latitudeText = itemView.findViewById(ViewIds.locationLatitudeText);

            longitudeText = itemView.findViewById(ViewIds.locationLongitudeText);

            radiusText = itemView.findViewById(ViewIds.locationRadiusText);

            mapView = itemView.findViewById(ViewIds.locationMapView);

            // getMapAsync returns at once, so map is still null during the first bind; that bind
            // only tags the model, and onMapReady draws it later.
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initializes the Maps SDK with the application context before the map is configured.
            MapsInitializer.initialize(AttendanceApplication.getAppContext());

            map = googleMap;

            // Zoom buttons, zoom gestures and the compass are turned off, so the row shows the
            // fixed view framed by the camera call in updateMap.
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            updateMap();
        }

        /**
         * Fills the text fields from the model, then tags the row with this holder and the map
         * view with the model, which is how updateMap finds what to draw.
         */
        private void bind(int position, LocationModel model) {
            nameText.setText(model.getName());

            codeText.setText(model.getCode());

            addressText.setText(model.getAddress());

            latitudeText.setText(String.valueOf(model.getLatitude()));

            longitudeText.setText(String.valueOf(model.getLongitude()));

            // Shows the radius number with the unit on a second line; a radius of 100 becomes
            // "100" and then "Meter".
            radiusText.setText(model.getRadius() + "\nMeter");

            rowView.setTag(this);

            mapView.setTag(model);

            // Draws now if the map is already ready; otherwise onMapReady does it.
            updateMap();
        }

        // Draws the geofence circle and marker once both the map and the bound location are available
        private void updateMap() {
            if (map == null) {
                return;
            }

            LocationModel model = (LocationModel) mapView.getTag();
            if (model == null) {
                return;
            }

            // The stroke is opaque green and the fill is the same green at about a quarter
            // opacity, so the map stays visible under the circle.
            int color = Color.rgb(0, 128, 0);
            int fillColor = Color.parseColor("#40008000");

            // A recycled holder's map still shows the previous location's shapes.
            map.clear();

            CircleOptions circleOptions = new CircleOptions()
                    .strokeWidth(5)
                    .strokeColor(color)
                    .fillColor(fillColor);

            LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());

            // The camera moves before the shapes are added, framed from the location and its
            // radius by the shared helper.
            CommonMethods.animateCameraToRadius(map, latLng, model.getRadius(), 5);

            // The circle's radius is the model's radius, in meters as CircleOptions takes it,
            // centered on the marker position.
            map.addCircle(circleOptions.center(latLng).radius(model.getRadius()));

            BitmapDescriptor descriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);

            MarkerOptions markerOptions = new MarkerOptions().icon(descriptor).position(latLng);

            map.addMarker(markerOptions);

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Holds the single message line of the empty-list row.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView messageText;

        public EmptyViewHolder(View mView) {
            super(mView);

            messageText = itemView.findViewById(ViewIds.emptyMessageText);
        }
    }
}
