/*
 * An AppCompat image view that shows a placeholder from either a bitmap or a drawable resource,
 * keeps a loader listener, and tracks whether it is attached and whether its window is visible.
 */
package com.belnotec.adversdk.config.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NetImageView extends AppCompatImageView {

    private Bitmap placeHolderBitmap;
    private int placeHolderResId;

    // 父View添加到父容器、移除父容器标志
    private boolean attached = false;
    // 父View添加到父容器时置为VISIBLE
    private boolean windowVisible = false;

    private NetImageLoaderListener loaderListener;

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setPlaceHolderImage(Bitmap bitmap) {
        this.placeHolderBitmap = bitmap;
        setBitmap(bitmap);
    }

    public void setPlaceHolderImage(int drawableId) {
        this.placeHolderResId = drawableId;
        setImageResource(drawableId);
    }

    public void setNetImageLoaderListener(NetImageLoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // True only while the window is VISIBLE; INVISIBLE and GONE both give false.
        windowVisible = (visibility == VISIBLE);
    }

    protected void setBitmap(Bitmap bitmap) {
        // Wrapping the bitmap with this view's resources lets the drawable take the display
        // density.
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(drawable);
    }
}
