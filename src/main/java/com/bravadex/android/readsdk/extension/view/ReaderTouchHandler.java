/*
 * Forwards gestures to a layer after converting them to that layer's page: before each dispatch it
 * sets the layer's controller to the MarkInfo of the page under the touch, and in vertical mode it
 * also shifts the y coordinate. Vertical mode follows the page strategy's isCustomDraw and is kept
 * current by registering as a strategy observer. notifyEnd clears the controller once a gesture
 * finishes, and a scroll or fling release only refreshes the layer.
 */
package com.bravadex.android.readsdk.extension.view;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.EmptyGestureListener;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.Widget;

/**
 * 阅读器中手势事件处理及分发。
 */
public class ReaderTouchHandler extends EmptyGestureListener implements PageDrawerListener {
    private final Reader reader;
    private final ReadController readController;
    private final ChapterCache pageReadInfo;

    // 点击事件图层
    private final Widget contentLayer;
    private boolean verticalMode;

    public ReaderTouchHandler(Reader reader, ColorBlock layer) {
        this.reader = reader;
        readController = reader.getReadController();
        pageReadInfo = reader.getReadController().getChapterCache();
        contentLayer = layer;
        reader.registerPaginateStrategyObserver(this);
        // Initial value only; setPosition updates it when the strategy changes.
        verticalMode = reader.getPaginateStrategy().isCustomDraw();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        MotionEvent event = transformEvent(e);
        // The transformed event is dispatched first and then handled; only the handling result is
        // returned.
        contentLayer.dispatchTouchEvent(event);
        return contentLayer.handleTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return contentLayer.dispatchTouchEvent(transformEvent(e));
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 刷新图层
        contentLayer.refresh();
        return true;
    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 刷新图层
        contentLayer.refresh();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return contentLayer.dispatchTouchEvent(transformEvent(e2));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return contentLayer.dispatchTouchEvent(transformEvent(e2));
    }

    @Override
    public boolean onUp(MotionEvent e) {
        return contentLayer.dispatchTouchEvent(transformEvent(e));
    }

    @Override
    public void notifyEnd(MotionEvent endEvent) {
        contentLayer.setController(null);
    }

    /**
     * 如果是连续滚动，需要转换手势事件的y坐标
     */
    private MotionEvent transformEvent(MotionEvent e) {
        PageViewHolder curPageCanvas = readController.getCurrentPageCanvas();
        if (curPageCanvas == null || curPageCanvas.getBitmap() == null) {
            // Without a rendered current page, the event passes through unchanged and the chapter
            // cache's mark is used.
            contentLayer.setController(pageReadInfo.getMarkInfo());
            return e;
        }

        if (!verticalMode) {
            contentLayer.setController(curPageCanvas.getMarkInfo());
            return e;
        }

        float y = e.getY();

        // the y coordinate relative to the canvas
        int pageHeight = curPageCanvas.getBitmap().getHeight();
        int offsetInPage = pageReadInfo.getOffsetInPage();
        ReaderParams renderParams = reader.getRenderParams();
        int contentPaddingLeft = DeviceUtils.dip2px(reader.getContext(), renderParams.getContentPaddingLeft() + renderParams.getHorizontalPadding());

        // The part of the current page still shown is pageHeight minus offsetInPage. Example: with
        // pageHeight 2000, offsetInPage 500 and padding 30 px, y 1200 is below 1500 and becomes
        // 1200 + 500 - 30 = 1670 on the current page, while y 1600 becomes 1600 - 30 - 1500 = 70
        // on the next page.
        if (y < pageHeight - offsetInPage) {
            y = y + offsetInPage - contentPaddingLeft;
            contentLayer.setController(curPageCanvas.getMarkInfo());
        } else {
            PageViewHolder nextPageCanvas = readController.getNextPageCanvas();
            contentLayer.setController(nextPageCanvas.getMarkInfo());
            y = y - contentPaddingLeft - (pageHeight - offsetInPage);
        }

        // A new event is built with the original's x, timing, action and meta state; only y is
        // replaced.
        return MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), e.getX(), y, e.getMetaState());
    }

    @Override
    public void setPosition(PageDrawer strategy) {
        verticalMode = strategy.isCustomDraw();
    }
}
