package com.bravadex.android.share.utils;

import com.bravadex.android.share.PlatformConfig;
import com.bravadex.android.share.ShareContext;
import com.bravadex.android.share.a.UrlCallback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台与友盟平台的对应，以及平台客户端是否安装。
 */
public class PlatformUtils {

    /**
     * @return 平台客户端是否已安装；“更多”使用系统分享，总是可用
     */
    public static boolean isInstalled(PlatformConfig.PLATFORM platform, UrlCallback host) {
        SHARE_MEDIA media = toShareMedia(platform);
        return media != null && UMShareAPI.get(ShareContext.getContext()).isInstall(null, media);
    }

    public static SHARE_MEDIA toShareMedia(PlatformConfig.PLATFORM platform) {
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case WEIXIN:
                return SHARE_MEDIA.WEIXIN;
            case WEIXIN_CIRCLE:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case SINA:
                return SHARE_MEDIA.SINA;
            case QQ:
                return SHARE_MEDIA.QQ;
            case QZONE:
                return SHARE_MEDIA.QZONE;
            case MORE:
                return SHARE_MEDIA.MORE;
            default:
                return null;
        }
    }

    public static PlatformConfig.PLATFORM toPlatform(SHARE_MEDIA media) {
        if (media == null) {
            return PlatformConfig.PLATFORM.NONE;
        }
        switch (media) {
            case WEIXIN:
                return PlatformConfig.PLATFORM.WEIXIN;
            case WEIXIN_CIRCLE:
                return PlatformConfig.PLATFORM.WEIXIN_CIRCLE;
            case SINA:
                return PlatformConfig.PLATFORM.SINA;
            case QQ:
                return PlatformConfig.PLATFORM.QQ;
            case QZONE:
                return PlatformConfig.PLATFORM.QZONE;
            case MORE:
                return PlatformConfig.PLATFORM.MORE;
            default:
                return PlatformConfig.PLATFORM.NONE;
        }
    }
}
