// Stand-in for Firebase Auth's FirebaseUser: a signed-in account (see FirebaseAuth).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getPhoneNumber();
}
