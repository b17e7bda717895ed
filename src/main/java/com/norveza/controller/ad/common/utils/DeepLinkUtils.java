package com.norveza.controller.ad.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 广告唤端链接（deep link）：非 http/https 的带 scheme 链接，由能处理它的应用打开
 */
public class DeepLinkUtils {

    public static boolean isDeepLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        String scheme = Uri.parse(link).getScheme();
        return !TextUtils.isEmpty(scheme)
                && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    /**
     * 打开唤端链接，没有应用能处理或启动失败时返回 false
     */
    public static boolean openDeepLink(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
