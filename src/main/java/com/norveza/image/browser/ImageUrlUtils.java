package com.norveza.image.browser;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 图片地址工具
 */
public class ImageUrlUtils {

    /**
     * 是否支持从原位置放大打开：动图按帧绘制，不做矩阵动画
     */
    public static boolean supportsOpenAnimation(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !url.toLowerCase(Locale.ROOT).endsWith(".gif");
    }
}
