/*
 * onCreate reads the employees from the intent into an activity-scoped EmployeeViewModel, connects
 * the bottom bar and opens the pending-leaves tab. Tabs replace each other in the main container
 * without back-stack entries, while details are added to the secondary container with a back-stack
 * entry each. Back is routed through handleBackPress, which uses the back-stack count and
 * currentFragment to close a detail, refresh the tab or finish the screen.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.fragment.ApprovalAwaitingFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveReportFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveStatusFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.PendingLeavesFragment;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.util.List;

import viewmodel.EmployeeViewModel;

/**
 * The admin's leave screens behind a bottom navigation bar: the team's pending leaves, the yearly
 * leave report and the approvers with requests awaiting them. A person's leave status opens over
 * the tab in a second container. The admin dashboard passes the company's employees as JSON in the
 * "EmployeeList" extra; the tabs read them from the activity's EmployeeViewModel.
 */
public class AdminLeaveDashboardActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private FrameLayout secondaryContainer;
    /**
     * The tab last passed to replaceFragment; handleBackPress refreshes it.
     */
    private Fragment currentFragment = null;

    public EmployeeViewModel viewModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_leave_dashboard);
        setCompanyCheckRequired(true);

        // Back is routed here so that closing a detail also refreshes the tab and hides the
        // secondary container.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        // The ViewModel is scoped to this activity, so the tab fragments can share it and it
        // survives configuration changes.
        viewModel = new ViewModelProvider(this).get(EmployeeViewModel.class);
        String jsonEmpList = getIntent().getStringExtra("EmployeeList");
        // A missing or empty extra leaves the list unset; malformed JSON is caught and printed,
        // which also leaves it unset.
        if (!TextUtils.isEmpty(jsonEmpList)) {
            try {
                List<PersonModel> employees = new Gson().fromJson(jsonEmpList, new TypeToken<List<PersonModel>>() {
                }.getType());
                viewModel.setEmployeeList(employees);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        secondaryContainer = findViewById(R.id.admin_leave_secondary_container);
        BottomNavigationView navigation = findViewById(R.id.admin_leave_bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        // The pending-leaves tab is the first one shown.
        replaceFragment(new PendingLeavesFragment());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_admin_pending_leaves) {
            replaceFragment(new PendingLeavesFragment());
        } else if (id == R.id.nav_admin_leave_report) {
            replaceFragment(new LeaveReportFragment());
        } else if (id == R.id.nav_admin_approval_awaiting) {
            replaceFragment(new ApprovalAwaitingFragment());
        }
        // Returning true marks the tapped item as selected, even for an id that matches no tab.
        return true;
    }

    private void replaceFragment(Fragment fragment) {
        // Tab changes are not added to the back stack, so Back never returns to an earlier tab.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.admin_leave_fragment_container, fragment, fragment.getClass().getCanonicalName())
                .commit();
        // Set right away, although commit applies the transaction later.
        currentFragment = fragment;
    }

    /**
     * Shows the fragment with the given arguments over the current tab; Back removes it again.
     */
    public void showDetailFragment(Fragment fragment, Bundle bundle) {
        if (fragment == null) {
            return;
        }
        // Arguments are set before the fragment is added, while setArguments is still allowed.
        fragment.setArguments(bundle);
        String tag = fragment.getClass().getCanonicalName();
        // The class name is used both as the fragment tag and as the back-stack entry name.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.admin_leave_secondary_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
        secondaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the detail shown over the tab, refreshing the tab when a leave was changed there;
     * with no detail open, Back leaves the screen.
     */
    public void handleBackPress() {
        // Only details add back-stack entries, so zero means no detail is open.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        Fragment detail = getSupportFragmentManager().findFragmentById(R.id.admin_leave_secondary_container);
        // Only the report and pending tabs are refreshed; the approval-awaiting tab has no refresh
        // call here.
        if (detail instanceof LeaveStatusFragment2 && ((LeaveStatusFragment2) detail).interstitialLoaded) {
            if (currentFragment instanceof LeaveReportFragment) {
                ((LeaveReportFragment) currentFragment).refresh();
            } else if (currentFragment instanceof PendingLeavesFragment) {
                ((PendingLeavesFragment) currentFragment).refresh();
            }
        }
        // popBackStack runs asynchronously, so the count read next still includes the entry being
        // removed. With one detail open the count is still 1, so the container is hidden; with two
        // open it is 2, so it stays visible.
        getSupportFragmentManager().popBackStack();
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            secondaryContainer.setVisibility(View.GONE);
        }
    }
}
