// Stand-in for the Maps SDK's Polyline: a line kept on a stand-in map, with its width, colour, end cap and joints.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final boolean clickable;
    private float width = 10f;
    private int color = 0xff000000;
    private Cap endCap = new ButtCap();
    private int jointType = JointType.DEFAULT;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        clickable = options.clickable;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setWidth(float width) { this.width = width; }

    public float getWidth() { return width; }

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }

    public void setEndCap(Cap cap) { endCap = cap; }

    public void setJointType(int jointType) { this.jointType = jointType; }

}
