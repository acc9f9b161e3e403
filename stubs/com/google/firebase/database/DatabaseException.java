// Stand-in for Firebase Realtime Database: thrown for bad paths, keys and values the in-process JSON tree cannot take or map.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
