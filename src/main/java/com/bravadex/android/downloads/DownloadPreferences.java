package com.bravadex.android.downloads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载库的持久设置。
 */
public class DownloadPreferences {

    private static final String KEY_CLEAN_UP_FLAG = "clean_up_flag";

    private final SharedPreferences mPrefs;

    public DownloadPreferences(Context context) {
        mPrefs = context.getSharedPreferences("bravadex_downloads", Context.MODE_PRIVATE);
    }

    /**
     * @return 启动时是否清理失败的下载（1 为清理），未设置时为 null
     */
    public Integer getCleanUpFlag() {
        return mPrefs.contains(KEY_CLEAN_UP_FLAG) ? mPrefs.getInt(KEY_CLEAN_UP_FLAG, 0) : null;
    }
}
