/*
 * Holds one person's monthly totals, fixed when the object is built: every field is final and only
 * getters exist, so a changed month needs a new object.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * Counts of one person's month for the attendance summary report.
 */
public class PerformanceModel implements Serializable {
    private final int totalPresentDays;
    private final int totalHalfDays;
    private final int totalNoPunchOutDays;
    private final int totalAbsentDays;
    /**
     * The sum of the days' overTimeInMinutes, so minutes despite the name.
     */
    private final double totalOverTimeHours;

    /**
     * The arguments are positional and four of them are ints, so swapping two counts, such as half
     * days and absent days, still compiles; the double overtime total comes last.
     */
    public PerformanceModel(int totalPresentDays, int totalHalfDays, int totalNoPunchOutDays, int totalAbsentDays, double totalOverTimeHours) {
        this.totalPresentDays = totalPresentDays;
        this.totalHalfDays = totalHalfDays;
        this.totalNoPunchOutDays = totalNoPunchOutDays;
        this.totalAbsentDays = totalAbsentDays;
        this.totalOverTimeHours = totalOverTimeHours;
    }

    public int getTotalAbsentDays() {
        return totalAbsentDays;
    }

    public int getTotalHalfDays() {
        return totalHalfDays;
    }

    public int getTotalNoPunchOutDays() {
        return totalNoPunchOutDays;
    }

    public double getTotalOverTimeHours() {
        return totalOverTimeHours;
    }

    public int getTotalPresentDays() {
        return totalPresentDays;
    }
}
