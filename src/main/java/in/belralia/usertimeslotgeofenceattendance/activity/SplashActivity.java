package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

/**
 * The launcher: shows the app's name, then opens the first screen the user has not passed yet. A
 * saved session goes through SignInActivity, which signs in again with it (so the account, company
 * and plan checks run on every start) and opens the dashboard for the user type.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Checked in order: onboarding, then permissions, then company code, then sign-in. Each
        // saved flag lets the user pass that screen for good.
        startActivity(new Intent(this, nextScreen()));
        // Finished so that back from the next screen does not return to the splash.
        finish();
    }

    private Class<?> nextScreen() {
        if (!AppPreferences.getBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, false)) {
            return OnBoardingActivity.class;
        }
        if (!AppPreferences.getBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, false)) {
            return PermissionActivity.class;
        }
        // A code of only spaces counts as none.
        if (AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "").trim().isEmpty()) {
            return CompanyVerificationActivity.class;
        }
        return SignInActivity.class;
    }
}
