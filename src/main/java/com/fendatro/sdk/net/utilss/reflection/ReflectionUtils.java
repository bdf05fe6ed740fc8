/*
 * Fills typed objects from JsonSerializer's maps, lists and scalars by recursing on the target
 * Type. build picks a case from the value's kind and the target's raw class, and buildObject
 * creates an instance and sets its matching fields. toNumber and wrapper deal with primitive and
 * boxed numbers.
 */
package com.fendatro.sdk.net.utilss.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds typed objects from the plain values of JsonSerializer.
 */
public class ReflectionUtils {

	/**
	 * Builds the type of info from value: an object's fields are set by name, nested objects and
	 * lists by their fields' generic types, numbers become the field's number type. A key that the
	 * value lacks leaves its field as the class's constructor set it.
	 *
	 * @throws Exception when a value can't become its type
	 */
	public static Object buildStrongTypeObject(TypeDiscoverInfo info, Object value) throws Exception {
		return build(info.getType(), value);
	}

	private static Object build(Type type, Object value) throws Exception {
		// Wildcards, type variables and generic arrays become Object, which lets any value through
		// unchanged at the final instance check.
		Class<?> raw = rawClass(type);
		if (value == null) {
			// A JSON null can fill only reference types; an int field given null throws.
			if (raw.isPrimitive()) {
				throw new IllegalArgumentException("null can't be a " + raw.getName());
			}
			return null;
		}
		// Both checks are needed, because a List aimed at an Object field is kept as it is further
		// down. The element type is the first type argument, so List<Item> turns [{"id":1}] into a
		// list of Item.
		if (value instanceof List && List.class.isAssignableFrom(raw)) {
			Type elementType = type instanceof ParameterizedType
					? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			List<Object> list = new ArrayList<Object>();
			for (Object element : (List<?>) value) {
				list.add(build(elementType, element));
			}
			return list;
		}
		// A Map aimed at a Map or Object target already fits, so it is returned unchanged below.
		if (value instanceof Map && !raw.isInstance(value)) {
			return buildObject(raw, (Map<?, ?>) value);
		}
		// Object and Number targets keep the parsed Number. Otherwise 2.5 into an int gives 2, and
		// 3000000000 into an int wraps to -1294967296.
		if (value instanceof Number && raw != Object.class && raw != Number.class) {
			return toNumber(raw, (Number) value);
		}
		// Strings and Booleans end here; wrapper lets a boolean field accept a Boolean.
		if (wrapper(raw).isInstance(value)) {
			return value;
		}
		throw new IllegalArgumentException(value.getClass().getName() + " can't be a " + raw.getName());
	}

	private static Object buildObject(Class<?> raw, Map<?, ?> values) throws Exception {
		// A Map can't fill a JDK class, so {"x":1} aimed at a String field throws here.
		if (raw.isPrimitive() || raw.isInterface() || raw.getName().startsWith("java.")) {
			throw new IllegalArgumentException("an object can't be a " + raw.getName());
		}
		// Needs a no-argument constructor of any visibility; without one, getDeclaredConstructor
		// throws NoSuchMethodException.
		Constructor<?> constructor = raw.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object object = constructor.newInstance();
		// Superclasses are walked too, so inherited fields are filled from the same map.
		for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// A missing key keeps the constructor's default, and a key with no matching field
				// is ignored.
				if (Modifier.isStatic(field.getModifiers()) || !values.containsKey(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				field.set(object, build(field.getGenericType(), values.get(field.getName())));
			}
		}
		return object;
	}

	private static Object toNumber(Class<?> raw, Number number) {
		Class<?> target = wrapper(raw);
		if (target == Integer.class) return number.intValue();
		if (target == Long.class) return number.longValue();
		if (target == Double.class) return number.doubleValue();
		if (target == Float.class) return number.floatValue();
		if (target == Short.class) return number.shortValue();
		if (target == Byte.class) return number.byteValue();
		throw new IllegalArgumentException("a number can't be a " + raw.getName());
	}

	private static Class<?> wrapper(Class<?> raw) {
		if (raw == int.class) return Integer.class;
		if (raw == long.class) return Long.class;
		if (raw == double.class) return Double.class;
		if (raw == float.class) return Float.class;
		if (raw == short.class) return Short.class;
		if (raw == byte.class) return Byte.class;
		if (raw == boolean.class) return Boolean.class;
		return raw;
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return Object.class;
	}
}
