// Stand-in for Firebase Realtime Database: an orderByChild/equalTo read of the in-process JSON tree, answered on the main looper.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    /** Child path the children are ordered by, or null for key order. */
    private final String orderBy;
    private final boolean filtered;
    private final Object equalValue;

    Query(List<String> path, String orderBy, boolean filtered, Object equalValue) {
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    @NonNull
    public Query orderByChild(@NonNull String path) {
        if (orderBy != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        FirebaseDatabase.resolve(new ArrayList<>(), path);
        return new Query(this.path, path, filtered, equalValue);
    }

    @NonNull
    public Query equalTo(@Nullable String value) {
        return filter(value);
    }

    @NonNull
    public Query equalTo(boolean value) {
        return filter(value);
    }

    private Query filter(Object value) {
        if (filtered) throw new IllegalArgumentException("Query: EqualTo: Filter already set");
        return new Query(path, orderBy, true, value);
    }

    /** Reads the data now and hands it to the listener once, on the main looper. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        // The tree is read at once and onCancelled is never called, unlike Firebase, which cancels
        // on errors such as denied permission.
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(path), select(FirebaseDatabase.nodeAt(path)));
        FirebaseDatabase.postToMain(() -> listener.onDataChange(snapshot));
    }

    /** The node itself for a plain location; for an ordered query its matching children, in query order. */
    private Object select(Object node) {
        if (orderBy == null && !filtered) return node;
        if (!(node instanceof Map)) return null;
        Map<?, ?> children = (Map<?, ?>) node;
        List<String> orderPath = orderBy == null ? null : FirebaseDatabase.resolve(new ArrayList<>(), orderBy);
        List<String> keys = new ArrayList<>();
        for (Object key : children.keySet()) {
            if (!filtered || Mapper.compareValues(childAt(children.get(key), orderPath), equalValue) == 0) keys.add((String) key);
        }
        keys.sort((a, b) -> {
            int c = Mapper.compareValues(childAt(children.get(a), orderPath), childAt(children.get(b), orderPath));
            return c != 0 ? c : Mapper.KEY_ORDER.compare(a, b);
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) result.put(key, children.get(key));
        return result.isEmpty() ? null : result;
    }

    /** The value at a child path under a node; ordering by no child gives every child the same (null) value. */
    private static Object childAt(Object node, List<String> path) {
        if (path == null) return null;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }
}
