/*
 * Checks which screen SplashActivity starts, based on what AppPreferences holds. Nothing stored
 * leads to onboarding; the welcome and permission flags lead to company verification; a company
 * code on top of those leads to sign-in.
 */
package in.belralia.usertimeslotgeofenceattendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.belralia.usertimeslotgeofenceattendance.activity.CompanyVerificationActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.OnBoardingActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SplashActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Where the launcher leads, by what the earlier screens stored. */
@RunWith(RobolectricTestRunner.class)
public class StartPathsTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts with no preferences stored, which is the state
        // firstStartShowsOnboarding relies on.
        TestSupport.resetPreferences();
    }

    private static String nextFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A splash that starts nothing leaves next null, and the test then fails with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsOnboarding() {
        assertEquals(OnBoardingActivity.class.getName(), nextFromSplash());
    }

    @Test
    public void afterThePermissionScreenTheCompanyIsVerified() {
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, true);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, true);
        // Both flags are set, but the company code is still empty, so the splash stops at
        // verification.
        assertEquals(CompanyVerificationActivity.class.getName(), nextFromSplash());
    }

    @Test
    public void aKnownCompanyLeadsToSignIn() {
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, true);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, true);
        // The flags are the same as in the previous test, so the stored code alone moves the
        // result from verification to sign-in.
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, "DEMO01");
        assertEquals(SignInActivity.class.getName(), nextFromSplash());
    }
}
