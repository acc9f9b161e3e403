// Stand-in for Firebase Realtime Database: turns app values into JSON tree nodes and back, by Firebase's ordering and bean rules.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tree nodes are immutable once built: a leaf is a String, Long, Double or Boolean, an inner node
 * a non-empty TreeMap ordered by {@link #KEY_ORDER}; null means "no data".
 */
final class Mapper {
    /** Firebase key order: keys that read as 32-bit integers first (numerically), then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = parseInt(a), ib = parseInt(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private Mapper() {
    }

    static Integer parseInt(String s) {
        if (s.isEmpty() || s.length() > 11) return null;
        int i = s.charAt(0) == '-' ? 1 : 0;
        if (i == s.length()) return null;
        long n = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return null;
            n = n * 10 + (c - '0');
        }
        if (s.charAt(0) == '-') n = -n;
        return n < Integer.MIN_VALUE || n > Integer.MAX_VALUE ? null : (int) n;
    }

    /** Firebase value order for orderByChild: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static void checkKey(String key) {
        if (key.isEmpty()) throw new DatabaseException("Invalid key: key must not be empty");
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '/' || c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
            }
        }
    }

    // ---- app value -> tree node ----

    static Object toNode(Object o) {
        return toNode(o, 0);
    }

    private static Object toNode(Object o, int depth) {
        if (depth > 500) throw new DatabaseException("Exceeded maximum depth of 500, which likely indicates there's an object cycle");
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Integer || o instanceof Long) return ((Number) o).longValue();
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            boolean integral = d == Math.rint(d) && Math.abs(d) < 9.2e18;
            return integral ? (Object) (long) d : (Object) d;
        }
        if (o instanceof Number) {
            throw new DatabaseException("Numbers of type " + o.getClass().getSimpleName() + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) throw new DatabaseException("Characters are not supported, please use Strings");
        if (o.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        if (o instanceof Enum) return ((Enum<?>) o).name();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                putChild(map, (String) e.getKey(), e.getValue(), depth);
            }
        } else if (o instanceof List) {
            List<?> list = (List<?>) o;
            for (int i = 0; i < list.size(); i++) putChild(map, String.valueOf(i), list.get(i), depth);
        } else if (o instanceof Collection) {
            throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
        } else {
            Bean bean = bean(o.getClass());
            for (String name : bean.names.values()) {
                Method getter = bean.getters.get(name);
                try {
                    putChild(map, name, getter != null ? getter.invoke(o) : bean.fields.get(name).get(o), depth);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value, int depth) {
        checkKey(key);
        Object child = toNode(value, depth + 1);
        if (child != null) map.put(key, child);
    }

    // ---- tree node -> plain value (HashMap / ArrayList / leaf), as DataSnapshot.getValue() gives ----

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> children = (Map<?, ?>) node;
        Map<String, Object> result = new HashMap<>();
        boolean allIntegerKeys = true;
        int maxKey = 0;
        for (Map.Entry<?, ?> e : children.entrySet()) {
            String key = (String) e.getKey();
            result.put(key, toPlain(e.getValue()));
            if (allIntegerKeys) {
                Integer k = key.length() > 1 && key.charAt(0) == '0' ? null : parseInt(key);
                if (k != null && k >= 0) maxKey = Math.max(maxKey, k);
                else allIntegerKeys = false;
            }
        }
        if (allIntegerKeys && maxKey < 2 * children.size()) {
            List<Object> list = new ArrayList<>(maxKey + 1);
            for (int i = 0; i <= maxKey; i++) list.add(result.get(String.valueOf(i)));
            return list;
        }
        return result;
    }

    // ---- plain value -> app type ----

    @SuppressWarnings("unchecked")
    static Object convert(Object o, Type type) {
        if (o == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (List.class.isAssignableFrom(raw)) {
                if (!(o instanceof List)) throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
                List<Object> out = new ArrayList<>();
                for (Object item : (List<Object>) o) out.add(convert(item, p.getActualTypeArguments()[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!String.class.equals(p.getActualTypeArguments()[0])) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + p.getActualTypeArguments()[0]);
                }
                if (!(o instanceof Map)) throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), p.getActualTypeArguments()[1]));
                }
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) throw new DatabaseException("Collections are not supported, please use Lists instead");
            // Other generic classes are rejected here; Firebase's mapper fills them as beans,
            // binding their type variables to the given arguments.
            throw new DatabaseException("Class " + raw.getName() + " has generic type parameters, which are not supported here");
        }
        // A wildcard is read as its upper bound here; Firebase's mapper rejects generic wildcard
        // types outright.
        if (type instanceof WildcardType) return convert(o, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof GenericArrayType) throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        if (!(type instanceof Class)) throw new DatabaseException("Type " + type + " is not supported");
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return o;
        if (c == String.class) {
            if (o instanceof String) return o;
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (o instanceof Boolean) return o;
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        }
        if (c == Integer.class || c == int.class) return (int) number(o, Integer.MIN_VALUE, Integer.MAX_VALUE, "int");
        if (c == Long.class || c == long.class) return o instanceof Long ? o : (long) number(o, Long.MIN_VALUE, Long.MAX_VALUE, "long");
        if (c == Double.class || c == double.class) return number(o, -Double.MAX_VALUE, Double.MAX_VALUE, "double");
        if (c == Float.class || c == float.class) return (float) number(o, -Double.MAX_VALUE, Double.MAX_VALUE, "float");
        if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Character.class) {
            throw new DatabaseException("Deserializing values to " + c.getSimpleName() + " is not supported");
        }
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (c.getTypeParameters().length > 0) throw new DatabaseException("Class " + c.getName() + " has generic type parameters, please use GenericTypeIndicator instead");
        if (c.isEnum()) {
            if (!(o instanceof String)) throw new DatabaseException("Expected a String while deserializing to enum " + c + " but got a " + o.getClass());
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + o + "\"");
        }
        if (!(o instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + o.getClass().getName() + " to type " + c.getName());
        }
        return toBean((Map<String, Object>) o, bean(c));
    }

    private static double number(Object o, double min, double max, String target) {
        if (!(o instanceof Number)) throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to " + target);
        double d = ((Number) o).doubleValue();
        if (d < min || d > max) throw new DatabaseException("Numeric value out of range: " + d + " for " + target);
        return d;
    }

    private static Object toBean(Map<String, Object> values, Bean bean) {
        if (bean.constructor == null) {
            throw new DatabaseException("Class " + bean.type.getName() + " does not define a no-argument constructor");
        }
        try {
            Object target = bean.constructor.newInstance();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // A key with no matching setter or field is skipped silently here; Firebase's
                // mapper logs a warning for it, and throws when the class asks for that by
                // annotation.
                Method setter = bean.setters.get(e.getKey());
                Field field = bean.fields.get(e.getKey());
                if (setter != null) setter.invoke(target, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                else if (field != null) field.set(target, convert(e.getValue(), field.getGenericType()));
            }
            return target;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- bean introspection (Firebase rules) ----

    private static Bean bean(Class<?> c) {
        Bean b = BEANS.get(c);
        if (b == null) {
            b = new Bean(c);
            BEANS.put(c, b);
        }
        return b;
    }

    /** getX / isX / setX -> the rest with its leading upper-case run lower-cased (getURL -> url). */
    private static String propertyName(String methodName) {
        String stripped = methodName.substring(methodName.startsWith("is") ? 2 : 3);
        char[] chars = stripped.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static final class Bean {
        final Class<?> type;
        Constructor<?> constructor;
        /** Lower-cased name -> property name, for every public getter and public field. */
        final Map<String, String> names = new LinkedHashMap<>();
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        /**
         * No annotations are read here, so Exclude, PropertyName and the extra-property
         * annotations have no effect, unlike in Firebase's mapper, which honours them on getters,
         * setters and fields.
         */
        Bean(Class<?> type) {
            this.type = type;
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            for (Method m : type.getMethods()) {
                String n = m.getName();
                if ((n.startsWith("get") || n.startsWith("is")) && m.getDeclaringClass() != Object.class
                        && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
                        && m.getParameterTypes().length == 0 && !m.isBridge()) {
                    String name = propertyName(n);
                    addName(name);
                    if (!getters.containsKey(name)) getters.put(name, m);
                }
            }
            for (Field f : type.getFields()) {
                if (usableField(f)) addName(f.getName());
            }
            // Setters and fields of any access serve the properties found above, nearest class first.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (!m.getName().startsWith("set") || Modifier.isStatic(m.getModifiers()) || m.getReturnType() != void.class
                            || m.getParameterTypes().length != 1 || m.isBridge()) continue;
                    String name = propertyName(m.getName());
                    String known = names.get(name.toLowerCase(Locale.US));
                    if (known == null) continue;
                    if (!known.equals(name)) {
                        throw new DatabaseException("Found setter on " + type.getName() + " with invalid case-sensitive name: " + m.getName());
                    }
                    // A later setter of the same name is ignored even where its parameter type
                    // differs; Firebase's mapper throws for setters that conflict rather than
                    // override one another.
                    if (!setters.containsKey(name)) {
                        m.setAccessible(true);
                        setters.put(name, m);
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    if (usableField(f) && names.containsKey(f.getName().toLowerCase(Locale.US)) && !fields.containsKey(f.getName())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
        }

        private static boolean usableField(Field f) {
            int mod = f.getModifiers();
            return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic();
        }

        private void addName(String name) {
            String old = names.put(name.toLowerCase(Locale.US), name);
            if (old != null && !old.equals(name)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: " + name.toLowerCase(Locale.US));
            }
        }
    }
}
