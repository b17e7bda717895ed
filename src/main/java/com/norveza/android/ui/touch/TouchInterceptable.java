/*
 * Marks a view that can be given a TouchInterceptor to use.
 */
package com.norveza.android.ui.touch;

/**
 * 可设置触摸拦截实现的View
 */
public interface TouchInterceptable {
    void setTouchInterceptImpl(TouchInterceptor inter);
}
