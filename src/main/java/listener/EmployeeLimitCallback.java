package listener;

/**
 * Answer of the employee-limit check made before a new employee is added.
 */
public interface EmployeeLimitCallback {

    /**
     * Called with true when the purchased plan still has room for another employee.
     */
    void onResult(boolean allowed);
}
