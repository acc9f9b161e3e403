// Stand-in for Firebase Realtime Database: the error a cancelled read would carry (the in-process tree has no rules, so none is raised).
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public DatabaseException toException() {
        // The message passes through unchanged, unlike Firebase, which prefixes "Firebase Database
        // error: ".
        return new DatabaseException(message);
    }
}
