package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * A company branch (geofence: point and radius in metres), stored under the branches node and
 * queried by code; also used as a plain name/code pair for spinners (bundle key "LocationModel").
 */
public class LocationModel implements Serializable {
    private String firebaseKey;
    private String name;
    private String code;
    private String address;
    private double latitude;
    private double longitude;
    private double radius;
    private boolean mainBranch;
    /**
     * "true" or "false" as text; read with Boolean.parseBoolean.
     */
    private String isBlocked = String.valueOf(false);
    /**
     * Whether the branch is ticked in a selection list.
     */
    private boolean selected;

    public LocationModel() {
    }

    /**
     * Builds only a name/code pair for a spinner. Latitude, longitude and radius stay 0,
     * mainBranch stays false and isBlocked stays "false", so the result is not a usable geofence.
     */
    public LocationModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    /**
     * The getter name gives the stored key isBlocked. Under Boolean.parseBoolean, null, a missing
     * value or text such as "yes" reads as not blocked, while "TRUE" reads as blocked.
     */
    public String getIsBlocked() {
        return isBlocked;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isMainBranch() {
        return mainBranch;
    }

    /**
     * This is a getter-backed property like the stored ones, so saving the whole object stores the
     * tick as well.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainBranch(boolean mainBranch) {
        this.mainBranch = mainBranch;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
