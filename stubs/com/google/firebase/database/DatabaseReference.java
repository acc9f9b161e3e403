// Stand-in for Firebase Realtime Database: a location in the in-process JSON tree (child, push keys, set/update/remove).
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] lastRandomChars = new int[12];
    private static long lastPushTime;

    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    /** A path with '/' goes down several levels; empty segments are skipped. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(FirebaseDatabase.resolve(path, pathString));
    }

    /** A child under a new key: 8 characters of the time, then 12 random ones, so keys sort by creation. */
    @NonNull
    public DatabaseReference push() {
        return child(nextPushId(System.currentTimeMillis()));
    }

    private static synchronized String nextPushId(long now) {
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandomChars[i] = RANDOM.nextInt(64);
        } else {
            // Same millisecond: bump the previous random part so the new key still sorts after it.
            int i = 11;
            for (; i >= 0 && lastRandomChars[i] == 63; i--) lastRandomChars[i] = 0;
            lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        return new String(id);
    }

    /** Replaces the data here; null removes it, model objects are stored by their getters and public fields. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        return FirebaseDatabase.write(Collections.singletonMap(path, Mapper.toNode(value)));
    }

    /** Writes each entry at its (possibly multi-level) relative path, all at once, leaving other children as they are. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            changes.put(FirebaseDatabase.resolve(path, entry.getKey()), Mapper.toNode(entry.getValue()));
        }
        return FirebaseDatabase.write(changes);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The last path segment; null at the root. */
    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
