/*
 * Records one holiday as a description plus its date, month, year and combined month-year, all as
 * strings, along with an identifying key.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class HolidayModel implements Serializable
{
    private String date;
    private String description;
    private String firebaseKey;
    /**
     * The date parts are set independently and nothing here derives one from another, so callers
     * must keep month, year and monthYear consistent with date whenever any of them changes.
     */
    private String month;
    private String monthYear;
    private String year;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getMonth() {
        return month;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public String getYear() {
        return year;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setMonthYear(String monthYear) {
        this.monthYear = monthYear;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
