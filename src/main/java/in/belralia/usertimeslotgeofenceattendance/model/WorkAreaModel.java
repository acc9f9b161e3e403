package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * A work area a timesheet entry can be booked on; the list is stored as JSON under the work-area
 * node.
 */
public class WorkAreaModel implements Serializable {
    /**
     * Each stored entry holds only this name, so two areas with one name cannot be told apart.
     */
    private String name;

    public WorkAreaModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
