/*
 * Flattens an object's instance fields into an insertion-ordered map keyed by dotted field paths,
 * using reflection. deepToMap starts the recursion with no prefix and rethrows access failures as
 * IllegalArgumentException. putValues walks each declared field, storing simple values directly
 * and recursing into anything else with the field's path as the new prefix. isValue decides which
 * values count as simple leaves.
 */
package com.valderex.yzflutterbugly.utils;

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
	 * Matched by exact runtime class, so a subclass of any listed type is not a leaf and gets
	 * recursed into.
	 */
	private static final Set<Class<?>> VALUE_CLASSES = Collections.unmodifiableSet(new HashSet<Class<?>>(Arrays.asList(
			Object.class,
			String.class,
			Boolean.class,
			Character.class,
			Byte.class,
			Short.class,
			Integer.class,
			Long.class,
			Float.class,
			Double.class
	)));

	/**
	 * 创建一个从对象属性名到对象属性值的映射,遍历所有子对象属性递归的生成多级子属性路径
	 */
	public static Map<String, Object> deepToMap(Object object) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		try {
			putValues(object, map, null);
		} catch (IllegalAccessException iae) {
			throw new IllegalArgumentException(iae);
		}
		return map;
	}

	private static void putValues(Object object, Map<String, Object> map, String namePrefix) throws IllegalAccessException {
		if (object == null) {
			return;
		}

		Class<?> clazz = object.getClass();

		// Only fields declared on the object's own class are read, so inherited fields never
		// appear; a field b inside field a becomes key a.b.
		for (Field field : clazz.getDeclaredFields()) {
			if (!field.isSynthetic() && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				Object value = field.get(object);
				String name = (namePrefix == null) ? field.getName() : namePrefix + "." + field.getName();

				if (isValue(value)) {
					map.put(name, value);
				} else {
					putValues(value, map, name);
				}
			}
		}
	}

	private static boolean isValue(Object value) {
		// Null and every enum count as leaves, so a null field still appears as a key mapped to
		// null instead of vanishing.
		return value == null ? true : (value instanceof Enum ? true : VALUE_CLASSES.contains(value.getClass()));
	}
}
