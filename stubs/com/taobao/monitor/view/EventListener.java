/*
 * Stand-in for the Taobao APM's com.taobao.monitor.view.EventListener.
 */
package com.taobao.monitor.view;

public interface EventListener {
    void onValue(Object target, int value, long timestamp);

    void onState(Object target, int value, long timestamp);

    void onEvent(Object target, long timestamp);

    void onFloatValue(Object target, float value, long timestamp);
}
