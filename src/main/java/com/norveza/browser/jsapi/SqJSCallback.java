/*
 * Single-method callback that hands a result of type T back.
 */
package com.norveza.browser.jsapi;

public interface SqJSCallback<T> {

    void invoke(T result);

}
