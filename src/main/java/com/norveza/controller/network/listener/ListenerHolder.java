/*
 * Keeps one static NetworkListener for the whole process and never hands out null. When none is
 * set, getListener returns a listener whose two required callbacks do nothing.
 */
package com.norveza.controller.network.listener;

import java.util.HashMap;

public class ListenerHolder {

    private static NetworkListener listener;

    public static void setListener(NetworkListener listener) {
        ListenerHolder.listener = listener;
    }

    public static void clearListener() {
        ListenerHolder.listener = null;
    }


    public static NetworkListener getListener() {
        // Builds a new empty listener on each call, so two calls made without a set listener
        // return different objects.
        if (listener == null) {
            // 未设置监听时返回空实现
            return new NetworkListener() {
                @Override
                public void onError(String errorCode, Throwable throwable, int type) {

                }

                @Override
                public void onHeaders(HashMap<String, String> headers) {

                }
            };
        }
        return listener;
    }
}
