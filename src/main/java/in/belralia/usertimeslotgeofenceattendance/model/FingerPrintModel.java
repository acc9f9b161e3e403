/*
 * Pairs a file name with an employee id in a serializable value object.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class FingerPrintModel implements Serializable
{
    private String fileName;
    private String employeeFirebaseId;

    /**
     * This is the only constructor, so Java provides no no-argument one and every instance must be
     * given both values; either may still be null, and the setters can replace them later.
     */
    public FingerPrintModel(String fileName, String employeeFirebaseId)
    {
        this.fileName = fileName;
        this.employeeFirebaseId = employeeFirebaseId;
    }

    public String getEmployeeFirebaseId() {
        return employeeFirebaseId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setEmployeeFirebaseId(String employeeFirebaseId) {
        this.employeeFirebaseId = employeeFirebaseId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
