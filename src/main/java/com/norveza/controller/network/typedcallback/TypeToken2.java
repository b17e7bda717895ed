/*
 * Recovers at runtime the type argument a subclass wrote in its extends clause by reflecting on
 * the generic superclass.
 */
package com.norveza.controller.network.typedcallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken2<T> {

    public final Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        // Works only when the runtime class directly extends a parameterized type. An anonymous
        // subclass of BytesCallback has the plain class BytesCallback as superclass, so this cast
        // throws ClassCastException.
        Type[] types = ((ParameterizedType) superclass).getActualTypeArguments();
        // 获取真实类型
        Type type = types[0];
        // With two or more type arguments, the first must itself be generic, and its first
        // argument is returned. For Base<List<String>, Integer> the result is String, while
        // Base<String, Integer> throws IllegalStateException.
        if (types.length > 1) { // 多个泛型参数时取第一个参数的泛型
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getActualTypeArguments()[0];
            } else {
                // 需要声明泛型参数
                throw new IllegalStateException("\u6ca1\u6709\u586b\u5199\u6cdb\u578b\u53c2\u6570");
            }
        }
        return type;
    }

}
