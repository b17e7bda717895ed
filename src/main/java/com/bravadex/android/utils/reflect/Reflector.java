package com.bravadex.android.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 链式反射：包装一个对象（或一个类的静态成员），调用方法、读写字段，结果再包装以便继续。
 */
public class Reflector {

    private final Class<?> mType;
    private final Object mObject;

    private Reflector(Class<?> type, Object object) {
        mType = type;
        mObject = object;
    }

    public static Reflector onClass(String className) throws ClassNotFoundException {
        return new Reflector(Class.forName(className), null);
    }

    public static Reflector on(Object object) {
        return new Reflector(object.getClass(), object);
    }

    /**
     * 调用方法（包装的是类时调用静态方法），按名称与参数个数查找，含父类与非公开方法。
     */
    public Reflector call(String name, Object... args) throws Exception {
        for (Class<?> c = mType; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    Object result = method.invoke(mObject, args);
                    return new Reflector(result != null ? result.getClass() : method.getReturnType(), result);
                }
            }
        }
        throw new NoSuchMethodException(mType.getName() + "." + name);
    }

    /**
     * @param type 字段的类型，结果按它包装
     */
    public Reflector field(String name, Class<?> type) throws Exception {
        Object value = findField(name).get(mObject);
        return new Reflector(value != null ? value.getClass() : type, value);
    }

    public Reflector set(String name, Object value) throws Exception {
        findField(name).set(mObject, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    private Field findField(String name) throws NoSuchFieldException {
        for (Class<?> c = mType; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(mType.getName() + "." + name);
    }
}
