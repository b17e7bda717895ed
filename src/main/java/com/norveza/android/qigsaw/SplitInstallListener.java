package com.norveza.android.qigsaw;

/**
 * 动态模块安装结果回调
 */
public interface SplitInstallListener {

    void onSuccess();

    void onCancel();

    void onFail(int reasonCode, String failedReason);
}
