// Stand-in for Firebase Auth: the user that the sign-in screen stand-in signed in by phone number, none before.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The signed-in user, or null before the sign-in screen signed one in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Called by the sign-in screen stand-in once it has the phone number.
     */
    public void signIn(String phoneNumber) {
        currentUser = new FirebaseUser() {
            @Override
            public String getPhoneNumber() {
                return phoneNumber;
            }
        };
    }
}
