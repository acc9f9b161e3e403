// Stand-in for Firebase Realtime Database: one process-wide in-process JSON tree, optionally seeded from the JSON file named by -Dstub.database.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** System property naming a JSON file the tree starts from. */
    static final String SEED_PROPERTY = "stub.database.json";

    private static final Object LOCK = new Object();
    private static FirebaseDatabase instance;
    /** The whole tree: null (empty), a leaf or a TreeMap; replaced, never changed in place. */
    private static Object root;
    private static String seededFrom;

    private FirebaseDatabase() {
    }

    /**
     * The tree is loaded from the seed file on first use, and again whenever the property names
     * another file than the one loaded last.
     */
    @NonNull
    public static FirebaseDatabase getInstance() {
        synchronized (LOCK) {
            if (instance == null) instance = new FirebaseDatabase();
            String seed = System.getProperty(SEED_PROPERTY);
            // The tree lives only in this process; naming a different seed file replaces it,
            // dropping every write made so far.
            if (seed != null && !seed.equals(seededFrom)) {
                seededFrom = seed;
                root = readSeed(new File(seed));
            }
            return instance;
        }
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(Collections.emptyList()).child(path);
    }

    private static Object readSeed(File file) {
        if (!file.canRead()) {
            System.err.println("FirebaseDatabase stand-in: cannot read " + file + ", starting empty");
            return null;
        }
        try {
            return fromJson(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new DatabaseException("Cannot load " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal n = p.getAsBigDecimal();
            boolean integral = n.signum() == 0 || n.stripTrailingZeros().scale() <= 0;
            return integral && n.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0 ? (Object) n.longValue() : (Object) n.doubleValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(Mapper.KEY_ORDER);
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) putIfPresent(map, String.valueOf(i), fromJson(json.getAsJsonArray().get(i)));
        } else {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) putIfPresent(map, e.getKey(), fromJson(e.getValue()));
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfPresent(TreeMap<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    // ---- tree access shared by references, queries and snapshots ----

    static Object nodeAt(List<String> path) {
        synchronized (LOCK) {
            Object node = root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            return node;
        }
    }

    /**
     * Applies every (path, value) pair at once, values already converted to tree nodes; then
     * completes the returned task on the main looper.
     */
    static Task<Void> write(Map<List<String>, Object> changes) {
        synchronized (LOCK) {
            Object tree = root;
            for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
                tree = setAt(tree, change.getKey(), 0, change.getValue());
            }
            root = tree;
        }
        // The task completes once the local tree has changed, whereas Firebase completes it only
        // after the server accepts the write.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        postToMain(() -> source.setResult(null));
        return source.getTask();
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(Mapper.KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        String key = path.get(index);
        Object child = setAt(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Splits a path on '/', skipping empty segments, and checks each segment is a valid key. */
    static List<String> resolve(List<String> base, String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> path = new ArrayList<>(base);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            try {
                Mapper.checkKey(segment);
            } catch (DatabaseException e) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            path.add(segment);
        }
        return Collections.unmodifiableList(path);
    }
}
