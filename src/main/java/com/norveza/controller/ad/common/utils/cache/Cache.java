package com.norveza.controller.ad.common.utils.cache;

/**
 * A simple key-value cache interface.
 */
public interface Cache<K, V> {
}
