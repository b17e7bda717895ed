package com.norveza.share.sdk;

import android.text.TextUtils;

public class ShareChannelUtil {
    public static ShareHandler createHandler(int channel) {
        return null;
    }

    /**
     * Maps a platform name to its type code. Matching is case-sensitive, and a null or unknown
     * name gives -1.
     */
    public static int typeFromName(String name) {
        if (TextUtils.equals(name, "SINA")) {
            return 1;
        } else if(TextUtils.equals(name, "QQ")) {
            return 3;
        } else if(TextUtils.equals(name, "WECHAT")) {
            return 2;
        } else if(TextUtils.equals(name, "TAOBAO")) {
            return 6;
        } else if (TextUtils.equals(name, "ALIPAY")) {
            return 8;
        }
        return -1;
    }
}
