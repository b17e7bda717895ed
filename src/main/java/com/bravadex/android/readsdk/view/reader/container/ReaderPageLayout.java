/*
 * A FrameLayout that stacks page views as children and treats the topmost AbstractPageView as the
 * current page. Touch input goes to a GestureHandler, page turning and auto-turn to a
 * PageAnimationController, and size changes to a ResizeController. bindReader must run before most
 * other calls, because several methods use the animation controller without a null check. The page
 * show, hide and update callbacks re-post themselves to the main thread, reorder the child stack
 * and trim it to three children. Evicted page views are destroyed and handed back to the
 * ReadController. After the children draw, extension renderers and drawers paint over them.
 */
package com.bravadex.android.readsdk.view.reader.container;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.Renderer;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.anim.PageAnimationController;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.extension.highlight.Drawer;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.page.drawer.ColorBitmapDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.view.EmptyGestureListener;
import com.bravadex.android.readsdk.view.GestureHandler;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.gl.LayerSet;
import com.bravadex.android.readsdk.view.gl.PageTriple;
import com.bravadex.android.readsdk.view.resize.ResizeController;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.List;

public class ReaderPageLayout extends FrameLayout implements ReadView {

    private Reader mReader;

    /**
     * Supplies the previous, current and next page canvases for updateContent, and takes back page
     * views evicted from the child stack via bindPageView.
     */
    private ReadController pageRecycler;

    /**
     * This is the caller's own list: bindReader appends the auto-turn controller to it and
     * onDetachedFromWindow removes it again, so the caller sees both changes.
     */
    private List<Extension> extensions;

    private List<Drawer> drawExtensions;

    /**
     * Receives the extension list in bindReader; isCreated reports its state.
     */
    private final LayerSet viewCreator;
    private ResizeController resizeHandler;

    /**
     * Every touch event reaching this layout is routed here by dispatchTouchEvent.
     */
    private final GestureHandler touchDispatcher;

    /**
     * Null until bindReader runs; methods that dereference it without a check throw
     * NullPointerException if called before binding.
     */
    private PageAnimationController autoTurnController;

    /**
     * Only the reader-independent helpers are built here; the resize and animation controllers
     * need a Reader and are created in bindReader.
     */
    public ReaderPageLayout(Context context) {
        super(context);
        touchDispatcher = new GestureHandler(context);
        viewCreator = new LayerSet();
    }

    /**
     * The auto-turn controller is appended to the extension list before that list reaches the
     * layer set and gesture handler, so both include it. A second call creates and appends another
     * controller.
     */
    @Override
    public void bindReader(final Reader reader, ReadController pageRecycler,
                           List<Extension> extensions, List<Drawer> drawExtensions) {
        mReader = reader;
        this.pageRecycler = pageRecycler;
        resizeHandler = new ResizeController(reader);

        // Routes the controller's page-shown notifications through this layout's onPageShown so
        // the child stack follows the animation.
        autoTurnController = new PageAnimationController(reader, new PageAnimationController.PageTurnListener() {
            @Override
            public void onPageShown(AbstractPageView pageView) {
                ReaderPageLayout.this.onPageShown(pageView);
            }
        });
        extensions.add(autoTurnController);
        this.extensions = extensions;
        this.drawExtensions = drawExtensions;
        viewCreator.setLayers(extensions);
        touchDispatcher.setExtensions(this.extensions);
    }

    /**
     * Destroys the resize controller and each AbstractPageView child, but leaves the children
     * attached to the layout.
     */
    @Override
    public void onDestroy() {
        if (resizeHandler != null) {
            resizeHandler.onDestroy();
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof AbstractPageView) {
                ((AbstractPageView) view).onDestroy();
            }
        }
    }

    @Override
    public boolean isCreated() {
        return viewCreator.isCreated();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // The resize runs only when a dimension really changes; the first layout from 0x0 counts
        // as a change.
        if (oldw != width || oldh != height) {
            resizeContent(width, height);
        }
    }

    /**
     * Does nothing before bindReader. The callback sends the full view size to extension
     * listeners, and the page size chosen by the controller to extension renderers.
     */
    public void resizeContent(final int width, final int height) {
        if (resizeHandler != null) {
            resizeHandler.requestResize(width, height, new ResizeController.ResizeCallback() {
                @Override
                public void onSizeChanged() {
                    ReaderPageLayout.this.layoutExtensions(width, height);
                }

                @Override
                public void onPageSizeSet(int pageWidth, int pageHeight) {
                    ReaderPageLayout.this.notifyExtensionsSizeChanged(pageWidth, pageHeight);
                }
            });
        }
    }

    /**
     * Renderers receive the page size reported by ResizeController, which can differ from the view
     * size that listeners get in layoutExtensions.
     */
    private void notifyExtensionsSizeChanged(int pageWidth, int pageHeight) {
        if (extensions != null) {
            for (Extension extension : extensions) {
                Renderer renderer = extension.getRenderer();
                if (renderer != null) {
                    renderer.onSizeChanged(pageWidth, pageHeight);
                }
            }
        }
    }

    private void layoutExtensions(int width, int height) {
        List<Extension> list = extensions;
        if (list == null) {
            return;
        }
        for (Extension extension : extensions) {
            ExtensionListener listener = extension.getListener();
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
        }
    }

    /**
     * Children draw first, so renderers and drawers overlay the pages. Extensions must be enabled
     * for their renderer to draw; drawers have no enable check, and null entries are skipped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (extensions != null) {
            for (Extension extension : extensions) {
                if (extension.isEnable()) {
                    Renderer renderer = extension.getRenderer();
                    if (renderer != null) {
                        renderer.onDraw(canvas);
                    }
                }
            }
        }
        if (drawExtensions != null) {
            for (Drawer drawExtension : drawExtensions) {
                if (drawExtension == null) {
                    continue;
                }
                drawExtension.onDraw(canvas);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The framework calls computeScroll during drawing, so the controller is reset on every
        // draw pass; this throws before bindReader.
        autoTurnController.reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (extensions != null) {
            // The controller is not re-added when the view is attached again; only another
            // bindReader call puts it back.
            extensions.remove(autoTurnController);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void invalidateView() {
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }

    @Override
    public void setResizeScreenHandler(ResizeHandler handler) {
        if (resizeHandler != null) {
            resizeHandler.setResizeScreenHandler(handler);
        }
    }

    @Override
    public void updateContent(Runnable onContentReady) {
        if (onContentReady != null) {
            // Both tasks go through post, so onContentReady runs before the ShowPageTask queued
            // below.
            post(onContentReady);
        }
        if (pageRecycler != null) {
            // Takes a snapshot of the three page canvases; the page is shown only if the triple
            // reports itself enabled.
            PageTriple pageTriple = new PageTriple(pageRecycler.getPrevPageCanvas(), pageRecycler.getCurrentPageCanvas(),
                                                   pageRecycler.getNextPageCanvas());
            if (pageTriple.isEnable()) {
                post(new ShowPageTask(pageTriple));
            }
        }
    }

    @Override
    public void updateParams(ReaderParams params) {
        // Transparent is set first so that a ColorBitmapDrawer strategy can then apply its own
        // background; other strategies leave the view transparent.
        setBackgroundColor(Color.TRANSPARENT);
        if (mReader == null) {
            return;
        }
        PageDrawer paginateStrategy = mReader.getPaginateStrategy();
        if (paginateStrategy instanceof ColorBitmapDrawer) {
            paginateStrategy.applyBackground(this, params);
        }
        if (autoTurnController != null) {
            autoTurnController.updateParams(params);
        }
    }

    /**
     * Runs on the main thread through post and shows the triple's current page if that holder has
     * a view; currentPage itself is dereferenced without a null check.
     */
    private class ShowPageTask implements Runnable {
        private final PageTriple pageTriple;

        private ShowPageTask(PageTriple pageTriple) {
            this.pageTriple = pageTriple;
        }

        @Override
        public void run() {
            PageViewHolder cur = pageTriple.currentPage;
            if (cur.getPageView() != null) {
                onPageShown(cur.getPageView());
            }
        }
    }

    /**
     * This and the following auto-turn methods forward to the controller without a null check,
     * unlike setTurnType and getTurnType.
     */
    @Override
    public boolean isPageTurning() {
        return autoTurnController.isPageTurning();
    }

    @Override
    public void exitAutoTurn() {
        autoTurnController.exitAutoTurn();
    }

    @Override
    public int turnNextPage(MotionEvent e) {
        return autoTurnController.turnNextPage(e);
    }

    @Override
    public int turnPrevPage(MotionEvent e) {
        return autoTurnController.turnPrevPage(e);
    }

    @Override
    public void setAutoTurnCallback(PageAnimation mCallback) {
        autoTurnController.setAutoTurnCallback(mCallback);
    }

    @Override
    public void setAutoTurnSpeed(float value) {
        autoTurnController.setAutoTurnSpeed(value);
    }

    @Override
    public void resumeAutoTurn() {
        autoTurnController.onResume();
    }

    @Override
    public void pauseAutoTurn() {
        autoTurnController.onPause();
    }

    @Override
    public EmptyGestureListener getReaderClickStrategy() {
        return clickStrategy;
    }

    /**
     * Each gesture is forwarded to the topmost page view and returns false when none is attached.
     * A long press is passed on as notifyDown, not as a separate long-press call.
     */
    public EmptyGestureListener clickStrategy = new EmptyGestureListener() {

        @Override
        public boolean notifyDown(MotionEvent e) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.notifyDown(e);
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.onDown(e);
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.onUp(e);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.onSingleTapUp(e);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.isReleaseOnScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.isReleaseOnFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                return pageView.notifyDown(e);
            }
            return false;
        }

        // The void callbacks simply do nothing when no page view is attached.
        @Override
        public void onCancel(MotionEvent e) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                pageView.onCancel(e);
            }
        }

        @Override
        public void notifyEnd(MotionEvent ev) {
            AbstractPageView pageView = getCurrentPageView();
            if (pageView != null) {
                pageView.notifyEnd(ev);
            }
        }
    };

    @Override
    public boolean isAutoTurn() {
        return autoTurnController.isAutoTurn();
    }

    /**
     * The listener argument is ignored.
     */
    @Override
    public void setReaderListener(MarkInfo readViewListener) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The GestureHandler decides delivery and the result; FrameLayout's own dispatch to
        // children is not called from here.
        return touchDispatcher.dispatchTouchEvent(ev);
    }

    /**
     * Public so that another ReaderPageLayout can release a view it owns; it uses the protected
     * ViewGroup detach, which skips the layout request that removeView makes.
     */
    public void detachChildView(View view) {
        if (view != null) {
            detachViewFromParent(view);
        }
    }

    @Override
    public void setTurnType(int type) {
        if (autoTurnController == null) {
            return;
        }
        autoTurnController.setAnimationType(type);
    }

    @Override
    public int getTurnType() {
        if (autoTurnController == null) {
            // Fallback value reported before bindReader has created the controller.
            return 4;
        }
        return autoTurnController.getAnimationType();
    }

    @Override
    public AutoTurnAnimation startAutoTurn() {
        return autoTurnController.startAutoTurn();
    }

    /**
     * True when the calling thread's Looper is not the main one, including threads with no Looper.
     */
    private boolean isOffMainThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /**
     * Off the main thread the call is re-posted and handled later. A view with another parent, or
     * none, is moved here, resumed, shown and appended on top, and only in this case is the
     * controller told. A view already on top is left alone. A lower child is resumed, shown and
     * brought to the front.
     */
    @Override
    public void onPageShown(final AbstractPageView pageView) {
        if (pageView == null) {
            return;
        }
        if (isOffMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onPageShown(pageView);
                }
            });
            return;
        }
        // Since a null parent is never this, the condition amounts to the parent not being this
        // layout.
        if (pageView.getParent() == null || pageView.getParent() != this) {
            ViewParent view = pageView.getParent();
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) pageView.getParent();
                parent.removeView(pageView);
            }
            pageView.onResume();
            pageView.setVisibility(View.VISIBLE);
            addView(pageView);
            autoTurnController.onPageViewChanged(pageView);
        } else if (indexOfChild(pageView) == getChildCount() - 1) {
            return;
        } else {
            pageView.onResume();
            pageView.setVisibility(View.VISIBLE);
            pageView.bringToFront();
        }
    }

    /**
     * Re-posts itself off the main thread, then detaches the view if its parent is any
     * ReaderPageLayout, including this one, so it can be reinserted at a chosen index.
     */
    @Override
    public void onPageHidden(final AbstractPageView pageView) {
        if (pageView == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onPageHidden(pageView);
                }
            });
            return;
        }
        if (pageView.getParent() != null && (pageView.getParent() instanceof ReaderPageLayout)) {
            ((ReaderPageLayout) pageView.getParent()).detachChildView(pageView);
        }
        // With no children the view is added as the only child and stays visible. Otherwise it
        // goes just below the top child and turns invisible. For example, with [A,B,C], a hidden D
        // is inserted at index 2, giving [A,B,D,C].
        if (getChildCount() == 0) {
            addView(pageView);
        } else if (getChildCount() == 1) {
            addView(pageView, getChildCount() - 1);
            pageView.setVisibility(View.INVISIBLE);
        } else {
            addView(pageView, getChildCount() - 1);
            pageView.setVisibility(View.INVISIBLE);
        }
        // Only the topmost three children are kept; older page views are destroyed and handed back
        int childCount = getChildCount();
        // childCount is read once; each pass removes the bottom child, so the loop runs childCount
        // minus three times. For [A,B,D,C] it runs once and evicts A, leaving [B,D,C]. Children
        // that are not page views are removed but neither destroyed nor recycled.
        for (int i = 0; i < childCount - 3; i++) {
            View child = getChildAt(0);
            removeView(child);
            if (child instanceof AbstractPageView) {
                ((AbstractPageView) child).onDestroy();

                pageRecycler.bindPageView((AbstractPageView) child);
            }
        }
    }

    /**
     * Same threading and detach steps as onPageHidden, but the view is placed two below the top,
     * and it is made invisible even when it becomes the only child.
     */
    @Override
    public void onPageUpdated(final AbstractPageView pageView) {
        if (pageView == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onPageUpdated(pageView);
                }
            });
            return;
        }
        if (pageView.getParent() != null && (pageView.getParent() instanceof ReaderPageLayout)) {
            ((ReaderPageLayout) pageView.getParent()).detachChildView(pageView);
        }
        // With [A] the view goes to index 0, giving [D,A]. With [A,B,C] it goes to index 1, giving
        // [A,D,B,C], and the trim below evicts A to leave [D,B,C].
        if (getChildCount() == 0) {
            addView(pageView);
        } else if (getChildCount() == 1) {
            addView(pageView, getChildCount() - 1);
        } else {
            addView(pageView, getChildCount() - 2);
        }
        pageView.setVisibility(View.INVISIBLE);
        int childCount = getChildCount();

        // Only the topmost three children are kept; older page views are destroyed and handed back
        for (int i = 0; i < childCount - 3; i++) {
            View child = getChildAt(0);
            removeView(child);
            if (child instanceof AbstractPageView) {
                ((AbstractPageView) child).onDestroy();
                AbstractPageView pv = (AbstractPageView) child;
                pageRecycler.bindPageView(pv);
            }
        }
    }

    /**
     * The lifecycle hooks from ReadView do nothing here; auto-turn pausing goes through
     * pauseAutoTurn and resumeAutoTurn instead.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Both the reader view and the root view are this layout itself.
     */
    @Override
    public ViewGroup getReaderView() {
        return this;
    }

    @Override
    public ViewGroup getRootView() {
        return this;
    }

    /**
     * Scans from the last child, which is drawn on top, downward and returns the first page view;
     * children that are not page views are skipped, and null means no page view is attached.
     */
    public AbstractPageView getCurrentPageView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof AbstractPageView) {
                return (AbstractPageView) child;
            }
        }
        return null;
    }
}
