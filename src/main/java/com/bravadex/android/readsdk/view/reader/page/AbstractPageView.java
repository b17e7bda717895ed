/*
 * Base FrameLayout for one reader page. It holds the Reader and the page's MarkInfo, keeps a
 * destroyed flag, can fix its measured size through the size getters, and gives default gesture
 * handling. drawPageView moves the subclass's onDrawPageView onto the UI thread. The default
 * gesture callbacks send down events back through this view's own dispatchTouchEvent so child
 * views receive taps. Up events go the same way, but only for gestures that did not scroll.
 */
package com.bravadex.android.readsdk.view.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.util.DeviceUtils;

/**
 * 页面View抽象基类
 */
public abstract class AbstractPageView extends FrameLayout implements GestureListener {
    protected Reader mReader;
    protected MarkInfo mMarkInfo;
    protected boolean isDestroyed = false;
    /**
     * True once onScroll has fired during the current gesture; onDown resets it.
     */
    private boolean isScroll = false;

    /**
     * initView and onCreate run inside this constructor, before any subclass field initializer or
     * constructor body. Fields a subclass assigns in its constructor are therefore not yet set
     * inside those hooks.
     */
    public AbstractPageView(Context context, Reader reader){
        super(context);
        this.mReader = reader;
        initView(context);
        onCreate();
    }

    protected abstract void initView(Context context);

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onPageHide();

    public void attachMarkInfo(MarkInfo markInfo) {
        this.mMarkInfo = markInfo;
    }

    public void setText(String text) {
    }

    public void attachBitmap(Bitmap bitmap) {
    }


    public void draw(Bitmap canvas) {
    }

    /**
     * Subclasses override both size getters with values in dp to fix the measured size; see
     * onMeasure.
     */
    public int getPageWidth() {
        return -1;
    }

    public int getPageHeight() {
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so a measured size always exists; it is replaced only when
        // both page sizes are set (-1 is unset, which converted at density 1 would round to 0).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getPageHeight() >= 0 && getPageWidth() >= 0) {
            setMeasuredDimension(DeviceUtils.dip2px(getContext(), getPageWidth()),
                    DeviceUtils.dip2px(getContext(), getPageHeight()));
        }
    }


    public MarkInfo getMarkInfo() {
        return mMarkInfo;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Passes the redraw to onDrawPageView through CommonUtils.runOnUiThread rather than calling it
     * directly.
     */
    public void drawPageView() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDrawPageView();
            }
        });
    }


    public abstract void onDrawPageView();

    public abstract Bitmap getBitmap();

    /**
     * Only raises the flag read by isDestroyed; overrides that skip super leave the flag false.
     */
    public void onDestroy() {
        isDestroyed = true;
    }


    public boolean isDestroyed() {
        return isDestroyed;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Resets the scroll flag for the new gesture and sends the down event back through this
        // view's own dispatch so child views see the start of the gesture.
        isScroll = false;
        return dispatchTouchEvent(e);
    }

    /**
     * The remaining callbacks do no handling by default; subclasses override the ones they need.
     */
    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        // isScroll is set by onScroll and cleared by onDown, so only the up event ending a
        // scrolled gesture is kept from child views.
        if (isScroll) {
            return false;
        }
        return dispatchTouchEvent(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        isScroll = true;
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
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
}
