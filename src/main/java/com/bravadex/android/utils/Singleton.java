package com.bravadex.android.utils;

/**
 * 延迟创建的单例：第一次 get 时以传入的参数调用 newInstance，之后返回同一实例。
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T newInstance(Object... args);

    public final T get(Object... args) {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = newInstance(args);
                }
            }
        }
        return mInstance;
    }
}
