/*
 * Reads the OAID synchronously through static a_2 calls and reports it to the callback on the
 * caller's thread. init is called with the context before isSupported and getOAID.
 */
package com.uc.sdk.oaid.device;

import android.content.Context;

import com.heytap.a.a.a_2;
import com.uc.sdk.oaid.base.IOAIDCallback;
import com.uc.sdk.oaid.base.IOAIDDevice;
import com.uc.sdk.oaid.util.Logger;

class OppoOAIDDeviceImpl implements IOAIDDevice {
    boolean mIsSupported = true;

    @Override
    public void getOAID(Context context, IOAIDCallback callback) {
        String oaid = null;
        try {
            // 判断厂商是否支持 oaid
            a_2.init(context);
            mIsSupported = a_2.isSupported();
            oaid = a_2.getOAID(context);
        } catch (Throwable e) {
            mIsSupported = false;
            Logger.e("getOAID fail", e);
        }
        // Also reached after any Throwable, because the catch swallows it, and the id is then
        // null.
        if (callback != null) {
            callback.onResult(oaid, false);
        }
    }

    @Override
    public boolean isSupported() {
        return mIsSupported;
    }
}
