/*
 * Carries the admin account's details from the sign-up or profile-edit form to the database write.
 * The form fills it through setters, and each getter exposes one field as a property of the stored
 * node, so the field and accessor names decide the stored keys. Boolean flags default to false,
 * and the blocked flag defaults to the text "false", when the form leaves them unset.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * The admin account as written under the persons node at sign-up or profile edit; it is read back
 * there as a PersonModel, so the property names are PersonModel's.
 */
public class UserRegistrationInputModel implements Serializable {
    private String name;
    private String mobileNo;
    private String emailId;
    private String password;
    private String designation;
    private String userType;
    /**
     * These two fields hold combined text that the caller builds from the user type and either the
     * mobile number or the email. This class neither builds nor checks that text, so it is stored
     * exactly as it is passed.
     */
    private String userType_mobileNo;
    private String userType_emailId;
    /**
     * The registration date is plain text, and the setter keeps whatever format the caller used.
     */
    private String registrationDate;
    private boolean hasLeaveApprovalRights;
    /**
     * The doubled word in this name is part of the stored property name, so renaming the field or
     * its accessors changes the key that gets written.
     */
    private boolean notifyMeWhenWhenEmployeeComes;
    private String profileImage;
    private String profileImageName;
    /**
     * The blocked state is text, not a boolean. A new account starts as "false"
     * (String.valueOf(false)), so any check on it must compare strings.
     */
    private String isBlocked = String.valueOf(false);

    public UserRegistrationInputModel() {
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileImageName() {
        return profileImageName;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserType_emailId() {
        return userType_emailId;
    }

    public String getUserType_mobileNo() {
        return userType_mobileNo;
    }

    public boolean isHasLeaveApprovalRights() {
        return hasLeaveApprovalRights;
    }

    public boolean isNotifyMeWhenWhenEmployeeComes() {
        return notifyMeWhenWhenEmployeeComes;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setHasLeaveApprovalRights(boolean hasLeaveApprovalRights) {
        this.hasLeaveApprovalRights = hasLeaveApprovalRights;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyMeWhenWhenEmployeeComes(boolean notifyMeWhenWhenEmployeeComes) {
        this.notifyMeWhenWhenEmployeeComes = notifyMeWhenWhenEmployeeComes;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProfileImageName(String profileImageName) {
        this.profileImageName = profileImageName;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserType_emailId(String userType_emailId) {
        this.userType_emailId = userType_emailId;
    }

    public void setUserType_mobileNo(String userType_mobileNo) {
        this.userType_mobileNo = userType_mobileNo;
    }
}
