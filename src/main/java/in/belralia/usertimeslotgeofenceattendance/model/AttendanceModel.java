/*
 * Holds one day of attendance as plain mutable state: the punch-in and punch-out halves each carry
 * a time, a position, a photo with its name, a location code and who recorded it, next to the
 * day's classification, worked time, overtime, lateness and leave counts. Nothing here computes or
 * checks a value, and no setter touches another field, so setting punchOutTime leaves
 * totalWorkingHours as it was. The empty constructor and the get/set/is accessors let a bean-style
 * mapper build and read the object, and Serializable lets the whole row pass between screens.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One attendance day of a person, stored under the attendance node by month (MONTH_YEAR_FORMAT)
 * and queried by punchDate. Reports also make rows of it for leave, holiday, weekly-off and absent
 * days; presentDay then holds a code: 1 present, 0.5 half day, 0 present but absent, -1 no
 * punch-out, -2 or -11 absent, -5 leave, -9 non-working day, -10 public holiday.
 */
public class AttendanceModel implements Serializable {
    /**
     * The record's own key; the constructor leaves it null until a caller sets it.
     */
    private String firebaseKey;
    /**
     * The day in DATE_FORMAT; day is its day of month.
     */
    private String date;
    /**
     * day repeats the day of month of date as a number, and neither setter updates the other, so
     * both must be set together, e.g. the 7th of a month in date and 7 here.
     */
    private int day;
    /**
     * A long because milliseconds since the epoch pass the int limit of 2,147,483,647 after about
     * 24.8 days; the same holds for punchDateInMillis.
     */
    private long dateInMillis;
    /**
     * The text form is what a query on punchDate matches, so every writer must use one format for
     * equal days to compare equal; punchDateInMillis is the numeric form of the same day.
     */
    private String punchDate;
    private long punchDateInMillis;
    /**
     * Times are text and stay null until set; nothing in this class parses or compares them.
     */
    private String punchInTime;
    private String punchOutTime;
    /**
     * Coordinates never set read as 0.0, so an unset position looks the same as the point at
     * latitude 0, longitude 0.
     */
    private double punchInLatitude;
    private double punchInLongitude;
    private double punchOutLatitude;
    private double punchOutLongitude;
    /**
     * Each photo is a pair of image and name set through separate setters, so replacing one leaves
     * the other unchanged.
     */
    private String punchInImage;
    private String punchInImageName;
    private String punchOutImage;
    private String punchOutImageName;
    private String punchInLocationCode;
    private String punchOutLocationCode;
    private String punchInBy;
    private String punchOutBy;
    /**
     * The constructor creates no list, so breakList is null until set and readers must check for
     * null before iterating.
     */
    private ArrayList<BreakModel> breakList;
    /**
     * An AttendanceType value; subType an AttendanceSubType value; originalType an
     * OriginalAttendanceType value.
     */
    private String type;
    private String subType;
    private String originalType;
    /**
     * A double so that 0.5 fits; as an int, 0.5 would truncate to 0, and a half day would become
     * the same value as the present-but-absent code.
     */
    private double presentDay;
    /**
     * Worked time as "H:M".
     */
    private String totalWorkingHours;
    /**
     * Minutes, not hours: 90 means one hour thirty minutes, and the double keeps fractions such as
     * 90.5.
     */
    private double overTimeInMinutes;
    /**
     * lateArrive, gracePeriodApplied and gracePeriodAddedInMinutes are set one by one; nothing
     * keeps them in step, and the minutes stay 0 unless set.
     */
    private boolean lateArrive;
    private boolean gracePeriodApplied;
    private int gracePeriodAddedInMinutes;
    /**
     * The flag and the two half-day counts are separate fields set one at a time; both counts
     * start at 0.
     */
    private boolean unpaidLeave;
    private int noOfUnpaidHalfDayLeaves;
    private int noOfNormalHalfDayLeaves;
    private String description;
    /**
     * Set on rows that a report made up (no stored record behind them).
     */
    private boolean transactionAdded;
    private boolean specialCrashHandlingCase;
    /**
     * The person's key, name and mobile number travel with the day so a row can be labelled
     * without its PersonModel; they are values set once and do not follow later changes to the
     * person.
     */
    private String personFirebaseKey;
    private String personName;
    private String personMobileNo;

    /**
     * Leaves every field at its Java default (null, 0, 0.0, false); a mapper needs this
     * constructor to create the object before calling the setters.
     */
    public AttendanceModel() {
    }

    /**
     * Returns the stored list itself, not a copy, so adding a break through it changes this
     * record.
     */
    public ArrayList<BreakModel> getBreakList() {
        return breakList;
    }

    public String getDate() {
        return date;
    }

    public long getDateInMillis() {
        return dateInMillis;
    }

    public int getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public int getGracePeriodAddedInMinutes() {
        return gracePeriodAddedInMinutes;
    }

    public int getNoOfNormalHalfDayLeaves() {
        return noOfNormalHalfDayLeaves;
    }

    public int getNoOfUnpaidHalfDayLeaves() {
        return noOfUnpaidHalfDayLeaves;
    }

    public String getOriginalType() {
        return originalType;
    }

    public double getOverTimeInMinutes() {
        return overTimeInMinutes;
    }

    public String getPersonFirebaseKey() {
        return personFirebaseKey;
    }

    public String getPersonMobileNo() {
        return personMobileNo;
    }

    public String getPersonName() {
        return personName;
    }

    public double getPresentDay() {
        return presentDay;
    }

    /**
     * Stored keys come from accessor names, so renaming getPunchDate or setPunchDate moves the
     * value to another key and queries by punchDate stop finding it.
     */
    public String getPunchDate() {
        return punchDate;
    }

    public long getPunchDateInMillis() {
        return punchDateInMillis;
    }

    public String getPunchInBy() {
        return punchInBy;
    }

    public String getPunchInImage() {
        return punchInImage;
    }

    public String getPunchInImageName() {
        return punchInImageName;
    }

    public double getPunchInLatitude() {
        return punchInLatitude;
    }

    public String getPunchInLocationCode() {
        return punchInLocationCode;
    }

    public double getPunchInLongitude() {
        return punchInLongitude;
    }

    public String getPunchInTime() {
        return punchInTime;
    }

    public String getPunchOutBy() {
        return punchOutBy;
    }

    public String getPunchOutImage() {
        return punchOutImage;
    }

    public String getPunchOutImageName() {
        return punchOutImageName;
    }

    public double getPunchOutLatitude() {
        return punchOutLatitude;
    }

    public String getPunchOutLocationCode() {
        return punchOutLocationCode;
    }

    public double getPunchOutLongitude() {
        return punchOutLongitude;
    }

    public String getPunchOutTime() {
        return punchOutTime;
    }

    public String getSubType() {
        return subType;
    }

    public String getTotalWorkingHours() {
        return totalWorkingHours;
    }

    public String getType() {
        return type;
    }

    /**
     * For boolean getters the is prefix is dropped from the property name, so isLateArrive reads
     * and writes lateArrive.
     */
    public boolean isGracePeriodApplied() {
        return gracePeriodApplied;
    }

    public boolean isLateArrive() {
        return lateArrive;
    }

    public boolean isSpecialCrashHandlingCase() {
        return specialCrashHandlingCase;
    }

    public boolean isTransactionAdded() {
        return transactionAdded;
    }

    public boolean isUnpaidLeave() {
        return unpaidLeave;
    }

    public void setBreakList(ArrayList<BreakModel> breakList) {
        this.breakList = breakList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateInMillis(long dateInMillis) {
        this.dateInMillis = dateInMillis;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setGracePeriodAddedInMinutes(int gracePeriodAddedInMinutes) {
        this.gracePeriodAddedInMinutes = gracePeriodAddedInMinutes;
    }

    public void setGracePeriodApplied(boolean gracePeriodApplied) {
        this.gracePeriodApplied = gracePeriodApplied;
    }

    public void setLateArrive(boolean lateArrive) {
        this.lateArrive = lateArrive;
    }

    public void setNoOfNormalHalfDayLeaves(int noOfNormalHalfDayLeaves) {
        this.noOfNormalHalfDayLeaves = noOfNormalHalfDayLeaves;
    }

    public void setNoOfUnpaidHalfDayLeaves(int noOfUnpaidHalfDayLeaves) {
        this.noOfUnpaidHalfDayLeaves = noOfUnpaidHalfDayLeaves;
    }

    public void setOriginalType(String originalType) {
        this.originalType = originalType;
    }

    public void setOverTimeInMinutes(double overTimeInMinutes) {
        this.overTimeInMinutes = overTimeInMinutes;
    }

    public void setPersonFirebaseKey(String personFirebaseKey) {
        this.personFirebaseKey = personFirebaseKey;
    }

    public void setPersonMobileNo(String personMobileNo) {
        this.personMobileNo = personMobileNo;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPresentDay(double presentDay) {
        this.presentDay = presentDay;
    }

    public void setPunchDate(String punchDate) {
        this.punchDate = punchDate;
    }

    public void setPunchDateInMillis(long punchDateInMillis) {
        this.punchDateInMillis = punchDateInMillis;
    }

    public void setPunchInBy(String punchInBy) {
        this.punchInBy = punchInBy;
    }

    public void setPunchInImage(String punchInImage) {
        this.punchInImage = punchInImage;
    }

    public void setPunchInImageName(String punchInImageName) {
        this.punchInImageName = punchInImageName;
    }

    public void setPunchInLatitude(double punchInLatitude) {
        this.punchInLatitude = punchInLatitude;
    }

    public void setPunchInLocationCode(String punchInLocationCode) {
        this.punchInLocationCode = punchInLocationCode;
    }

    public void setPunchInLongitude(double punchInLongitude) {
        this.punchInLongitude = punchInLongitude;
    }

    public void setPunchInTime(String punchInTime) {
        this.punchInTime = punchInTime;
    }

    public void setPunchOutBy(String punchOutBy) {
        this.punchOutBy = punchOutBy;
    }

    public void setPunchOutImage(String punchOutImage) {
        this.punchOutImage = punchOutImage;
    }

    public void setPunchOutImageName(String punchOutImageName) {
        this.punchOutImageName = punchOutImageName;
    }

    public void setPunchOutLatitude(double punchOutLatitude) {
        this.punchOutLatitude = punchOutLatitude;
    }

    public void setPunchOutLocationCode(String punchOutLocationCode) {
        this.punchOutLocationCode = punchOutLocationCode;
    }

    public void setPunchOutLongitude(double punchOutLongitude) {
        this.punchOutLongitude = punchOutLongitude;
    }

    public void setPunchOutTime(String punchOutTime) {
        this.punchOutTime = punchOutTime;
    }

    public void setSpecialCrashHandlingCase(boolean specialCrashHandlingCase) {
        this.specialCrashHandlingCase = specialCrashHandlingCase;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTotalWorkingHours(String totalWorkingHours) {
        this.totalWorkingHours = totalWorkingHours;
    }

    public void setTransactionAdded(boolean transactionAdded) {
        this.transactionAdded = transactionAdded;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnpaidLeave(boolean unpaidLeave) {
        this.unpaidLeave = unpaidLeave;
    }
}
