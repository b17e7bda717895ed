/*
 * Draws a bitmap clipped to a rounded-rectangle or circular outline by filling a path with a
 * BitmapShader. Setters for the radius, per-corner radii, corner mask and circular mode store
 * their value and raise mApplyGravity. draw then calls updateDstRect, which places the bitmap
 * within the bounds using gravity, scales the shader to that rectangle and rebuilds the outline
 * path. Alpha, color filter, dither and filtering live on the shared Paint.
 */
package com.norveza.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;

import androidx.core.view.GravityCompat;

public class RoundedBitmapDrawable extends Drawable {
    private float[] mCornerRadii;
    private float mCornerRadius;
    private boolean mIsCircular;
    /**
     * Density that the bitmap's intrinsic size is scaled to; stays 160 when no Resources are
     * passed.
     */
    private int mTargetDensity = 160;
    private int mGravity = 119;
    private final Paint mPaint = new Paint(3);
    private final Matrix mShaderMatrix = new Matrix();
    final Bitmap mBitmap;
    private int mBitmapHeight;
    private final BitmapShader mBitmapShader;
    private int mBitmapWidth;
    final Rect mDstRect = new Rect();
    private final RectF mDstRectF = new RectF();
    /**
     * Dirty flag: when true, the next draw recomputes the destination rect, shader matrix and
     * path, then clears it.
     */
    private boolean mApplyGravity = true;
    /**
     * Mask of corners that get mCornerRadius: 1 top-left, 2 top-right, 8 bottom-right, 4
     * bottom-left, so 15 rounds all four; ignored while per-corner radii are set.
     */
    private int cornerFlags = 15;
    private final Path roundRectPath = new Path();

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        if (res != null) {
            this.mTargetDensity = res.getDisplayMetrics().densityDpi;
        }
        this.mBitmap = bitmap;
        if (this.mBitmap != null) {
            computeBitmapSize();
            this.mBitmapShader = new BitmapShader(this.mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            return;
        }
        // With a null bitmap, the size is -1 and there is no shader, so draw paints nothing and
        // the intrinsic size reads -1.
        this.mBitmapHeight = -1;
        this.mBitmapWidth = -1;
        this.mBitmapShader = null;
    }

    private void computeBitmapSize() {
        this.mBitmapWidth = this.mBitmap.getScaledWidth(this.mTargetDensity);
        this.mBitmapHeight = this.mBitmap.getScaledHeight(this.mTargetDensity);
    }

    public void setFilterBitmap(boolean filter) {
        this.mPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    public void setDither(boolean dither) {
        this.mPaint.setDither(dither);
        invalidateSelf();
    }

    /**
     * Uses the platform Gravity.apply on Lollipop and later and GravityCompat before that; both
     * fit a w by h box into container and write it to outRect.
     */
    void gravityCompatApply(int gravity, int w, int h, Rect container, Rect outRect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Gravity.apply(gravity, w, h, container, outRect, 0);
        } else {
            GravityCompat.apply(gravity, w, h, container, outRect, 0);
        }
    }

    void updateDstRect() {
        if (this.mApplyGravity) {
            if (this.mIsCircular) {
                // Places a square of the bitmap's smaller side, then trims the placed rect to a
                // centered square and takes the radius from it; e.g. a 200x100 rect is inset by 50
                // on each side to 100x100, giving radius 50.
                int minDimen = Math.min(this.mBitmapWidth, this.mBitmapHeight);
                gravityCompatApply(this.mGravity, minDimen, minDimen, getBounds(), this.mDstRect);
                minDimen = Math.min(this.mDstRect.width(), this.mDstRect.height());
                this.mDstRect.inset(Math.max(0, (this.mDstRect.width() - minDimen) / 2), Math.max(0, (this.mDstRect.height() - minDimen) / 2));
                this.mCornerRadius = ((float) minDimen) * 0.5f;
            } else {
                gravityCompatApply(this.mGravity, this.mBitmapWidth, this.mBitmapHeight, getBounds(), this.mDstRect);
            }
            this.mDstRectF.set(this.mDstRect);
            if (this.mBitmapShader != null) {
                this.mShaderMatrix.setTranslate(this.mDstRectF.left, this.mDstRectF.top);
                // Scales by the bitmap's raw pixel size, not the density-scaled size, because the
                // shader samples raw pixels; e.g. a 50px-wide bitmap in a 100px-wide rect scales
                // by 2, then moves to the rect's corner.
                this.mShaderMatrix.preScale(this.mDstRectF.width() / ((float) this.mBitmap.getWidth()), this.mDstRectF.height() / ((float) this.mBitmap.getHeight()));
                this.mBitmapShader.setLocalMatrix(this.mShaderMatrix);
                this.mPaint.setShader(this.mBitmapShader);
            }
            updateRoundRectPath();
            this.mApplyGravity = false;
        }
    }

    private void updateRoundRectPath() {
        // Radii follow Path.addRoundRect order, one x,y pair per corner: top-left, top-right,
        // bottom-right, bottom-left. Per-corner radii take priority over the mask, and circular
        // mode forces all four corners.
        float[] r = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        int flags = this.cornerFlags;
        if (this.mIsCircular) {
            flags = 15;
        }
        if (this.mCornerRadii != null) {
            r[0] = this.mCornerRadii[0];
            r[1] = this.mCornerRadii[0];
            r[2] = this.mCornerRadii[1];
            r[3] = this.mCornerRadii[1];
            // Index 3 holds the right-bottom argument and index 2 the left-bottom one, so they
            // swap here to match the bottom-right then bottom-left order.
            r[4] = this.mCornerRadii[3];
            r[5] = this.mCornerRadii[3];
            r[6] = this.mCornerRadii[2];
            r[7] = this.mCornerRadii[2];
        } else if (flags == 15) {
            for (int i = 0; i < 8; i++) {
                r[i] = this.mCornerRadius;
            }
        } else {
            if ((flags & 1) == 1) {
                r[0] = this.mCornerRadius;
                r[1] = this.mCornerRadius;
            }
            if ((flags & 2) == 2) {
                r[2] = this.mCornerRadius;
                r[3] = this.mCornerRadius;
            }
            if ((flags & 8) == 8) {
                r[4] = this.mCornerRadius;
                r[5] = this.mCornerRadius;
            }
            if ((this.cornerFlags & 4) == 4) {
                r[6] = this.mCornerRadius;
                r[7] = this.mCornerRadius;
            }
        }
        this.roundRectPath.reset();
        this.roundRectPath.addRoundRect(this.mDstRectF, r, Path.Direction.CCW);
    }

    public void draw(Canvas canvas) {
        if (this.mBitmap != null) {
            updateDstRect();
            if (this.mPaint.getShader() == null) {
                canvas.drawBitmap(this.mBitmap, null, this.mDstRect, this.mPaint);
            } else {
                canvas.drawPath(this.roundRectPath, this.mPaint);
            }
        }
    }

    public void setAlpha(int alpha) {
        if (alpha != this.mPaint.getAlpha()) {
            this.mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    public int getAlpha() {
        return this.mPaint.getAlpha();
    }

    public void setColorFilter(ColorFilter cf) {
        this.mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    public ColorFilter getColorFilter() {
        return this.mPaint.getColorFilter();
    }

    public void setCircular(boolean enabled) {
        this.mIsCircular = enabled;
        this.mApplyGravity = true;
        if (enabled) {
            // Only enabling invalidates; disabling just marks the geometry dirty. The radius set
            // here from the bitmap size is later replaced by updateDstRect using the placed rect.
            updateCircularCornerRadius();
            this.mPaint.setShader(this.mBitmapShader);
            invalidateSelf();
        }
    }

    private void updateCircularCornerRadius() {
        this.mCornerRadius = ((float) Math.min(this.mBitmapHeight, this.mBitmapWidth)) / 2.0f;
    }

    /**
     * Stored radii turn circular mode off and make updateRoundRectPath ignore mCornerRadius and
     * the corner mask until setCornerRadius clears them.
     */
    public void setCornerRadii(float leftTopRadius, float rightTopRadius, float leftBottomRadius, float rightBottomRadius) {
        this.mCornerRadii = new float[4];
        this.mCornerRadii[0] = leftTopRadius;
        this.mCornerRadii[1] = rightTopRadius;
        this.mCornerRadii[2] = leftBottomRadius;
        this.mCornerRadii[3] = rightBottomRadius;
        this.mIsCircular = false;
        this.mApplyGravity = true;
        this.mPaint.setShader(this.mBitmapShader);
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        if (this.mCornerRadius != radius) {
            this.mCornerRadii = null;
            this.mIsCircular = false;
            if (isGreaterThanZero(radius)) {
                this.mPaint.setShader(this.mBitmapShader);
            } else {
                this.mPaint.setShader(null);
            }
            this.mCornerRadius = radius;
            this.mApplyGravity = true;
            invalidateSelf();
        }
    }

    public void setCornerFlags(int cornerFlags) {
        if (this.cornerFlags != cornerFlags) {
            this.cornerFlags = cornerFlags;
            this.mApplyGravity = true;
            invalidateSelf();
        }
    }

    /**
     * Refreshes the circular radius and marks the geometry dirty; the actual recompute waits for
     * the next draw.
     */
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (this.mIsCircular) {
            updateCircularCornerRadius();
        }
        this.mApplyGravity = true;
    }

    public int getIntrinsicWidth() {
        return this.mBitmapWidth;
    }

    public int getIntrinsicHeight() {
        return this.mBitmapHeight;
    }

    /**
     * Returns -1 only when gravity is 119, circular mode is off, a bitmap without alpha exists,
     * paint alpha is 255 and mCornerRadius is at most 0.05; any other case gives -3.
     */
    public int getOpacity() {
        return (this.mGravity != 119 || this.mIsCircular || this.mBitmap == null || this.mBitmap.hasAlpha() || this.mPaint.getAlpha() < 255 || isGreaterThanZero(this.mCornerRadius)) ? -3 : -1;
    }

    private static boolean isGreaterThanZero(float toCompare) {
        return toCompare > 0.05f;
    }
}
