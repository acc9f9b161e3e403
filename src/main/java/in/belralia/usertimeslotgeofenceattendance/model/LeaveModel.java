/*
 * Represents one leave request: who asked, who it was sent to, the leave type and reason, the date
 * range and length, the status, any proof, and any rejection details. It is a serializable bean
 * whose setters store values without checks. Defaults put a new request in the PENDING state with
 * zero days, full-day and paid. Nothing here computes the day count from the dates or changes the
 * status, so callers must supply both.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class LeaveModel implements Serializable
{
    /**
     * The employee-prefixed fields describe the requester, while the three ToWhomLeaveRequestSend
     * fields describe the person the request goes to; the two sets are separate, and either may be
     * left null.
     */
    private String employeeFirebaseKey;
    private String employeeName;
    private String employeeMobileNo;
    private String fireBaseKeyOfEmployeeToWhomLeaveRequestSend;
    private String nameOfEmployeeToWhomLeaveRequestSend;
    private String mobileNoOfEmployeeToWhomLeaveRequestSend;
    private String employeeProfileImage;
    private String employeeDesignation;
    /**
     * Key of the leave record itself, distinct from employeeFirebaseKey, which identifies the
     * requester.
     */
    private String firebaseKey;
    private String leaveType;
    private String leaveReason;
    private String leaveEntryDate;
    /**
     * fromDate, toDate and leaveEntryDate are plain strings; no format is imposed here, and toDate
     * is not checked to fall on or after fromDate.
     */
    private String fromDate;
    private String toDate;
    private boolean isHalfDay=false;
    /**
     * A double, so fractional lengths such as 0.5 can be held. It is not derived from fromDate,
     * toDate or isHalfDay: calling setHalfDay(true) leaves it at whatever value was set before,
     * which is 0.0 by default.
     */
    private double totalRequestedDay = 0.0;
    private String leaveApproveRejectDate;
    /**
     * Starts as the text PENDING; setLeaveStatus accepts any string, so the set of status values
     * is not enforced here.
     */
    private String leaveStatus="PENDING";
    /**
     * The field is named isUnpaidLeave and its accessors are isUnpaidLeave and setUnpaidLeave, the
     * same pattern as isHalfDay and setHalfDay.
     */
    private boolean isUnpaidLeave = false;
    /**
     * Proof name and URI default to empty strings rather than null, so a request with no proof
     * reads as "" until set; the setters can still store null.
     */
    private String proofName="";
    private String proofUri="";
    /**
     * Stays null until set, as does leaveApproveRejectDate.
     */
    private String leaveRejectReason;

    public String getEmployeeDesignation() {
        return employeeDesignation;
    }

    public String getEmployeeFirebaseKey() {
        return employeeFirebaseKey;
    }

    public String getEmployeeMobileNo() {
        return employeeMobileNo;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeProfileImage() {
        return employeeProfileImage;
    }

    public String getFireBaseKeyOfEmployeeToWhomLeaveRequestSend() {
        return fireBaseKeyOfEmployeeToWhomLeaveRequestSend;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getLeaveApproveRejectDate() {
        return leaveApproveRejectDate;
    }

    public String getLeaveEntryDate() {
        return leaveEntryDate;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public String getLeaveRejectReason() {
        return leaveRejectReason;
    }

    public String getLeaveStatus() {
        return leaveStatus;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getMobileNoOfEmployeeToWhomLeaveRequestSend() {
        return mobileNoOfEmployeeToWhomLeaveRequestSend;
    }

    public String getNameOfEmployeeToWhomLeaveRequestSend() {
        return nameOfEmployeeToWhomLeaveRequestSend;
    }

    public String getProofName() {
        return proofName;
    }

    public String getProofUri() {
        return proofUri;
    }

    public String getToDate() {
        return toDate;
    }

    public double getTotalRequestedDay() {
        return totalRequestedDay;
    }

    public boolean isHalfDay() {
        return isHalfDay;
    }

    public boolean isUnpaidLeave() {
        return isUnpaidLeave;
    }

    public void setEmployeeDesignation(String employeeDesignation) {
        this.employeeDesignation = employeeDesignation;
    }

    public void setEmployeeFirebaseKey(String employeeFirebaseKey) {
        this.employeeFirebaseKey = employeeFirebaseKey;
    }

    public void setEmployeeMobileNo(String employeeMobileNo) {
        this.employeeMobileNo = employeeMobileNo;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmployeeProfileImage(String employeeProfileImage) {
        this.employeeProfileImage = employeeProfileImage;
    }

    public void setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(String fireBaseKeyOfEmployeeToWhomLeaveRequestSend) {
        this.fireBaseKeyOfEmployeeToWhomLeaveRequestSend = fireBaseKeyOfEmployeeToWhomLeaveRequestSend;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setHalfDay(boolean halfDay) {
        isHalfDay = halfDay;
    }

    public void setLeaveApproveRejectDate(String leaveApproveRejectDate) {
        this.leaveApproveRejectDate = leaveApproveRejectDate;
    }

    public void setLeaveEntryDate(String leaveEntryDate) {
        this.leaveEntryDate = leaveEntryDate;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public void setLeaveRejectReason(String leaveRejectReason) {
        this.leaveRejectReason = leaveRejectReason;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public void setMobileNoOfEmployeeToWhomLeaveRequestSend(String mobileNoOfEmployeeToWhomLeaveRequestSend) {
        this.mobileNoOfEmployeeToWhomLeaveRequestSend = mobileNoOfEmployeeToWhomLeaveRequestSend;
    }

    public void setNameOfEmployeeToWhomLeaveRequestSend(String nameOfEmployeeToWhomLeaveRequestSend) {
        this.nameOfEmployeeToWhomLeaveRequestSend = nameOfEmployeeToWhomLeaveRequestSend;
    }

    public void setProofName(String proofName) {
        this.proofName = proofName;
    }

    public void setProofUri(String proofUri) {
        this.proofUri = proofUri;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setTotalRequestedDay(double totalRequestedDay) {
        this.totalRequestedDay = totalRequestedDay;
    }

    public void setUnpaidLeave(boolean unpaidLeave) {
        isUnpaidLeave = unpaidLeave;
    }
}
