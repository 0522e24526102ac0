/*
 * Flattens an object graph into a single ordered map. Each leaf field becomes an entry whose key
 * is the dotted path of field names. Fields whose value is null, an enum, or of a type in
 * VALUE_CLASSES are stored as they are. Any other value is walked field by field under its own
 * name as a prefix.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MapUtil {

    /**
     * Boxed primitives are listed because Field.get returns primitive fields in boxed form, so an
     * int field arrives as an Integer and counts as a leaf.
     */
    private static final Set<Class<?>> VALUE_CLASSES =
            Collections.unmodifiableSet(new HashSet<Class<?>>(Arrays.asList(
                    Object.class,
                    String.class,
                    Boolean.class,
                    Character.class,
                    Byte.class,
                    Short.class,
                    Integer.class,
                    Long.class,
                    Float.class,
                    Double.class)));

    public static Map<String, Object> deepToMap(Object object) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        try {
            // Starting with a null base name makes top-level keys plain field names, without a
            // leading dot.
            putValues(object, map, null);
        } catch (IllegalAccessException e) {
            // Wraps the checked reflection failure so callers do not have to declare it.
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    private static void putValues(Object object, Map<String, Object> map, String baseName)
            throws IllegalAccessException {
        if (object == null) return;
        // Only fields declared on the runtime class itself are read; getDeclaredFields does not
        // include inherited fields.
        for (Field f : object.getClass().getDeclaredFields()) {
            if (f.isSynthetic()) continue;
            if (Modifier.isStatic(f.getModifiers())) continue;

            f.setAccessible(true);
            Object value = f.get(object);
            // For example, field b of an object held in field a is stored under the key "a.b".
            String name = baseName == null ? f.getName() : (baseName + '.' + f.getName());

            if (isValue(value)) {
                map.put(name, value);
            } else {
                putValues(value, map, name);
            }
        }
    }

    private static boolean isValue(Object val) {
        // A null value counts as a leaf, so it is stored with a null entry and is not recursed
        // into.
        if (val == null) return true;
        if (val instanceof Enum) return true;

        return VALUE_CLASSES.contains(val.getClass());
    }

}
