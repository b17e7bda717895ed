/*
 * Stand-in for ACCS's com.taobao.accs.IAppReceiver: the app's callbacks for bind results and data.
 */
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {
    void onData(String userId, String dataId, byte[] data);

    void onBindApp(int errorCode);

    void onUnbindApp(int errorCode);

    void onBindUser(String userId, int errorCode);

    void onUnbindUser(int errorCode);

    void onSendData(String dataId, int errorCode);

    String getService(String serviceId);

    Map<String, String> getAllServices();
}
