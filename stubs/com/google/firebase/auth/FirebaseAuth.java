// Stand-in for Firebase Auth: there is no sign-in service here, so no user is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The signed-in user; the sign-in screen stand-in never completes a sign-in, so there is none.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
