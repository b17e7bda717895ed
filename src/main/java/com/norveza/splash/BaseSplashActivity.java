/*
 * Base splash activity that shows full screen with no action bar, keeps the launch_type extra from
 * its starting intent and adds it to analytics page events. It also colors the device navigation
 * bar by skin mode, ignoring the color passed in.
 */
package com.norveza.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.controller.main.R;

public class BaseSplashActivity extends ActionBarActivity implements TrackerManager.PropertyCallback {
    private String launchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarInterface.ActionBarMode actionBarMode = ActionBarInterface.ActionBarMode.NONE;
        setActionBarMode(actionBarMode);
        setContentViewFullScreen(true);
        Intent intent = getIntent();
        if (intent != null) {
            launchType = intent.getStringExtra("launch_type");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        adapterCutoutScreenIfNecessary();
    }

    @Override
    public void onUtWithProperty(TrackerManager.PageEvent pageEvent) {
        // Events get no launch_type parameter when the extra was absent or empty.
        if (!TextUtils.isEmpty(launchType)) {
            pageEvent.putParam("launch_type", launchType);
        }
    }

    @Override
    public void setDeviceNavigationBarColor(int color) {
        // In night mode the skin's c6 color is used, and otherwise white.
        super.setDeviceNavigationBarColor(SkinSettingManager.getInstance().isNightMode() ? com.bravadex.android.skin.core.SkinResourceUtils.getColor(R.color.c6) : Color.WHITE);
    }
}
