/*
 * Draws one Drawable on top of the ColorBlock content, placed according to an ImageView.ScaleType.
 * Changing the drawable, the scale type or the frame recomputes imageMatrix through updateMatrix,
 * and onDraw then draws the drawable either straight into its bounds or through that matrix. The
 * drawable's state comes from the host's drawable state when it is set or attached, and from
 * getState() at every draw. The measured size is the drawable's intrinsic size.
 */
package com.bravadex.android.readsdk.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image component
 */
public class ImageWidget extends ColorBlock {

    private boolean flag;

    /**
     * A null value means the drawable is drawn with its bounds alone; otherwise the canvas is
     * transformed by this matrix first. Only updateMatrix sets it.
     */
    private Matrix imageMatrix;

    private Drawable mDrawable;

    /**
     * FIT_XY, the default, stretches the drawable bounds over the padded area and needs no matrix.
     */
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;

    public ImageWidget(Context context) {
        super(context);
    }


    public void setFlag(boolean flag) {
        this.flag = flag;
    }


    /**
     * The old drawable's callback is cleared so it can no longer invalidate this widget. Passing
     * the same reference does nothing, not even a redraw. Passing null skips updateMatrix, which
     * leaves the old matrix in place, but onDraw returns before using it.
     */
    public void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = mDrawable;
        if (oldDrawable != drawable) {
            if (oldDrawable != null) {
                oldDrawable.setCallback(null);
            }

            mDrawable = drawable;

            if (drawable != null) {
                updateDrawableState();
                drawable.setCallback(this);
                updateMatrix();
            }

            invalidate();
        }
    }


    /**
     * Throws IllegalStateException when getContext() returns null, instead of resolving the
     * resource.
     */
    public void setImageResource(int resId) {
        Context context = getContext();
        if (context != null) {
            setImageDrawable(context.getResources().getDrawable(resId));
        } else {
            throw new IllegalStateException("The view does NOT be added to parent");
        }
    }


    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * This is 0 without a drawable; drawables that report no intrinsic size return -1 here.
     */
    @Override
    public int getMeasuredWidth() {
        if (mDrawable != null) {
            return mDrawable.getIntrinsicWidth();
        }
        return 0;
    }

    @Override
    public int getMeasuredHeight() {
        if (mDrawable != null) {
            return mDrawable.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateDrawableState();
    }

    /**
     * Only stateful drawables are updated, and only while a host is set.
     */
    private void updateDrawableState() {
        if ((mDrawable != null) && (mDrawable.isStateful())) {
            ViewHost style = getHost();
            if (style != null) {
                mDrawable.setState(style.getDrawableState());
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts invalidations from the current drawable as well as those the superclass accepts.
        return who == mDrawable || super.verifyDrawable(who);
    }


    public void setScaleType(ImageView.ScaleType scaleType) {
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            updateMatrix();
            invalidate();
        }
    }


    @Override
    public void setFrame(int left, int top, int right, int bottom) {
        super.setFrame(left, top, right, bottom);
        updateMatrix();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = mDrawable;
        if (drawable == null) {
            return;
        }
        // The callback is removed while the state is set, so the state change cannot call back
        // into this widget during drawing, and it is attached again afterwards.
        mDrawable.setCallback(null);
        mDrawable.setState(getState());
        mDrawable.setCallback(this);
        mDrawable.setAlpha(getAlpha());
        if (imageMatrix == null) {
            drawable.draw(canvas);
        } else {
            // Restoring to the saved count removes the matrix from the canvas before any later
            // drawing.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.concat(imageMatrix);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Returns early, keeping the previous matrix, when there is no drawable or when the padding is
     * larger than the frame. An intrinsic size below 0 counts as matching the available size when
     * fits is computed.
     */
    private void updateMatrix() {

        Drawable d = mDrawable;
        if (d == null) {
            return;
        }

        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();
        int availableWidth = getWidth() - mPaddingLeft
                - mPaddingRight;
        int availableHeight = getHeight() - mPaddingTop
                - mPaddingBottom;

        if (availableWidth < 0 || availableHeight < 0) {
            return;
        }

        boolean fits = (intrinsicWidth < 0 || availableWidth == intrinsicWidth)
                && (intrinsicHeight < 0 || availableHeight == intrinsicHeight);

        // Scale types other than FIT_XY need a real intrinsic size; the drawable then keeps its
        // intrinsic bounds and the matrix places it.
        if (intrinsicWidth > 0 && intrinsicHeight > 0 && ImageView.ScaleType.FIT_XY != mScaleType) {
            d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

            if (fits) {
                imageMatrix = null;
            } else if (ImageView.ScaleType.CENTER == mScaleType) {
                imageMatrix = new Matrix();
                // For example, a 100x50 image in a 200x100 area is translated by (50, 25) and not
                // scaled.
                imageMatrix.setTranslate((int) ((availableWidth - intrinsicWidth) * 0.5f + 0.5f),
                        (int) ((availableHeight - intrinsicHeight) * 0.5f + 0.5f));
            } else if (ImageView.ScaleType.CENTER_CROP == mScaleType) {
                imageMatrix = new Matrix();

                float scale;
                float dx = 0, dy = 0;

                // For example, a 100x50 image in a 100x100 area: 10000 > 5000, so scale = 100/50 =
                // 2 and dx = (100 - 200) * 0.5 = -50, and the 200x100 result is cropped equally on
                // both sides.
                if (intrinsicWidth * availableHeight > availableWidth * intrinsicHeight) {
                    scale = (float) availableHeight / (float) intrinsicHeight;
                    dx = (availableWidth - intrinsicWidth * scale) * 0.5f;
                } else {
                    scale = (float) availableWidth / (float) intrinsicWidth;
                    dy = (availableHeight - intrinsicHeight * scale) * 0.5f;
                }

                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            } else if (ImageView.ScaleType.CENTER_INSIDE == mScaleType) {
                imageMatrix = new Matrix();
                float scale;
                float dx;
                float dy;

                // For example, a 400x100 image in a 200x100 area gets scale min(0.5, 1.0) = 0.5,
                // dx = 0 and dy = (int)(25 + 0.5) = 25.
                if (intrinsicWidth <= availableWidth && intrinsicHeight <= availableHeight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) availableWidth / (float) intrinsicWidth,
                            (float) availableHeight / (float) intrinsicHeight);
                }

                dx = (int) ((availableWidth - intrinsicWidth * scale) * 0.5f + 0.5f);
                dy = (int) ((availableHeight - intrinsicHeight * scale) * 0.5f + 0.5f);

                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(dx, dy);
            } else if (ImageView.ScaleType.MATRIX == mScaleType) {
                // MATRIX draws the drawable at its intrinsic bounds from the origin, with no
                // transform.
                imageMatrix = null;
            } else {
                imageMatrix = new Matrix();
                // FIT_START, FIT_END and FIT_CENTER scale the image to fit while keeping its
                // aspect ratio, aligned at the start, end or center; any other type falls back to
                // CENTER.
                Matrix.ScaleToFit fit = ImageView.ScaleType.FIT_START == mScaleType
                        ? Matrix.ScaleToFit.START
                        : ImageView.ScaleType.FIT_END == mScaleType
                        ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                imageMatrix.setRectToRect(new RectF(0, 0, intrinsicWidth, intrinsicHeight),
                        new RectF(0, 0, availableWidth, availableHeight), fit);
            }

        } else {
            // FIT_XY, or a drawable without a positive intrinsic size, is stretched to the padded
            // width and height, starting at the origin.
            d.setBounds(0, 0, availableWidth, availableHeight);
            imageMatrix = null;
        }
    }
}
