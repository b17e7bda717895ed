/*
 * Stand-in for ACCS's com.taobao.accs.base.AccsConnectStateListener.
 */
package com.taobao.accs.base;

public interface AccsConnectStateListener {
    void onConnected(TaoBaseService.ConnectInfo connectInfo);

    void onDisconnected(TaoBaseService.ConnectInfo connectInfo);
}
