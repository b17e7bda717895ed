/*
 * Static helpers that find a constructor, field or method by name, force it accessible, and then
 * create, read, write or invoke it. Most helpers look only at members declared on the object's
 * runtime class. setReflectField, getReflectFieldValue and invokeReflectFunction fall back to
 * public members, which includes inherited ones. The two SuperClass helpers instead walk up the
 * superclass chain, starting at the parent. How failures are handled differs by method: some
 * report to ExceptionHandler always, some only in debuggable builds, and some stay silent. On
 * failure they return null, INVALID_VALUE or 0.
 */
package com.uc.util.base.reflect;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.config.UtilsContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionHelper {

	/**
	 * Returned by getIntFileValue when the lookup or read fails, so a field that really holds -1
	 * looks the same as a failure.
	 */
	public static final int INVALID_VALUE = -1;

	/**
	 * cls_Arr must match the constructor's declared parameter types exactly, and param supplies
	 * the matching arguments in the same order; on any failure the error is reported and null is
	 * returned.
	 */
	public static Object getObjectByConstructor(String classFullName, Class[] cls_Arr, Object[] param) {
		try {
			Constructor ctor = Class.forName(classFullName).getDeclaredConstructor(cls_Arr);
			ctor.setAccessible(true);
			return ctor.newInstance(param);
		} catch (NoSuchMethodException e) {
			ExceptionHandler.processFatalException(e);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return null;
	}

	/**
	 * Only fields declared on the runtime class itself are found, not inherited ones; a field
	 * whose type cannot take a String makes set throw, and that error is reported.
	 */
	public static void modifyFileValue(Object object, String fileName, String msg) {
		Class<?> cls = object.getClass();
		try {
			Field field = cls.getDeclaredField(fileName);
			field.setAccessible(true);
			field.set(object, msg);
		} catch (NoSuchFieldException e) {
			ExceptionHandler.processFatalException(e);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
	}

	public static Object getFieldValue(Object object, String fileName) {
		Class<?> cls = object.getClass();
		try {
			Field field = cls.getDeclaredField(fileName);
			field.setAccessible(true);
			return field.get(object);
		} catch (NoSuchFieldException e) {
			ExceptionHandler.processFatalException(e);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return null;
	}

	/**
	 * Passing null as the receiver works only for static fields; an instance field makes get
	 * throw, which is reported, and null is returned.
	 */
	public static Object getStaticFieldValue(Class<?> cls, String fileName) {
		Object value = null;
		try {
			Field field = cls.getDeclaredField(fileName);
			field.setAccessible(true);
			value = field.get(null);
		} catch (NoSuchFieldException e) {
			ExceptionHandler.processFatalException(e);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return value;
	}

	/**
	 * getInt also accepts byte, short and char fields by widening them, but a long or non-numeric
	 * field throws, and the result is then INVALID_VALUE.
	 */
	public static int getIntFileValue(Object object, String fileName) {
		Class<?> cls = object.getClass();
		try {
			Field field = cls.getDeclaredField(fileName);
			field.setAccessible(true);
			return field.getInt(object);
		} catch (NoSuchFieldException e) {
			ExceptionHandler.processFatalException(e);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return INVALID_VALUE;
	}

	/**
	 * For a static field, getInt ignores the object it is given, so passing the Class is harmless.
	 * Any failure is swallowed silently and gives 0, not INVALID_VALUE.
	 */
	public static int getIntFileValueFromClass(Class<?> cls, String fileName) {
		int value = 0;
		try {
			Field field = cls.getDeclaredField(fileName);
			field.setAccessible(true);
			value = field.getInt(cls);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 反射设置属性
	 * @param object
	 * @param fieldName
	 * @param value
	 */
	public static void setReflectField(Object object, String fieldName, Object value) {
		try {
			Field field = null;
			// A declared field of any visibility is tried first; if that throws, getField is
			// tried, which finds public fields inherited from superclasses or interfaces.
			try {
				field = object.getClass().getDeclaredField(fieldName);
			} catch (Exception e) {
				field = object.getClass().getField(fieldName);
			}
			field.setAccessible(true);
			field.set(object, value);
		} catch (Exception e) {
			// Failures are only reported in debuggable builds; otherwise the write is silently
			// skipped.
			if (UtilsContext.isDebuggable()) {
				ExceptionHandler.processFatalException(e);
			}
		}
	}

	/**
	 * 反射设置父属性的值
	 * @param object
	 * @param fieldName
	 * @param value
	 */
	public static void setSuperClassReflectFieldValue(Object object, String fieldName, Object value) {
		try {
			Field field = null;
			// The search starts at the parent, so a field declared on the runtime class itself is
			// never found here. The loop only moves up when getDeclaredField throws, and a
			// successful lookup is never null, so it breaks at once. Example: for C extends B
			// extends A with the field on A, B throws, clz becomes A, and the field is found
			// there.
			Class<?> clz = object.getClass().getSuperclass();
			while (clz != null) {
				try {
					field = clz.getDeclaredField(fieldName);
					if (field != null) {
						break;
					}
				} catch (Exception e) {
					clz = clz.getSuperclass();
				}
			}

			// If no class up to Object declares the field, clz ends as null, field stays null, and
			// nothing is written.
			if (field != null) {
				field.setAccessible(true);
				field.set(object, value);
			}
		} catch (Exception e) {
			if (UtilsContext.isDebuggable()) {
				ExceptionHandler.processFatalException(e);
			}
		}
	}

	/**
	 * 反射获取父属性的值
	 * @param object
	 * @param fieldName
	 */
	public static Object getSuperClassReflectFieldValue(Object object, String fieldName) {
		try {
			Field field = null;
			// Same parent-first walk as setSuperClassReflectFieldValue; when no ancestor declares
			// the field, null is returned.
			Class<?> clz = object.getClass().getSuperclass();
			while (clz != null) {
				try {
					field = clz.getDeclaredField(fieldName);
					if (field != null) {
						break;
					}
				} catch (Exception e) {
					clz = clz.getSuperclass();
				}
			}
			if (field != null) {
				field.setAccessible(true);
				return field.get(object);
			}
		} catch (Exception e) {
			if (UtilsContext.isDebuggable()) {
				ExceptionHandler.processFatalException(e);
			}
		}
		return null;
	}
	
	/**
	 * 反射获取属性的值
	 * @param object
	 * @param fieldName
	 */
	public static Object getReflectFieldValue(Object object, String fieldName) {
		try {
			Field field = null;
			try {
				field = object.getClass().getDeclaredField(fieldName);
			} catch (Exception e) {
				field = object.getClass().getField(fieldName);
			}

			if (field != null) {
				field.setAccessible(true);
				return field.get(object);
			}
		} catch (Throwable e) {
			return null;
		}
		return null;
	}
	
	/**
	 * 反射调用一个方法
	 * 
	 * @param refObject
	 * @param funName
	 * @return
	 */
	public static Object invokeReflectFunction(Object refObject, String funName) {
		try {
			Method method = null;
			try {
				// Only no-argument methods can be reached; a declared method is preferred,
				// otherwise a public one, including inherited ones.
				method = refObject.getClass().getDeclaredMethod(funName);
			} catch (Exception e) {
				method = refObject.getClass().getMethod(funName);
			}
			method.setAccessible(true);
			return method.invoke(refObject);
		} catch (Exception e) {
			if (UtilsContext.isDebuggable()) {
				ExceptionHandler.processFatalException(e);
			}
		}
		return null;
	}
	
	/**
	 * getMethod finds only public methods, including inherited ones, and parametersTypes must
	 * match exactly, such as int.class for an int parameter. invoke unboxes wrapper arguments. An
	 * exception thrown by the target arrives wrapped, is reported, and null is returned, which
	 * looks the same as a void or null result.
	 */
	public static Object invokeObjectMethod(Object object, String strMethodName, Class[] parametersTypes, Object[] parametersVaules) {
		Object result = null;
		try {
			Method method = object.getClass().getMethod(strMethodName, parametersTypes);
			method.setAccessible(true);
			result = method.invoke(object, parametersVaules);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return result;
	}

	/**
	 * Same as invokeObjectMethod but for public static methods, so invoke is given a null
	 * receiver.
	 */
	public static Object invokeStaticMethod(Class<?> clazz, String strMethodName, Class[] parametersTypes,
			Object[] parametersVaules) {
		Object result = null;
		try {
			Method method = clazz.getMethod(strMethodName, parametersTypes);
			method.setAccessible(true);
			result = method.invoke(null, parametersVaules);
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
		}
		return result;
	}

    /**
     * The class is loaded through the given loader. Throwable is caught so that class loading
     * errors such as NoClassDefFoundError are also reported instead of propagating.
     */
    public static Object invokeStaticMethod(ClassLoader classLoader, String classFullName, String strMethodName, Class[] parametersTypes, Object[] parametersVaules) {
        Object result = null;
        try {
            Class<?> clazz = classLoader.loadClass(classFullName);
            Method method = clazz.getMethod(strMethodName, parametersTypes);
            method.setAccessible(true);
            result = method.invoke(null, parametersVaules);
        } catch (Throwable e) {
            ExceptionHandler.processFatalException(e);
        }
        return result;
    }

}
