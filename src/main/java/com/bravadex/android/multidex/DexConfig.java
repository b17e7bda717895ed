package com.bravadex.android.multidex;

import android.os.Build;

/**
 * 多 dex 安装的配置。
 */
public class DexConfig {

    public static boolean DEBUG = false;

    /**
     * Android 5.0 起 ART 自行加载全部 dex，只有更早的系统需要安装次级 dex。
     */
    public static boolean isMultiDexEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
