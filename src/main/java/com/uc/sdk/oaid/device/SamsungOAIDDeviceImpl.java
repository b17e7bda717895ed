/*
 * Reads the OAID from a bound device-ID service and reports it with the tracking flag fixed at
 * false. getOAID checks that the explicit service component resolves, then binds.
 * onServiceConnected wraps the binder through IDeviceIdService.Stub.asInterface, marks the binding
 * and runs invokeGetOaid on TaskExecutor. While bound, later calls query at once on the caller's
 * thread. A disconnect clears the service, so the next call rebinds.
 */
package com.uc.sdk.oaid.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.deviceidservice.IDeviceIdService;
import com.uc.sdk.oaid.base.IOAIDCallback;
import com.uc.sdk.oaid.base.IOAIDDevice;
import com.uc.sdk.oaid.util.Logger;
import com.uc.sdk.oaid.util.TaskExecutor;

class SamsungOAIDDeviceImpl implements IOAIDDevice {
    private IOAIDCallback mOaidCallback;  // 获取 oaid 的回调
    private boolean          mBound = false;
    private IDeviceIdService mOaidService; //  獲取 oaid
    private boolean          mIsSupported = true;

    @Override
    public void getOAID(Context context, IOAIDCallback callback) {
        mOaidCallback = callback;

        // 設備支持才調用
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        mIsSupported = context.getPackageManager().resolveService(intent, 0) != null;
        Logger.d("isSupported=" + mIsSupported);
        if (mIsSupported) {
            // 綁定服務
            if (!mBound) {
                // 綁定服務
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                invokeGetOaid();
            }
        }
    }

    @Override
    public boolean isSupported() {
        return mIsSupported;
    }

    /**
     * Kept as one field, so every bindService call passes the same connection object.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mOaidService = IDeviceIdService.Stub.asInterface(service);

            // Set before the query, so a getOAID call arriving meanwhile skips rebinding. The
            // query runs on TaskExecutor instead of the main thread, where Android delivers
            // connection callbacks.
            mBound = true;  // 綁定服務成功
            // 獲取 oaid
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    invokeGetOaid();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mOaidService = null;
            mBound = false;
        }
    };

    /**
     * The finally block always reports, so a null service or a failed remote call still calls back
     * with a null id.
     */
    private void invokeGetOaid() {
        String oaid = null;
        try {
            if (mOaidService != null) {
                oaid = mOaidService.getOAID();
            }
        } catch (Throwable e) {
            Logger.e("invokeGetOaid fail", e);
        } finally {
            if (mOaidCallback != null) {
                mOaidCallback.onResult(oaid, false);
            }
        }
    }
}
