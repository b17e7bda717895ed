package com.norveza.android.ui.image.crop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norveza.android.ui.image.crop.util.CropHandleDetector;

/**
 * The image under the crop window. A drag that starts away from the crop window moves the image; it
 * keeps covering the window and, as far as that allows, stays inside its parent less the vertical
 * insets. Every layout, a move included, is reported to the listener.
 */
public class DragImageView extends ImageView {

    private final Rect mCropWindowRect = new Rect();
    private DragLayoutListener mListener;
    private int mParentWidth;
    private int mParentHeight;
    private int mTopInset;
    private int mBottomInset;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public interface DragLayoutListener {
        void onDragViewLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragViewLayoutChangedListener(DragLayoutListener listener) {
        mListener = listener;
    }

    public void setParentWidth(int parentWidth) {
        mParentWidth = parentWidth;
    }

    public void setParentHeight(int parentHeight) {
        mParentHeight = parentHeight;
    }

    public void setVerticalInsets(int top, int bottom) {
        mTopInset = top;
        mBottomInset = bottom;
    }

    /** The crop window, in the parent's pixels, that the image keeps covering. */
    public void setCropWindowRect(Rect rect) {
        mCropWindowRect.set(rect);
    }

    /** The image as it shows, scaled to this view's size: a new bitmap, or null without an image. */
    public Bitmap getCurrentBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        if (shown == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(shown, getWidth(), getHeight(), true);
        return scaled != shown ? scaled : shown.copy(shown.getConfig(), false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListener != null) {
            mListener.onDragViewLayoutChanged(changed, left, top, right, bottom);
        }
    }

    /** The parent hands on its touches in its own coordinates. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a touch that holds the window (a corner, a side, inside) is the window's
                Rect w = mCropWindowRect;
                mDragging = w.isEmpty() || CropHandleDetector.findHandle(x, y, w.left, w.top, w.right, w.bottom,
                        CropHandleDetector.getHandleTouchSize(getContext())) == null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    int left = place(getLeft() + Math.round(x - mLastX), getWidth(), 0, mParentWidth,
                            mCropWindowRect.left, mCropWindowRect.right);
                    int top = place(getTop() + Math.round(y - mLastY), getHeight(), mTopInset,
                            mParentHeight - mBottomInset, mCropWindowRect.top, mCropWindowRect.bottom);
                    layout(left, top, left + getWidth(), top + getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = mDragging;
                mDragging = false;
                return dragged;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        return mDragging;
    }

    /**
     * Where a side of the given length starts: inside [min, max] where it fits, and covering
     * [windowStart, windowEnd] in any case.
     */
    private static int place(int start, int length, int min, int max, int windowStart, int windowEnd) {
        start = Math.max(min, Math.min(max - length, start));
        if (windowEnd > windowStart) {
            start = Math.max(windowEnd - length, Math.min(windowStart, start));
        }
        return start;
    }
}
