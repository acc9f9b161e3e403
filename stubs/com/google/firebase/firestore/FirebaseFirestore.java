// Stand-in for Cloud Firestore's entry point: documents live in this process, keyed by collection path and document id.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseFirestore {
    /** One database per running application, as Firestore keeps one per app install. */
    private static final Map<Object, FirebaseFirestore> INSTANCES = new WeakHashMap<>();
    private static boolean loggingEnabled;
    /** collection path -> document id -> fields */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        return INSTANCES.computeIfAbsent(ActivityThread.currentApplication(), app -> new FirebaseFirestore());
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    static void log(String message) {
        if (loggingEnabled) Log.d("Firestore", message);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collectionPath, docs);
        }
        return docs;
    }
}
