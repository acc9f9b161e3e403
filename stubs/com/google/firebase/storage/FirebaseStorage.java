// Stand-in for Firebase Storage's entry point: objects are kept as files in a local folder (setting "stub.storage.dir", else the app's files dir).
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, "").child(path);
    }

    /** Resolved on each use, so it follows the application running now. */
    File root() {
        String dir = System.getProperty("stub.storage.dir");
        Application app = ActivityThread.currentApplication();
        if (dir != null) return new File(dir);
        if (app != null) return new File(app.getFilesDir(), "firebase-storage");
        return new File(System.getProperty("java.io.tmpdir"), "stub-storage");
    }
}
