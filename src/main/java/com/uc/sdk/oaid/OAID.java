package com.uc.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.uc.sdk.oaid.base.IOAIDCallback;
import com.uc.sdk.oaid.base.IOAIDDevice;
import com.uc.sdk.oaid.device.OAIDDeviceFactory;
import com.uc.sdk.oaid.store.OAIDFileStore;
import com.uc.sdk.oaid.util.Logger;

/**
 * 取设备的匿名标识 oaid：init 向本机厂商接口请求，结果存入内存和文件；
 * getOAID 返回已取得的值（没有时读文件缓存），getOAIDCache 只读文件缓存。
 */
public class OAID {

    private static volatile String sOAID;

    public static synchronized void init(Context context) {
        final Context appContext = context.getApplicationContext();
        OAIDFileStore.init(appContext);
        IOAIDDevice device = OAIDDeviceFactory.create();
        if (device == null) {
            Logger.d("oaid not supported on this device");
            return;
        }
        device.getOAID(appContext, new IOAIDCallback() {
            @Override
            public void onResult(String oaid, boolean isInterceptTracking) {
                Logger.d("oaid result, intercept tracking=" + isInterceptTracking);
                if (!TextUtils.isEmpty(oaid)) {
                    sOAID = oaid;
                    OAIDFileStore.save(oaid);
                }
            }
        });
    }

    public static String getOAID(Context context) {
        String oaid = sOAID;
        return TextUtils.isEmpty(oaid) ? getOAIDCache(context) : oaid;
    }

    public static String getOAIDCache(Context context) {
        OAIDFileStore.init(context.getApplicationContext());
        String oaid = OAIDFileStore.read();
        return oaid == null ? "" : oaid;
    }
}
