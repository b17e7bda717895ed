package com.bravadex.android.readsdk.util;

/**
 * 延迟获取某个变量的值, 父类设置泛型, 子类实现newInstance() 方法
 */
public abstract class LazyValue <T> {

    /**
     * volatile so the double-checked read in get() sees a fully constructed value.
     */
    private volatile T value;

    public final T get(Object... params)
    {
        // A null result from newInstance() is not cached, so the next get() calls newInstance() again.
        // params matter only on the call that creates the value.
        if (this.value == null) {
            synchronized (this) {
                if (this.value == null) {
                    this.value = this.newInstance(params);
                }
            }
        }
        return this.value;
    }

    public final void clear() {
        if (value != null) {
            synchronized(this) {
                value = null;
            }
        }
    }

    /*
        将 newInstance() 方法定义为抽象方法, 由子类去定义, 父类只管调用
     */
    protected abstract T newInstance(Object... params);
}
