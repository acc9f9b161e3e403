/*
 * Carries one person's attendance summary for a single month: an identifying key, name, branch and
 * month label, plus either a performance summary or the list of attendance entries behind it. Each
 * constructor fills only one of those two payloads and leaves the other null, so a reader must
 * check which one is present before using it; the setters can fill the other one later.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportsAttendanceSummaryModel implements Serializable {

    private String firebaseKey;
    private String name;
    private String workForBranchName;
    private String monthYear;
    private PerformanceModel performanceModel;
    private ArrayList<AttendanceModel> mTransactionList;

    /**
     * Builds the performance-summary form; the attendance list stays null until setTransactionList
     * is called.
     */
    public ReportsAttendanceSummaryModel(String firebaseKey, String name, String workForBranchName, String monthYear, PerformanceModel performanceModel) {
        this.firebaseKey = firebaseKey;
        this.name = name;
        this.workForBranchName = workForBranchName;
        this.monthYear = monthYear;
        this.performanceModel = performanceModel;
    }

    /**
     * Builds the entry-list form; performanceModel stays null here, so getPerformanceModel returns
     * null unless it is set later.
     */
    public ReportsAttendanceSummaryModel(String firebaseKey, String name, String workForBranchName, String monthYear, ArrayList<AttendanceModel> mTransactionList) {
        this.firebaseKey = firebaseKey;
        this.name = name;
        this.workForBranchName = workForBranchName;
        this.monthYear = monthYear;
        this.mTransactionList = mTransactionList;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkForBranchName() {
        return workForBranchName;
    }

    public void setWorkForBranchName(String workForBranchName) {
        this.workForBranchName = workForBranchName;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public void setMonthYear(String monthYear) {
        this.monthYear = monthYear;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes show up in
     * this object; it is null when the object was built with the performance constructor.
     */
    public ArrayList<AttendanceModel> getTransactionList() {
        return mTransactionList;
    }

    public void setTransactionList(ArrayList<AttendanceModel> pTransactionList) {
        this.mTransactionList = pTransactionList;
    }

    public PerformanceModel getPerformanceModel() {
        return performanceModel;
    }

    public void setPerformanceModel(PerformanceModel performanceModel) {
        this.performanceModel = performanceModel;
    }
}
