package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * State of a device-mapping request as shown beside a person's device.
 */
public enum ApprovalStatus {
    APPROVAL_SUCCESS,
    /**
     * setApprovalStatus shows this state, and any state it does not name, as pending.
     */
    REQUEST_PENDING,
    APPROVAL_AWAITING
}
