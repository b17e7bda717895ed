/*
 * Simple page that paints a text string in yellow at a fixed spot on a black background. Lifecycle
 * hooks, bitmap, redraw requests and gestures all do nothing here. setText stores the string and
 * asks for a repaint, and dispatchDraw paints it after any child views.
 */
package com.bravadex.android.readsdk.view.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;

public class ExtensionPageView extends AbstractPageView {
    /**
     * Assigned after the base constructor has already run initView and onCreate, so neither hook
     * can use it.
     */
    protected Paint mPaint;
    private String text;

    public ExtensionPageView(Context context, Reader reader) {
        super(context, reader);
        mPaint = new Paint();
        mPaint.setTextSize(22);
        mPaint.setColor(Color.YELLOW);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Does not call super, so the base destroyed flag is never raised; isDestroyed reports false
     * regardless.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isDestroyed() {
        return false;
    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void attachMarkInfo(MarkInfo markInfo) {
        this.mMarkInfo = markInfo;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // postInvalidate rather than invalidate lets callers update the text from outside the UI
        // thread.
        postInvalidate();
    }

    /**
     * Overridden as empty, so the base class never posts onDrawPageView to the UI thread.
     */
    @Override
    public void drawPageView() {

    }

    @Override
    public void onDrawPageView() {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Null and empty strings both skip drawing. The text is drawn after the children so it
        // sits on top, with y = 100 as its baseline.
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, 100, 100, mPaint);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * Unlike the base class, the down event is not sent on to child views.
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
