/*
 * Represents one recorded location sample: latitude, longitude and accuracy, the moment the sample
 * was taken, and a key, a company code and a numeric id used for storing it. The date and the full
 * timestamp are each kept in two forms, text and milliseconds. The constructors set both halves of
 * each pair together, but the setters change them one at a time, so changing one half of a pair
 * does not update the other.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class TrackingModel implements Serializable {
    private String firebaseKey;
    private double latitude;
    private double longitude;
    private double accuracy;
    private String date;
    private long dateInMillis;
    private String dateTime;
    private long dateTimeInMillis;
    private int uniqueId;
    private String companyCode;

    /**
     * Leaves every field at its default value, zero for numbers and null for strings, for code
     * that builds the object empty and then fills it through the setters.
     */
    public TrackingModel() {
    }

    /**
     * Sets only the location and time values; firebaseKey and companyCode stay null and uniqueId
     * stays 0, to be filled in later.
     */
    public TrackingModel(double latitude, double longitude, double accuracy, String date, long dateInMillis, String dateTime, long dateTimeInMillis) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = date;
        this.dateInMillis = dateInMillis;
        this.dateTime = dateTime;
        this.dateTimeInMillis = dateTimeInMillis;
    }

    /**
     * Does the same as the seven-value constructor and also sets the company code and key;
     * uniqueId is still left at 0 and can only be set through setUniqueId.
     */
    public TrackingModel(String companyCode, String firebaseKey, double latitude, double longitude, double accuracy, String date, long dateInMillis, String dateTime, long dateTimeInMillis) {
        this.companyCode = companyCode;
        this.firebaseKey = firebaseKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = date;
        this.dateInMillis = dateInMillis;
        this.dateTime = dateTime;
        this.dateTimeInMillis = dateTimeInMillis;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateInMillis() {
        return dateInMillis;
    }

    public void setDateInMillis(long dateInMillis) {
        this.dateInMillis = dateInMillis;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getDateTimeInMillis() {
        return dateTimeInMillis;
    }

    public void setDateTimeInMillis(long dateTimeInMillis) {
        this.dateTimeInMillis = dateTimeInMillis;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
}
