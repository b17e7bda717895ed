package com.bravadex.android.talent.baseact.systembar.core;

import android.view.View;

/**
 * Android 4.4 以前系统栏不能透明，内容不延伸到系统栏下，没有磨砂高度需要适配。
 */
public class BeforeKitKatSystemTintAdapter extends BaseSystemTintAdapter {

    @Override
    public void fitSystemWindows(View contentView) {
    }
}
