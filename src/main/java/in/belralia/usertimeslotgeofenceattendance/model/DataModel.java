/*
 * Holds a name with a work total kept two ways, as separate hour and minute counts and as text,
 * with no code tying the two together.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class DataModel implements Serializable
{
    private String Name;
    private long totalHours;
    private long totalMinutes;
    /**
     * Starts as the text "0" rather than null; setting totalHours or totalMinutes does not update
     * it, so callers must set it themselves.
     */
    private String totalWorkHours=String.valueOf(0);

    public String getName() {
        return Name;
    }

    public long getTotalHours() {
        return totalHours;
    }

    public long getTotalMinutes() {
        return totalMinutes;
    }

    public String getTotalWorkHours() {
        return totalWorkHours;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setTotalHours(long totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalMinutes(long totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public void setTotalWorkHours(String totalWorkHours) {
        this.totalWorkHours = totalWorkHours;
    }
}
