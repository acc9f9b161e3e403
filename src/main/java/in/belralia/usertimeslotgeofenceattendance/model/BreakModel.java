/*
 * Records one break in a shift: its type as both a string and an int code, its start and stop
 * times with the coordinates of each, a punch-out flag, an id, an address and a note. The
 * start-only constructor fits a break that is still open, and the longer constructor also fills
 * the stop side. All time values are strings, so this class does no parsing, and it does not check
 * that stop comes after start.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class BreakModel implements Serializable
{
    private String type;
    /**
     * Only the no-argument constructor sets this to -1. The other constructors copy the code they
     * are given.
     */
    private int breakType;
private String breakStartTime;
private double breakStartLatitude;
private double breakStartLongitude;
    /**
     * Explicitly set to null, which is already the default. Neither argument constructor touches
     * it, so only its setter changes it.
     */
    private String breakStartTimeInMilli=null;
    /**
     * No constructor sets this, so it stays 0 until setUniqueId runs.
     */
    private int uniqueId;
private String breakStopTime;
private double breakStopLatitude;
private double breakStopLongitude;
private boolean punchOut;
    private String address;
    private String note;

    public BreakModel() {
        breakType=-1;
    }

    public String getAddress() {
        return address;
    }

    public double getBreakStartLatitude() {
        return breakStartLatitude;
    }

    public double getBreakStartLongitude() {
        return breakStartLongitude;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public String getBreakStartTimeInMilli() {
        return breakStartTimeInMilli;
    }

    public double getBreakStopLatitude() {
        return breakStopLatitude;
    }

    public double getBreakStopLongitude() {
        return breakStopLongitude;
    }

    public String getBreakStopTime() {
        return breakStopTime;
    }

    public int getBreakType() {
        return breakType;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public boolean isPunchOut() {
        return punchOut;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBreakStartLatitude(double breakStartLatitude) {
        this.breakStartLatitude = breakStartLatitude;
    }

    public void setBreakStartLongitude(double breakStartLongitude) {
        this.breakStartLongitude = breakStartLongitude;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public void setBreakStartTimeInMilli(String breakStartTimeInMilli) {
        this.breakStartTimeInMilli = breakStartTimeInMilli;
    }

    public void setBreakStopLatitude(double breakStopLatitude) {
        this.breakStopLatitude = breakStopLatitude;
    }

    public void setBreakStopLongitude(double breakStopLongitude) {
        this.breakStopLongitude = breakStopLongitude;
    }

    public void setBreakStopTime(String breakStopTime) {
        this.breakStopTime = breakStopTime;
    }

    public void setBreakType(int breakType) {
        this.breakType = breakType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPunchOut(boolean punchOut) {
        this.punchOut = punchOut;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Leaves the stop time null, the stop coordinates at 0.0 and punchOut false, with uniqueId,
     * address and note unset. Callers fill in the stop side later through the setters.
     */
    public BreakModel(String type, int breakType, String breakStartTime, double breakStartLatitude, double breakStartLongitude) {
        this.type = type;
        this.breakType = breakType;
        this.breakStartTime = breakStartTime;
        this.breakStartLatitude = breakStartLatitude;
        this.breakStartLongitude = breakStartLongitude;
    }

    /**
     * Sets the same start fields as the short constructor, plus the stop side. uniqueId, address,
     * note and breakStartTimeInMilli still stay at their defaults.
     */
    public BreakModel(String type, int breakType, String breakStartTime, double breakStartLatitude, double breakStartLongitude, String breakStopTime, double breakStopLatitude, double breakStopLongitude, boolean punchOut) {
        this.type = type;
        this.breakType = breakType;
        this.breakStartTime = breakStartTime;
        this.breakStartLatitude = breakStartLatitude;
        this.breakStartLongitude = breakStartLongitude;
        this.breakStopTime = breakStopTime;
        this.breakStopLatitude = breakStopLatitude;
        this.breakStopLongitude = breakStopLongitude;
        this.punchOut = punchOut;
    }
}
