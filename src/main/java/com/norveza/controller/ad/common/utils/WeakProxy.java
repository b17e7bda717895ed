/*
 * Wraps an object in a dynamic proxy that holds it only through a weak reference, so keeping the
 * proxy does not keep the target alive. After the target is collected, calls on the proxy return
 * zero-like defaults from ValueHolder.defaultValueOf instead of failing.
 */
package com.norveza.controller.ad.common.utils;

import com.norveza.controller.ad.common.utils.reflect.ValueHolder;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WeakProxy {

	@SuppressWarnings("unchecked")
	public static <T> T wrap(T target) {
		if (target == null) {
			return null;
		}
		try {
			@SuppressWarnings("rawtypes")
			Class targetClass = target.getClass();
			@SuppressWarnings("rawtypes")
			Class[] interfaces = ValueHolder.getAllInterfaces(targetClass);
			// A class without interfaces cannot be proxied, so the original object is returned
			// unchanged; the same happens when proxy creation throws. Callers must use the result
			// through an interface type, because the proxy is not an instance of the target class.
			if (interfaces.length > 0) {
				target = (T) Proxy.newProxyInstance(targetClass.getClassLoader(), interfaces,
						new WeakInvocationHandler<T>(target));
			}
		} catch (Throwable ignore) {
		}
		return target;
	}

	private static class WeakInvocationHandler<T> implements InvocationHandler {

		private WeakReference<T> referent;

		WeakInvocationHandler(T input) {
			this.referent = new WeakReference<T>(input);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			T obtained = this.referent.get();
			if (obtained == null) {
				// For example, a collected target answers a boolean method with false, an int
				// method with 0 and an object method with null.
				return ValueHolder.defaultValueOf(method.getReturnType());
			}
			try {
				return method.invoke(obtained, args);
			} catch (InvocationTargetException e) {
				// Unwraps reflection's wrapper so the caller sees the target's own exception.
				throw e.getCause();
			}
		}
	}
}
