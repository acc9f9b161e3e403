/*
 * Groups the people of one branch under that branch's code and name. The employee list is held by
 * reference and starts null, so a caller must set it before reading its size.
 * totalMonthlyFilledHours is text, like the PersonModel field of the same name.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A branch with the employees that work for it, as the grouped employee lists show it.
 */
public class MasterEmployeeModel implements Serializable {
    private String firebaseKey;
    private String branchCode;
    private String branchName;
    private ArrayList<PersonModel> employeeList;
    /**
     * Text rather than a number, so totals from several branches cannot be added without parsing
     * first.
     */
    private String totalMonthlyFilledHours;

    public MasterEmployeeModel() {
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public ArrayList<PersonModel> getEmployeeList() {
        return employeeList;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getTotalMonthlyFilledHours() {
        return totalMonthlyFilledHours;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setEmployeeList(ArrayList<PersonModel> employeeList) {
        this.employeeList = employeeList;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setTotalMonthlyFilledHours(String totalMonthlyFilledHours) {
        this.totalMonthlyFilledHours = totalMonthlyFilledHours;
    }
}
