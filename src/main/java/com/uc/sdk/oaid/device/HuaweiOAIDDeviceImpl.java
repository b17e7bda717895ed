/*
 * Reads the OAID and a second flag from a bound system service and passes both to a callback.
 * getOAID checks that the service intent resolves, then binds. On connection the binder is wrapped
 * with a_2.a_3.aa, the binding is marked, and the query runs on TaskExecutor. Later calls made
 * while still bound query at once on the caller's thread. The context, callback, service and bound
 * flag are shared by the caller, the connection callbacks and the executor thread, and only the
 * callback from the latest getOAID call gets results.
 */
package com.uc.sdk.oaid.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.c.a.a.a_2;
import com.uc.sdk.oaid.base.IOAIDCallback;
import com.uc.sdk.oaid.base.IOAIDDevice;
import com.uc.sdk.oaid.util.Logger;
import com.uc.sdk.oaid.util.TaskExecutor;

class HuaweiOAIDDeviceImpl implements IOAIDDevice {
    private Context mContext;
    private IOAIDCallback      mOaidCallback;  // 获取 oaid 的回调
    private boolean            mBound = false;
    private a_2 mOaidService;
    /**
     * Starts true, so isSupported reports true until the first getOAID replaces it with the
     * resolveService result.
     */
    private boolean            mIsSupported = true;

    @Override
    public void getOAID(Context context, IOAIDCallback callback) {
        mContext = context;
        mOaidCallback = callback;

        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");  // 华为提供的后台服务
        // 设备是否支持智能设备标识符，检查是否安装"华为移动服务中心"App
        mIsSupported = context.getPackageManager().resolveService(intent, 0) != null;
        Logger.d("isSupported=" + mIsSupported);
        // On an unsupported device the callback is never called.
        if (mIsSupported) {
            // 绑定服务
            if (!mBound) {
                // Binding is asynchronous, so the result arrives later through onServiceConnected.
                mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                invokeGetOaid();
            }
        }
    }

    @Override
    public boolean isSupported() {
        return mIsSupported;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mOaidService = a_2.a_3.aa(service);

            mBound = true;  // 绑定服务成功
            // 获取 oaid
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
     * The finally block always reports. With no service the callback gets null and false. If
     * getOaid succeeds but bmT throws, it gets the id and false.
     */
    private void invokeGetOaid() {
        String oaid = null;
        boolean isInterceptTracking = false;
        try {
            if (mOaidService != null) {
                oaid = mOaidService.getOaid();
                isInterceptTracking = mOaidService.bmT();
            }
        } catch (Throwable e) {
            Logger.e("invokeGetOaid fail", e);
        } finally {
            if (mOaidCallback != null) {
                mOaidCallback.onResult(oaid, isInterceptTracking);
            }
        }
    }

    private void unbindOaidService() {
        if (mBound) {
            try {
                mContext.unbindService(serviceConnection);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mBound = false;
        }
    }
}
