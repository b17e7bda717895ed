package com.bravadex.android.readsdk.extension.animation;

import com.bravadex.android.readsdk.api.LayoutCalculator;

/**
 * 书页翻页动画接口。
 */
public interface PageAnimation extends LayoutCalculator, AnimationListener {

    /**
     * 是否处于动画状态。
     *
     * @return true：处于动画状态；false：不处于动画状态
     */
    boolean isAnimating();

    /**
     * 取消动画。
     */
    void cancelAnimation();
}
