package com.bravadex.android.share.utils;

import com.bravadex.android.share.ShareContext;

/**
 * 分享库状态。
 */
public class ShareUtils {

    /**
     * @return 分享库是否已由应用安装（ShareContext.install）
     */
    public static boolean isAvailable() {
        return ShareContext.getContext() != null;
    }
}
