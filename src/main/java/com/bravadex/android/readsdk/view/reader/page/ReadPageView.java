/*
 * Page that shows a prepared page bitmap. attachBitmap stores it, dispatchDraw paints it at the
 * top-left corner beneath any child views, and onDestroy drops the reference. The lifecycle hooks
 * other than create and destroy are empty. Every gesture callback declines the event, and none of
 * them forward it the way the base class does.
 */
package com.bravadex.android.readsdk.view.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.SdkUtils;

public class ReadPageView extends AbstractPageView {
    private Bitmap mBitmap;
    /**
     * Portrait screen size, with the short side as width and the long side as height, filled in by
     * initView.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    protected Paint mPaint;

    public ReadPageView(Context context, Reader reader) {
        super(context, reader);
        mPaint = new Paint();
        mPaint.setTextSize(66);
        mPaint.setColor(Color.GREEN);
    }


    /**
     * Runs inside the base constructor. The two size fields keep these values only because they
     * have no initializers to reset them afterwards.
     */
    @Override
    public void initView(Context context) {
        mBitmapWidth = SdkUtils.getScreenShortSide(SdkConfig2.getAppContext());
        mBitmapHeight = SdkUtils.getScreenLongSide(SdkConfig2.getAppContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Bitmap bitmap = mBitmap;
        // Skips drawing when no bitmap is attached or it has been recycled. Drawing it before
        // super.dispatchDraw keeps children painted over the page image.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onCreate() {
        // Called from the base constructor; clears the destroyed flag.
        isDestroyed = false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference without recycling the bitmap, so dispatchDraw then draws nothing
        // while the bitmap object itself is left untouched.
        if (mBitmap != null) {
            mBitmap = null;
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void attachBitmap(Bitmap bitmap) {
        super.attachBitmap(bitmap);
        // Storing the bitmap does not invalidate the view; it appears on the next redraw.
        mBitmap = bitmap;
    }

    @Override
    public void attachMarkInfo(MarkInfo markInfo) {
        super.attachMarkInfo(markInfo);
    }

    public void updateParams(ReaderParams params) {
    }

    @Override
    public void onDrawPageView() {

    }

    /**
     * Returning false here also stops the base class from sending the down event on to child
     * views.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean notifyDown(MotionEvent e) {
        return false;
    }

    @Override
    public void notifyEnd(MotionEvent e) {

    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                    float velocityY) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                     float distanceY) {
        return false;
    }
}
