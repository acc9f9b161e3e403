/*
 * Hosts the leave screens: a bottom navigation swaps PendingLeavesFragment, LeaveStatusFragment or
 * LeaveApplicationFragment into the main container, while showOverlayFragment adds extra fragments
 * to a secondary container on the back stack. onCreate reads a PersonModel and an optional JSON
 * employee list from the intent, hands the list to an activity-scoped EmployeeViewModel, builds
 * navigation only when a person is present, and broadcasts a package-restricted
 * LeaveApplicationCount action. Back presses go through handleBackPress, which either closes an
 * overlay or finishes the activity. Successful activity results and all permission results are
 * forwarded to every attached fragment.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.res.AttrIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveApplicationFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveReportFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveStatusFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LeaveStatusFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.PendingLeavesFragment;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import viewmodel.EmployeeViewModel;

public class UserLeaveDashboardActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private RelativeLayout adContainer;
    private FrameLayout fragmentContainer, secondaryContainer;

    /**
     * Last fragment passed to replaceFragment; handleBackPress refreshes it when it is a
     * LeaveReportFragment or PendingLeavesFragment.
     */
    private Fragment currentFragment = null;
    private PersonModel personModel = null;

    /**
     * Obtained with this activity as owner, so fragments asking the activity's ViewModelProvider
     * get the same instance and the same employee list.
     */
    public EmployeeViewModel viewModel = null;

    /**
     * The starting tab depends on the stored approval-rights flag: without it the pending tab is
     * hidden, the status tab is marked checked and LeaveStatusFragment is shown; with it
     * PendingLeavesFragment is shown.
     */
    private void initNavigation() {
        adContainer = findViewById(ViewIds.ad_container);
        if (CommonMethods.isAdEnabled())
            loadBannerAd();

        fragmentContainer = findViewById(ViewIds.fragment_container);
        secondaryContainer = findViewById(ViewIds.secondary_container);

        BottomNavigationView navigation = findViewById(ViewIds.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        if (!AppPreferences.getBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", false)) {
            navigation.getMenu().findItem(ViewIds.nav_pending_leaves).setVisible(false);
            navigation.getMenu().findItem(ViewIds.nav_leave_status).setChecked(true);
            replaceFragment(new LeaveStatusFragment(), null);
        } else {
            replaceFragment(new PendingLeavesFragment(), null);
        }
    }

    /**
     * Builds the banner in code with a full-banner size and a unit id from string resources, and
     * adds it to the container before requesting an ad; called only when ads are enabled.
     */
    private void loadBannerAd() {
        AdView banner = new AdView(this);
        banner.setAdSize(AdSize.FULL_BANNER);
        banner.setAdUnitId(getString(StringIds.banner_ad_unit_id));
        adContainer.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    /**
     * When the main container is hidden, back finishes the activity. Otherwise fragments are
     * counted with the first Glide SupportRequestManagerFragment dropped. For example,
     * [PendingLeavesFragment, SupportRequestManagerFragment] leaves one fragment and finishes,
     * while [PendingLeavesFragment, LeaveStatusFragment2] closes the fragment at index 1. An empty
     * list does nothing.
     */
    public void handleBackPress() {

        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Leave Glide's lifecycle fragment out of the count
            if (fragments.size() > 0)
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof SupportRequestManagerFragment) {
                        fragments.remove(i);
                        break;
                    }
                }

            // If only one fragment → exit
            if (fragments.size() == 1) {
                finish();
            } else if (fragments.size() > 1) {
                // Take the fragment at index 1
                Fragment fragment = fragments.get(1);
                if (fragment != null) {
                    // Only a LeaveStatusFragment2 overlay whose interstitialLoaded flag is true
                    // triggers a refresh of the main fragment; other overlays are closed without
                    // one.
                    if (fragment instanceof LeaveStatusFragment2) {
                        if (((LeaveStatusFragment2) fragment).interstitialLoaded) {
                            if (currentFragment != null)
                                if (currentFragment instanceof LeaveReportFragment) {
                                    ((LeaveReportFragment) currentFragment).refresh();
                                } else if (currentFragment instanceof PendingLeavesFragment) {
                                    ((PendingLeavesFragment) currentFragment).refresh();
                                }
                        }
                    }

                    // The fragment is removed explicitly and the back-stack entry that
                    // showOverlayFragment pushed is popped as well, so both the view and its stack
                    // record go.
                    getSupportFragmentManager().beginTransaction()
                            .remove(fragment)
                            .commit();
                    getSupportFragmentManager().popBackStack();

                    // The overlay is gone, so the secondary container is hidden to reveal the main
                    // one again.
                    if (secondaryContainer.getVisibility() == View.VISIBLE)
                        secondaryContainer.setVisibility(View.GONE);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The tag is the class's canonical name, so at most one overlay per class is added. If one
     * with that tag already exists, it is shown and the passed fragment, with its new arguments,
     * is discarded. Exceptions such as committing after state is saved are caught and printed.
     */
    public void showOverlayFragment(Fragment fragment, Bundle bundle) {
        if (fragment != null) {
            fragment.setArguments(bundle);
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName()) == null) {
                    // The same slide pair is used for entering and for popping back.
                    transaction.setCustomAnimations(
                            AttrIds.slide_enter,
                            AttrIds.slide_exit,
                            AttrIds.slide_enter,
                            AttrIds.slide_exit
                    );
                    transaction.add(ViewIds.secondary_container, fragment, fragment.getClass().getCanonicalName()).
                            addToBackStack(fragment.getClass().getCanonicalName()).commit();
                } else {
                    transaction.show(getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName())).commit();
                }
                secondaryContainer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * replace() swaps out whatever occupies the main container and adds no back-stack entry, so
     * back never steps between tabs. currentFragment is updated even if the commit threw.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle) {
        if (fragment != null) {
            fragment.setArguments(bundle);
            try {
                getSupportFragmentManager().beginTransaction().
                        replace(ViewIds.fragment_container, fragment, fragment.getClass().getCanonicalName()).commit();
                fragmentContainer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentFragment = fragment;
        }
    }


    /**
     * Each selection builds a fresh fragment; returning true marks the item as selected, also for
     * ids that match no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.nav_pending_leaves) {
            replaceFragment(new PendingLeavesFragment(), null);
        } else if (id == ViewIds.nav_leave_status) {
            replaceFragment(new LeaveStatusFragment(), null);
        } else if (id == ViewIds.nav_leave_application) {
            // LeaveApplicationFragment receives the person under the "PersonModel" key; the other
            // tabs get null arguments.
            Bundle bundle = new Bundle();
            bundle.putSerializable("PersonModel", personModel);
            replaceFragment(new LeaveApplicationFragment(), bundle);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or other non-OK results are dropped; OK results reach every fragment in the
        // manager, Glide's included.
        if (resultCode == RESULT_OK) {
            for (Fragment fr : getSupportFragmentManager().getFragments()) {
                fr.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded unconditionally, so each fragment must ignore request codes it did not issue.
        for (Fragment fr : getSupportFragmentManager().getFragments()) {
            fr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_user_leave_dashboard);

        // The callback is enabled from the start, so every back press goes to handleBackPress
        // instead of the default behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        setCompanyCheckRequired(true);

        viewModel = new ViewModelProvider(this).get(EmployeeViewModel.class);

        Bundle savedBundle = getIntent().getExtras();
        if (savedBundle != null) {
            personModel = (PersonModel) savedBundle.getSerializable("PersonModel");

            String jsonEmpList = savedBundle.getString("EmployeeList");
            // If the JSON fails to parse, the exception is printed and the empty list created
            // above is still handed to the view model.
            if (!TextUtils.isEmpty(jsonEmpList)) {
                ArrayList<PersonModel> employeesList = new ArrayList<>();
                try {
                    Type type = new TypeToken<List<PersonModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    employeesList = gson.fromJson(jsonEmpList, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (viewModel != null) {
                    viewModel.setEmployeeList(employeesList);
                }
            }
        } else {
            // Without extras personModel stays null, so navigation is skipped below, but the
            // broadcast is still sent.
            finish();
        }

        if (personModel != null)
            initNavigation();

        // The action is the package name plus ".LeaveApplicationCount", e.g. package "x.y" gives
        // "x.y.LeaveApplicationCount"; setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".LeaveApplicationCount");
        try {
            intent.setPackage(getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AttendanceApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc() is only a hint to the runtime; collection is not guaranteed.
        System.gc();
    }
}
