/*
 * Holds one request to move a person to another phone: a snapshot of the person's details (name,
 * designation, branch, contact, picture), the new device's id and name, the given reason and when
 * the request was made. Every value is a String that the class only stores, with no check of
 * format or presence. Because the details are copied into the request, it keeps what was captured
 * when it was written even if the person's own record later changes.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * A request to map a person to a new phone, stored under the phone-mapping node and queried by
 * personFireBaseKey.
 */
public class DeviceMappingInputModel implements Serializable {
    /**
     * fireBaseKey is this request's own key and personFireBaseKey the person it is for; both use a
     * capital B, which fixes the stored property names as fireBaseKey and personFireBaseKey,
     * unlike firebaseKey in the other models.
     */
    private String fireBaseKey;
    private String personFireBaseKey;
    private String name;
    private String designation;
    private String branch;
    private String mobileNo;
    private String emailId;
    private String profileImage;
    private String deviceId;
    private String deviceName;
    private String reason;
    /**
     * Free text that nothing here parses, so comparing two requests by time only works if every
     * writer uses one format.
     */
    private String dateTime;

    public DeviceMappingInputModel() {
    }

    public String getBranch() {
        return branch;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFireBaseKey() {
        return fireBaseKey;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getPersonFireBaseKey() {
        return personFireBaseKey;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getReason() {
        return reason;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFireBaseKey(String fireBaseKey) {
        this.fireBaseKey = fireBaseKey;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonFireBaseKey(String personFireBaseKey) {
        this.personFireBaseKey = personFireBaseKey;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
