/*
 * Caches one value, created on the first get call through double-checked locking on the instance
 * and a volatile field. Subclasses supply the value by overriding create, createInstance or
 * newInstance. By default each of these calls the next, ending at newInstance, which returns null.
 */
package com.bravadex.android.utils;

/**
 * 延迟创建的值，首次获取时通过双重检查加锁创建
 */
public abstract class LazyValue<T> {

    private volatile T value;

    protected T create(Object... params) {
        return createInstance(params);
    }

    protected T createInstance(Object... params) {
        return newInstance(params);
    }

    protected T newInstance(Object... params) {
        return null;
    }

    /**
     * Params matter only on the call that creates the value; later calls ignore them. If creation
     * yields null, the next get tries again.
     */
    public final T get(Object... params) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create(params);
                }
            }
        }
        return value;
    }

    public final void clear() {
        // Once cleared, the next get builds a new value.
        if (value != null) {
            synchronized (this) {
                value = null;
            }
        }
    }
}
