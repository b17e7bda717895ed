/*
 * Reads the OAID through the helper a_2 and reports it with the tracking flag fixed at false.
 * getOAID checks that the named service component resolves, creates an a_2 and passes callBack to
 * its a method. serviceConnected then stores the instance it is given, marks the binding and
 * queries on TaskExecutor. Once bound, later calls query the stored instance directly on the
 * caller's thread.
 */
package com.uc.sdk.oaid.device;

import android.content.Context;
import android.content.Intent;

import com.d.b.a_2;
import com.uc.sdk.oaid.base.IOAIDCallback;
import com.uc.sdk.oaid.base.IOAIDDevice;
import com.uc.sdk.oaid.util.Logger;
import com.uc.sdk.oaid.util.TaskExecutor;

class LenovoOAIDDeviceImpl implements IOAIDDevice {
    private IOAIDCallback       mOaidCallback;  // 获取 oaid 的回调

    private a_2              mOpenDeviceId;  // Lenovo 用于获取 OAID

    private boolean            mBound = false;
    private boolean            mIsSupported = true;

    @Override
    public void getOAID(Context context, IOAIDCallback callback) {
        mOaidCallback = callback;

        // 设备支持才调用
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        mIsSupported = context.getPackageManager().resolveService(intent, 0) != null;
        Logger.d("isSupported=" + mIsSupported);
        if (mIsSupported) {
            // 如果绑定过，直接回调用
            if (!mBound) {
                // 获取实例
                mOpenDeviceId = new a_2();
                // 绑定服务
                mOpenDeviceId.a(context, callBack);
            } else {
                invokeGetOAID();
            }
        }
    }

    @Override
    public boolean isSupported() {
        return mIsSupported;
    }

    private final a_2.a_3<String> callBack = new a_2.a_3<String>() {
        @Override
        public void serviceConnected(String tag, a_2 libSupport) {
            Logger.d("serviceConnected: " + tag);

            mBound = true;  // 绑定服务成功
            // Later queries use the instance handed back by the connection, replacing the one
            // created in getOAID.
            mOpenDeviceId = libSupport;
            // 获取 oaid
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    invokeGetOAID();
                }
            });
        }
    };

    private void invokeGetOAID() {
        String oaid = null;
        if (mOpenDeviceId != null) {  // 获取 oaid
            oaid = mOpenDeviceId.getOAID();
            // 是否支持 oaid
            mIsSupported = mOpenDeviceId.isSupported();
        } else {
            // 绑定服务失败
            mBound = false;
        }

        // Reached in both branches, so a missing instance reports a null id.
        if (mOaidCallback != null) {
            mOaidCallback.onResult(oaid, false);
        }
    }
}
