/*
 * Turns pages by fading instead of sliding. beginAnimation clears mAnimating right away, so
 * TouchPageAnimation.draw takes its settled branch and calls onDraw. onDraw draws the target page
 * and runs an alpha animation on the current page view. drawPage is left empty because the sliding
 * branch is never used.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.animation.AnimationConfig;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 淡入淡出效果
 */
public class FadePageAnimation extends TouchPageAnimation {

    private ValueAnimator animator;

    public FadePageAnimation(ReadController pageManager, Reader reader,
            PageTurnCallback callback) {
        super(pageManager, reader, callback);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs before draw calls resetDirection, so the turn direction is still set here.
        if (isTurningNext()) {
            getNextPageView().draw(canvas);
            fadeView(getCurrentPageView(), 1, 0);
        } else if (isTurningPrev()){
            getPrevPageView().draw(canvas);
            fadeView(getCurrentPageView(), 0, 1);
        }
    }

    @Override
    public void beginAnimation() {
        super.beginAnimation();
        // super.beginAnimation sets mAnimating; clearing it sends the next draw to onDraw rather
        // than drawPage.
        mAnimating = false;
    }

    @Override
    public void drawPage(Canvas canvas, AbstractPageView currentPage, AbstractPageView nextPage) {
    }


    @Override
    public void updateParams(ReaderParams readerParams) {
    }

    private void fadeView(View view, int startValue, int endValue) {
        // Starts only when no fade is running, so the repeated draws during a fade do not restart
        // it. Going forward fades alpha from 1 to 0; going back fades from 0 to 1.
        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(startValue, endValue);
            // 2.设置监听
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    view.setAlpha(fraction);
                }
            });
            // 3.设置属性
            animator.setDuration(AnimationConfig.ANIMATION_DURATION);
            // 4.开始动画
            animator.start();
        }
    }
}
