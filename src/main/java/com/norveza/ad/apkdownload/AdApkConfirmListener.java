/*
 * Lets the APK download confirmation dialog load app details asynchronously and report whether the
 * user chose download or cancel.
 */
package com.norveza.ad.apkdownload;

/**
 * apk广告的确认下载弹窗控制接口
 */
public interface AdApkConfirmListener {
    
    /**
     * 加载apk信息
     */
    void loadApkInfo(ApkInfoCallback callback);
    
    /**
     * 用户点击下载
     */
    void onConfirm();
    
    /**
     * 用户点击取消
     */
    void onCancel();
    
    interface ApkInfoCallback {
        void onApkInfoLoaded(ApkInfo2 apkInfo2);
    }
}
