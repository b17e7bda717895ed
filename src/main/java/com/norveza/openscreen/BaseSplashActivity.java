/*
 * Base activity for splash screens. It shows content full screen with no action bar and keeps the
 * launch_type intent extra so that it can be added to tracking properties. On each resume it
 * adapts to display cutouts, and it picks the navigation bar color from the night-mode setting.
 */
package com.norveza.openscreen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.utils.SkinUtils;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.controller.main.R;
import com.norveza.statistics.Tracker;

/**
 * 启动广告-基类
 */
public class BaseSplashActivity extends ActionBarActivity implements Tracker.UtPropertyListener {

    private String launchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves launchType null, and onUtWithProperty then adds nothing.
            launchType = intent.getStringExtra("launch_type");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刘海屏适配
        adapterCutoutScreenIfNecessary();
    }

    @Override
    public void onUtWithProperty(Tracker.UtProperties properties) {
        if (!TextUtils.isEmpty(launchType)) {
            properties.addProperty("launch_type", launchType);
        }
    }

    @Override
    public void setDeviceNavigationBarColor(final int defaultColor) {
        // The passed default color is ignored: night mode uses skin color c6, otherwise white.
        super.setDeviceNavigationBarColor(SkinSettingManager.getInstance().isNightMode() ?
                SkinUtils.getColor(R.color.c6) : Color.WHITE);
    }
}
