package viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.ApiResponse;
import in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's people shared by a dashboard and the screens it opens: the employees, the
 * self-registration requests waiting for approval and the phone-mapping requests, plus the
 * pending-leave count and the row last opened in the employee list.
 */
public class EmployeeViewModel extends ViewModel {

    /**
     * The company's employees (user type EMPLOYEE).
     */
    public final MutableLiveData<List<PersonModel>> branchesLiveData = new MutableLiveData<>(new ArrayList<>());
    /**
     * Self-registration requests waiting for the admin's approval.
     */
    public final MutableLiveData<List<PersonModel>> employeesLiveData = new MutableLiveData<>(new ArrayList<>());
    /**
     * Requests to map an employee to a new phone.
     */
    public final MutableLiveData<List<DeviceMappingInputModel>> requestsLiveData = new MutableLiveData<>(new ArrayList<>());
    /**
     * Leave requests waiting for this user's decision; set by the dashboard.
     */
    public final MutableLiveData<Integer> leaveCountLiveData = new MutableLiveData<>();

    private final MutableLiveData<ApiResponse> dashboardResponse = new MutableLiveData<>();
    /**
     * -1 means no row opened yet.
     */
    private int groupPosition = -1;
    private int childPosition = -1;

    /**
     * State of the last employee load: loading, then success with the employee list, or error.
     */
    public LiveData<ApiResponse> getDashboardResponse() {
        return dashboardResponse;
    }

    /**
     * Reads the employees, the registration requests and the phone-mapping requests of the
     * signed-in company again.
     */
    public void refreshData() {
        // Read on every refresh, so a new company takes effect on the next call.
        String companyCode = AppPreferences.getString("KEY_COMPANY_CODE", "");
        // Only the employee read drives this state; the other two lists update on their own and
        // report no loading or error. LiveData.setValue must run on the main thread, as must every
        // mutator below.
        dashboardResponse.setValue(ApiResponse.loading());
        // The three reads are independent and may finish in any order.
        AttendanceApplication.employeesRef.child(companyCode)
                .orderByChild("userType").equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<PersonModel> employees = readPersons(snapshot);
                        branchesLiveData.setValue(employees);
                        dashboardResponse.setValue(ApiResponse.success(employees));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On error branchesLiveData keeps its previous list.
                        dashboardResponse.setValue(ApiResponse.error(error.getMessage()));
                    }
                });
        AttendanceApplication.registrationRequestsRef.child(companyCode)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        employeesLiveData.setValue(readPersons(snapshot));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On error the requests become empty rather than keeping old ones.
                        employeesLiveData.setValue(new ArrayList<>());
                    }
                });
        AttendanceApplication.phoneMappingRequestsRef.child(companyCode)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<DeviceMappingInputModel> requests = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            DeviceMappingInputModel request = child.getValue(DeviceMappingInputModel.class);
                            if (request != null) {
                                // The key is kept so removeDeviceMapping can find this request.
                                request.setFireBaseKey(child.getKey());
                                requests.add(request);
                            }
                        }
                        requestsLiveData.setValue(requests);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        requestsLiveData.setValue(new ArrayList<>());
                    }
                });
    }

    /**
     * Children that map to null are skipped. Each person keeps its key, which sameKey needs.
     */
    private static ArrayList<PersonModel> readPersons(DataSnapshot snapshot) {
        ArrayList<PersonModel> persons = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            PersonModel person = child.getValue(PersonModel.class);
            if (person != null) {
                person.setFirebaseKey(child.getKey());
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * The company's employees.
     */
    public List<PersonModel> getEmployeeList() {
        List<PersonModel> employees = branchesLiveData.getValue();
        // The list returned is the LiveData's own, so callers must copy it before changing it.
        return employees != null ? employees : new ArrayList<>();
    }

    /**
     * Replaces the employee list, e.g. with the one a dashboard passed to a screen.
     */
    public void setEmployeeList(List<PersonModel> employees) {
        // Copied so later changes to the caller's list don't reach observers.
        branchesLiveData.setValue(employees != null ? new ArrayList<>(employees) : new ArrayList<>());
    }

    /**
     * Self-registration requests waiting for approval.
     */
    public List<PersonModel> getAllEmployeeList() {
        List<PersonModel> requests = employeesLiveData.getValue();
        return requests != null ? requests : new ArrayList<>();
    }

    /**
     * Adds a new (or newly approved) employee to the list.
     */
    public void addPerson(PersonModel person) {
        // Copy first so observers never see their list change under them and setValue delivers a
        // new instance.
        List<PersonModel> employees = new ArrayList<>(getEmployeeList());
        employees.add(person);
        branchesLiveData.setValue(employees);
    }

    /**
     * Puts the edited employee in place of the entry with the same key.
     */
    public void updatePerson(PersonModel person) {
        List<PersonModel> employees = new ArrayList<>(getEmployeeList());
        for (int i = 0; i < employees.size(); i++) {
            // Only the first entry with the key is replaced. With no match the list is unchanged,
            // but it is still set again.
            if (sameKey(employees.get(i), person)) {
                employees.set(i, person);
                break;
            }
        }
        branchesLiveData.setValue(employees);
    }

    /**
     * Drops a deleted employee from the list.
     */
    public void removeEmployee(PersonModel person) {
        List<PersonModel> employees = new ArrayList<>(getEmployeeList());
        // Removes every entry with that key.
        employees.removeIf(employee -> sameKey(employee, person));
        branchesLiveData.setValue(employees);
    }

    /**
     * Drops an approved or rejected registration request.
     */
    public void removeBranchEmployee(PersonModel person) {
        List<PersonModel> requests = new ArrayList<>(getAllEmployeeList());
        requests.removeIf(request -> sameKey(request, person));
        employeesLiveData.setValue(requests);
    }

    /**
     * Drops a phone-mapping request that was approved or rejected.
     */
    public void removeDeviceMapping(DeviceMappingInputModel model) {
        List<DeviceMappingInputModel> current = requestsLiveData.getValue();
        List<DeviceMappingInputModel> requests = current != null ? new ArrayList<>(current) : new ArrayList<>();
        // Entries without a key are never removed, and a model whose key is null matches nothing.
        requests.removeIf(request -> request.getFireBaseKey() != null
                && request.getFireBaseKey().equals(model.getFireBaseKey()));
        requestsLiveData.setValue(requests);
    }

    private static boolean sameKey(PersonModel first, PersonModel second) {
        // A null key on first never matches, so a person without a key cannot be updated or
        // removed.
        return first.getFirebaseKey() != null && first.getFirebaseKey().equals(second.getFirebaseKey());
    }

    /**
     * Branch group of the employee last opened from the employee list.
     */
    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    /**
     * Row of that employee inside its branch group.
     */
    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
