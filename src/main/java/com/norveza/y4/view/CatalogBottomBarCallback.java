package com.norveza.y4.view;

import com.norveza.android.reader.book.CatalogBottomBarStatus;

/**
 * 目录底部栏相关回调
 */
public interface CatalogBottomBarCallback {

    /**
     * 设置目录面板显示状态
     *
     * @param isVisible
     *            目录面板是否显示
     */
    void setCatalogVisible(boolean isVisible);

    /**
     * 设置目录底部功能栏状态
     *
     * @param status
     *            底部功能栏的状态
     */
    void setCatalogBottomBarStatus(CatalogBottomBarStatus status);
}
