/*
 * Receives insets through a FitWindowsViewGroup's fitSystemWindows callback and hands the top and
 * bottom values to the base class as tint heights. Views that do not implement that interface get
 * no listener, and fitsSystemWindows is not turned on for them.
 */
package com.bravadex.android.talent.baseact.systembar.core;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bravadex.android.talent.baseact.widget.FitWindowsViewGroup;

/**
 * 通过 fitSystemWindows 回调获取系统栏高度
 */
public class KitKatSystemTintAdapter extends BaseSystemTintAdapter {

    @Override
    public void fitSystemWindows(View contentView) {
        if (!(contentView instanceof FitWindowsViewGroup)) {
            return;
        }
        FitWindowsViewGroup fitWindowsViewGroup = (FitWindowsViewGroup) contentView;
        fitWindowsViewGroup.setOnFitSystemWindowsListener(new FitWindowsViewGroup.OnFitSystemWindowsListener() {
            @Override
            public void onFitSystemWindows(Rect insets) {
                // Top and bottom are zeroed in the shared Rect before the layout's default
                // handling runs, so padding is applied only on the left and right while the tint
                // views fill the bar areas.
                int sysBarHeight = insets.top;
                int navBarHeight = insets.bottom;
                insets.top = 0;
                insets.bottom = 0;

                setTintPropertiesAfterFitWindow(sysBarHeight, navBarHeight);
            }
        });

        // The view must have fitsSystemWindows on to receive the callback.
        ViewCompat.setFitsSystemWindows(contentView, true);
    }
}
