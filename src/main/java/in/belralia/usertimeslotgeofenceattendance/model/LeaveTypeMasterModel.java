package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A person's leave allocation for one year, written as the year node of the yearly employee
 * details; its only child is leaveTypes.
 */
public class LeaveTypeMasterModel implements Serializable {
    /**
     * Null when the year node has no leaveTypes child. Any getter added to this class becomes
     * another child of the year node.
     */
    private ArrayList<LeaveTypeModel> leaveTypes;

    public LeaveTypeMasterModel() {
    }

    public ArrayList<LeaveTypeModel> getLeaveTypes() {
        return leaveTypes;
    }

    public void setLeaveTypes(ArrayList<LeaveTypeModel> leaveTypes) {
        this.leaveTypes = leaveTypes;
    }
}
