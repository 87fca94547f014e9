/*
 * Part of the Cloud Firestore stand-in (firebase-firestore), written for this app because no served
 * registry has Firestore. Turns values and objects into stored field values the way the SDK's object
 * mapper does, and works on field paths of stored documents.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts values and objects roughly as the SDK's object mapper does, and the places where it
 * accepts input the SDK rejects are noted where they occur.
 */
final class DocumentData {

    private static final int MAX_DEPTH = 500;

    private DocumentData() {
    }

    static String checkPath(String path) {
        if (path == null) throw new NullPointerException("Provided path must not be null.");
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not be empty, begin with '/', end with '/', or contain '//'.");
        }
        return path;
    }

    /** The fields of a Map or of an object with getters. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        if (data == null) throw new NullPointerException("Provided data must not be null.");
        Object value = toValue(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: " + data.getClass().getName());
        }
        return (Map<String, Object>) value;
    }

    static Object toValue(Object value) {
        return toValue(value, 0);
    }

    private static Object toValue(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates there's an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Date || value instanceof DocumentReference) {
            return value;
        }
        // Short and Byte values become longs here, while the SDK rejects them as unsupported
        // number types.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), toValue(entry.getValue(), depth + 1));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(toValue(item, depth + 1));
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (value instanceof Number || value instanceof Character || value instanceof Class) {
            throw new IllegalArgumentException("Serializing values of type " + value.getClass().getName() + " is not supported");
        }
        return beanToMap(value, depth);
    }

    /** Public getters (getX, isX for booleans) and public fields, less those marked @Exclude. */
    private static Map<String, Object> beanToMap(Object bean, int depth) {
        Map<String, Object> map = new LinkedHashMap<>();
        Class<?> type = bean.getClass();
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
                continue;
            }
            String name = method.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = serializedName(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = serializedName(name.substring(2));
            } else {
                continue;
            }
            if (method.isAnnotationPresent(Exclude.class) || isExcluded(type, property)) continue;
            try {
                map.put(property, toValue(method.invoke(bean), depth + 1));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Could not read property " + property + " of " + type.getName(), e);
            } catch (InvocationTargetException e) {
                // e.g. a Kotlin lateinit property that was never set
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new IllegalArgumentException(cause);
            }
        }
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                    || field.isAnnotationPresent(Exclude.class) || map.containsKey(field.getName())) {
                continue;
            }
            try {
                map.put(field.getName(), toValue(field.get(bean), depth + 1));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Could not read field " + field.getName() + " of " + type.getName(), e);
            }
        }
        // An object with no readable getters or public fields gives an empty map here, whereas the
        // SDK throws because it finds no properties to serialize.
        return map;
    }

    /** A property also counts as excluded when its setter or backing field is marked @Exclude. */
    private static boolean isExcluded(Class<?> type, String property) {
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals("set" + suffix) && method.getParameterTypes().length == 1
                    && method.isAnnotationPresent(Exclude.class)) {
                return true;
            }
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(property) && field.isAnnotationPresent(Exclude.class)) return true;
            }
        }
        return false;
    }

    /** "DeviceId" becomes "deviceId", "URL" becomes "url". */
    private static String serializedName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> deepCopy(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof Map) return deepCopy((Map<String, Object>) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) list.add(copyValue(item));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    /** Writes source into target; nested maps are merged field by field. */
    @SuppressWarnings("unchecked")
    static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object current = target.get(entry.getKey());
            Object value = entry.getValue();
            if (current instanceof Map && value instanceof Map) {
                mergeInto((Map<String, Object>) current, (Map<String, Object>) value);
            } else {
                target.put(entry.getKey(), copyValue(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static void setFieldPath(Map<String, Object> document, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.");
        Map<String, Object> map = document;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = map.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                map.put(segments[i], next);
            }
            map = (Map<String, Object>) next;
        }
        map.put(segments[segments.length - 1], copyValue(value));
    }

    static Object getFieldPath(Map<String, Object> document, String fieldPath) {
        Object value = document;
        for (String segment : fieldPath.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(segment);
        }
        return copyValue(value);
    }
}
