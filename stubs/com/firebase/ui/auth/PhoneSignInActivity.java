// Stand-in for FirebaseUI Auth's sign-in screen: signs in the phone number that the setting stub.auth.phone names
// and hands it back with RESULT_OK; without the setting it backs out with RESULT_CANCELED. No code is sent or asked.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phoneNumber = System.getProperty("stub.auth.phone");
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            FirebaseAuth.getInstance().signIn(phoneNumber);
            setResult(RESULT_OK, new Intent().putExtra("phoneNumber", phoneNumber));
        }
        finish();
    }
}
