package com.bravadex.android.share.a;

import com.bravadex.android.share.PlatformConfig;

/**
 * 自定义分享面板把用户的选择交回分享流程。
 */
public interface CustomShareCallback {
    void onPlatformClick(PlatformConfig.PLATFORM platform);

    void onCancel();
}
