// Stand-in for Cloud Firestore's CustomClassMapper: turns beans into plain maps and back, by Firebase's bean rules.
package com.google.firebase.firestore.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomClassMapper {

    /** Numbers become Long or Double, collections lists, beans maps of their properties. */
    public static Object convertToPlainJavaTypes(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Date) return o;
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
        if (o instanceof Float || o instanceof Double) return ((Number) o).doubleValue();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Maps with non-string keys are not supported");
                out.put((String) e.getKey(), convertToPlainJavaTypes(e.getValue()));
            }
            return out;
        }
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Collection<?>) o) out.add(convertToPlainJavaTypes(item));
            return out;
        }
        // Arrays become lists here, unlike Firestore, which refuses to serialize arrays and asks
        // for Lists instead.
        if (o.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) out.add(convertToPlainJavaTypes(Array.get(o, i)));
            return out;
        }
        if (o instanceof Number || o instanceof Character) {
            throw new IllegalArgumentException("Serializing " + o.getClass().getSimpleName() + " is not supported");
        }
        // Bean properties are read with no regard for annotations, so @Exclude and @PropertyName
        // have no effect in this stub, unlike Firestore, which skips excluded members and renames
        // the others.
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : o.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) out.put(name, convertToPlainJavaTypes(m.invoke(o)));
            }
            for (Field f : o.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !out.containsKey(propertyName(f.getName())))
                    out.put(propertyName(f.getName()), convertToPlainJavaTypes(f.get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + o.getClass().getName(), e);
        }
        return out;
    }

    public static <T> T convertToCustomClass(Object o, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T result = (T) deserialize(o, clazz);
        return result;
    }

    private static Object deserialize(Object o, Type type) {
        if (o == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) o) out.add(deserialize(item, p.getActualTypeArguments()[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                    out.put((String) e.getKey(), deserialize(e.getValue(), p.getActualTypeArguments()[1]));
                return out;
            }
            type = raw;
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class || c.isInstance(o) && !(o instanceof Map) && !(o instanceof Number)) return o;
        // A value outside the 32-bit range wraps here (a Long of 3000000000 gives -1294967296),
        // where Firestore throws instead.
        if (c == int.class || c == Integer.class) return ((Number) number(o, c)).intValue();
        if (c == long.class || c == Long.class) return ((Number) number(o, c)).longValue();
        if (c == double.class || c == Double.class) return ((Number) number(o, c)).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) number(o, c)).floatValue();
        if (c == boolean.class && o instanceof Boolean) return o;
        if (c == boolean.class || c == Boolean.class || c == String.class || c == Date.class) {
            throw new RuntimeException("Failed to convert value of type " + o.getClass().getName() + " to " + c.getSimpleName());
        }
        if (c.isEnum()) {
            for (Object constant : c.getEnumConstants()) if (((Enum<?>) constant).name().equals(o)) return constant;
            throw new RuntimeException("Could not find enum value of " + c.getName() + " for value \"" + o + "\"");
        }
        if (c.isAssignableFrom(Map.class) || c.isAssignableFrom(List.class)) return o;
        if (!(o instanceof Map)) {
            throw new RuntimeException("Can't convert object of type " + o.getClass().getName() + " to type " + c.getName());
        }
        return toBean((Map<?, ?>) o, c);
    }

    private static Object number(Object o, Class<?> target) {
        if (o instanceof Number) return o;
        throw new RuntimeException("Failed to convert a value of type " + o.getClass().getName() + " to " + target.getSimpleName());
    }

    /** Setters first, then fields of the same property name (non-public fields only when a getter names them). */
    private static Object toBean(Map<?, ?> data, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            Map<String, Field> fields = new HashMap<>();
            Map<String, Boolean> getterNames = new HashMap<>();
            for (Method m : c.getMethods()) {
                String name = getterProperty(m);
                if (name != null) getterNames.put(name.toLowerCase(Locale.US), true);
            }
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) fields.put(propertyName(f.getName()), f);
            }
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                            && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()) {
                        setters.putIfAbsent(propertyName(m.getName().substring(3)), m);
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    String name = propertyName(f.getName());
                    if (!Modifier.isStatic(f.getModifiers()) && getterNames.containsKey(name.toLowerCase(Locale.US))) fields.putIfAbsent(name, f);
                }
            }
            for (Map.Entry<?, ?> e : data.entrySet()) {
                String name = (String) e.getKey();
                Method setter = setters.get(name);
                Field field = fields.get(name);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, deserialize(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, deserialize(e.getValue(), field.getGenericType()));
                } else {
                    android.util.Log.w("Firestore", "No setter/field for " + name + " found on class " + c.getName());
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + c.getName(), e);
        }
    }

    /** getX / isX with no parameters, declared below Object, names property x. */
    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class
                || m.getReturnType() == void.class || m.isBridge()) return null;
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) return propertyName(n.substring(3));
        if (n.startsWith("is") && n.length() > 2) return propertyName(n.substring(2));
        return null;
    }

    /** Lower-cases the leading run of upper-case letters: URL -> url, FirebaseKey -> firebaseKey. */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
