// Stand-in for Firebase Realtime Database's client: the in-memory JSON tree of the process, its
// listeners, push keys, and the mapping of objects to tree values and back by bean getters and
// setters, as Firebase maps them. Stored values are String, Boolean, Long, Double or a non-empty
// TreeMap in Firebase's key order; a write replaces the maps on its path (copy on write), so
// snapshots already handed out never change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Tree {
    /** Firebase's key order: keys that are 32-bit integers first, by number, then the rest. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final List<Listener> listeners = new ArrayList<>();
    private static Object root;
    private static long lastPush;

    private static final class Listener {
        final Query query;
        final Object callback;
        final boolean single;
        Object last;
        boolean active = true;

        Listener(Query query, Object callback, boolean single) {
            this.query = query;
            this.callback = callback;
            this.single = single;
        }
    }

    private Tree() {
    }

    /**
     * Key characters are never checked here, unlike Firebase, which throws DatabaseException for a
     * key holding '.', '#', '$', '[' or ']'.
     */
    static List<String> path(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeIf(String::isEmpty);
        return parts;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Push keys: 8 characters of time then 12 random ones, so they sort in creation order. */
    static synchronized String pushKey() {
        // Two keys in the same millisecond get times one millisecond apart, so the time part can
        // run ahead of the clock; Firebase instead keeps the time and increments the random part
        // of the last key.
        lastPush = Math.max(System.currentTimeMillis(), lastPush + 1);
        char[] key = new char[20];
        long time = lastPush;
        for (int i = 7; i >= 0; i--, time /= 64) key[i] = PUSH_CHARS.charAt((int) (time % 64));
        for (int i = 8; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(key);
    }

    static synchronized void clear() {
        root = null;
        for (Listener l : listeners) l.active = false;
        listeners.clear();
    }

    /** Writes each value (null removes) at its path under base, then tells the listeners once. */
    static synchronized void write(List<String> base, Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> at = new ArrayList<>(base);
            at.addAll(path(e.getKey()));
            writes.put(at, toTree(e.getValue()));
        }
        // Overlapping paths in one update, such as "a" and "a/b", are applied one after the other,
        // the later one winning; Firebase's updateChildren throws DatabaseException for them.
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) root = put(root, w.getKey(), 0, w.getValue());
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.single) continue;
            Object now = l.query.view(get(root, l.query.path));
            Object old = l.last;
            l.last = now;
            deliver(l, old, now, false);
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>(KEYS);
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i)); else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    static synchronized void listen(Query query, Object callback, boolean single) {
        Listener l = new Listener(query, callback, single);
        listeners.add(l);
        l.last = query.view(get(root, query.path));
        deliver(l, null, l.last, true);
    }

    static synchronized void unlisten(List<String> path, Object callback) {
        listeners.removeIf(l -> {
            boolean match = l.callback == callback && l.query.path.equals(path);
            if (match) l.active = false;
            return match;
        });
    }

    private static synchronized boolean stillActive(Listener l) {
        boolean active = l.active;
        if (l.single) {
            l.active = false;
            listeners.remove(l);
        }
        return active;
    }

    private static void deliver(Listener l, Object old, Object now, boolean first) {
        List<Runnable> events = new ArrayList<>();
        if (l.callback instanceof ValueEventListener) {
            if (first || !Objects.equals(old, now)) {
                events.add(() -> ((ValueEventListener) l.callback).onDataChange(new DataSnapshot(l.query.key(), now)));
            }
        } else {
            ChildEventListener c = (ChildEventListener) l.callback;
            Map<?, ?> before = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
            Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            for (Map.Entry<?, ?> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) events.add(() -> c.onChildRemoved(new DataSnapshot((String) e.getKey(), e.getValue())));
            }
            // Only added, changed and removed events are made; a child whose place in the query's
            // order changes gets no onChildMoved, which Firebase would send.
            String previous = null;
            for (Map.Entry<?, ?> e : after.entrySet()) {
                String key = (String) e.getKey(), prev = previous;
                previous = key;
                if (!before.containsKey(key)) events.add(() -> c.onChildAdded(new DataSnapshot(key, e.getValue()), prev));
                else if (!e.getValue().equals(before.get(key))) events.add(() -> c.onChildChanged(new DataSnapshot(key, e.getValue()), prev));
            }
        }
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) if (stillActive(l)) event.run();
        });
    }

    /** Firebase's value order: null, false, true, numbers, strings, then objects. */
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : ((String) a).compareTo((String) b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    private static Integer asInt(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An object as a stored value: maps, lists (keys "0", "1", …) and beans become maps. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        TreeMap<String, Object> node = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putTree(node, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) putTree(node, String.valueOf(i++), item);
        } else {
            // Beans are read through public getters only, so public fields and @Exclude, which
            // Firebase's mapper honours, count for nothing here; an array, which Firebase refuses
            // to serialize, has no such getter and is stored as null.
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
                        && !name.equals("getClass") && (name.startsWith("get") || name.startsWith("is"))) {
                    putTree(node, property(name), call(m, value));
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putTree(Map<String, Object> node, String key, Object value) {
        Object v = toTree(value);
        if (v != null && !key.isEmpty()) node.put(key, v);
    }

    /** A stored value as the given type: numbers converted, lists from index-keyed maps, beans by setters. */
    @SuppressWarnings("unchecked")
    static Object fromTree(Object value, Type type) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (value == null) return null;
        if (c == Object.class) return value instanceof Map ? fromTree(value, LinkedHashMap.class) : value;
        if (c == String.class) return value.toString();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> node = (Map<String, Object>) value;
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> map = c.isInterface() ? new LinkedHashMap<>() : (Map<String, Object>) create(c);
            for (Map.Entry<String, Object> e : node.entrySet()) map.put(e.getKey(), fromTree(e.getValue(), args == null ? Object.class : args[1]));
            return map;
        }
        if (Collection.class.isAssignableFrom(c)) {
            Collection<Object> list = c.isInterface() ? new ArrayList<>() : (Collection<Object>) create(c);
            for (Object item : node.values()) list.add(fromTree(item, args == null ? Object.class : args[0]));
            return list;
        }
        Object bean = create(c);
        Map<String, Method> setters = new HashMap<>();
        for (Method m : c.getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                setters.put(property(m.getName()), m);
            }
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            // Like Firebase, a stored property the class has no setter for is skipped.
            Method setter = setters.get(e.getKey());
            if (setter != null) call(setter, bean, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
        }
        return bean;
    }

    /** getFooBar / isFooBar / setFooBar → fooBar, the leading capitals lowered as Firebase does. */
    private static String property(String method) {
        char[] name = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < name.length && Character.isUpperCase(name[i]); i++) name[i] = Character.toLowerCase(name[i]);
        return new String(name);
    }

    private static Object create(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Firebase throws DatabaseException for a class without a no-argument constructor;
            // this stub throws IllegalStateException.
            throw new IllegalStateException(c.getName() + " has no usable no-argument constructor", e);
        }
    }

    private static Object call(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
