/*
 * Callback interface the reader logic uses to reach its screen. It covers the cover-page signal,
 * settings, the banner ad container, feed ad pages, the title page view, removal of root child
 * views, menu state and auto-turn progress. It extends ReaderScreen.ScreenHost, so implementers
 * must also meet that contract.
 */
package com.norveza.reader;

import android.view.View;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.ReaderScreen;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.reader.ad.FeedAdPageView;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.ad.ReadBannerAdContainerView;
import com.norveza.y4.view.CatalogBottomBarCallback;
import com.norveza.y4.view.SettingView;

/**
 * UI操作对外回调接口
 *
 */
public interface ReaderUiCallback extends ReaderScreen.ScreenHost {

    void onReadViewCreated();

    /**
     * BookCoverPage 显示到当前屏幕回调此方法
     */
    void onCoverPageShown();

    /**
     * 获取 {@link SettingView} 实例
     *
     * @return 返回阅读设置
     */
    SettingView getSettingView();

    /**
     * 阅读页广告条容器
     *
     * @return view container
     */
    ReadBannerAdContainerView getBannerAdContainer();

    View getTitlePageView();

    /**
     * get root view
     *
     * @return the root view
     */
    View getRootView();

    void removeRootChildView(View childView);

    boolean isMenuShowing2();

    void refreshAdState();

    CatalogBottomBarCallback getMenuView();

    void setAutoTurnProgress(float progress);

    /**
     * Nested one-method callback, registered through setFrontCallback, whose bringToFront the
     * implementer can invoke.
     */
    interface FrontCallback{
        void bringToFront();
    }

    void setFrontCallback(FrontCallback callback);

    void addFeedAdPage(FeedAdPageView adPageView);

    void clearFeedAdListener(FeedAdPageView adPageView);

    void showAdPage(MarkInfo markInfo, NativeAdDataWrapper nativeAdDataWrapper, ReaderLayoutParams readerLayoutParams);

}
