/*
 * Shows a network-loaded book cover as a stretched image with rounded corners. On every frame it
 * then paints a translucent rounded mask and a pressed-state overlay on top. Loaded bitmaps are
 * rewrapped as rounded drawables before the base class applies them. The overlay tracks the view's
 * pressed state through drawableStateChanged and invalidateDrawable.
 */
package com.norveza.feed.container.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.utils.drawable.DrawableFactory;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;

/**
 * 模版中的封面view
 */
public class BookCoverView extends NetImageView {

    private boolean roundCorners;

    private int cornerRadius;

    private Drawable stateDrawable;

    private Drawable maskDrawable;

    public BookCoverView(Context context) {
        super(context);
        init();
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setRoundStyle(boolean roundCorners, int cornerRadiusDP) {
        this.roundCorners = roundCorners;
        this.cornerRadius = cornerRadiusDP;
        setDefaultImage(R.drawable.icon_bookstore_cover_default);
    }

    private void init() {
        setScaleType(ScaleType.FIT_XY);
        // The default is rounded with radius 8. The mask below is built from this value, so a
        // later setRoundStyle call changes the bitmap rounding but not the mask.
        setRoundStyle(true, 8);
        maskDrawable = DrawableFactory.createRoundRectDrawable(cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, 0x1A363A3D);
        stateDrawable = FeedLayoutUtils.createPressedBackground();
        if (stateDrawable.isStateful()) {
            stateDrawable.setState(getDrawableState());
        }
        // Registering this view as the callback lets the overlay's own invalidations reach
        // invalidateDrawable.
        stateDrawable.setCallback(this);
    }

    @Override
    protected void applyDrawable(Drawable newDrawable, Bitmap bitmap) {
        // When there is no bitmap, or rounding is off, the incoming drawable passes through
        // unchanged.
        if (roundCorners && bitmap != null) {
            newDrawable = new RoundedBitmapDrawable(getResources(), bitmap);
            ((RoundedBitmapDrawable) newDrawable).setCornerRadius(cornerRadius);
        }
        super.applyDrawable(newDrawable, bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask and overlay are drawn after the image and resized to the full view on each
        // frame.
        maskDrawable.setBounds(0, 0, getWidth(), getHeight());
        maskDrawable.draw(canvas);
        stateDrawable.setBounds(0, 0, getWidth(), getHeight());
        stateDrawable.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = stateDrawable;
        if (d != null && d.isStateful()) {
            // setState returns true only when the drawable's appearance changes, so a redraw
            // happens only then.
            if (d.setState(this.getDrawableState())) {
                this.invalidateDrawable(d);
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        super.invalidateDrawable(who);
        // The overlay is painted in onDraw rather than as a background, so its changes need a full
        // invalidate.
        if (who == stateDrawable) {
            this.invalidate();
        }
    }
}
