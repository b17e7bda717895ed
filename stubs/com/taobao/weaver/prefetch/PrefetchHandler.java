package com.taobao.weaver.prefetch;

/**
 * Stand-in for the weaver prefetch library's handler type.
 */
public interface PrefetchHandler {
}
