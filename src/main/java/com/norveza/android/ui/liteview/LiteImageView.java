/*
 * Draws one Drawable inside a lightweight view, placing it for FIT_XY, CENTER, CENTER_CROP and
 * CENTER_INSIDE. updateMatrix turns the drawable's intrinsic size, the padded view size and the
 * scale type into drawable bounds plus an optional matrix. It is re-run when the drawable, the
 * scale type or the layout changes, and onDraw then applies padding and that matrix. The
 * drawable's state follows the host's drawable state, and the measured size is the intrinsic size.
 */
package com.norveza.android.ui.liteview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class LiteImageView extends LiteView {

    private Drawable mDrawable;
    /**
     * Null means the drawable's bounds alone place it, with no extra transform.
     */
    private Matrix imageMatrix;

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;

    public LiteImageView(Context context) {
        super(context);
    }

    public void setImageDrawable(Drawable drawable) {
        // Setting the same drawable again does nothing. The old drawable loses its callback so it
        // no longer invalidates this view, and a null drawable still triggers a redraw that then
        // draws nothing.
        if (mDrawable != drawable) {
            if (mDrawable != null) {
                mDrawable.setCallback(null);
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

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public int getMeasuredWidth() {
        // Intrinsic width, which a Drawable reports as -1 when it has none.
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
    public void refreshState(View host) {
        super.refreshState(host);
        // setState returns true only when the drawable's appearance changed, so a redraw is
        // requested only then.
        if (mDrawable != null && mDrawable.isStateful() && mDrawable.setState(host.getDrawableState())) {
            invalidateDrawable(mDrawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the host's state, which updateDrawableState skips while getHost returns null.
        updateDrawableState();
    }

    private void updateDrawableState() {
        if (mDrawable != null && mDrawable.isStateful()) {
            final View view = getHost();
            if (view != null) {
                mDrawable.setState(view.getDrawableState());
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        super.invalidateDrawable(who);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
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
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawable == null) {
            return;
        }

        // Fast path: with no matrix and no top or left padding, the drawable draws straight from
        // its bounds.
        if (imageMatrix == null && mPaddingLeft == 0 && mPaddingTop == 0) {
            mDrawable.draw(canvas);
        } else {
            // Restoring to the saved count undoes the translate and concat together.
            final int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop);
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }
            mDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    // Recomputes the drawable bounds and draw matrix after the drawable,
    // the scale type or the view size changed.
    private void updateMatrix() {
        final Drawable d = mDrawable;
        if (d == null) {
            return;
        }

        final int dwidth = d.getIntrinsicWidth();
        final int dheight = d.getIntrinsicHeight();
        final int vwidth = getWidth() - mPaddingLeft - mPaddingRight;
        final int vheight = getHeight() - mPaddingTop - mPaddingBottom;
        // Padding larger than the view leaves the bounds and matrix as they were.
        if (vwidth < 0 || vheight < 0) {
            return;
        }
        // A dimension the drawable does not report (negative) counts as matching.
        final boolean fits = (dwidth < 0 || vwidth == dwidth) &&
                (dheight < 0 || vheight == dheight);

        if (dwidth <= 0 || dheight <= 0 || ImageView.ScaleType.FIT_XY == mScaleType) {
            /* If the drawable has no intrinsic size, or we're told to
                scaletofit, then we just fill our entire view.
            */
            d.setBounds(0, 0, vwidth, vheight);
            imageMatrix = null;
        } else {
            // We need to do the scaling ourself, so have the drawable
            // use its native size.
            d.setBounds(0, 0, dwidth, dheight);
            if (fits) {
                // If the drawable fits view space, then our matrix is null,
                // which will let us draw using the drawable's bounds
                imageMatrix = null;
            } else if (ImageView.ScaleType.CENTER == mScaleType) {
                // Create a new matrix with the identity state and sets translation
                imageMatrix = new Matrix();
                // Uses rounded centering offsets, e.g. a 100x100 view and a 60x40 drawable give
                // shifts of 20 and 30.
                imageMatrix.setTranslate((int) ((vwidth - dwidth) * 0.5f + 0.5f),
                        (int) ((vheight - dheight) * 0.5f + 0.5f));
            } else if (ImageView.ScaleType.CENTER_CROP == mScaleType) {
                float scale;
                float dx;
                float dy;
                // Compares the two aspect ratios by cross-multiplying. A relatively wider drawable
                // is scaled to the view height and cropped at the sides, e.g. a 200x100 drawable
                // in a 100x100 view gives scale 1 and dx -50, which the cast below turns into -49.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dx = 0;
                    dy = (vheight - dheight * scale) * 0.5f;
                }

                imageMatrix = new Matrix();
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            } else if (ImageView.ScaleType.CENTER_INSIDE == mScaleType) {
                float scale;
                float dx;
                float dy;

                // Never enlarges: the scale is 1 when the drawable fits, else the smaller ratio.
                // For example, 400x200 in 100x100 gives 0.25, a 100x50 image and dy 25.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dwidth,
                            (float) vheight / (float) dheight);
                }

                dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
                dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);

                imageMatrix = new Matrix();
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(dx, dy);
            }
        }
    }

}
