// Stand-in for the Maps SDK's PolylineOptions: the points a polyline is to be added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        return this;
    }
}
