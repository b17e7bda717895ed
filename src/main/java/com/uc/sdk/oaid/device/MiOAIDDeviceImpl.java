/*
 * Reads the OAID synchronously through static a_2 calls and reports it to the callback on the
 * caller's thread before getOAID returns.
 */
package com.uc.sdk.oaid.device;

import android.content.Context;

import com.b.a.a_2;
import com.uc.sdk.oaid.base.IOAIDCallback;
import com.uc.sdk.oaid.base.IOAIDDevice;
import com.uc.sdk.oaid.util.Logger;

class MiOAIDDeviceImpl implements IOAIDDevice {
    boolean mIsSupported = true;

    @Override
    public void getOAID(Context context, IOAIDCallback callback) {
        String oaid = null;
        try {
            // 判断厂商是否支持 oaid
            mIsSupported = a_2.isSupported();
            oaid = a_2.getOAID(context);
        } catch (Throwable e) {
            // Any failure marks the device unsupported, and the finally block still reports, with
            // a null id if getOAID did not complete.
            mIsSupported = false;
            Logger.e("getOAID fail", e);
        } finally {
            if (callback != null) {
                callback.onResult(oaid, false);
            }
        }
    }

    @Override
    public boolean isSupported() {
        return mIsSupported;
    }
}
