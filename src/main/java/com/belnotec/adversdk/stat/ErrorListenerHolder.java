/*
 * Keeps one process-wide error listener in a volatile static field, which a synchronized setter
 * replaces.
 */
package com.belnotec.adversdk.stat;

import com.belnotec.adversdk.error.ErrorListener;

/**
 * @description：外部错误回调监听器保存者
 */
public class ErrorListenerHolder {
    private static volatile ErrorListener errorListener;

    /**
     * 设置错误回调监听器
     */
    public static synchronized void setErrorListener(ErrorListener errListener) {
        errorListener = errListener;
    }
}
