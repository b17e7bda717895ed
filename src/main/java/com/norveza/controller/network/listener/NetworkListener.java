/*
 * Defines the callbacks the network layer reports to. onError and onHeaders must be implemented;
 * the request lifecycle hooks and the interceptor list default to doing nothing.
 */
package com.norveza.controller.network.listener;

import com.norveza.controller.network.data.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;

public abstract class NetworkListener {

    public abstract void onError(String errorCode, Throwable throwable, int type);

    public void onRequestStart(RequestParams params) {
    }

    public void onRequestEnd(RequestParams params) {
    }

    public void onPrepare(RequestParams params) {
    }


    public abstract void onHeaders(HashMap<String, String> headers);

    public void onComplete(RequestParams params) {

    }

    public List<Interceptor> getInterceptors() {
        // Returns a fresh empty list on each call; a subclass overrides this to supply
        // interceptors.
        return new ArrayList<>();
    }
}
