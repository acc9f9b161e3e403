// Stand-in for the Maps SDK's Marker: a marker kept on a stand-in map, with its info window built by the map's adapter.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    /** Copies the options, so later changes to them do not move this marker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        if (options.position == null) throw new IllegalArgumentException("Position is required in MarkerOptions.");
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public void showInfoWindow() {
        map.showInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
