/*
 * Keyed object cache contract; set takes only the value, without a key.
 */
package com.norveza.cache;

public interface Cache<T> {
    T get(String key);
    void remove(String key);
    void clear();
    void set(T obj);
}
