package com.norveza.android.reader;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.readsdk.view.ReadView;
import com.norveza.android.reader.book.CatalogBottomBarStatus;

/**
 * 阅读器页面接口
 */
public interface ReaderScreen {
    /**
     * 阅读页面的宿主，负责阅读页面相关的UI操作。
     */
    interface ScreenHost {

        /**
         * 目录底栏状态变化
         */
        void onContentChanged(CatalogBottomBarStatus catalogBottomBarStatus);

        /**
         * 显示设置页面。
         */
        void showSettings();

        /**
         * 隐藏设置页面。
         */
        void hideSettings();

        /**
         * 显示亮度调节条。
         */
        void showBrightness();

        /**
         * 隐藏亮度调节条。
         */
        void hideBrightness();

        /**
         * 判断是否正在显示阅读页面的菜单。
         *
         * @return 如果菜单正在显示则返回 true，否则返回 false。
         */
        boolean isMenuShowing();

        /**
         * 显示书签页面。
         */
        void showBookmarks();

        /**
         * 隐藏书签页面。
         */
        void hideBookmarks();

        /**
         * 判断是否正在自动翻页。
         *
         * @return 如果正在自动翻页则返回 true，否则返回 false。
         */
        boolean isAutoTurning();

        /**
         * 开始自动阅读
         */
        void startAutoTurn();

        /**
         * 添加子视图。
         *
         * @param view 要添加的子视图。
         */
        void addChildView(View view);

        /**
         * 更新目录UI
         */
        void notifyCatalogChanged(boolean isFullScreen);

        /**
         * 滚动到指定位置
         *
         * @param index    章节位置
         * @param progress 滚动比例
         */
        void onScrollProgress(final int index, final float progress);

        /**
         * 获取 Activity
         */
        Activity getActivity();

        /**
         * 获取阅读 View
         *
         * @return 阅读View
         */
        ReadView getReadView();

        /**
         * 隐藏 loading View
         */
        void hideLoadingView();

        /**
         * 显示 loading View
         */
        void showLoading();

        /**
         * 停止 自动滚动
         */
        void stopAutoTurn();

        /**
         * Back key handling is left to the host; the void return gives the caller no way to learn
         * whether the press was consumed.
         */
        void handleBackPressed();
    }
}
