/*
 * Stand-in for the Taobao APM API's com.taobao.apm.api.ChangeListener: told of a new sampling rate.
 */
package com.taobao.apm.api;

public interface ChangeListener {
    void onChange(int value);
}
