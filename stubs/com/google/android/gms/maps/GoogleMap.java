// Stand-in for the Maps SDK's GoogleMap: draws nothing, but keeps the markers, circles, polylines and camera put on it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    /** The view the map fills; its size is the map's size. */
    View view;

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes one drawn shape or marker (stand-in only; called by their remove()). */
    public final void remove(Object drawn) {
        markers.remove(drawn);
        circles.remove(drawn);
        polylines.remove(drawn);
    }

    public final void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    /** What is on the map now (stand-in only, for tests). */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Builds a marker's info window through the adapter, its own window first, else its contents (stand-in only; called by Marker). */
    public final View showInfoWindow(Marker marker) {
        InfoWindowAdapter adapter = infoWindowAdapter;
        View view = adapter == null ? null : adapter.getInfoWindow(marker);
        if (view == null && adapter != null) view = adapter.getInfoContents(marker);
        return view;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.change.apply(cameraPosition, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    /** No animation is drawn, so the camera reaches its target at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored in this stub, unlike the real map, which switches to the given map type.
     */
    public final void setMapType(int type) {
    }

    /**
     * Ignored in this stub, unlike the real map, which shows the my-location layer and needs a
     * location permission to do so.
     */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** A tap on the map at a point (stand-in only: there is no touch rendering). */
    public final void performClick(LatLng latLng) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(latLng);
    }
}
