/*
 * Builds the slide-back configuration with a fixed list of activities that must not serve as the
 * previous page when sliding back. The list is filled once in the static block.
 * NorvezaReaderActivity is listed on every API level, and MainActivity only below API 24.
 */
package com.norveza.app;

import android.app.Activity;

import com.bravadex.android.talent.slideback.SlideBackConfig;
import com.bravadex.android.utils.AndroidVersion;
import com.norveza.home.MainActivity;
import com.norveza.reader.NorvezaReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class SlideBackHelper {

    private static final List<Class<? extends Activity>> slideBackBlacklist = new ArrayList<>();

    static {
        slideBackBlacklist.add(NorvezaReaderActivity.class);
        if (!AndroidVersion.isSdkAtLeast24()) {
            slideBackBlacklist.add(MainActivity.class);
        }
    }

    /**
     * 初始化滑动返回配置
     */
    public static void setupSlideBack() {
        new SlideBackConfig.Builder()
                // 设置不作为滑动返回前一页面的黑名单
                .setPreviousActivityBlackList(slideBackBlacklist)
                .build();
    }

}
