package com.bravadex.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 视图显示与隐藏的滑动动画。
 */
public class ViewAnimUtils {

    private static final long DURATION = 200;

    /**
     * @param visible  显示或隐藏
     * @param moveUp   动画方向：true 为向上移动（显示时从下方移入，隐藏时向上移出）
     * @param listener 动画结束时回调，可为 null
     */
    public static void animateVisibility(final View view, final boolean visible, boolean moveUp,
                                         final Animator.AnimatorListener listener) {
        int height = view.getHeight();
        view.animate().cancel();
        if (visible) {
            view.setTranslationY(moveUp ? height : -height);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(visible ? 0 : (moveUp ? -height : height)).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible) {
                            view.setVisibility(View.GONE);
                            view.setTranslationY(0);
                        }
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                }).start();
    }
}
