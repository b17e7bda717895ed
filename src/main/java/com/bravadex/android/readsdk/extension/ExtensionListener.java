/*
 * Callbacks sent to an extension about view size, page layer display, reading position and
 * lifecycle.
 */
package com.bravadex.android.readsdk.extension;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.PageLayerDrawer;

/**
 * 和Reader相关的监听集合
 */
public interface ExtensionListener {

    /**
     * UI size 发生了大小的调整。Reader被告知
     */
    void onSizeChanged(int width, int height);

    /**
     * 页面图层的显示状态变化
     */
    void onPageStateChanged(PageLayerDrawer.LayerDrawContext context, boolean isDisplay);

    /**
     * 阅读位置的变化
     */
    void onPositionChanged(MarkInfo markInfo);

    /**
     * Lifecycle calls; SimpleExtension forwards its own pause, resume and destroy to these when a
     * listener is set.
     */
    void onDestroy();


    void onPause();

    void onResume();

}
