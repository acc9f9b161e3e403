/*
 * Builds the employee's home screen and routes each module tap either to another activity or to a
 * fragment laid over the dashboard. onCreate sends the user through
 * UserDashboardPermissionActivity unless the permission flag is present, then fills the header,
 * the module list from buildModules and today's punch status. Fragments go through showFragment,
 * which tags them with their class name and puts them on the back stack. onBackPressed pops that
 * stack, keeps currentFragment on the fragment now showing and restores the dashboard when the
 * stack empties. Adding an employee first runs checkEmployeeLimit, which reads the company's plan
 * and then counts its employees before AddPersonFragment may open; that form also takes times from
 * openTimeSlotPicker.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import app.adapter.ModuleAdapter;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AddPersonFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AnnouncementListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.AttendanceFragment3;
import in.belralia.usertimeslotgeofenceattendance.fragment.CelebrationsFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.CoworkersFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.HolidayListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.UserProfileFragment;
import in.belralia.usertimeslotgeofenceattendance.model.AppModuleModel;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.timesheets.CalenderActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.LeaveAttendanceChecker;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import listener.EmployeeLimitCallback;
import viewmodel.EmployeeViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The employee's dashboard, opened from the permission screen with "PersonModel" and
 * "FromUserPermissionScreen". It shows today's punches and the employee's modules (mark
 * attendance, own attendance, leaves, timesheet, coworkers, holidays, announcements, celebrations, profile,
 * menu, and employee management for those given the rights); each module opens in the fragment
 * container over the dashboard.
 */
public class UserDashboardActivity extends BaseActivity {
    /**
     * Module ids: each entry built in buildModules carries one and onModuleClick switches on it,
     * so a new module needs a case in both places.
     */
    private static final int MODULE_MARK_ATTENDANCE = 1;
    private static final int MODULE_MY_ATTENDANCE = 2;
    private static final int MODULE_MY_LEAVES = 3;
    private static final int MODULE_COWORKERS = 4;
    private static final int MODULE_HOLIDAYS = 5;
    private static final int MODULE_ANNOUNCEMENTS = 6;
    private static final int MODULE_CELEBRATIONS = 7;
    private static final int MODULE_PROFILE = 8;
    private static final int MODULE_MENU = 9;
    private static final int MODULE_ADD_EMPLOYEE = 14;
    private static final int MODULE_EMPLOYEES = 16;
    private static final int MODULE_TIMESHEET = 21;

    /**
     * The fragment container: shown while a module is open, hidden again when its last fragment
     * is closed.
     */
    public View navigationButton;
    private Toolbar toolbar;
    private TextView attendanceStatusText;
    private PersonModel person;
    /**
     * The fragment last shown, or found on top of the back stack after a pop; onTimeSet and
     * onBackPressed check whether it is the add-employee form. It is null while the dashboard
     * itself is visible.
     */
    private Fragment currentFragment = null;
    /**
     * Holds the company's employee list, refreshed once in onCreate; the leaves screen receives
     * that list as JSON.
     */
    private EmployeeViewModel employeeViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCompanyCheckRequired(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            person = (PersonModel) extras.getSerializable("PersonModel");
        }
        // Without a person there is nothing to show, so the screen closes at once.
        if (person == null) {
            CommonMethods.showToast(getString(R.string.no_person_found));
            finish();
            return;
        }
        // The permissions are asked for on the permission screen, which opens this screen again
        // with the flag once nothing is missing.
        if (extras == null || !extras.getBoolean("FromUserPermissionScreen", false)) {
            // The person goes along so the permission screen can reopen this screen with it.
            Intent intent = new Intent(this, UserDashboardPermissionActivity.class);
            intent.putExtra("PersonModel", person);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_user_dashboard);
        toolbar = findViewById(R.id.user_dashboard_toolbar);
        navigationButton = findViewById(R.id.user_fragment_container);
        attendanceStatusText = findViewById(R.id.tv_user_attendance_status);
        TextView greetingText = findViewById(R.id.tv_user_greeting);
        TextView nameText = findViewById(R.id.tv_user_name);
        TextView detailsText = findViewById(R.id.tv_user_details);
        setupToolbar();
        employeeViewModel = new ViewModelProvider(this).get(EmployeeViewModel.class);
        // Nothing here waits for the refresh; the list is read only when the leaves module is
        // tapped.
        employeeViewModel.refreshData();
        greetingText.setText(String.format(getString(R.string.greeting_format), CommonMethods.getUserFirstName(this)));
        nameText.setText(person.getName());
        // A missing designation or branch shows as empty text rather than the word null that
        // String.format would print.
        detailsText.setText(String.format(getString(R.string.designation_branch_format),
                person.getDesignation() == null ? "" : person.getDesignation(),
                person.getWorkForBranchName() == null ? "" : person.getWorkForBranchName()));

        RecyclerView moduleList = findViewById(R.id.rv_user_modules);
        moduleList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the module list and onModuleClick as the tap handler.
        moduleList.setAdapter(new ModuleAdapter(this, R.layout.u1, buildModules(), this::onModuleClick));
        // After recreation the fragment manager restores its back stack, so the container is shown
        // again if a module was open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            navigationButton.setVisibility(View.VISIBLE);
        }
        refreshAttendanceStatus();
        // Tracking goes on after the app is opened again, while the day's punch in stands.
        if (AppPreferences.isTrackingEnabled() && AppPreferences.hasMarkedAttendanceToday()) {
            CommonMethods.startTrackingService(this);
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.user_dashboard_title));
        // The subtitle is the company code stored in preferences.
        toolbar.setSubtitle(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private ArrayList<AppModuleModel> buildModules() {
        // List order is display order: mark attendance comes first when offered, and the menu
        // always comes last.
        ArrayList<AppModuleModel> modules = new ArrayList<>();
        // Marking attendance is offered only on a phone the person may use for it, and only after
        // the account was verified the way the person's settings ask for.
        if (person.isAllowToMarkAttendanceUsingMobile() && isVerifiedForAttendance()) {
            modules.add(new AppModuleModel(MODULE_MARK_ATTENDANCE, getString(R.string.module_mark_attendance),
                    getString(R.string.module_mark_attendance_desc), "", 0, false));
        }
        modules.add(new AppModuleModel(MODULE_MY_ATTENDANCE, getString(R.string.module_my_attendance),
                getString(R.string.module_my_attendance_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_MY_LEAVES, getString(R.string.module_my_leaves),
                getString(R.string.module_my_leaves_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_TIMESHEET, getString(R.string.module_my_timesheet),
                getString(R.string.module_my_timesheet_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_COWORKERS, getString(R.string.module_coworkers),
                getString(R.string.module_coworkers_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_HOLIDAYS, getString(R.string.module_holidays),
                getString(R.string.module_holidays_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_ANNOUNCEMENTS, getString(R.string.module_announcements),
                getString(R.string.module_announcements_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_CELEBRATIONS, getString(R.string.module_celebrations),
                getString(R.string.module_celebrations_desc), "", 0, false));
        modules.add(new AppModuleModel(MODULE_PROFILE, getString(R.string.module_profile),
                getString(R.string.module_profile_desc), "", 0, false));
        // Employee management entries appear only when the matching rights flag is set.
        if (person.isHasAddEmployeeRights()) {
            modules.add(new AppModuleModel(MODULE_ADD_EMPLOYEE, getString(R.string.module_add_employee),
                    getString(R.string.module_add_employee_desc), "", 0, false));
        }
        if (person.isHasViewEmployeeRights()) {
            modules.add(new AppModuleModel(MODULE_EMPLOYEES, getString(R.string.module_employees),
                    getString(R.string.module_employees_desc), "", 0, false));
        }
        modules.add(new AppModuleModel(MODULE_MENU, getString(R.string.module_menu),
                getString(R.string.module_menu_desc), "", 0, false));
        return modules;
    }

    /**
     * True when the way the account was verified at sign-in is the one the person's settings name
     * for marking attendance; CRAENDITAL is the older spelling of CREDENTIAL.
     */
    private boolean isVerifiedForAttendance() {
        String required = person.getShowMarkAttendanceOptionWhenVerifyAccountThough();
        String done = AppPreferences.getString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", "");
        if (TextUtils.isEmpty(required)) {
            return true;
        }
        // Both sides are normalized, so a stored CREDENTIAL matches a required CRAENDITAL and the
        // reverse; an empty requirement has already returned true above.
        return normalizeMode(required).equals(normalizeMode(done));
    }

    private static String normalizeMode(String mode) {
        // Only the older spelling is mapped; other values are compared as they are, and null
        // becomes the text null.
        return VerificationMode.CRAENDITAL.toString().equals(mode) ? VerificationMode.CREDENTIAL.toString() : String.valueOf(mode);
    }

    private void onModuleClick(AppModuleModel module, int position) {
        // A fresh bundle for each tap; each case fills the keys its screen reads.
        Bundle bundle = new Bundle();
        switch (module.getModuleId()) {
            case MODULE_MARK_ATTENDANCE:
                openMarkAttendance();
                break;
            case MODULE_MY_ATTENDANCE:
                bundle.putSerializable("PersonModel", person);
                showFragment(new AttendanceFragment2(), bundle);
                break;
            case MODULE_MY_LEAVES:
                // Leaves and the timesheet open as separate activities; the other modules open as
                // fragments over the dashboard.
                Intent intent = new Intent(this, UserLeaveDashboardActivity.class);
                intent.putExtra("PersonModel", person);
                // Sends the view model's list as it stands at the moment of the tap, serialized to
                // JSON.
                intent.putExtra("EmployeeList", new Gson().toJson(employeeViewModel.getEmployeeList()));
                startActivity(intent);
                break;
            case MODULE_TIMESHEET:
                bundle.putSerializable("PersonModel", person);
                // MonthYear is the current month in the app's month-year pattern, so the timesheet
                // opens on this month.
                bundle.putString("MonthYear", new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(Calendar.getInstance().getTime()));
                startActivity(new Intent(this, CalenderActivity.class).putExtras(bundle));
                break;
            case MODULE_COWORKERS:
                bundle.putSerializable("PersonModel", person);
                showFragment(new CoworkersFragment(), bundle);
                break;
            case MODULE_HOLIDAYS:
                bundle.putString("BranchCode", person.getWorkForBranchCode());
                bundle.putString("BranchName", person.getWorkForBranchName());
                showFragment(new HolidayListFragment(), bundle);
                break;
            case MODULE_ANNOUNCEMENTS:
                // The announcements fragment takes the same branch values as the holiday fragment,
                // but under its own key names.
                bundle.putString("workForBranchCode", person.getWorkForBranchCode());
                bundle.putString("workForBranchName", person.getWorkForBranchName());
                showFragment(new AnnouncementListFragment(), bundle);
                break;
            case MODULE_CELEBRATIONS:
                showFragment(new CelebrationsFragment(), null);
                break;
            case MODULE_PROFILE:
                bundle.putSerializable("PersonModel", person);
                showFragment(new UserProfileFragment(), bundle);
                break;
            case MODULE_ADD_EMPLOYEE:
                // The form opens only if the limit check answers true; a refused or failed check
                // opens nothing.
                checkEmployeeLimit(allowed -> {
                    if (allowed) {
                        showFragment(new AddPersonFragment(), null);
                    }
                });
                break;
            case MODULE_EMPLOYEES:
                bundle.putInt("ModuleId", MODULE_EMPLOYEES);
                showFragment(new EmployeeListFragment(), bundle);
                break;
            case MODULE_MENU:
                // The person goes in under both the Person and the PersonModel keys.
                bundle.putSerializable("Person", person);
                bundle.putSerializable("PersonModel", person);
                showFragment(new DashboardMenuFragment(), bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Checks today against the person's time slots, public holidays and leaves, then opens the
     * attendance screen: the geofence one when the company and the person use geofencing, else
     * the mark-from-anywhere one. People without time slots skip the day check.
     */
    private void openMarkAttendance() {
        // The work type is compared ignoring case; people without time slots open the screen with
        // isPublicHoliday false.
        if (AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT.equalsIgnoreCase(person.getWorkType())) {
            openAttendanceScreen(false);
            return;
        }
        // The checker gets today's date as text in the app's date pattern; the screen opens only
        // from its callback, with the holiday flag it reports.
        String today = new SimpleDateFormat(AppConstants.DATE_PATTERN, Locale.US).format(new Date());
        LeaveAttendanceChecker.checkAttendanceDate(this, person, today, true,
                (checkedDate, isPublicHoliday) -> openAttendanceScreen(isPublicHoliday));
    }

    private void openAttendanceScreen(boolean isPublicHoliday) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        bundle.putBoolean("IsPublicHoliday", isPublicHoliday);
        // KEY_IS_PUNCH only guards the screen that just saved against a second tap: a screen
        // opened anew starts without it.
        AppPreferences.putBoolean("KEY_IS_PUNCH", false);
        // The geofence screen needs both the company-wide geofence setting and the person's own
        // flag.
        if (CommonMethods.isGeoFenceEnabled() && person.isAllowToMarkAttendanceFromGeoFence()) {
            showFragment(new AttendanceFragment(), bundle);
        } else {
            showFragment(new AttendanceFragment3(), bundle);
        }
    }

    /**
     * Shows today's punch-in and punch-out times, read once from the person's attendance node
     * for this month.
     */
    public void refreshAttendanceStatus() {
        // The old text stays when the device is offline or the views were never set up.
        if (attendanceStatusText == null || !CommonMethods.isNetworkAvailable(this)) {
            return;
        }
        Date now = Calendar.getInstance().getTime();
        // today is matched against the stored punchDate, and monthNode names the child that holds
        // this month's records; both come from the same instant, so they agree even around
        // midnight.
        String today = new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US).format(now);
        String monthNode = new SimpleDateFormat(AppConstants.ATTENDANCE_NODE_DATE_FORMAT, Locale.US).format(now);
        AttendanceApplication.attendanceRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .child(person.getFirebaseKey()).child(monthNode)
                .orderByChild("punchDate").equalTo(today)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        AttendanceModel attendance = null;
                        // Only the first matching record is used; an empty result leaves
                        // attendance null and shows not punched in.
                        for (DataSnapshot child : snapshot.getChildren()) {
                            attendance = child.getValue(AttendanceModel.class);
                            break;
                        }
                        if (attendance == null || attendance.getPunchInTime() == null) {
                            attendanceStatusText.setText(getString(R.string.status_not_punched_in));
                        } else {
                            // A punch-in without a punch-out shows the default placeholder time in
                            // place of the punch-out.
                            attendanceStatusText.setText(String.format(getString(R.string.today_punch_format),
                                    attendance.getPunchInTime(),
                                    attendance.getPunchOutTime() != null ? attendance.getPunchOutTime() : AppConstants.DEFAULT_PUNCH_OUT_TIME));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        attendanceStatusText.setText(String.format(getString(R.string.database_error_format), error.getMessage()));
                    }
                });
    }

    /**
     * Opens the fragment over the dashboard and puts it on the back stack under its class name;
     * a fragment of the same class that is already there is shown instead.
     */
    public void showFragment(Fragment fragment, Bundle bundle) {
        if (fragment == null) {
            return;
        }
        // A null bundle is allowed and leaves the fragment without arguments. When a fragment of
        // the same class already exists, this new instance and its bundle are dropped and the
        // existing one keeps its old arguments.
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        String tag = fragment.getClass().getCanonicalName();
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing == null) {
            // add, not replace, so earlier fragments stay beneath. The back stack entry's name
            // equals the tag, which onBackPressed uses to find the top fragment.
            manager.beginTransaction().add(R.id.user_fragment_container, fragment, tag).addToBackStack(tag).commit();
            currentFragment = fragment;
        } else {
            // No new back stack entry is made here, so back pops whatever entry is on top.
            manager.beginTransaction().show(existing).commit();
            currentFragment = existing;
        }
        navigationButton.setVisibility(View.VISIBLE);
    }

    /**
     * Picks a start and an end time and hands them to the open employee form for its day.
     */
    public void openTimeSlotPicker() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens at the current time in 12-hour mode; start and end come back together
        // in onTimeSet.
        TimePickerDialog.newInstance(this::onTimeSet, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
                .show(getFragmentManager(), "Timepickerdialog");
    }

    private void onTimeSet(RadialPickerLayout view, int startHour, int startMinute, int endHour, int endMinute) {
        // Picked times are dropped unless the add-employee form is the current fragment.
        if (!(currentFragment instanceof AddPersonFragment)) {
            return;
        }
        // Both times are parsed onto the same default date, so before() compares times of day.
        // From 09:00 to 18:30 goes to the form; 18:00 to 09:00, or two equal times, brings the
        // alert, so a slot cannot cross midnight.
        Date startTime = DateUtils.parseDate(String.format(Locale.US, "%02d:%02d", startHour, startMinute), timeFormat24());
        Date endTime = DateUtils.parseDate(String.format(Locale.US, "%02d:%02d", endHour, endMinute), timeFormat24());
        // If either time fails to parse, the pick is dropped without a message.
        if (startTime != null && endTime != null) {
            if (startTime.before(endTime)) {
                ((AddPersonFragment) currentFragment).setDayTimes(startTime, endTime);
            } else {
                CommonMethods.showAlertDialog(this, getString(R.string.title_alert), getString(R.string.end_time_after_start_message),
                        null, getString(R.string.ok));
            }
        }
    }

    private static SimpleDateFormat timeFormat24() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    /**
     * Answers true when the company's purchased plan has not expired and still has room for one
     * more employee; otherwise tells the user why and does not answer.
     */
    public void checkEmployeeLimit(EmployeeLimitCallback callback) {
        if (!CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showNoInternetDialog(this);
            return;
        }
        // The progress dialog is hidden on each path below: an expired plan, either read error, or
        // after the count.
        CommonMethods.showProgressDialog(this);
        String companyCode = AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "");
        // The company is found by its code field, and its plan values are stored in preferences as
        // they are read.
        AttendanceApplication.companiesRef.orderByChild("code").equalTo(companyCode)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Stays 0 when no company matches, which makes the count check refuse.
                        int purchasedEmployees = 0;
                        for (DataSnapshot child : snapshot.getChildren()) {
                            CompanyRegistrationInputModel company = child.getValue(CompanyRegistrationInputModel.class);
                            // If several companies match, the values of the last one read win.
                            if (company != null) {
                                purchasedEmployees = company.getTotalBuyEmployees();
                                AppPreferences.putInt("KEY_PURCHASED_EMPLOYEES", purchasedEmployees);
                                AppPreferences.putString("KEY_SUBSCRIPTION_EXPIRY_DATE", company.getSubscriptionPlanExpiryDate());
                            }
                        }
                        // The expiry is read back from preferences, so with no match a value saved
                        // earlier still applies; an empty value skips the expiry check.
                        String expiryText = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
                        if (!expiryText.trim().isEmpty()) {
                            // Parsed in the device locale with the app's expiry pattern; a value
                            // that fails to parse counts as not expired.
                            Date expiryDate = DateUtils.parseDate(expiryText, new SimpleDateFormat(AppConstants.DATE_FORMAT_EXPIRY, Locale.getDefault()));
                            if (expiryDate != null && new Date().after(expiryDate)) {
                                CommonMethods.hideProgressDialog(UserDashboardActivity.this);
                                CommonMethods.showAlertDialog(UserDashboardActivity.this, getString(R.string.title_alert),
                                        getString(R.string.plan_expired_add_employee_message), null, getString(R.string.ok));
                                return;
                            }
                        }
                        countEmployees(purchasedEmployees, callback);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(UserDashboardActivity.this);
                        CommonMethods.showToast(error.getMessage());
                    }
                });
    }

    /**
     * Second step of checkEmployeeLimit, reached only when the plan has not expired; it hides the
     * progress dialog on both outcomes.
     */
    private void countEmployees(int allowedEmployees, EmployeeLimitCallback callback) {
        AttendanceApplication.employeesRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .orderByChild("userType").equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot employees) {
                        CommonMethods.hideProgressDialog(UserDashboardActivity.this);
                        // Counts the children whose userType is employee under the company code.
                        // With a plan of 10 and 9 registered the answer is true; with 10
                        // registered the limit message shows 10 and 10 and no answer is given.
                        int registered = employees.exists() ? (int) employees.getChildrenCount() : 0;
                        if (allowedEmployees > registered) {
                            callback.onResult(true);
                        } else {
                            CommonMethods.showAlertDialog(UserDashboardActivity.this, getString(R.string.title_alert),
                                    String.format(getString(R.string.employee_limit_message), allowedEmployees, registered),
                                    null, getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(UserDashboardActivity.this);
                        CommonMethods.showToast(error.getMessage());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        // With more than one entry on the stack and the add-employee form as the current fragment,
        // the form closes itself through closeFragment instead of being popped here.
        if (count > 1 && currentFragment instanceof AddPersonFragment) {
            ((AddPersonFragment) currentFragment).closeFragment();
        } else if (count > 0) {
            // popBackStackImmediate runs the pop at once, so the count read next is already the
            // new one.
            manager.popBackStackImmediate();
            if (manager.getBackStackEntryCount() == 0) {
                // Back on the dashboard: its own toolbar returns and today's punches are read again.
                navigationButton.setVisibility(View.GONE);
                currentFragment = null;
                setupToolbar();
                refreshAttendanceStatus();
            } else {
                // The top entry's name is the class-name tag set in showFragment, so this finds
                // the fragment now showing.
                currentFragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
            }
        } else {
            // With nothing on the stack, the default back handling closes the dashboard.
            super.onBackPressed();
        }
    }
}
