/*
 * Generic marker interface with no methods, parameterized only by a result type T.
 */
package com.norveza.browser.callback;

public interface ResultCallback<T> {
}
