/*
 * Holds one person's name, designation, mobile number and branch for display. It is filled through
 * setters and read through getters, has no logic, and any field stays null until it is set.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * A person linked to a QR code, as the QR details list shows it.
 */
public class QRCodeDetailsModel implements Serializable {
    private String name;
    private String designation;
    private String mobileNo;
    private String branch;

    /**
     * The empty constructor lets a caller create the model first and set its fields one by one.
     */
    public QRCodeDetailsModel() {
    }

    public String getBranch() {
        return branch;
    }

    public String getDesignation() {
        return designation;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }
}
