/*
 * Stand-in for the maker's IPC library's com.taobao.aranger.intf.ConnectionListener.
 */
package com.taobao.aranger.intf;

public interface ConnectionListener {
    void onProcessStart(String processName);

    void onProcessStop(String processName);
}
