package com.bravadex.android.share;

/**
 * 分享平台。
 */
public class PlatformConfig {

    public enum PLATFORM {
        NONE,
        WEIXIN,
        WEIXIN_CIRCLE,
        SINA,
        QQ,
        QZONE,
        MORE
    }
}
