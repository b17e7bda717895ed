package com.uc.sdk.oaid.base;

import android.content.Context;

/**
 * 一个厂商的 oaid 获取方式。
 */
public interface IOAIDDevice {
    void getOAID(Context context, IOAIDCallback callback);

    boolean isSupported();
}
