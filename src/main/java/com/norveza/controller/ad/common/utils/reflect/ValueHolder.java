/*
 * Wraps a single object with value-style equality and provides reflection helpers. defaultValueOf
 * yields the zero value for a primitive or boxed type, and getAllInterfaces gathers every
 * interface a class implements directly or through its superclasses and superinterfaces. WeakProxy
 * uses both: one picks the proxy's interfaces, and the other answers calls after the target is
 * gone.
 */
package com.norveza.controller.ad.common.utils.reflect;

import java.util.HashSet;
import java.util.Set;

public class ValueHolder {

	private Object object;

	@SuppressWarnings("unchecked")
	public <T> T get() {
		// Unchecked cast, so asking for the wrong T fails with ClassCastException at the caller's
		// assignment, not here.
		return (T) object;
	}

	@Override
	public int hashCode() {
		// Matches equals: a holder of null hashes to 0, and otherwise the contents decide the
		// hash.
		return object == null ? 0 : object.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ValueHolder) {
			final Object other = ((ValueHolder) obj).get();
			// Two holders are equal when both hold null or their contents are equal; any object
			// that is not a ValueHolder is never equal.
			return object == null ? other == null : object.equals(other);
		}
		return false;
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}

	public static <T> T defaultValueOf(Class<T> type) {

		if (type == null) {
			return null;
		}

		// Types other than primitives and their wrappers stay null, so defaultValueOf(int.class)
		// gives Integer 0 while defaultValueOf(String.class) and defaultValueOf(void.class) give
		// null.
		Object result = null;

		if (type == Boolean.TYPE || type == Boolean.class) {
			result = false;
		} else if (type == Byte.TYPE || type == Byte.class) {
			result = (byte) 0;
		} else if (type == Character.TYPE || type == Character.class) {
			result = (char) 0;
		} else if (type == Short.TYPE || type == Short.class) {
			result = (short) 0;
		} else if (type == Integer.TYPE || type == Integer.class) {
			result = 0;
		} else if (type == Long.TYPE || type == Long.class) {
			result = 0L;
		} else if (type == Float.TYPE || type == Float.class) {
			result = 0.0F;
		} else if (type == Double.TYPE || type == Double.class) {
			result = 0.0D;
		}

		@SuppressWarnings("unchecked")
		final T tmp = (T) result;

		return tmp;

	}

	public static Class<?>[] getAllInterfaces(Class<?> targetClass) {

		if (targetClass == null) {
			return new Class[0];
		}

		// The set drops interfaces reached by more than one path, such as one implemented by both
		// a class and its superclass; the array order follows HashSet and is unspecified.
		final Set<Class<?>> set = new HashSet<Class<?>>();
		collectInterfaces(targetClass, set);
		return set.toArray(new Class[0]);
	}

	public static void collectInterfaces(Class<?> targetClass, Set<Class<?>> set) {

		// Climbs the superclass chain up to but not including Object; for an interface,
		// getSuperclass returns null, so the loop runs once.
		while (targetClass != null && targetClass != Object.class) {
			Class<?>[] interfaces = targetClass.getInterfaces();
			if (interfaces.length > 0) {
				for (Class<?> targetInterface : interfaces) {
					// Recurses only on newly added interfaces, so each interface is expanded once,
					// even in diamond-shaped hierarchies.
					if (set.add(targetInterface)) {
						collectInterfaces(targetInterface, set);
					}
				}
			}
			targetClass = targetClass.getSuperclass();
		}

	}
}
