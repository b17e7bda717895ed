/*
 * Callback with no arguments or result, run through call().
 */
package com.norveza.marker;

/**
 * 检查通过后要执行的动作
 */
public interface Marker {

    void call();
}
