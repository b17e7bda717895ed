package com.bravadex.android.readsdk.extension.animation;

/**
 * 书页翻页动画监听器。
 */

public interface AnimationListener {

    /**
     * 动画开始时回调
     */
    void onAnimationStart();

    /**
     * 动画结束时回调
     */
    void onAnimationEnd();

    /**
     * 基于动画开始时刻至动画结束时刻，返回动画执行进度的回调
     */
    void onAnimationProgress(float progress);
}
