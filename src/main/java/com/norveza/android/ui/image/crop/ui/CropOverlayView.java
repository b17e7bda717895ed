package com.norveza.android.ui.image.crop.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.android.ui.image.crop.ui.handler.Handle;
import com.norveza.android.ui.image.crop.util.CropHandleDetector;
import com.norveza.android.ui.image.crop.util.CropPaints;

/**
 * The crop window over the image: the area around it darkened, its border, guidelines and corners.
 * A touch on a corner or a side resizes the window and a touch inside it moves it; the window stays
 * inside the image. Its sides are the Edge coordinates.
 */
public class CropOverlayView extends View {

    /** Guidelines: 0 never, 1 while the window is held, 2 always. */
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    /** Read by CropHandleDetector for every touch. */
    private static boolean sFixAspectRatio;

    private final Paint mBorderPaint;
    private final Paint mGuidelinePaint;
    private final Paint mOverlayPaint;
    private final Paint mCornerPaint;
    private final float mHandleRadius;
    private final float mCornerSize;
    private final float mCornerThickness;

    /** The image's area, which holds the window. */
    private final Rect mBitmapRect = new Rect();
    /** The image's area as last measured; the window is placed anew when it changes. */
    private final Rect mMeasuredBitmapRect = new Rect();
    /** The area that the dark overlay covers. */
    private final Rect mBackgroundRect = new Rect();

    private int mGuidelines;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private int mCropWidth = -1;
    private int mCropHeight = -1;
    private boolean mDrawCorner = true;
    private boolean mCropWindowChangeEnabled = true;
    private Handle mPressedHandle;
    private Pair<Float, Float> mTouchOffset;
    private CropWindowListener mListener;

    public interface CropWindowListener {
        /** The window after a change, in this view's pixels. */
        void onCropWindowChanged(Rect maxCropWindowRect);
    }

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint = CropPaints.createBorderPaint(context, false);
        mGuidelinePaint = CropPaints.createGuidelinePaint();
        mOverlayPaint = CropPaints.createOverlayPaint(context);
        mCornerPaint = CropPaints.createCornerPaint(context);
        mHandleRadius = CropHandleDetector.getHandleTouchSize(context);
        mCornerSize = CropPaints.getCornerSize(context);
        mCornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CropPaints.getCornerThickness(), context.getResources().getDisplayMetrics());
    }

    public static boolean isFixedAspectRatio() {
        return sFixAspectRatio;
    }

    public void initAttributes(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        mGuidelines = guidelines;
        sFixAspectRatio = fixAspectRatio;
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
    }

    public void setOnCropWindowChangedListener(CropWindowListener listener) {
        mListener = listener;
    }

    public void setBackgroundWindowRect(Rect rect) {
        mBackgroundRect.set(rect);
    }

    public void setBitmapRect(Rect rect) {
        if (!mMeasuredBitmapRect.equals(rect)) {
            mMeasuredBitmapRect.set(rect);
            mBitmapRect.set(rect);
            resetCropWindow();
        }
    }

    /** The image moved: the window stays where it is, or is placed anew when reset is true. */
    public void updateImageRect(Rect rect, boolean reset) {
        mBitmapRect.set(rect);
        if (reset) {
            resetCropWindow();
        } else {
            invalidate();
        }
    }

    public int getCropCornerSize() {
        return (int) mCornerSize;
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        sFixAspectRatio = fixAspectRatio;
        resetCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        if (sFixAspectRatio) {
            resetCropWindow();
        }
    }

    /**
     * The window's size in pixels (and so its aspect ratio); a size that is not positive leaves the
     * window to the image and the aspect ratio.
     */
    public void setCropSize(int cropWidth, int cropHeight) {
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        if (cropWidth > 0 && cropHeight > 0) {
            mAspectRatioX = cropWidth;
            mAspectRatioY = cropHeight;
        }
        resetCropWindow();
    }

    public void setDrawCornerFlag(boolean drawCorner) {
        mDrawCorner = drawCorner;
        invalidate();
    }

    /** When false, the window keeps its size: only a touch inside it (which moves it) is taken. */
    public void setCropWindowChangeEnabled(boolean enabled) {
        mCropWindowChangeEnabled = enabled;
    }

    /**
     * Places the window in the middle of the image: the crop size where one is set, else the whole
     * image, cut to the aspect ratio when it is fixed.
     */
    public void resetCropWindow() {
        if (mBitmapRect.isEmpty()) {
            return;
        }
        float width = mBitmapRect.width();
        float height = mBitmapRect.height();
        if (mCropWidth > 0 && mCropHeight > 0) {
            width = Math.min(width, mCropWidth);
            height = Math.min(height, mCropHeight);
        }
        if (sFixAspectRatio) {
            float ratio = getTargetAspectRatio();
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // on whole pixels, so that the cropped image has the window's size
        int left = mBitmapRect.left + (mBitmapRect.width() - (int) width) / 2;
        int top = mBitmapRect.top + (mBitmapRect.height() - (int) height) / 2;
        Edge.LEFT.setCoordinate(left);
        Edge.RIGHT.setCoordinate(left + (int) width);
        Edge.TOP.setCoordinate(top);
        Edge.BOTTOM.setCoordinate(top + (int) height);
        invalidate();
        notifyCropWindowChanged();
    }

    private float getTargetAspectRatio() {
        return (float) mAspectRatioX / mAspectRatioY;
    }

    private void notifyCropWindowChanged() {
        if (mListener != null) {
            mListener.onCropWindowChanged(new Rect(Math.round(Edge.LEFT.getCoordinate()),
                    Math.round(Edge.TOP.getCoordinate()), Math.round(Edge.RIGHT.getCoordinate()),
                    Math.round(Edge.BOTTOM.getCoordinate())));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapRect.isEmpty()) {
            return;
        }
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        Rect bg = mBackgroundRect;
        canvas.drawRect(bg.left, bg.top, bg.right, top, mOverlayPaint);
        canvas.drawRect(bg.left, bottom, bg.right, bg.bottom, mOverlayPaint);
        canvas.drawRect(bg.left, top, left, bottom, mOverlayPaint);
        canvas.drawRect(right, top, bg.right, bottom, mOverlayPaint);

        if (mGuidelines == GUIDELINES_ON || mGuidelines == GUIDELINES_ON_TOUCH && mPressedHandle != null) {
            // the window in thirds
            float thirdWidth = (right - left) / 3;
            float thirdHeight = (bottom - top) / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(left + thirdWidth * i, top, left + thirdWidth * i, bottom, mGuidelinePaint);
                canvas.drawLine(left, top + thirdHeight * i, right, top + thirdHeight * i, mGuidelinePaint);
            }
        }
        canvas.drawRect(left, top, right, bottom, mBorderPaint);

        if (mDrawCorner) {
            // two bars at each corner, just outside the border
            float t = mCornerThickness;
            float len = mCornerSize;
            canvas.drawRect(left - t, top - t, left + len, top, mCornerPaint);
            canvas.drawRect(left - t, top, left, top + len, mCornerPaint);
            canvas.drawRect(right - len, top - t, right + t, top, mCornerPaint);
            canvas.drawRect(right, top, right + t, top + len, mCornerPaint);
            canvas.drawRect(left - t, bottom, left + len, bottom + t, mCornerPaint);
            canvas.drawRect(left - t, bottom - len, left, bottom, mCornerPaint);
            canvas.drawRect(right - len, bottom, right + t, bottom + t, mCornerPaint);
            canvas.drawRect(right, bottom - len, right + t, bottom, mCornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedHandle = CropHandleDetector.findHandle(event.getX(), event.getY(), left, top, right,
                        bottom, mHandleRadius);
                if (mPressedHandle != null && !mCropWindowChangeEnabled && mPressedHandle != Handle.CENTER) {
                    mPressedHandle = null;
                }
                if (mPressedHandle == null) {
                    return false;
                }
                mTouchOffset = CropHandleDetector.getHandleOffset(mPressedHandle, event.getX(), event.getY(),
                        left, top, right, bottom);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedHandle == null) {
                    return false;
                }
                // the handle's point follows the finger at the distance it was held from it
                float x = event.getX() + mTouchOffset.first;
                float y = event.getY() + mTouchOffset.second;
                if (sFixAspectRatio) {
                    mPressedHandle.updateCropWindow(x, y, getTargetAspectRatio(), mBitmapRect, mHandleRadius);
                } else {
                    mPressedHandle.updateCropWindow(x, y, mBitmapRect, mHandleRadius);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedHandle == null) {
                    return false;
                }
                mPressedHandle = null;
                invalidate();
                notifyCropWindowChanged();
                return true;
            default:
                return mPressedHandle != null;
        }
    }
}
