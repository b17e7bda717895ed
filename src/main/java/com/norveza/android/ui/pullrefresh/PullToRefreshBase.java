/*
 * A vertical container stacks a loading header, a scrollable content view supplied by a subclass,
 * and a loading footer. It scrolls itself to reveal the header or footer when the user drags past
 * the content's top or bottom. Negative top and bottom padding keep header and footer hidden until
 * the container's own scrollY goes negative (header) or positive (footer). Touches pass through
 * onInterceptTouchEvent, which decides when to take over a drag, to onTouchEvent, which feeds the
 * scaled movement into pullHeader or pullFooter. On release it either starts a refresh or load and
 * calls the RefreshListener, or animates back. Both ends share the state codes 0 initial, 1 reset,
 * 2 pulling, 3 release to refresh and 4 refreshing, and callers end a refresh with
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norveza.controller.ui.R;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

/**
 * 功能描述：
 * <p>
 * 1、整个控件必须要有滑动型控件，用来实现内部组件的实例化，比如:
 * <p>
 * <pre>
 * {@link PullToRefreshBrowserView#createRefreshableView(android.content.Context, android.util.AttributeSet)}
 * </pre>
 * <p>
 * </p>
 * <p>
 * 2、可复写Header内容部分：比如复写仿ListView下拉刷新的Header，则重写：
 * <p>
 * <pre>
 * {@link PullToRefreshBrowserView#createHeaderLoadingLayout(android.content.Context, android.util.AttributeSet)}
 * </pre>
 * <p>
 * </p>
 * <p>
 * 3、可复写Footer的内容部分：比如复写仿ListView上拉加载更多的Footer，则重写：
 * <p>
 * <pre>
 * {@link PullToRefreshBrowserView#createFooterLoadingLayout(android.content.Context, android.util.AttributeSet)}
 * </pre>
 * <p>
 * </p>
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final String VIEWTAG = "PullToRefreshBase";
    // 拉动距离与滚动距离的比例
    private static final float PULL_OFFSET_RATIO = 2.5F;
    /**
     * Length of each smooth scroll animation. It is also the delay before listener callbacks and
     * before touch interception is re-enabled after a completion, all read through
     * getSmoothScrollDuration.
     */
    private static final long SCROLL_TO_DURATION = 150L;
    /**
     * Interval between SmoothScrollRunnable frames, about 60 updates per second.
     */
    private static final long POST_DELAYED_TIME = 16L;

    //HeaderLayout，用来标示下拉刷新,
    private LoadingLayout headerLayout;
    //下拉刷新的View(可以是定制的ListView等View)
    T refreshableView;
    //下拉刷新View的包装容器
    private FrameLayout refreshableViewContainer;
    // header或者footer初始化是否可用
    private boolean pullRefreshInitEnable = true;
    private boolean pullLoadInitEnable = true;
    //记录上次触摸Touch事件的Y坐标
    private float lastMotionY = -1;
    //FooterLayout
    private LoadingLayout footerLayout;
    //Scroll的临界值，单位px
    private int mTouchSlop;
    // 下拉刷新是否可用(头部刷新)
    private boolean mPullRefreshEnabled = true;
    // 上拉加载更多是否可用(底部加载)
    private boolean pullLoadEnabled = false;
    // scrollView滚动到结尾时候，是否可以上拉加载更多
    private boolean mScrollLoadEnabled = false;
    // interceptTouchEventEnabled可用则表示：onInterceptTouchEvent各种条件判断是否全部拦截下来
    // false：loading界面是不能滚动的
    private boolean interceptTouchEventEnabled = true;
    // 实现当前事件拦截到滚动后，需要ACTION_UP等事件的消耗
    private boolean isHandledTouchEvent = false;
    /**
     * Read by consumePendingIntercept on release; when true, the release goes to the
     * PullInterceptListener instead of starting a refresh or load.
     */
    private boolean interceptPending = false;

    // 状态：0 初始，1 复位，2 拉动中，3 释放即刷新，4 刷新中
    // Header的加载state
    private int headerState = 0;
    // Footer的加载state
    private int footerState = 0;

    /**
     * Receives onPullDownToRefresh or onPullUpToRefresh, posted one smooth scroll duration after
     * state 4 is entered.
     */
    private RefreshListener<T> refreshListener;

    // 最大的下拉滚动偏移量
    private int maxPullOffset = -1;

    // 是否正在复位中，防止Header抖动
    private boolean isReturning = false;

    // 平滑滚动任务
    private SmoothScrollRunnable smoothScrollRunnable;

    // Header内容高度
    private int headerContentSize;

    /**
     * Footer content height, clamped to at least 0 in updatePadding; pulling past it marks the
     * footer ready to load.
     */
    private int footerContentSize;

    // PullScroll滚动变化listener
    private PullScrollListener scrollListener;

    /**
     * Notified of state codes from pulls, resets, starts and completions.
     */
    private PullStateListener stateListener;
    // 拦截下拉时的listener
    private PullInterceptListener interceptListener;

    /**
     * constructor
     */
    public PullToRefreshBase(Context context) {
        super(context);
        // With null attrs the styled attributes hold no values, so getBoolean falls back to the
        // field defaults and both header and footer are created.
        init(context, null);
    }

    /**
     * constructor
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * constructor
     */
    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Builds the children in a fixed order: the content view from the subclass, then the subclass
     * hook init(Context), then header and footer according to the XML flags, then placing them
     * around the content. createRefreshableView runs inside the base constructor, before any
     * subclass field initializers, and a null content view aborts construction.
     */
    private void init(Context context, AttributeSet attrs) {
        //Get some xml attribute
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshBase);
        setOrientation(LinearLayout.VERTICAL);
        // Minimum finger travel in pixels before a move counts as a drag in onInterceptTouchEvent.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //1：initial Refreshable View
        refreshableView = createRefreshableView(context, attrs);
        if (refreshableView == null) {
            throw new NullPointerException("Refreshable view can not be null.");
        }

        // 2：refresh able view
        addRefreshableView(context, refreshableView);

        // 3：Subclass custom
        init(context);

        // The XML attribute overrides pullRefreshInitEnable; with no header, isPullRefreshEnabled
        // stays false whatever setPullRefreshEnabled is given.
        if (Boolean.valueOf(a.getBoolean(R.styleable.PullToRefreshBase_pullRefreshInitEnable, pullRefreshInitEnable))) {
            headerLayout = createHeaderLoadingLayout(context, attrs);
            headerLayout.setPullToRefreshView(this);
        }

        if (Boolean.valueOf(a.getBoolean(R.styleable.PullToRefreshBase_pullLoadInitEnable, pullLoadInitEnable))) {
            footerLayout = createFooterLoadingLayout(context, attrs);
            footerLayout.setPullToRefreshView(this);
        }

        // The TypedArray is returned to the system once both flags are read.
        a.recycle();

        //6：add loading layout as child view
        addHeaderAndFooter(context);

        // Add the listener
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs once after the first layout, when header and footer have measured heights, then
            // removes itself so later size changes go through onSizeChanged.
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Update the padding
                updatePadding();
                // Remove the listener
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Hides header and footer by setting the container's top padding to minus the header's
     * measured height and its bottom padding to minus the footer's, so at scrollY 0 only the
     * content shows. Example: a 120 px header and 80 px footer give top -120 and bottom -80. It
     * also caches the content sizes used as release thresholds in pullHeader, pullFooter and the
     * resets.
     */
    public void updatePadding() {
        int headerHeight = 0;
        if (null != headerLayout) {
            headerHeight = headerLayout.getContentSize();
        }
        int footerHeight = 0;
        if (null != footerLayout) {
            footerHeight = footerLayout.getContentSize();
        }
        if (footerHeight < 0) {
            footerHeight = 0;
        }
        if (headerHeight < 0) {
            headerHeight = 0;
        }
        headerContentSize = headerHeight;
        footerContentSize = footerHeight;

        int headerInitHeight = 0;
        int footerInitHeight = 0;
        if (headerLayout != null) {
            headerInitHeight = headerLayout.getMeasuredHeight();
        }
        if (footerLayout != null) {
            footerInitHeight = footerLayout.getMeasuredHeight();
        }

        // An unmeasured footer (height 0) falls back to its content size so it is still hidden;
        // the header has no such fallback.
        if (footerInitHeight == 0) {
            footerInitHeight = footerHeight;
        }

        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();

        // The current top and bottom padding are replaced; only left and right are kept.
        pTop = -headerInitHeight;
        pBottom = -footerInitHeight;
        setPadding(pLeft, pTop, pRight, pBottom);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputed on every size change so the cached content sizes and hiding padding follow
        // the current measurements.
        updatePadding();

        // Gives the content container the new full height, replacing the 0 it was added with.
        setRefreshableViewHeight(w, h);

        // 调用requestLayout来实现Header等的绘制
        post(new Runnable() {
            @Override
            public void run() {
                // Posted instead of called directly so the layout request runs after the layout
                // pass that caused this size change.
                requestLayout();
            }
        });

    }

    @Override
    public void setOrientation(int orientation) {
        // Header, content and footer must stack vertically; init sets VERTICAL before any child is
        // added.
        if (LinearLayout.VERTICAL != orientation) {
            throw new IllegalArgumentException("This class only supports VERTICAL orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * 功能描述：<br>
     * 1、控制Header的显示和隐藏（逻辑判断）；<br>
     * 2、实现Touch的响应以及事件Consume<br>
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (AppConfig.DEBUG) {
            AppLog.d(VIEWTAG, " onInterceptTouchEvent event.getY()=" + event.getY() + " mLastMotionY=" + lastMotionY);
            AppLog.d(VIEWTAG, " onInterceptTouchEvent ev=" + event.toString());
            AppLog.d(VIEWTAG, " onInterceptTouchEvent isInterceptTouchEventEnabled=" + isInterceptTouchEventEnabled());
            AppLog.d(VIEWTAG, " onInterceptTouchEvent isPullRefreshEnabled=" + isPullRefreshEnabled()
                    + " isReadyForPullDown:" + isReadyForPullDown());
            AppLog.d(VIEWTAG, " onInterceptTouchEvent isPullLoadEnabled=" + isPullLoadEnabled()
                    + " isReadyForPullUp:" + isReadyForPullUp());
        }

        // To avoid the interception when status is returning
        if (!isInterceptTouchEventEnabled()) {
            return false;
        }

        // Don't need to do anything if no pull mode is set
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }

        final int action = event.getAction();

        // After a gesture has been intercepted, the framework routes its later events straight to
        // onTouchEvent, so up or cancel only arrive here for gestures the children kept; the flag
        // is cleared and they pass through.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isHandledTouchEvent = false;
            return false;
        }

        if (AppConfig.DEBUG) {
            AppLog.d(VIEWTAG, " onInterceptTouchEvent mIsHandledTouchEvent=" + isHandledTouchEvent);
        }

        if (action != MotionEvent.ACTION_DOWN) {
            // 如果已经被接管了后面的事件，则直接拦截后面的Move等事件
            if (isHandledTouchEvent) {
                return true;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Records the start point; a down is never intercepted, so the child also receives
                // it and can scroll normally.
                lastMotionY = event.getY();
                isHandledTouchEvent = false;

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Positive deltaY means the finger moved down.
                float deltaY = event.getY() - lastMotionY;
                float absDiff = Math.abs(deltaY);
                if (AppConfig.DEBUG) {
                    AppLog.d(VIEWTAG, " absDiff=" + absDiff + " mTouchSlop:" + mTouchSlop
                            + " isPullLoading:" + isFooterLoading() + " getScrollYValue : " + getScrollYValue()
                            + " deltaY:" + deltaY);
                }

                // A move counts once it exceeds the touch slop, or at once while a refresh or load
                // is running. lastMotionY only advances inside this branch, so small moves add up
                // until the slop is crossed.
                if (absDiff > mTouchSlop || isHeaderRefreshing() || isFooterLoading()) {
                    lastMotionY = event.getY();

                    if (isPullRefreshEnabled() && isReadyForPullDown()) {
                        // It is possible for the event to be intercepted while the view is
                        // settling in an Overscrolled state. In this case we will just
                        // consume the event and start dragging further.
                        // (If we're in a settling Overscroll state, getScrollY will
                        // be non-zero)
                        if (Math.abs(getScrollYValue()) > 0 || deltaY > 0.5f) {
                            // Takes over when the container is already scrolled out, or when the
                            // finger moves down by more than half a pixel; an upward move at the
                            // top is left to the child.
                            isHandledTouchEvent = true;
                            // Initiate scrolling, consume the motion event
                            refreshableView.onTouchEvent(event);
                        }
                    } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                        // Mirror for the footer: it takes over when already scrolled or when
                        // moving up, and the child is not sent this event.
                        if (Math.abs(getScrollYValue()) > 0 || deltaY < -0.5f) {
                            isHandledTouchEvent = true;
                        }
                    }
                }

                break;
            }
            default:
                break;
        }

        if (AppConfig.DEBUG) {
            AppLog.d(VIEWTAG, " mIsHandledTouchEvent=" + isHandledTouchEvent);
        }

        // Returning true hands the rest of the gesture to onTouchEvent.
        return isHandledTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (AppConfig.DEBUG) {
            AppLog.d(VIEWTAG, " dispatchTouchEvent ev=" + ev.toString());
            AppLog.d(VIEWTAG, " dispatchTouchEvent isPullRefreshEnabled=" + isPullRefreshEnabled()
                    + " isReadyForPullDown:" + isReadyForPullDown());
            AppLog.d(VIEWTAG, " dispatchTouchEvent isPullLoadEnabled=" + isPullLoadEnabled()
                    + " isReadyForPullUp:" + isReadyForPullUp());
        }

        // Only adds logging; dispatch itself is unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 功能描述：实现类似ListView的滚动距离<br>
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (AppConfig.DEBUG) {
            AppLog.d(VIEWTAG, " onTouchEvent ev=" + event.toString());
            AppLog.d(VIEWTAG, " onTouchEvent isPullRefreshEnabled=" + isPullRefreshEnabled()
                    + " isReadyForPullDown:" + isReadyForPullDown());
            AppLog.d(VIEWTAG, " onTouchEvent isPullLoadEnabled=" + isPullLoadEnabled()
                    + " isReadyForPullUp:" + isReadyForPullUp());
        }
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Each move scrolls by the distance since the previous event divided by
                // PULL_OFFSET_RATIO, so a 50 px finger move scrolls the container 20 px. The
                // header is checked first and wins when both ends report ready.
                float deltaY = event.getY() - lastMotionY;
                this.lastMotionY = event.getY();
                if (isPullRefreshEnabled() && isReadyForPullDown()) {
                    // 头部下拉刷新的  Pull Layout
                    pullHeader(deltaY / PULL_OFFSET_RATIO);
                    return true;
                } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                    pullFooter(deltaY / PULL_OFFSET_RATIO);
                    return true;
                } else {
                    // Neither end is ready, so the taken-over flag is cleared and the move is
                    // reported as unhandled.
                    isHandledTouchEvent = false;
                    return false;
                }
            }

            case MotionEvent.ACTION_DOWN: {
                lastMotionY = event.getY();
                isHandledTouchEvent = false;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A release acts only on gestures this view took over; the ready checks choose
                // which end to settle.
                if (isHandledTouchEvent) {
                    isHandledTouchEvent = false;
                    if (isReadyForPullDown()) {
                        // 如果拦截下拉刷新，这里截取就不再处理
                        if (consumePendingIntercept(true)) {
                            break;
                        }

                        // 释放即刷新
                        if (mPullRefreshEnabled
                                && headerState == 3) {
                            // Example with a 100 px header: released at scrollY -140 gives state
                            // 3, so a refresh starts, and resetHeader then sees state 4 and
                            // settles the header open at -100.
                            startRefreshing();
                            handled = true;
                        }
                        // 复位
                        resetHeader();
                    } else if (isReadyForPullUp()) {
                        // 如果拦截了上拉加载，这里拦截就不再处理
                        if (consumePendingIntercept(false)) {
                            break;
                        }

                        if (isPullLoadEnabled()
                                && footerState == 3) {
                            // Same for the footer: released beyond footerContentSize starts
                            // loading, and resetFooter settles at +footerContentSize.
                            startLoading();
                            handled = true;
                        }
                        // 复位
                        resetFooter();
                    }
                }
                break;
            }
            default:
                break;
        }
        // True only when a refresh or load was started on this release.
        return handled;
    }

    // setting function

    /**
     * 设置初始化时是否创建Header,默认为true
     *
     * @param pullRefreshInit
     */
    public void setPullRefreshInit(boolean pullRefreshInit) {
        this.pullRefreshInitEnable = pullRefreshInit;
    }

    /**
     * 设置初始化时是否创建Footer,默认为true
     *
     * @param pullLoadInit
     */
    public void setPullLoadInit(boolean pullLoadInit) {
        this.pullLoadInitEnable = pullLoadInit;
    }

    /**
     * 设置下拉刷新,默认为true
     *
     * @param pullRefreshEnabled
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /**
     * 设置上拉刷新,默认为false
     *
     * @param pullLoadEnabled
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    /**
     * 设置滚动到底部自动加载,默认为false
     *
     * @param scrollLoadEnabled
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    /**
     * 是否开启下拉刷新功能
     *
     * @return
     */
    public boolean isPullRefreshEnabled() {
        // Requires both the flag and a header created in init.
        return mPullRefreshEnabled && headerLayout != null;
    }

    /**
     * 是否开启上拉加载功能
     *
     * @return
     */
    public boolean isPullLoadEnabled() {
        // Requires both the flag and a footer created in init.
        return pullLoadEnabled && footerLayout != null;
    }

    /**
     * 是否开启滚动到底自动加载
     *
     * @return
     */
    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /**
     * 设置刷新监听器<br>
     *
     * @param listener
     */
    public void setOnRefreshListener(RefreshListener<T> listener) {
        refreshListener = listener;
    }

    /**
     * 复位头部和尾部的状态，并滚回起始位置
     */
    public void reset() {
        // Forces both ends to state 1, even in the middle of a refresh, and jumps to scrollY 0
        // without animation or any state listener call.
        headerState = 1;
        footerState = 1;
        if (headerLayout != null) {
            headerLayout.setState(1);
        }
        if (footerLayout != null) {
            footerLayout.setState(1);
        }
        scrollToXY(0, 0);
    }

    /**
     * Header下拉刷新完成
     */
    public void onPullDownRefreshComplete() {
        // Ignored unless the header is in state 4. headerState becomes 1 at once, but the header
        // view shows state 1 only after the return animation time. Interception stays off until
        // then, and isReturning keeps pullHeader from changing state while the header slides back.
        if (isHeaderRefreshing()) {
            headerState = 1;
            notifyStateChanged(1, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReturning = false;
                    setInterceptTouchEventEnabled(true);
                    if (PullToRefreshBase.this.headerLayout != null) {
                        PullToRefreshBase.this.headerLayout.setState(1);
                    }
                }
            }, getSmoothScrollDuration());
            // Because headerState is already 1, resetHeader takes its idle branch, sends no second
            // notification and animates to 0.
            resetHeader();
            setInterceptTouchEventEnabled(false);
            isReturning = true;
        }
    }

    /**
     * Footer上拉加载完成
     */
    public void onPullUpRefreshComplete() {
        // Footer counterpart of onPullDownRefreshComplete, with the same timing and unlocking.
        if (isFooterLoading()) {
            footerState = 1;
            notifyStateChanged(1, false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReturning = false;
                    setInterceptTouchEventEnabled(true);
                    if (PullToRefreshBase.this.footerLayout != null) {
                        PullToRefreshBase.this.footerLayout.setState(1);
                    }
                }
            }, getSmoothScrollDuration());
            // resetFooter sees footerState 1 and animates to 0.
            resetFooter();
            setInterceptTouchEventEnabled(false);
            isReturning = true;
        }
    }

    /**
     * 获取可刷新的View
     *
     * @return
     */
    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * 获取HeaderLayout
     *
     * @return
     */
    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    /**
     * 获取FooterLayout
     *
     * @return
     */
    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    /**
     * 设置最后更新标签
     * <p>
     * 可通过getHeaderLoadingLayout/getFooterLoadingLayout来获取相应的LoadingLayout<p>
     *
     * @param label
     */
    public void setLastUpdatedLabel(CharSequence label) {
        if (headerLayout != null) {
            headerLayout.setLastUpdatedLabel(label);
        }
        if (footerLayout != null) {
            footerLayout.setLastUpdatedLabel(label);
        }
    }

    /**
     * 设置最大的下拉偏移量
     *
     * @param pullScrollOffset
     */
    public void setMaxPullOffset(int pullScrollOffset) {
        // A value of 0 or less, including the default -1, leaves header pulls unlimited; footer
        // pulls never check it.
        maxPullOffset = pullScrollOffset;
    }

    /**
     * 设置ScrollView的滚动变化的Listener
     *
     * @param listener
     */
    public void setOnPullScrollChangedListener(PullScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 设置Pull Action State的Listener
     *
     * @param listener
     */
    public void setOnPullStateChangedListener(PullStateListener listener) {
        stateListener = listener;
    }

    /**
     * 设置拦截下拉的Listener
     *
     * @param listener
     */
    public void setOnPullInterceptedListener(PullInterceptListener listener) {
        interceptListener = listener;
    }

    /**
     * 延时开始刷新并滚动至headerView
     *
     * @param smooth true表示有滑动动画
     * @param delayMillis 延时
     */
    public void scrollHeaderBack(final boolean smooth, long delayMillis) {
        // Starts a refresh from code after delayMillis and opens the header to exactly its content
        // height. When smooth is false the duration is 0, which SmoothScrollRunnable performs as a
        // single jump.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollToHeight = -headerContentSize;
                // Fixed at 150 here instead of getSmoothScrollDuration, so an override of that
                // method does not change this animation.
                int duration = smooth ? 150 : 0;
                startRefreshing();
                smoothScrollToWithDelay(scrollToHeight, duration, 0);
            }
        }, delayMillis);
    }

    // The function which need override by subclasses

    /**
     * 1：Header逻辑判断接口
     *
     * @return
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 2：Footer逻辑判断接口
     *
     * @return
     */
    protected abstract boolean isReadyForPullUp();

    /**
     * 3：实例化下拉刷新View
     *
     * @param context
     * @param attrs
     * @return
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // 1、创建Header
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayout(context);
    }

    // 2、创建Footer
    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new FooterLoadingLayout(context);
    }

    /**
     * 3、根据windowHeight调整refreshableViewContainer的高度
     *
     * @param windwoWidth
     * @param windowHeight
     */
    protected void setRefreshableViewHeight(int windwoWidth, int windowHeight) {
        // Called from onSizeChanged with this view's own size; only the height is used, and layout
        // is requested only when it differs.
        if (refreshableViewContainer != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewContainer.getLayoutParams();
            if (lp.height != windowHeight) {
                lp.height = windowHeight;
                refreshableViewContainer.requestLayout();
            }
        }
    }

    /**
     * 4、将RefreshableView放入容器并添加到布局中
     *
     * @param context
     * @param refreshableView
     */
    protected void addRefreshableView(Context context, T refreshableView) {

        // The content view is wrapped so that the wrapper's height can be set on its own; the
        // wrapper starts at height 0 and gets its real height in setRefreshableViewHeight.
        refreshableViewContainer = new FrameLayout(context);
        refreshableViewContainer.setContentDescription("PullToRefreshBase_refreshableView_container");

        refreshableViewContainer.addView(refreshableView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        LayoutParams refreshableViewLp
                = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(refreshableViewContainer, refreshableViewLp);
    }

    /**
     * 5、添加定制其他View会提供或者逻辑处理后的View
     */
    public void init(Context context) {
    }

    /**
     * 6、添加HeaderLayout和FooterLayout<br>
     *
     * @param context
     */
    protected void addHeaderAndFooter(Context context) {

        // Header and footer wrap their content height; updatePadding later hides them behind
        // negative padding.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // If we're being called multiple times, be smart. Remove the
        // current Header and Footer Layout if it has a parent.
        LoadingLayout headerLayout = this.headerLayout;
        LoadingLayout footerLayout = this.footerLayout;

        // 移除HeaderLayout和FooterLayout
        if (headerLayout != null) {
            // Remove Header from parent if it is there.
            if (this == headerLayout.getParent()) {
                removeView(headerLayout);
            }

            // Index 0 puts the header above the content container.
            addView(headerLayout, 0, lp);
        }

        if (footerLayout != null) {
            if (this == footerLayout.getParent()) {
                removeView(footerLayout);
            }

            // Index -1 appends, so the footer sits below the content.
            addView(footerLayout, -1, lp);
        }
    }

    /**
     * 下拉移动组件，其Header等View内容随着滚动出来
     */
    protected void pullHeader(float delta) {
        // Header pulls use negative scrollY: a downward delta of 20 moves scrollY from 0 to -20.
        int oldScrollY = getScrollYValue();

        // 向上滑动且将越过起始位置时，直接复位到0
        if (delta < 0 && (oldScrollY - delta) >= 0) {
            // Example: at scrollY -10 a delta of -15 would reach +5, so the view snaps to 0
            // instead of exposing the footer.
            scrollToXY(0, 0);
            return;
        }

        // 判断是否超出maxPullOffset
        if (maxPullOffset > 0 && delta > 0 && Math.abs(oldScrollY) >= maxPullOffset) {
            // Only further downward pulls stop at the limit; upward moves still pass, and one step
            // may overshoot. Example: max 100, scrollY -95 and delta 20 reach -115.
            return;
        }

        // 头部进行下拉，
        scrollByXY(0, -(int) delta);

        // 设置下拉刷新布局显示高度百分比或者下拉高度
        if (headerLayout != null) {
            // Scale is the visible share of the header: 60 px shown of a 120 px header gives 0.5,
            // and values above 1 mean it is pulled past its height.
            if (headerContentSize != 0) {
                float scale = Math.abs(getScrollYValue()) / (float) headerContentSize;
                headerLayout.setPullScale(scale);
            }
            headerLayout.onPull(Math.abs(getScrollYValue()), delta);
        }

        int scrollValue = Math.abs(getScrollYValue());
        // State changes only while idle or pulling; during a refresh or the return after
        // completion the header just scrolls. With a 100 px header, 100 px gives 2 and 101 px
        // gives 3, and the listener hears the state on every move even when it is unchanged.
        if (isPullRefreshEnabled() && !isHeaderRefreshing() && !isReturning) {
            if (scrollValue > headerContentSize) {
                headerState = 3;
            } else {
                headerState = 2;
            }

            if (headerLayout != null) {
                headerLayout.setState(headerState);
            }

            notifyStateChanged(headerState, true);
        }
    }

    /**
     * Footer pulls use positive scrollY: an upward finger move gives a negative delta and raises
     * scrollY. Unlike pullHeader, there is no maxPullOffset limit and no onPull call on the
     * layout.
     */
    protected void pullFooter(float delta) {
        int oldScrollY = getScrollYValue();
        if (AppConfig.DEBUG) {
            AppLog.d(VIEWTAG, "pullFooterLayout delta :" + delta + " oldScrollY:" + oldScrollY
                    + " mFooterLayout:" + footerLayout + " mFooterHeight:" + footerContentSize);
        }

        // 向下滑动且将越过起始位置时，直接复位到0
        if (delta > 0 && (oldScrollY - delta) <= 0) {
            // Example: at scrollY 10 a delta of 15 would reach -5, so the view snaps to 0.
            scrollToXY(0, 0);
            return;
        }

        scrollByXY(0, -(int) delta);

        // 设置上拉加载布局显示高度百分比
        if (footerLayout != null && footerContentSize != 0) {
            float scale = Math.abs(getScrollYValue()) / (float) footerContentSize;
            footerLayout.setPullScale(scale);
        }

        int scrollValue = Math.abs(getScrollYValue());
        if (isPullLoadEnabled() && !isFooterLoading() && !isReturning) {
            if (scrollValue > footerContentSize) {
                footerState = 3;
            } else {
                footerState = 2;
            }
            if (footerLayout != null) {
                footerLayout.setState(footerState);
            }
            notifyStateChanged(footerState, false);
        }
    }

    /**
     * 复原HeaderView
     */
    protected void resetHeader() {
        // Three outcomes: refreshing and opened no further than the header closes to 0; refreshing
        // and opened further settles at exactly -headerContentSize; not refreshing switches to
        // state 1 if needed and closes to 0.
        int scrollYValue = Math.abs(getScrollYValue());
        boolean isRefreshing = isHeaderRefreshing();

        if (isRefreshing && scrollYValue <= headerContentSize) {

            smoothScrollTo(0);

        } else if (isRefreshing) {

            smoothScrollTo(-headerContentSize);

        } else { // 不需要刷新的状态
            // The listener and layout are notified only on an actual change.
            if (headerState != 1) {
                headerState = 1;

                notifyStateChanged(1, true);
                if (headerLayout != null) {
                    headerLayout.setState(1);
                }
            }

            smoothScrollTo(0);
        }
    }

    /**
     * Same settling rules as resetHeader but with positive scrollY, and the idle branch leaves
     * footerState as it is.
     */
    protected void resetFooter() {
        int scrollYValue = Math.abs(getScrollYValue());
        boolean isRefreshing = isFooterLoading();

        if (isRefreshing && scrollYValue <= footerContentSize) {
            smoothScrollTo(0);
        } else if (isRefreshing) {
            smoothScrollTo(footerContentSize);
        } else {
            smoothScrollTo(0);
        }
    }

    public boolean isHeaderRefreshing() {
        return headerState == 4;
    }

    public boolean isHeaderReset() {
        // Both the initial 0 and the reset 1 count as reset.
        return headerState == 1 || headerState == 0;
    }

    public boolean isFooterLoading() {
        return footerState == 4;
    }

    /**
     * Header 开始刷新就执行此方法
     */
    protected void startRefreshing() {
        // Repeated calls during a refresh return early, so the listener gets one callback per
        // refresh.
        if (isHeaderRefreshing()) {
            return;
        }

        headerState = 4;
        notifyStateChanged(4, true);
        if (headerLayout != null) {
            headerLayout.setState(4);
        }

        if (refreshListener != null) {
            // The callback waits one smooth scroll duration so the settle animation started by
            // resetHeader has time to run first.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 回调给监听器
                    refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }, getSmoothScrollDuration());
        }
    }

    /**
     * Footer Loading 开始执行就执行此方法
     */
    protected void startLoading() {
        if (isFooterLoading()) {
            return;
        }

        footerState = 4;
        notifyStateChanged(4, false);
        if (footerLayout != null) {
            footerLayout.setState(4);
        }

        if (refreshListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 回调给监听器
                    refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }, getSmoothScrollDuration());
        }
    }

    protected void notifyStateChanged(int state, boolean isHeader) {
        // 支持此接口，则回调此方法
        if (stateListener != null) {
            stateListener.onPullStateChanged(state, isHeader);
        }
    }

    private void scrollToXY(int x, int y) {
        scrollTo(x, y);
    }

    private void scrollByXY(int x, int y) {
        scrollBy(x, y);
    }

    private int getScrollYValue() {
        return getScrollY();
    }

    private void smoothScrollTo(int newScrollValue) {
        smoothScrollToWithDelay(newScrollValue, getSmoothScrollDuration(), 0);
    }

    /**
     * Any running animation is stopped first so only one runs at a time. This happens even when
     * scrollY already equals the target and nothing new is posted.
     */
    private void smoothScrollToWithDelay(int newScrollValue, long duration, long delayMillis) {

        if (null != smoothScrollRunnable) {
            smoothScrollRunnable.stop();
        }

        int oldScrollValue = getScrollYValue();
        boolean post = (oldScrollValue != newScrollValue);
        if (post) {
            smoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
        }

        if (post) {
            if (delayMillis > 0) {
                postDelayed(smoothScrollRunnable, delayMillis);
            } else {
                post(smoothScrollRunnable);
            }
        }
    }

    /**
     * Subclasses may override this to change the animation length, the listener delay and the
     * unlock delay after completion.
     */
    protected long getSmoothScrollDuration() {
        return SCROLL_TO_DURATION;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Reports the container's own scroll, meaning header or footer exposure, not scrolling
        // inside the content view.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onPullScrolled(l, t, oldl, oldt);
        }
    }

    private void setInterceptTouchEventEnabled(boolean enabled) {
        this.interceptTouchEventEnabled = enabled;
    }

    private boolean isInterceptTouchEventEnabled() {
        return interceptTouchEventEnabled;
    }

    /**
     * 功能描述：分发这个判定事件给前置监听器<br>
     */
    private boolean consumePendingIntercept(boolean isHeader) {
        // When a pending intercept is set, it is cleared and reported with the end it concerns,
        // and true tells onTouchEvent to skip both the refresh start and the reset.
        if (interceptPending) {
            interceptPending = false;

            if (interceptListener != null) {
                interceptListener.onPullIntercepted(isHeader);
            }
            return true;
        }
        return false;
    }

    /**
     * 滚动变化的回调
     */
    public interface PullScrollListener {
        void onPullScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * 拉动状态变化的回调
     */
    public interface PullStateListener {
        /**
         * state carries the codes 0 to 4, and isHeader tells which end changed.
         */
        void onPullStateChanged(int state, boolean isHeader);
    }

    public interface RefreshListener<V extends View> {

        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /**
     * 拉动被拦截时的回调
     */
    public interface PullInterceptListener {
        void onPullIntercepted(boolean isHeader);
    }

    /**
     * 滚动动画
     */
    private final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator;
        private final int startY;
        private final int targetY;
        private final long mDuration;
        private boolean running = true;
        /**
         * -1 marks that the first run has not happened yet.
         */
        private long mStartTime = -1;
        /**
         * Last position scrolled to, -1 before the first computed frame.
         */
        private int currentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration) {
            startY = fromY;
            targetY = toY;
            mDuration = duration;
            mInterpolator = new DecelerateInterpolator();
        }

        /**
         * Eases scrollY from startY to targetY over mDuration with a decelerating curve, reposting
         * itself each frame until the target is reached or stop is called.
         */
        @Override
        public void run() {

            /**
             * 说明设置的间隔时间为0
             */
            if (mDuration <= 0) {
                // A zero duration jumps straight to the target with no reposting.
                scrollToXY(0, targetY);
                return;
            }

            /**
             * 第一次来到run的时候，需要保存将需要开始滚动的startTime
             */
            if (mStartTime == -1) {
                // The first run only records the start time and scrolls nothing; movement begins
                // on the next frame.
                mStartTime = System.currentTimeMillis();
            } else {

                // 计算时间的fraction*1000，用来进行具体值的计算
                long normalizedTime = (1000L * (System.currentTimeMillis() - mStartTime)) / mDuration;
                // Elapsed share in thousandths, clamped to 0 through 1000. Example: 150 ms
                // duration and 75 ms elapsed give 500, DecelerateInterpolator maps 0.5 to 0.75, so
                // moving from -100 to 0 gives deltaY round(-100 * 0.75) = -75 and currentY -25.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);

                // 按时间比例计算与滚动距离差值相乘后的偏移
                final int deltaY = Math.round((startY - targetY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                currentY = startY - deltaY;

                scrollToXY(0, currentY);
            }
            // 未到达目标位置则继续滚动
            if (running && (targetY != currentY)) {
                // At share 1000 the interpolation is 1, so currentY lands exactly on targetY and
                // reposting ends.
                postDelayed(this, POST_DELAYED_TIME);
            }
        }

        public void stop() {
            // removeCallbacks drops any pending frame, and clearing running stops a frame that is
            // already executing from posting another.
            running = false;
            removeCallbacks(this);
        }
    }

}
