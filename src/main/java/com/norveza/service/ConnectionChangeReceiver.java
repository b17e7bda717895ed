package com.norveza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.support.global.AppLog;

/**
 * 网络变化广播接收器，由 NorvezaApplication 在运行时注册（Android N 起只能动态注册）。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectionChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }
        AppLog.i(TAG, "network changed: " + NetworkUtils.getNetworkType(context));
    }
}
