/*
 * Routes every gesture callback to the click strategy of the read view given at construction. When
 * no read view was given, each callback falls back to the empty base listener instead. The read
 * view is final, so the choice between strategy and fallback is fixed for the object's life.
 * getReaderClickStrategy is called afresh on each event, so whichever strategy the view holds at
 * that moment receives it. Parameter updates change nothing here, because no state is kept between
 * events.
 */
package com.bravadex.android.readsdk.extension.touch;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.extension.EmptyGestureListener;
import com.bravadex.android.readsdk.view.ReadView;

public class ClickStrategyDelegate extends EmptyGestureListener implements ParamsUpdatable {

    private final Reader reader;
    private final ReadView readView;

    public ClickStrategyDelegate(Reader reader, ReadView readView) {
        this.reader = reader;
        this.readView = readView;
    }

    @Override
    public void updateParams(ReaderParams params) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (readView != null) {
            // The strategy's return value is passed back unchanged, so it alone decides whether
            // the down event is handled.
            return readView.getReaderClickStrategy().onDown(e);
        } else {
            return super.onDown(e);
        }
    }

    @Override
    public boolean onUp(MotionEvent e) {
        if (readView != null) {
            return readView.getReaderClickStrategy().onUp(e);
        } else {
            return super.onUp(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (readView != null) {
            return readView.getReaderClickStrategy().onScroll(e1, e2, distanceX, distanceY);
        } else {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (readView != null) {
            return readView.getReaderClickStrategy().onFling(e1, e2, velocityX, velocityY);
        } else {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (readView != null) {
            return readView.getReaderClickStrategy().onLongPress(e);
        } else {
            return super.onLongPress(e);
        }
    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (readView != null) {
            return readView.getReaderClickStrategy().isReleaseOnFling(e1, e2, velocityX, velocityY);
        } else {
            return super.isReleaseOnFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (readView != null) {
            return readView.getReaderClickStrategy().isReleaseOnScroll(e1, e2, distanceX, distanceY);
        } else {
            return super.isReleaseOnScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * 手势取消
     */
    @Override
    public void onCancel(MotionEvent e) {
        // Cancel returns nothing, so it is only forwarded.
        if (readView != null) {
            readView.getReaderClickStrategy().onCancel(e);
        } else {
            super.onCancel(e);
        }
    }

    /**
     * 手势按下通知，有阅读视图时交给其点击策略处理
     */
    @Override
    public boolean notifyDown(MotionEvent e) {
        if (readView != null) {
            return readView.getReaderClickStrategy().notifyDown(e);
        } else {
            return super.notifyDown(e);
        }
    }
    /**
     * 手势结束通知，有阅读视图时交给其点击策略处理
     */
    @Override
    public void notifyEnd(MotionEvent e) {
        if (readView != null) {
            readView.getReaderClickStrategy().notifyEnd(e);
        } else {
            super.notifyEnd(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (readView != null) {
            return readView.getReaderClickStrategy().onSingleTapUp(event);
        } else {
            return super.onSingleTapUp(event);
        }
    }
}
