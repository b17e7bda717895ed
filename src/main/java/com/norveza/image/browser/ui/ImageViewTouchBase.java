package com.norveza.image.browser.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 以矩阵显示图片的视图：基础矩阵把图片按 DisplayType 放进视图，缩放平移叠加在其上
 */
public class ImageViewTouchBase extends SubsamplingScaleImageView {

    public enum DisplayType {
        /**
         * 原始大小，居中
         */
        NONE,
        /**
         * 缩放到适合视图大小
         */
        FIT_TO_SCREEN,
        /**
         * 比视图大时才缩小到适合视图大小
         */
        FIT_IF_BIGGER,
    }

    public interface OnLayoutChangeListener {
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
    private OnLayoutChangeListener mOnLayoutChangeListener;
    protected float mMinZoom = 1f;
    protected float mMaxZoom = 3f;
    protected ValueAnimator mAnimator;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        mDisplayType = type;
        updateBaseMatrix();
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mOnLayoutChangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
        if (mOnLayoutChangeListener != null) {
            mOnLayoutChangeListener.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用，此时本类字段尚未初始化
        if (mValues != null) {
            cancelAnimation();
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            float scale = 1f;
            if (mDisplayType != DisplayType.NONE) {
                scale = Math.min(width / dw, height / dh);
                if (mDisplayType == DisplayType.FIT_IF_BIGGER) {
                    scale = Math.min(scale, 1f);
                }
            }
            mBaseMatrix.setScale(scale, scale);
            mBaseMatrix.postTranslate((width - dw * scale) / 2, (height - dh * scale) / 2);
        }
        applyMatrix();
    }

    protected void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * 图片当前在视图中的位置；没有图片时为 null
     */
    protected RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /**
     * 叠加在适配大小上的缩放倍数，1 为适配大小
     */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void zoomTo(float scale, final float centerX, final float centerY, float durationMs) {
        final float target = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(getScale(), target);
        mAnimator.setDuration((long) durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleBy((Float) animation.getAnimatedValue() / getScale(), centerX, centerY);
            }
        });
        mAnimator.start();
    }

    protected void scaleBy(float factor, float centerX, float centerY) {
        mSuppMatrix.postScale(factor, factor, centerX, centerY);
        center();
        applyMatrix();
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        applyMatrix();
    }

    /**
     * 图片比视图小的方向居中，比视图大的方向不留空边
     */
    private void center() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int width = getWidth();
        int height = getHeight();
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
