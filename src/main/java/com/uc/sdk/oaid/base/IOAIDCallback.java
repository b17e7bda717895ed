package com.uc.sdk.oaid.base;

/**
 * 厂商接口取得 oaid 后的回调；oaid 取不到时为 null。
 */
public interface IOAIDCallback {
    void onResult(String oaid, boolean isInterceptTracking);
}
