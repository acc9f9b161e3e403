/*
 * Holds one person's contact details, branch name and profile image together with two flags for a
 * birthday and a work anniversary, as a serializable record with no logic: each setter stores its
 * argument as given and each getter returns the stored value.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so Java derives the version from the
 * class shape; adding, removing or retyping a field changes that version, and instances serialized
 * under the old shape then fail to deserialize.
 */
public class CelebrationModel implements Serializable
{
    private String name;
    private String mobileDialerCode;
    private String mobileNo;
    private String workForBranchName;
    private String profileImage;
    private String profileImageName;
    private String firebaseKey;
    /**
     * Both flags start false, so a new instance marks neither occasion until a setter turns one
     * on; the flags are independent and may both be true.
     */
    private boolean havingBirthday=false;
    private boolean havingWorkAnniversary=false;

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getMobileDialerCode() {
        return mobileDialerCode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileImageName() {
        return profileImageName;
    }

    public String getWorkForBranchName() {
        return workForBranchName;
    }

    public boolean isHavingBirthday() {
        return havingBirthday;
    }

    public boolean isHavingWorkAnniversary() {
        return havingWorkAnniversary;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setHavingBirthday(boolean havingBirthday) {
        this.havingBirthday = havingBirthday;
    }

    public void setHavingWorkAnniversary(boolean havingWorkAnniversary) {
        this.havingWorkAnniversary = havingWorkAnniversary;
    }

    public void setMobileDialerCode(String mobileDialerCode) {
        this.mobileDialerCode = mobileDialerCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProfileImageName(String profileImageName) {
        this.profileImageName = profileImageName;
    }

    public void setWorkForBranchName(String workForBranchName) {
        this.workForBranchName = workForBranchName;
    }
}
