/*
 * Wraps an object in a dynamic proxy that implements every interface ReflectUtils.getAllInterfaces
 * finds on its class but keeps only a weak reference to it. While the object is alive, calls are
 * forwarded to it; once it has been collected, each call returns ReflectUtils.getDefaultValue for
 * the method's return type instead. When the class has no interfaces or proxy creation throws, the
 * original receiver is returned, so callers must use the result only through an interface type.
 * Someone else must hold a strong reference, or the proxy may lose its target at any time.
 */
package com.bravadex.android.utils;

import com.bravadex.android.utils.reflect.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WeakProxyFactory {

    public static <T> T createWeakProxy(T receiver) {
        if (receiver == null) return null;

        T proxy = null;
        try {
            Class<?> clazz = receiver.getClass();
            Class<?>[] infs = ReflectUtils.getAllInterfaces(clazz);
            if (!ArrayUtils.isArrayEmpty(infs)) {
                InvocationHandler hdl = new WeakInvocationHandler(receiver);
                proxy = (T) Proxy.newProxyInstance(clazz.getClassLoader(), infs, hdl);
            }
        } catch (Throwable e) {/* swallow */}

        if (proxy != null) {
            return proxy;
        } else {
            return receiver;
        }
    }

    private static class WeakInvocationHandler<T> implements InvocationHandler {

        private WeakReference<T> mTargetRef;

        WeakInvocationHandler(T target) {
            mTargetRef = new WeakReference<T>(target);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            T target = mTargetRef.get();
            if (target == null) {
                // The collected target turns every call into a no-op that still returns a value
                // matching the declared return type.
                return ReflectUtils.getDefaultValue(method.getReturnType());
            } else {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping makes callers see the target's own exception rather than the
                    // reflection wrapper.
                    throw e.getCause();
                }
            }
        }
    }
}
