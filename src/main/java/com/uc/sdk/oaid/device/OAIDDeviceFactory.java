package com.uc.sdk.oaid.device;

import android.os.Build;

import com.uc.sdk.oaid.base.IOAIDDevice;

/**
 * 按厂商选出 oaid 获取方式；不认识的厂商返回 null。
 */
public class OAIDDeviceFactory {

    public static IOAIDDevice create() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "huawei":
            case "honor":
                return new HuaweiOAIDDeviceImpl();
            case "xiaomi":
            case "redmi":
            case "blackshark":
                return new MiOAIDDeviceImpl();
            case "lenovo":
            case "motorola":
                return new LenovoOAIDDeviceImpl();
            case "oppo":
            case "oneplus":
            case "realme":
                return new OppoOAIDDeviceImpl();
            case "samsung":
                return new SamsungOAIDDeviceImpl();
            default:
                return null;
        }
    }
}
