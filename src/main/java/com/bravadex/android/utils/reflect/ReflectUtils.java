package com.bravadex.android.utils.reflect;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 反射工具。
 */
public class ReflectUtils {

    /**
     * @return clazz 及其父类实现的全部接口（含接口继承的接口），不重复
     */
    public static Class<?>[] getAllInterfaces(Class<?> clazz) {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            addInterfaces(c, result);
        }
        return result.toArray(new Class<?>[0]);
    }

    private static void addInterfaces(Class<?> clazz, Set<Class<?>> result) {
        for (Class<?> inf : clazz.getInterfaces()) {
            if (result.add(inf)) {
                addInterfaces(inf, result);
            }
        }
    }

    /**
     * @return 类型的默认值：基本类型为 0 / false，其余为 null
     */
    public static Object getDefaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
