// Stand-in for Cloud Firestore's Query: filters, orders and limits the in-process documents of one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.util.CustomClassMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;   // {field, operator, value}
    private final List<Object[]> orders;    // {field, direction}
    private final long limitToLast;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<Object[]> orders, long limitToLast) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limitToLast = limitToLast;
    }

    private Query withFilter(String field, String op, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, op, CustomClassMapper.convertToPlainJavaTypes(value)});
        return new Query(firestore, path, more, orders, limitToLast);
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, "==", value);
    }

    public Query whereLessThan(String field, Object value) {
        return withFilter(field, "<", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return withFilter(field, ">", value);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(firestore, path, filters, more, limitToLast);
    }

    public Query limitToLast(long limit) {
        return new Query(firestore, path, filters, orders, limit);
    }

    /**
     * The returned task is already complete when get() returns, with results read from this
     * process's memory, whereas Firestore's get() reads the server or cache and completes later.
     */
    public Task<QuerySnapshot> get() {
        if (limitToLast >= 0 && orders.isEmpty()) {
            throw new IllegalStateException("limitToLast() queries require specifying at least one orderBy() clause");
        }
        // An inequality filter without an explicit order orders by its field, then by document id.
        List<Object[]> order = new ArrayList<>(orders);
        for (Object[] f : filters) {
            if (order.isEmpty() && !"==".equals(f[1])) order.add(new Object[]{f[0], Direction.ASCENDING});
        }
        List<QueryDocumentSnapshot> matched = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> doc : firestore.documents(path).entrySet()) {
                if (matches(doc.getValue(), order)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> copy = (Map<String, Object>) CustomClassMapper.convertToPlainJavaTypes(doc.getValue());
                    matched.add(new QueryDocumentSnapshot(doc.getKey(), copy));
                }
            }
        }
        Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(QueryDocumentSnapshot::getId);
        Comparator<QueryDocumentSnapshot> comparator = null;
        for (Object[] o : order) {
            String field = (String) o[0];
            Comparator<QueryDocumentSnapshot> c = (a, b) -> compareValues(value(a.getData(), field), value(b.getData(), field));
            if (o[1] == Direction.DESCENDING) c = c.reversed();
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        if (!order.isEmpty() && order.get(order.size() - 1)[1] == Direction.DESCENDING) byId = byId.reversed();
        Collections.sort(matched, comparator == null ? byId : comparator.thenComparing(byId));
        if (limitToLast >= 0 && matched.size() > limitToLast) {
            matched = new ArrayList<>(matched.subList(matched.size() - (int) limitToLast, matched.size()));
        }
        FirebaseFirestore.log("get " + path + " -> " + matched.size() + " documents");
        return Tasks.forResult(new QuerySnapshot(matched));
    }

    /** A document must hold every ordered field and pass every filter; values of other types never match a range. */
    private boolean matches(Map<String, Object> data, List<Object[]> order) {
        for (Object[] o : order) {
            if (!has(data, (String) o[0])) return false;
        }
        for (Object[] f : filters) {
            if (!has(data, (String) f[0])) return false;
            Object actual = value(data, (String) f[0]);
            Object expected = f[2];
            if (typeRank(actual) != typeRank(expected)) return false;
            int cmp = compareValues(actual, expected);
            if ("==".equals(f[1]) ? cmp != 0 : "<".equals(f[1]) ? cmp >= 0 : cmp <= 0) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean has(Map<String, Object> data, String field) {
        Object node = data;
        for (String part : field.split("\\.")) {
            if (!(node instanceof Map) || !((Map<String, Object>) node).containsKey(part)) return false;
            node = ((Map<String, Object>) node).get(part);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Object value(Map<String, Object> data, String field) {
        Object node = data;
        for (String part : field.split("\\.")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
        }
        return node;
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings, lists, maps. */
    private static int typeRank(Object v) {
        // Blob, GeoPoint and DocumentReference values all fall to rank 6 together with maps here,
        // whereas Firestore ranks them between strings and lists.
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(typeRank(a), typeRank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if (x instanceof Long && y instanceof Long) return Long.compare(x.longValue(), y.longValue());
            // Double.compare places NaN after every other number, whereas Firestore orders NaN
            // before all numbers.
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        if (a instanceof List) {
            List<Object> x = (List<Object>) a, y = (List<Object>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compareValues(x.get(i), y.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(x.size(), y.size());
        }
        // Two maps always compare equal here, whereas Firestore orders maps by their keys and then
        // by their values.
        return 0;
    }
}
