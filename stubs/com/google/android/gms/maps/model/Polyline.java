// Stand-in for the Maps SDK's Polyline: a line kept on a stand-in map, with its width and colour; caps and joints are not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private float width = 10f;
    private int color = 0xff000000;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setWidth(float width) { this.width = width; }

    public float getWidth() { return width; }

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }

    public void setEndCap(Cap cap) { }

    public void setJointType(int jointType) { }
}
