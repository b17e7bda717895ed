/*
 * Listens for connectivity-change broadcasts and forwards each one after the first to registered
 * observers as a connected flag and a network type. init registers the single shared receiver, and
 * observers attach to that same instance. On each broadcast, one runnable gathers a snapshot of
 * network state. A second runnable publishes that snapshot to NetworkUtil while observers are
 * notified, then clears it.
 */
package com.uc.upgrade.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.uc.upgrade.Logger;
import com.uc.util.base.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "upgrade." + NetworkStateChangeReceiver.class.getSimpleName();
    /**
     * Static, so the skip-first rule applies once per process, not once per registration.
     */
    private static boolean sIsFirstReceivedNetStateChange = true;
    private static NetworkStateChangeReceiver sInstance = new NetworkStateChangeReceiver();

    private List<INetworkStateChangeObserver> mObservers = new ArrayList<>();

    public static void init(Context context) {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(sInstance, filter);
    }

    public static NetworkStateChangeReceiver getInstance() {
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns only when both arguments are null; a single null argument still proceeds.
        if (context == null && intent == null) {
            return;
        }
        Logger.i(TAG, "receive network change on first time ? " + sIsFirstReceivedNetStateChange);
        // The first broadcast after registration is dropped, so observers hear only about later
        // changes.
        if (sIsFirstReceivedNetStateChange) {
            sIsFirstReceivedNetStateChange = false;
            return;
        }
        final NetworkUtil.NetworkArgs args = new NetworkUtil.NetworkArgs();
        ThreadManager.post(
                1,
                new Runnable() {
                    @Override
                    public void run() {
                        args.mActiveNetworkInfo = NetworkUtil.getActiveNetworkInfo();
                        args.mIsConnected = NetworkUtil.isNetworkConnected();
                        args.mCurrAccessPointType = NetworkUtil.getCurrAccessPointType();
                        args.mIsMobileNetwork = NetworkUtil.isMobileNetwork();
                        args.mIsWifi = NetworkUtil.isWifiNetwork();
                        args.mAccessPointName = NetworkUtil.getAccessPointName();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot filled by the first runnable is visible through NetworkUtil
                        // only while observers run; it is reset to null right after.
                        NetworkUtil.setNetworkArgs(args);
                        // type: 0 on Wi-Fi, 1 otherwise
                        notifyAllObservers(NetworkUtil.isNetworkConnected(), !NetworkUtil.isWifiNetwork() ? 1 : 0);
                        NetworkUtil.setNetworkArgs(null);
                    }
                }
        );
    }

    /**
     * Null is ignored; the same observer attached twice is notified twice for each change.
     */
    public synchronized void attach(INetworkStateChangeObserver observer) {
        if (observer != null) {
            mObservers.add(observer);
        }
    }

    private synchronized void notifyAllObservers(boolean connected, int type) {
        for (INetworkStateChangeObserver observer : mObservers) {
            observer.notifyNetworkStateChange(connected, type);
        }
    }
}
