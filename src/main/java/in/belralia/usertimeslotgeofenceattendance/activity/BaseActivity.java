/*
 * Checks on every resume whether a company code is stored and, for subclasses that opted in
 * through setCompanyCheckRequired, restarts the app at SplashActivity in a new cleared task when
 * it is missing; otherwise it runs any pending action that CommonMethods reports.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

abstract public class BaseActivity extends AppCompatActivity {
    private boolean companyCheckRequired = false;

    void setCompanyCheckRequired(boolean b){
        companyCheckRequired=b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code made only of spaces counts as missing because of trim, and pending actions are
        // not handled when the redirect fires.
        if( AppPreferences.getString("KEY_COMPANY_CODE","")
                .trim()
                .isEmpty()
                && companyCheckRequired) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else {
            if (CommonMethods.hasPendingAction(this)) {
                CommonMethods.handlePendingAction(this);
            }
        }
    }
}
