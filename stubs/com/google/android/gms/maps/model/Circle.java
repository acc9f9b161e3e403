// Stand-in for the Maps SDK's Circle: a circle kept on a stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final LatLng center;
    private double radius;

    public Circle(GoogleMap map, CircleOptions options) {
        if (options.center == null) throw new NullPointerException("center must not be null.");
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() { return center; }

    public double getRadius() { return radius; }

    public void setRadius(double radius) { this.radius = radius; }

    public void remove() { map.remove(this); }
}
