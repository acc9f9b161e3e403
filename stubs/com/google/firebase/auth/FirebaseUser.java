// Stand-in for Firebase Auth's FirebaseUser: a signed-in account (none exists here, see FirebaseAuth).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getPhoneNumber();
}
