package com.norveza.image.browser.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 图片浏览器的缩放视图：图片出现时的缩放动画，从原图位置放大打开、缩回原位置关闭
 */
public class ZoomImageView extends ImageViewTouch {

    private static final long ANIM_DURATION = 300;

    /**
     * 打开动画的监听
     */
    public interface OpenAnimatorListener extends Animator.AnimatorListener {
    }

    /**
     * 打开动画的监听，把各回调转给构造时给出的监听（可为 null）
     */
    public static class OpenAnimationListener extends AnimatorListenerAdapter implements OpenAnimatorListener {

        private final Animator.AnimatorListener listener;

        public OpenAnimationListener(Animator.AnimatorListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
        }
    }

    /**
     * 图片设置到视图上时的监听
     */
    public interface BitmapSetListener {
        void onBitmapSet(Drawable drawable);
    }

    private OpenAnimatorListener openAnimationListener;
    private BitmapSetListener bitmapSetListener;
    private float initialScale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param initialScale 图片出现时从这个倍数缩放到适配大小
     * @param maxScale     可放大到的最大倍数
     */
    public void setPendingCenter(float initialScale, float maxScale) {
        this.initialScale = initialScale;
        mMaxZoom = maxScale;
    }

    public void setOpenImageAnimationListener(OpenAnimatorListener listener) {
        openAnimationListener = listener;
    }

    public void setOnSetImageBitmapListener(BitmapSetListener listener) {
        bitmapSetListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (bitmapSetListener != null && drawable != null) {
            bitmapSetListener.onBitmapSet(drawable);
        }
    }

    public boolean isImageLoaded() {
        return getDrawable() != null;
    }

    /**
     * 图片出现时，从 initialScale 缩放到适配大小
     */
    public void animateInitialZoom() {
        if (!isImageLoaded() || isAnimating() || initialScale == 1f) {
            return;
        }
        scaleBy(initialScale / getScale(), getWidth() / 2f, getHeight() / 2f);
        zoomTo(1f, ANIM_DURATION);
    }

    /**
     * 从 from（视图坐标）放大到图片当前位置
     */
    public void playOpenAnimation(Rect from) {
        RectF to = getDisplayRect();
        if (to == null) {
            return;
        }
        animateBetween(new RectF(from), to, openAnimationListener, null);
    }

    /**
     * 从图片当前位置缩回 to（视图坐标），结束时执行 end；没有图片时不开始，返回 false
     */
    public boolean playCloseAnimation(Rect to, final Runnable end) {
        RectF from = getDisplayRect();
        if (from == null || to == null || to.isEmpty()) {
            return false;
        }
        animateBetween(from, new RectF(to), null, end);
        return true;
    }

    private void animateBetween(final RectF from, final RectF to, Animator.AnimatorListener listener,
                                final Runnable end) {
        cancelAnimation();
        final Matrix display = new Matrix(getImageViewMatrix());
        final RectF shown = getDisplayRect();
        final RectF frame = new RectF();
        final Matrix step = new Matrix();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                frame.set(from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
                        from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t);
                step.setRectToRect(shown, frame, Matrix.ScaleToFit.CENTER);
                step.preConcat(display);
                setImageMatrix(step);
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.run();
                } else {
                    applyMatrix();
                }
            }
        });
        mAnimator.start();
    }
}
