/*
 * Describes one day of a month's timesheet: the day number and date, whether a timesheet is
 * filled, the day's total as a string and as separate hour and minute counts, the history entries
 * behind it, and an id string. Being Serializable, it can only be serialized whole if the listed
 * TimeSheetEntryHistoryModel entries are serializable too.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PerMonthTimeSheetEntryDaysModel implements Serializable {

    private int Day;
    private boolean IsTimeSheetFilled=false;
    private String Date;
    /**
     * Starts as "0" rather than null; nothing ties it to TotalHours or TotalMinutes, so setting
     * one leaves the others unchanged.
     */
    private String TotalDailyFilledHours= String.valueOf(0);
    private long TotalHours=0;
    private long TotalMinutes=0;
    /**
     * Not initialized, so getTimeSheetEntryHistoryList returns null until a list is set; the
     * setter keeps the caller's list reference, so later changes to that list show here.
     */
    private ArrayList<TimeSheetEntryHistoryModel>timeSheetEntryHistoryList;
    private String FireBaseId;

    public int getDay() {
        return Day;
    }

    public void setDay(int day) {
        Day = day;
    }

    public boolean isTimeSheetFilled() {
        return IsTimeSheetFilled;
    }

    public void setTimeSheetFilled(boolean timeSheetFilled) {
        IsTimeSheetFilled = timeSheetFilled;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public ArrayList<TimeSheetEntryHistoryModel> getTimeSheetEntryHistoryList() {
        return timeSheetEntryHistoryList;
    }

    public void setTimeSheetEntryHistoryList(ArrayList<TimeSheetEntryHistoryModel> timeSheetEntryHistoryList) {
        this.timeSheetEntryHistoryList = timeSheetEntryHistoryList;
    }

    public String getTotalDailyFilledHours() {
        return TotalDailyFilledHours;
    }

    public void setTotalDailyFilledHours(String totalDailyFilledHours) {
        TotalDailyFilledHours = totalDailyFilledHours;
    }

    public String getFireBaseId() {
        return FireBaseId;
    }

    public void setFireBaseId(String fireBaseId) {
        FireBaseId = fireBaseId;
    }

    public long getTotalHours() {
        return TotalHours;
    }

    public void setTotalHours(long totalHours) {
        TotalHours = totalHours;
    }

    public long getTotalMinutes() {
        return TotalMinutes;
    }

    public void setTotalMinutes(long totalMinutes) {
        TotalMinutes = totalMinutes;
    }
}
