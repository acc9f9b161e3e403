// Stand-in for FirebaseUI Auth's IdpResponse: what the sign-in screen returned (the signed-in phone number).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String phoneNumber;

    private IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra("phoneNumber")) {
            return null;
        }
        return new IdpResponse(data.getStringExtra("phoneNumber"));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
