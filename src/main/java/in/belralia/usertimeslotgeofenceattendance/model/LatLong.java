package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * A point a person may mark attendance at: a branch's position, its radius in metres and its name,
 * or a device position (lat/lng only).
 */
public class LatLong implements Serializable {
    private double lat;
    private double lng;
    /**
     * Metres. A device position leaves radius at 0 and branchName null unless they are set.
     */
    private double radius;
    private String branchName;

    public LatLong() {
    }

    public String getBranchName() {
        return branchName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getRadius() {
        return radius;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
