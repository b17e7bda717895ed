/*
 * Reads the status and navigation bar heights in a WindowInsets listener on the content view and
 * passes them to the base rules. The default handling then applies only the side insets as
 * padding.
 */
package com.bravadex.android.talent.baseact.systembar.core;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 通过 WindowInsets 回调获取系统栏高度
 */
public class LollipopSystemTintAdapter extends BaseSystemTintAdapter {
    @Override
    public void fitSystemWindows(final View contentView) {
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int sysBarHeight = insets.getSystemWindowInsetTop();
                int navBarHeight = insets.getSystemWindowInsetBottom();

                // When a listener is set, its left inset replaces the one the system reports.
                int mLastSysWindowInsetLeft = insets.getSystemWindowInsetLeft();
                if (mListener != null) {
                    mLastSysWindowInsetLeft = mListener.getSystemWindowInsetLeft();
                }

                // Top and bottom are zeroed so the view gets no padding there; the tint views
                // cover those areas. Example: insets of left 0, top 63, right 0 and bottom 126
                // with no listener become all zeros, and 63 and 126 go on to
                // setTintPropertiesAfterFitWindow.
                if (sysBarHeight != 0 || navBarHeight != 0 || insets.getSystemWindowInsetLeft() != mLastSysWindowInsetLeft) {
                    insets = insets.replaceSystemWindowInsets(mLastSysWindowInsetLeft,
                            0, insets.getSystemWindowInsetRight(), 0); //清除顶部和底部的 inset
                }

                setTintPropertiesAfterFitWindow(sysBarHeight, navBarHeight);
                return ViewCompat.onApplyWindowInsets(v, insets);
            }
        });
        ViewCompat.setFitsSystemWindows(contentView, true);
    }

}
