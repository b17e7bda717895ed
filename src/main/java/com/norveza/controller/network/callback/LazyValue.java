package com.norveza.controller.network.callback;

/**
 * Creates its value on the first get call and returns that same instance afterwards, using
 * double-checked locking on a volatile field.
 */
abstract public class LazyValue<T> {

    private volatile T value;

    final public T get(Object... args) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    // The args matter only on this first creation; later calls ignore them, and a
                    // null from newInstance leaves the value unset so the next get tries again.
                    value = newInstance(args);
                }
            }
        }

        return value;
    }

    abstract protected T newInstance(Object... args);

}
