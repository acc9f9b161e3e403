/*
 * Describes one leave category: its name, whether it is unpaid, and its allocated and available
 * day counts.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class LeaveTypeModel implements Serializable
{
    private String leaveType;
    private double allocatedDays=0.0;
    private boolean isUnpaidLeave=false;
    /**
     * Both counts start at 0.0 and are set separately; nothing keeps availableDays at or below
     * allocatedDays, or reduces it when leave is taken.
     */
    private double availableDays=0.0;

    public double getAllocatedDays() {
        return allocatedDays;
    }

    public double getAvailableDays() {
        return availableDays;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public boolean isUnpaidLeave() {
        return isUnpaidLeave;
    }

    public void setAllocatedDays(double allocatedDays) {
        this.allocatedDays = allocatedDays;
    }

    public void setAvailableDays(double availableDays) {
        this.availableDays = availableDays;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public void setUnpaidLeave(boolean unpaidLeave) {
        isUnpaidLeave = unpaidLeave;
    }
}
