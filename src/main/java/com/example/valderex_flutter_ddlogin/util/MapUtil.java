/*
 * Flattens an object's instance fields into an ordered map by reflection. Simple values (boxed
 * primitives, String, Object, enums, null) are stored directly. Any other field value is walked
 * recursively, and its fields get dotted keys. deepToMap is the entry point, and putValues does
 * the recursion.
 */
package com.example.valderex_flutter_ddlogin.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Javabean 直接转map
 */
public class MapUtil {

    /**
     * Exact runtime classes that count as leaf values. Subclasses are not matched, because the
     * lookup uses getClass() and not instanceof.
     */
    private static final Set<Class<?>> VALUE_CLASSES;
    static
    {
        Set<Class<?>> classes = new HashSet<>(Arrays.asList(Object.class,
                String.class, Boolean.class, Character.class, Byte.class,
                Short.class, Integer.class, Long.class, Float.class,
                Double.class));
        VALUE_CLASSES = Collections.unmodifiableSet(classes);
    }

    /**
     * Returns an empty map for a null argument. Reflection access failures are rethrown as
     * IllegalArgumentException, so callers never see the checked exception.
     */
    public static Map<String, Object> deepToMap(Object o)
    {
        Map<String, Object> map = new LinkedHashMap<>();

        try
        {
            putValues(o, map, null);
            return map;
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * nesting is the dotted key prefix of the enclosing field, or null at the top level.
     */
    private static void putValues(Object o, Map<String, Object> map,
                                  String nesting) throws IllegalAccessException
    {
        if(o == null)
        {
            return;
        }

        // Only fields declared on the runtime class are read, so inherited fields are not
        // included.
        for(Field f : o.getClass().getDeclaredFields())
        {
            if(f.isSynthetic())
            {
                continue;
            }

            // Static fields are skipped, so class-level constants never appear in the map.
            if(Modifier.isStatic(f.getModifiers()))
            {
                continue;
            }

            f.setAccessible(true);
            Object fieldValue = f.get(o);

            // Example: a field inner whose object has a field a produces the key "inner.a".
            String key = nesting == null ? f.getName() : nesting + "."
                    + f.getName();

            // A null field is stored as a null value and not walked, so the null return in
            // putValues only matters for a null top-level argument.
            if(isValue(fieldValue))
            {
                map.put(key, fieldValue);
            }
            else
            {
                putValues(fieldValue, map, key);
            }
        }
    }

    /**
     * Returns true for null, for any enum, and for the exact classes in VALUE_CLASSES.
     */
    private static boolean isValue(Object entity)
    {
        return entity == null || entity instanceof Enum
                || VALUE_CLASSES.contains(entity.getClass());
    }
}
