package com.uc.upgrade.sdk.net;

/**
 * 网络变化，networkType：0 为 Wi-Fi，1 为其他
 */
public interface INetworkStateChangeObserver {
    void notifyNetworkStateChange(boolean isConnect, int networkType);
}
