/*
 * Describes where a registered page route leads: a URL, an Activity class or a RouteInterceptor,
 * each set by its own constructor. It also holds an ordered list of RouteMiddleware added by
 * chaining.
 */
package com.norveza.router;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由目标
 */
public class RouteTarget {

    private final List<RouteMiddleware> interceptors = new ArrayList<>();

    private String targetUrl;
    private RouteInterceptor route;
    private Class<?> targetClass;

    public RouteTarget(RouteInterceptor route) {
        this.route = route;
    }

    public RouteTarget(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public RouteTarget(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Null interceptors are ignored; others are kept in insertion order, and the same one may be
     * added more than once.
     */
    public RouteTarget addInterceptor(RouteMiddleware interceptor) {
        if (interceptor == null) {
            return this;
        } else {
            interceptors.add(interceptor);
            return this;
        }
    }

    public List<RouteMiddleware> getInterceptors() {
        return interceptors;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public RouteInterceptor getRoute() {
        return route;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    /**
     * True when any of the three targets is present; an empty URL does not count.
     */
    public boolean isValid() {
        return targetClass != null || !TextUtils.isEmpty(targetUrl) || route != null;
    }

}
