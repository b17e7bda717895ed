/*
 * Routes reader gestures and canvas drawing to one swappable TouchPageAnimation, and turns that
 * animation's callbacks into page-turn decisions on the ReadController. When the animation asks
 * whether a page exists, canTurnNext or canTurnPrev stores the controller's MarkInfo in
 * pendingTurn and starts the turn. When the animation reports a state change, finishPendingTurn
 * consumes pendingTurn, swaps page visibility and notifies the PageTurnNotifier. setAnimationType
 * swaps in another animation by numeric type and carries over only the auto-turn duration.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.PageTurnNotifier;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.extension.Renderer;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.view.gl.PageTriple;
import com.bravadex.android.readsdk.view.gl.TextureHost;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 翻页动画控制器
 */
public class PageAnimationController implements Extension, GestureListener, Renderer {

    /**
     * 翻页动画控制类
     */
    private TouchPageAnimation animation;
    private final ReadController readController;
    private final PageTurnNotifier callbackManager;
    private Reader reader;
    private PageTurnListener listener;
    /**
     * The turn in progress, set by canTurnNext and canTurnPrev and cleared by finishPendingTurn;
     * while it is non-null and isTurnAnimated is true, a turn counts as still running.
     */
    protected MarkInfo pendingTurn;
    private boolean enable = true;
    /**
     * Last type passed to setAnimationType; it starts at 0 while the constructor builds a
     * CoverPageAnimation, which setAnimationType selects with type 4.
     */
    private int animationType = 0;

    public interface PageTurnListener {
        void onPageShown(AbstractPageView pageView);
    }

    public PageAnimationController(Reader reader, PageTurnListener listener) {
        this.listener = listener;
        this.reader = reader;
        readController = reader.getReadController();
        callbackManager = reader.getCallbackManager();
        // animationCallback is a field initializer, which Java runs before the constructor body,
        // so it is already set here.
        animation = new CoverPageAnimation(readController, reader, animationCallback);
    }

    /**
     * 向后翻页
     *
     * @return 是否能向后翻页
     */
    public boolean canTurnNext() {
        // The turn is started through turnToNext whatever the type check says; the returned value
        // comes from the type check alone, and turnToNext's result is dropped.
        pendingTurn = readController.getStartMarkInfo();
        boolean isTurnEnable = pendingTurn.getTurnType() != 4
                && pendingTurn.getTurnType() != 3
                && pendingTurn.getTurnType() != 9;
        turnToNext(pendingTurn);
        return isTurnEnable;
    }

    /**
     * 向前翻页
     *
     * @return 是否能向前翻页
     */
    public boolean canTurnPrev() {
        // Same pattern as canTurnNext but for the previous page, with 8, 7 and 9 as the types that
        // block the turn.
        pendingTurn = readController.getEndMarkInfo();
        boolean b = pendingTurn.getTurnType() != 8
                && pendingTurn.getTurnType() != 7
                && pendingTurn.getTurnType() != 9;
        turnToPrev(pendingTurn);
        return b;
    }

    public boolean isAutoTurn() {
        return animation != null && animation.isAutoTurn();
    }

    /**
     * 开始自动翻页，没有动画时返回null
     */
    public AutoTurnAnimation startAutoTurn() {
        if (animation == null) {
            return null;
        }
        return animation.startAutoTurn();
    }

    @Override
    public ExtensionListener getListener() {
        return null;
    }

    @Override
    public Renderer getRenderer() {
        // The controller is its own renderer and gesture listener, so drawing and touch input
        // reach the animation through the methods below.
        return this;
    }

    @Override
    public GestureListener getGestureListener() {
        return this;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        animation.draw(canvas);
        return false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onDrawItem(TextureHost host, int index, int count) {

    }

    @Override
    public void onPause() {
        if (animation != null) {
            animation.onPause();
        }
    }

    @Override
    public void onResume() {
        if (animation != null) {
            animation.onResume();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onTouch(TextureHost host) {
        return false;
    }

    public void reset() {
        // Only delegates to the animation's computeScroll; pendingTurn and the animation type are
        // left as they are.
        animation.computeScroll();
    }

    //绑定动画事件监听
    private final PageAnimation.PageTurnCallback animationCallback = new PageAnimation.PageTurnCallback() {
        @Override
        public boolean hasPrevPage() {
            return canTurnPrev();
        }

        @Override
        public boolean hasNext() {
            return canTurnNext();
        }

        @Override
        public Pair<Boolean, MarkInfo> getTurnResult() {
            return getNextTurnState();
        }

        @Override
        public void onTurnCancelled() {
            // On a cancelled turn the current page is announced again; nothing is sent when there
            // is no holder, no page view or no listener.
            PageViewHolder holder = readController.getCurrentPageCanvas();
            if (holder != null && holder.getPageView() != null) {
                if (listener != null) {
                    listener.onPageShown(holder.getPageView());
                }
            }
        }

        @Override
        public void onTurnStateChanged(boolean finished) {
            finishPendingTurn();
        }

        @Override
        public boolean isAutoTurnEnabled() {
            // Same rule as isPageTurning: during auto turn a running animation also counts,
            // otherwise only an animated pending turn does.
            if (isAutoTurn()) {
                return animation.isAnimating() || (pendingTurn != null && pendingTurn.isTurnAnimated());
            }
            return pendingTurn != null && pendingTurn.isTurnAnimated();
        }
    };

    private void finishPendingTurn() {
        // Cleared first so a nested call finds no pending turn; a turn that was not animated needs
        // no page swap and ends here.
        MarkInfo markInfo = pendingTurn;
        pendingTurn = null;
        if (markInfo == null || !markInfo.isTurnAnimated()) {
            return;
        }
        // Horizontal turns swap in the next page's canvas, all other turns the previous page's.
        boolean isHorizontalTurn = markInfo.isHorizontalTurn();
        if (isHorizontalTurn) {
            updatePageVisibility(true, animation.isCancelled());
        } else {
            updatePageVisibility(false, animation.isCancelled());
        }
        // A completed turn notifies listeners, marks the page for refresh with true and restarts
        // auto turning; a cancelled one only marks it with false.
        if (!animation.isCancelled()) {
            dispatchTurnCallback();
            readController.setPageNeedsRefresh(markInfo, true);
            animation.restartAutoTurn();
        } else {
            readController.setPageNeedsRefresh(markInfo, false);
        }
    }

    /**
     * Shows the adjacent page and hides the current one, or on cancel hides only the adjacent
     * page. A null holder ends the call without touching the current page; a null adjacent view
     * skips to hiding the current page.
     */
    private void updatePageVisibility(boolean toNext, boolean cancelled) {
        PageViewHolder holder;
        if (toNext) {
            holder = readController.getNextPageCanvas();
        } else {
            holder = readController.getPrevPageCanvas();
        }
        if (holder == null) {
            return;
        }
        AbstractPageView pageView = holder.getPageView();
        if (pageView != null) {
            if (cancelled) {
                pageView.setVisibility(View.INVISIBLE);
                pageView.onPageHide();
                return;
            } else {
                pageView.setVisibility(View.VISIBLE);
                reader.getReadView().onPageShown(pageView);
            }
        }
        AbstractPageView currentView = readController.getCurrentPageCanvas().getPageView();
        if (currentView != null) {
            currentView.setVisibility(View.INVISIBLE);
            currentView.onPageHide();
        }
    }

    private void dispatchTurnCallback() {
        // The previous direction is checked first; if the animation reports neither direction, no
        // notification is sent.
        if (animation.isTurningPrev()) {
            callbackManager.notifyPrevPageTurn(animation.hasMoved());
        } else if (animation.isTurningNext()) {
            callbackManager.notifyNextPageTurn(animation.hasMoved());
        }
    }

    public void onPageViewChanged(AbstractPageView pageView) {

    }

    @Override
    public boolean onDown(MotionEvent event) {
        return animation.onDown(event);
    }

    @Override
    public boolean notifyDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return animation.onUp(event);
    }

    @Override
    public void notifyEnd(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return animation.onSingleTapUp(event);
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    /**
     * Scroll and fling both feed only the latest event e2 to onTouchMove; distances and velocities
     * are ignored.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return animation.onTouchMove(e2);
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return animation.onTouchMove(e2);
    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onCancel(MotionEvent event) {
        // A cancelled gesture is finished like a lifted finger, and the result is dropped.
        animation.onUp(event);
    }

    @Override
    public void onAttach(PageTriple pageTriple) {
    }

    /**
     * 向后翻页
     *
     * @return 是否能向后翻页
     */
    protected boolean turnToNext(MarkInfo markInfo) {
        return handleTurn(markInfo, true);
    }

    /**
     * 处理向后翻页
     *
     * @return 是否能向后翻页
     */
    protected boolean handleTurn(MarkInfo markInfo, boolean next) {
        // Direction is reset before each attempt and set to its end value when no animated turn is
        // possible. For example, a non-animated mark info of type 4 fires notifyLastPageReached,
        // sets the direction to end and returns false; type 9 skips the notification.
        animation.resetDirection();
        if (markInfo.isTurnAnimated()) {
            // The turn-next notice is sent only when next is true, but the animation is started
            // forward either way.
            if (next) {
                callbackManager.notifyTurnNextPage();
            }
            animation.startTurnNext();
            return true;
        } else {
            if (9 != markInfo.getTurnType()) {
                callbackManager.notifyLastPageReached();
            }
        }
        animation.setDirectionEnd();
        return false;
    }

    /**
     * 向前翻页
     *
     * @return 是否能向前翻页
     */
    protected boolean turnToPrev(MarkInfo markInfo) {
        // Mirrors handleTurn for the previous page, reporting notifyFirstPageReached when a
        // non-animated turn of any type except 9 cannot proceed.
        animation.resetDirection();
        if (markInfo.isTurnAnimated()) {
            callbackManager.notifyTurnPrevPage();
            animation.startTurnPrev();
            return true;
        } else {
            if (9 != markInfo.getTurnType()) {
                callbackManager.notifyFirstPageReached();
            }
        }
        animation.setDirectionEnd();
        return false;
    }

    public int getAnimationType() {
        return animationType;
    }

    /**
     * 设置翻页方式。
     *
     * @param animationType 翻页方式
     */
    public void setAnimationType(int animationType) {
        if (reader == null) {
            return;
        }
        // Read from the outgoing animation before it is replaced, so the new one keeps the same
        // auto-turn duration.
        int autoTurnDuration = animation.getAutoTurnDuration();
        this.animationType = animationType;
        // Types without a case, such as 5, leave the current animation in place although
        // animationType is still updated.
        switch (animationType) {
            case 4:
                animation = new CoverPageAnimation(readController, reader, animationCallback);
                break;

            case 6:
                animation = new ScrollAnimation(readController, reader, animationCallback);
                break;
            case 2:
                animation = new CoverAnimation(readController, reader, animationCallback);
                break;
            case 3:
                animation = new FadePageAnimation(readController, reader, animationCallback);
                break;
            case 0:
                animation = new NonePageAnimation(readController, reader, animationCallback);
                break;
            case 1:
                animation = new SimulationPageAnimation(readController, reader, animationCallback);
                break;
        }
        animation.setAutoTurnDuration(autoTurnDuration);
    }

    /**
     * 用于自动滚动的时需要通知
     */
    public void setAutoTurnCallback(com.bravadex.android.readsdk.extension.animation.PageAnimation callback) {
        // Only the current animation receives this; an animation created later by setAnimationType
        // does not get it from here.
        animation.setAutoTurnCallback(callback);
    }

    /**
     * 设置自动翻页速度
     *
     * @param perPageTime 每页耗时
     */
    public void setAutoTurnSpeed(float perPageTime) {
        animation.setAutoTurnSpeed(perPageTime);
    }

    /**
     * 更新参数。
     *
     * @param params 参数设置。
     */
    public void updateParams(ReaderParams params) {
        if (animation != null) {
            animation.updateParams(params);
        }
    }

    private Pair<Boolean, MarkInfo> getNextTurnState() {
        // canTurnNext sets pendingTurn and starts a forward turn, and the pair carries that fresh
        // pendingTurn alongside the type check result.
        boolean canTurnNext = canTurnNext();
        return new Pair<Boolean, MarkInfo>(canTurnNext, pendingTurn);
    }

    /**
     * 是否正在进行翻页
     *
     * @return true 正在翻页  否则false
     */
    public boolean isPageTurning() {
        if (isAutoTurn()) {
            //正在动画中
            //正在进行pending操作
            return animation != null && (animation.isAnimating()
                    || (pendingTurn != null && pendingTurn.isTurnAnimated()));
        }
        return pendingTurn != null && pendingTurn.isTurnAnimated();
    }

    /**
     * 退出自动翻页
     */
    public void exitAutoTurn() {
        if (animation == null) {
            return;
        }
        animation.stopAutoTurn();
    }

    public int turnNextPage(MotionEvent e) {
        // The event is not used; the result is whatever the animation's turnNextPage returns.
        return animation.turnNextPage();
    }

    public int turnPrevPage(MotionEvent e) {
        return animation.turnPrevPage();
    }

}
