/*
 * An expandable list that draws a pinned header for the group at the top and forwards taps on that
 * header. setOnHeaderUpdateListener supplies the header view, which onMeasure sizes and onLayout
 * keeps in place. On every scroll with items, layoutHeader picks the top group and shifts the
 * header up when the next group reaches it. dispatchDraw then paints the header over the rows.
 * Touches go through a GestureDetector that handles taps inside the header's vertical range and
 * passes all other events to the list. The class registers itself as its own scroll listener and
 * forwards the scroll events to an outside listener.
 */
package com.norveza.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class PinnedHeaderExpandableListView extends NorvezaExpandableListView implements
        AbsListView.OnScrollListener {

    /**
     * When false, a tap on the header background is ignored, but clickable child views inside the
     * header still receive clicks.
     */
    protected boolean headerClickable = true;

    private GestureDetector gestureDetector;

    private AbsListView.OnScrollListener scrollListener;

    private HeaderUpdateListener headerUpdateListener;
    private HeaderClickListener headerClickListener;

    /**
     * 被点击的子View
     */
    private View clickedView;

    /**
     * Set from the scroll state; while a fling is running, a touch down on the header is left to
     * the list so the fling can be stopped.
     */
    private boolean isFling;

    private View mHeaderView;

    /**
     * Cached in onMeasure and used by the layout, the invalidation rectangles and the push-up
     * offset.
     */
    private int headerWidth;
    private int headerHeight;


    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initView(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context c) {
        gestureDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture for the header; returning false lets
                // super.onTouchEvent see the down event.
                int y = (int) e.getY();
                if (isYInView(mHeaderView, y)) {
                    if (isFling)
                        return false;
                    else
                        return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                // The list position under the tap; for the header case it gives the group that the
                // header currently stands for.
                int pos = pointToPosition(x, y);
                if (isYInView(mHeaderView, y)) {
                    // 找见被点击的子View
                    clickedView = findClickedView(mHeaderView, x, y);
                    // When no clickable descendant is hit, the tap counts as a click on the header
                    // itself.
                    if (null == clickedView) {
                        clickedView = mHeaderView;
                    }

                    // 点击子View
                    if (clickedView != mHeaderView && clickedView.isClickable()) {
                        clickedView.performClick();
                        // Only the header area is redrawn, so pressed or changed child states are
                        // shown.
                        invalidate(new Rect(0, 0, headerWidth, headerHeight));
                    } else if (clickedView == mHeaderView && headerClickable
                            && headerClickListener != null) {
                        // 点击HeadView本身
                        long packedPos = getExpandableListPosition(pos);
                        int groupPos = getPackedPositionGroup(packedPos);
                        headerClickListener.onHeaderClick(groupPos);
                    } else {
                        // The tap is not consumed, so the list handles it normally.
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            }

        });

        setFadingEdgeLength(0);
        // Goes through the override below, which leaves the forwarding listener null and registers
        // this view with the parent class.
        setOnScrollListener(this);
    }

    private boolean isYInView(View view, int y) {
        // Both the top and the bottom edges count as inside; a missing header never matches.
        return view != null && y >= view.getTop() && y <= view.getBottom() ? true : false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // 允许子类关注滚动事件
        if (listener != this) {
            // An outside listener is stored for forwarding; passing this view itself clears it to
            // avoid calling itself twice.
            scrollListener = listener;
        } else {
            scrollListener = null;
        }
        // 将自己作为通知者来处理滚动的更新操作
        super.setOnScrollListener(this);
    }

    /**
     * 设置HeaderView的更新监听器
     *
     * @param headerUpdateListener 更新监听器接口的实现实例
     */
    public void setOnHeaderUpdateListener(HeaderUpdateListener headerUpdateListener) {
        this.headerUpdateListener = headerUpdateListener;
        // Removing the listener also drops the header and its cached size, so it is no longer
        // measured, drawn or hit-tested.
        if (headerUpdateListener == null) {
            mHeaderView = null;
            headerHeight = 0;
            headerWidth = 0;
            return;
        }

        mHeaderView = headerUpdateListener.getHeaderView();

        // The header is filled right away for the group of the first visible row, before any
        // scroll event arrives.
        long packedPos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = getPackedPositionGroup(packedPos);
        headerUpdateListener.updateHeader(mHeaderView,groupPos);

        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        // 测量大小
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        headerWidth = mHeaderView.getMeasuredWidth();
        headerHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView == null) {
            return;
        }
        // 布局大小
        int top2 = mHeaderView.getTop();
        mHeaderView.layout(0, top2, headerWidth, top2 + headerHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 绘制子View
        if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
            // Drawn after the rows so that the header covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 将touch事件交给前面定义的GestureDetector
        if (gestureDetector.onTouchEvent(ev))
            return true;
        else
            return super.onTouchEvent(ev);
    }

    /**
     * 递归地查找被点击的View
     *
     * @param v          父View
     * @param x          点击时候的x坐标
     * @param y          点击时候的y坐标
     * @return 被点击的子(或子孙)View
     */
    private View findClickedView(View v, int x, int y) {
        // A plain View has no children to search, so the caller falls back to the header itself.
        if (!(v instanceof ViewGroup))
            return null;

        ViewGroup vg = (ViewGroup) v;
        int childCnt = vg.getChildCount();
        // 判断绘制顺序是否有效
        boolean isChildrenDrawingOrderEnabled = isChildrenDrawingOrderEnabled();

        // Children are walked from last to first so that later-drawn, overlapping views are hit
        // first, and a matching descendant wins over its parent.
        for (int i = childCnt - 1; i >= 0; i--) {
            // 如果绘制顺序有效，则获取绘制顺序(也即位置)索引
            int childIndex = isChildrenDrawingOrderEnabled ? getChildDrawingOrder(childCnt, i) : i;
            View child = vg.getChildAt(childIndex);
            View v2;
            // 有子View，递归
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() != 0)
                v2 = findClickedView(child, x, y);
            else
                v2 = null;
            // 从子View中查找到了，直接返回
            if (v2 != null)
                return v2;
            // 判断点击坐标是否位于该子View
            if (isClickableAt(child, x, y)) {
                return child;
            }
        }

        return null;
    }

    /**
     * 判断给定坐标是否在该子View中
     *
     * @param v 被检查的子View
     * @param x 被检查的x坐标
     * @param y 被检查的y坐标
     * @return true->位于，false->不位于
     */
    private boolean isClickableAt(View v, int x, int y) {
        // The coordinates are compared with the child's own left, top, right and bottom, inclusive
        // on all sides; children that are not clickable never match.
        return v.isClickable() && y >= v.getTop() && y <= v.getBottom() && x >= v.getLeft()
                && x <= v.getRight();
    }

    /**
     * Re-runs the header positioning and redraws only the header rectangle, for use after the
     * header's content changes.
     */
    public void refreshHeader() {
        layoutHeader();
        invalidate(new Rect(0, 0, headerWidth, headerHeight));
    }

    /**
     * 布局mHeaderView
     */
    protected void layoutHeader() {
        if (mHeaderView == null)
            return;

        // 找见第一个可见组,也即HeaderView即将绘制的组
        int firstVisibleItem = getFirstVisiblePosition();
        long currentPos = getExpandableListPosition(firstVisibleItem);
        int currentGroup = getPackedPositionGroup(currentPos);

        int nextVisibleItem = firstVisibleItem + 1;
        long nextPos = getExpandableListPosition(nextVisibleItem);
        int nextGroup = getPackedPositionGroup(nextPos);
        // 第一个可见组位置的下一个可见项就是其它组
        if (nextGroup == currentGroup + 1) {
            View nextItem = getChildAt(1);
            if (null == nextItem)
                return;
            // 下一组已顶到HeaderView的高度范围内，将HeaderView向上推
            if (nextItem.getTop() <= headerHeight) {
                // For example, with headerHeight 60 and the next group's row top at 40, delta is
                // 20 and the header is laid out from -20 to 40, sliding it off the top.
                int delta = headerHeight - nextItem.getTop();
                mHeaderView.layout(0, -delta, headerWidth, headerHeight - delta);
            } else
                mHeaderView.layout(0, 0, headerWidth, headerHeight);
        } else {
            // In all other cases the header sits flush at the top.
            mHeaderView.layout(0, 0, headerWidth, headerHeight);
        }
        if (this.headerUpdateListener != null) {
            // Called on every layout pass, so the listener keeps the header's content matched to
            // the group at the top.
            this.headerUpdateListener.updateHeader(mHeaderView, currentGroup);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // Recorded after forwarding; any state other than a fling clears the flag.
        this.isFling = scrollState == SCROLL_STATE_FLING;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // With no items there is no group to pin, so the header is left where it is.
        if (totalItemCount > 0) {
            layoutHeader();
        }
        if (null != scrollListener) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * HeaderView更新监听器，调用者可自定义更改HeaderView的样式
     */
    public static interface HeaderUpdateListener {


        /**
         * 向PinnedHeaderExpandableListView提供需要更新的HeaderView实例
         */
        View getHeaderView();

        /**
         * 在groupPos位置的组将要显示
         */
        void updateHeader(View headerView, int groupPos);

    }

    /**
     * 设置HeaderView的点击监听器
     */
    public void setHeaderViewOnClickListener(HeaderClickListener clickListener) {
        this.headerClickListener = clickListener;
    }

    public static interface HeaderClickListener {
        /**
         * 点击HeadView
         *
         * @param groupPos 组位置
         */
        void onHeaderClick(int groupPos);
    }
}
