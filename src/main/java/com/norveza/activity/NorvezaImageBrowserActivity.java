/*
 * Opens the shared image browser with this subclass as the target and adjusts the status bar after
 * the base setup. The static launch helpers fill in LaunchParams and start the activity, and
 * onCreate reads the same params back through getLaunchParams. getSystemBarTintManager returns no
 * manager when SystemBarHelper reports that tinting is unsupported, which matches the tint flag
 * onCreate sets.
 */
package com.norveza.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.bravadex.android.talent.baseact.systembar.StatusBarUtils;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.norveza.controller.main.R;
import com.norveza.image.browser.ImageBrowserActivity;
import com.norveza.image.browser.LaunchParams;
import com.norveza.image.browser.ui.ImageActionView;

import java.util.ArrayList;
import java.util.List;

public class NorvezaImageBrowserActivity
        extends ImageBrowserActivity {

    /**
     * Passes this subclass as the activity class, so the screen that opens uses the overrides
     * below.
     */
    public static void launch(Context context, LaunchParams params) {
        launchWithActivity(context, NorvezaImageBrowserActivity.class, params);
    }

    public static void launchWithImage(Context context, String image, Rect startRect,
            boolean fullScreen, boolean showDownload) {
        // Sets up a viewer for one image: the list holds only the given URL, and index 0 points at
        // it. fullScreen also hides the status bar, and long-click is always turned off.
        LaunchParams param = new LaunchParams();
        List<String> list = new ArrayList<>();
        list.add(image);
        param.setImageUrls(list);
        param.setStartRect(startRect);
        param.setCurrentIndex(0);
        if (fullScreen) {
            param.setFullScreen(true);
            param.setHideStatusBar(true);
        }
        param.setEnterAnimEnabled(true);
        param.setShowDownload(showDownload);
        param.setLongClickEnabled(false);
        launch(context, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 支持沉浸式返回
        setStatusBarTintEnabled(SystemBarHelper.isSupportedSystemBarTint());
        // A transparent tint lets the image show through behind the status bar.
        setStatusBarTintColor(getResources().getColor(R.color.transparent));

        LaunchParams params = getLaunchParams();
        // Immersive launches also hide the status bar from the window. params may be null, so it
        // is checked first.
        if (params != null && params.isImmersive()) {
            StatusBarUtils.hideStatusBar(getWindow());
        }
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        // 不支持时不处理
        if (!SystemBarHelper.isSupportedSystemBarTint()) {
            // On devices without tint support, callers get no tint manager, which agrees with the
            // disabled tint flag set in onCreate.
            return null;
        }
        return super.getSystemBarTintManager();
    }

    @Override
    protected boolean handleAction(ImageActionView.Action action) {
        switch (action) {
            default:
                return super.handleAction(action);
        }
    }
}
