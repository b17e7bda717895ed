/*
 * Hosts one inner ReadView and forwards the ReadView calls to it, choosing it by turn type: type 5
 * gets a NorvezaVerticalReaderView, and any other type gets a ReaderPageLayout. bindReader only
 * stores the reader, the controller and the extension lists. setTurnType builds the inner view and
 * hands those values over, so bindReader has to come first. Lifecycle, content and page-event
 * calls are forwarded only when an inner view exists, but the auto-turn and page-turn calls use it
 * directly and need setTurnType to have run. In scroll mode the header and footer are bound with
 * this frame as their parent, on resume and whenever the vertical view asks through
 * checkFooterAndHeader.
 */
package com.bravadex.android.readsdk.view.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.extension.highlight.Drawer;
import com.bravadex.android.readsdk.page.PageLoader;
import com.bravadex.android.readsdk.view.EmptyGestureListener;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.reader.container.ReaderPageLayout;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.view.reader.vertical.NorvezaVerticalReaderView;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;

import java.util.List;

/**
 * 根据翻页模式切换内部的阅读View：垂直连续模式使用ShuqiVerticalReaderView，其他模式使用ReaderPageLayout
 */
public class NorvezaReaderView extends FrameLayout implements ReadView, NorvezaVerticalReaderView.CheckFooterAndHeaderCallback {
    /**
     * Last value given to setTurnType, and 0 until then; 0 is not the scroll mode, so onResume
     * binds no header or footer before the first call.
     */
    private int turnType = 0;
    /**
     * These four fields are handed to an inner view only when one is built; a later bindReader
     * does not reach the inner view that already exists.
     */
    private Reader mReader;
    private ReadController readController;
    private List<Extension> extensions;
    private List<Drawer> pageExtensions;
    /**
     * Null until the first setTurnType, and rebuilt on each switch between scroll and paged modes.
     */
    private ReadView innerView;
    /**
     * The reader that the vertical inner view was made for.
     */
    private Reader verticalReader;
    private int footerViewId = R.id.footer_view;
    /**
     * Null until setAutoTurnCallback is called.
     */
    private PageAnimation autoTurnCallback;

    /**
     * Returned by getReaderClickStrategy while there is no inner view, so callers get a listener
     * even before setTurnType.
     */
    public EmptyGestureListener defaultClickStrategy = new EmptyGestureListener();


    public NorvezaReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NorvezaReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvezaReaderView(Context context) {
        super(context);
    }

    /**
     * Nothing is forwarded here. If an inner view is already built, the new values reach it only
     * when setTurnType later rebuilds it, as switchToVertical does when the reader differs.
     */
    @Override
    public void bindReader(Reader reader, ReadController readController, List<Extension> extensions, List<Drawer> pageExtensions) {
        mReader = reader;
        this.readController = readController;
        this.extensions = extensions;
        this.pageExtensions = pageExtensions;
    }

    @Override
    public void onStart() {
        if (innerView != null) {
            innerView.onStart();
        }
    }

    @Override
    public void onResume() {
        if (innerView != null) {
            innerView.onResume();

        }

        // In scroll mode (5) header and footer are rebound with the cached chapter's mark info, or
        // with null when no chapter is cached. In the other modes each page shows its own.
        if (turnType == 5 && readController != null && readController.getPageLayer() != null) {
            PageLoader pageLoader = readController.getPageLayer();
            if (readController.getChapterCache() != null) {
                pageLoader.bindHeaderAndFooter(this, readController.getChapterCache().getMarkInfo());
            } else {
                pageLoader.bindHeaderAndFooter(this, null);
            }
        }


    }

    @Override
    public void onPause() {
        if (innerView != null) {
            innerView.onPause();
        }
    }

    @Override
    public void onStop() {
        if (innerView != null) {
            innerView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (innerView != null) {
            innerView.onDestroy();
        }
    }

    /**
     * Reports false while no inner view exists.
     */
    @Override
    public boolean isCreated() {
        return innerView != null ? innerView.isCreated() : false;
    }

    @Override
    public void invalidateView() {
        if (innerView != null) {
            innerView.invalidateView();
        }
    }

    @Override
    public void setReaderListener(MarkInfo markInfo) {
        if (innerView != null) {
            innerView.setReaderListener(markInfo);
        }
    }

    @Override
    public void setResizeScreenHandler(ResizeHandler resizeHandler) {
        if (innerView != null) {
            innerView.setResizeScreenHandler(resizeHandler);
        }
    }

    @Override
    public void updateContent(Runnable postTask) {
        if (innerView != null) {
            innerView.updateContent(postTask);
        }
    }

    @Override
    public ViewGroup getReaderView() {
        // Null before setTurnType.
        return innerView != null ? innerView.getReaderView() : null;
    }

    @Override
    public void onPageShown(AbstractPageView pageView) {
        if (innerView != null) {
            innerView.onPageShown(pageView);
        }
    }

    @Override
    public void onPageHidden(AbstractPageView pageView) {
        if (innerView != null) {
            innerView.onPageHidden(pageView);
        }
    }

    @Override
    public void onPageUpdated(AbstractPageView pageView) {
        if (innerView != null) {
            innerView.onPageUpdated(pageView);
        }
    }

    /**
     * 该方法直接影响到横竖屏转换，必须要小心处理, 要做好旧View的销毁
     */
    @Override
    public void setTurnType(int turnType) {
        // Stored before the switch, so getTurnType and onResume already see the new mode.
        this.turnType = turnType;
        // 5: 垂直连续翻页
        if (turnType == 5) {
            switchToVertical();
        } else {
            switchToHorizontal(turnType);
        }
    }

    /**
     * 切换到水平阅读，先移除已有的Header和Footer层
     */
    private void switchToHorizontal(int turnType) {
        // Runs on every paged switch, even when the layout is kept, so a header and footer bound
        // to this frame in scroll mode do not stay over the paged pages.
        removeHeaderAndFooter();

        // An existing horizontal layout only changes its turn type and is not rebuilt, unless the
        // reader it was bound to has been destroyed (its layers emptied): a new reader gets a new one.
        if (innerView instanceof ReaderPageLayout && innerView.isCreated()) {
            innerView.setTurnType(turnType);
            return;
        }
        // Reached when coming from scroll mode, or when the paged layout's reader was destroyed.
        // The old view is destroyed before its root leaves this frame.
        if (innerView != null) {
            innerView.onDestroy();
            removeView(innerView.getReaderView());
        }

        innerView = new ReaderPageLayout(getContext());
        // Bound before its turn type is set and before it is added to the frame. The vertical path
        // does the reverse: it adds the view first and binds it last.
        innerView.bindReader(mReader, readController, extensions, pageExtensions);
        innerView.setTurnType(turnType);

        // The inner view fills the whole frame.
        addView(innerView.getReaderView(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * 水平阅读转换成垂直阅读的时候，会保留一份Header和Footer层
     */
    private void switchToVertical() {
        // Already vertical for this reader: nothing is rebuilt, and header and footer are kept. A
        // vertical view left by a destroyed reader is replaced by one bound to the new reader.
        if (innerView instanceof NorvezaVerticalReaderView && verticalReader == mReader) {
            return;
        }
        if (innerView != null) {
            innerView.onDestroy();
            removeView(innerView.getReaderView());
        }
        // The header and footer of a destroyed reader's vertical view are bound to that reader.
        if (innerView instanceof NorvezaVerticalReaderView) {
            removeHeaderAndFooter();
        }

        innerView = new NorvezaVerticalReaderView(getContext());
        // Compared by reference at the top of this method, to tell whether the vertical view
        // belongs to the current reader.
        verticalReader = mReader;
        ((NorvezaVerticalReaderView) innerView).setCheckFooterAndHeaderCallback(this);
        addView(innerView.getReaderView(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Bound only after it is in the frame.
        innerView.bindReader(mReader, readController, extensions, pageExtensions);

    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public int getTurnType() {
        return turnType;
    }

    /**
     * Returns null before setTurnType. The stored callback is given to the inner view again first,
     * because a rebuilt inner view would not have it.
     */
    @Override
    public AutoTurnAnimation startAutoTurn() {
        AutoTurnAnimation turnAnimation = null;
        if (innerView != null) {
            innerView.setAutoTurnCallback(autoTurnCallback);
            turnAnimation = innerView.startAutoTurn();
        }
        return turnAnimation;
    }

    /**
     * This method and the following turn and auto-turn calls use the inner view without a null
     * check, so they need setTurnType to have run.
     */
    @Override
    public boolean isAutoTurn() {
        return innerView.isAutoTurn();
    }

    @Override
    public boolean isPageTurning() {
        return innerView.isPageTurning();
    }

    @Override
    public void exitAutoTurn() {
        innerView.exitAutoTurn();
    }

    @Override
    public int turnNextPage(MotionEvent e) {
        return innerView.turnNextPage(e);
    }

    @Override
    public int turnPrevPage(MotionEvent e) {
        return innerView.turnPrevPage(e);
    }

    /**
     * Stored as well as forwarded, so startAutoTurn can reapply it after the inner view is
     * rebuilt.
     */
    @Override
    public void setAutoTurnCallback(PageAnimation autoTurnCallback) {
        this.autoTurnCallback = autoTurnCallback;
        innerView.setAutoTurnCallback(autoTurnCallback);
    }

    @Override
    public void setAutoTurnSpeed(float speed) {
        innerView.setAutoTurnSpeed(speed);
    }

    @Override
    public void resumeAutoTurn() {
        innerView.resumeAutoTurn();
    }

    @Override
    public void pauseAutoTurn() {
        innerView.pauseAutoTurn();
    }

    @Override
    public EmptyGestureListener getReaderClickStrategy() {
        return innerView != null ? innerView.getReaderClickStrategy() : defaultClickStrategy;
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
        if (innerView != null) {
            innerView.updateParams(readerParams);
        }
    }


    /**
     * Called by the vertical view. It rebinds with the same rule as onResume, but without checking
     * the turn type.
     */
    @Override
    public void checkFooterAndHeader() {
        updateMark();
    }

    /**
     * 每次更新当前View的mark状态
     */
    private void updateMark() {
        if (readController != null && readController.getPageLayer() != null) {
            PageLoader pageLoader = readController.getPageLayer();

            if (pageLoader != null) {
                if (readController.getChapterCache() != null) {
                    pageLoader.bindHeaderAndFooter(this, readController.getChapterCache().getMarkInfo());
                } else {
                    pageLoader.bindHeaderAndFooter(this, null);
                }
            }
        }
    }

    /**
     * 移除当前的Header和Footer
     */
    private void removeHeaderAndFooter() {

        // Looks up the same ids that HeaderFooterManager gives its views; a missing view is simply
        // skipped.
        View header = findViewById(R.id.header_view);
        if (header != null) {
            removeView(header);
        }
        View footer = findViewById(R.id.footer_view);
        if (footer != null) {
            removeView(footer);
        }
    }


    /**
     * Overrides View.getRootView, so any caller of it on this view gets this frame instead of the
     * top of the window's hierarchy.
     */
    @Override
    public ViewGroup getRootView() {
        return this;
    }
}
