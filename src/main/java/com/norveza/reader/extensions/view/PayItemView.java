/*
 * Contract for the pay row items, so callers can bind data, theme, place and click them without
 * knowing the concrete view. In the views here, asView returns the item itself and layoutIn sizes
 * it to getButtonHeight.
 */
package com.norveza.reader.extensions.view;

import com.bravadex.android.readsdk.view2.ColorBlock;
import com.norveza.reader.extensions.PageButtonInfo;

/**
 * 按钮视图通用接口
 */

public interface PayItemView {

    void setPayClickListener(ColorBlock.ClickListener payClickListener);

    void applyTheme();

    /**
     * 重置按钮样式
     */
    void reset();

    /**
     * 返回按钮对应的视图
     */
    ColorBlock asView();

    /**
     * 布局位置
     */
    void layoutIn(int left, int top, int right);

    /**
     *  获取按钮类型
     */
    int getButtonType();

    void bindData(PageButtonInfo data);

    int getButtonHeight();

    /**
     * getTop and getHeight are met by methods the implementing views inherit.
     */
    int getTop();

    int getHeight();
}
