package com.uc.util.base.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.config.UtilsContext;

/**
 * 设备标识。
 */
public class DeviceUtil {

    /**
     * 直接向系统读取 IMEI，没有权限或读取失败时返回 null。
     */
    public static String getImeiDirectly() {
        Context context = UtilsContext.getAppContext();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            return null;
        }
    }

    public static String getMacAddress() {
        Context context = UtilsContext.getAppContext();
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : "";
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            return "";
        }
    }
}
