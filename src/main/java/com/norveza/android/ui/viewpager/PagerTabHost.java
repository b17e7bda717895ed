/*
 * Combines a tab bar, a divider line, a page indicator and a ViewPager, all inflated from one
 * layout, into a single tabbed pager, and keeps the selected tab and the pager position in step. A
 * tap on a new tab moves the pager, unless selection is switched off, and reports onTabClick. Page
 * events reach the listener registered on the indicator. That listener highlights the matching tab
 * at once and moves the tab bar along during drags. It reports onPageSelected to the
 * TabChangeListener only once the scroll is idle or 600 ms have passed. Most setters forward
 * styling or layout values to the tab bar, divider or indicator, and skip the call when that view
 * is missing. setPagerAdapter is the call that binds the adapter, the indicator and the starting
 * tab together.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.controller.ui.R;

public class PagerTabHost extends RelativeLayout {

    private PagerTabBar tabBar;

    private DrawablePageIndicator pageIndicator;

    private WrapContentHeightViewPager viewPager;

    private View dividerLine;

    /**
     * Whether a tab tap scrolls the pager smoothly; setIndicatorClickSmoothScroll also forwards
     * this flag to the indicator.
     */
    private boolean clickSmoothScroll = true;

    /**
     * When false, taps on a new tab neither move the pager nor report onTabClick; reselecting the
     * current tab still reports it.
     */
    private boolean tabCanSelected = true;

    /**
     * The single optional receiver of tab and page events; while it is null, those events are
     * dropped.
     */
    private TabChangeListener tabChangeListener;

    public PagerTabHost(Context context) {
        super(context);
        init(context);
    }

    public PagerTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters here: views are looked up only after inflating, the tab bar must exist before
     * it is registered as the indicator's size listener, and the defaults at the end go through
     * setters that skip null views.
     */
    private void init(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, so later findViewById calls on this view also find them.
        final View v = layoutInflater.inflate(R.layout.viewpager_tab_layout,
                this);
        tabBar = v.findViewById(R.id.pager_tab_bar);
        DynamicAttrs.setBackgroundSingleColor(
                getContext(), tabBar, R.color.c5_1);

        dividerLine = v.findViewById(R.id.divider_line);
        DynamicAttrs.setBackgroundSingleColor(
                getContext(), dividerLine, R.color.c8);
        tabBar.setOnTabSelectedListener(new PagerTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(PagerTabBar tabBar, int index) {
                // Taps before a pager exists, or while selection is disabled, are ignored
                // entirely, including the onTabClick report.
                if (viewPager == null || !tabCanSelected) {
                    return;
                }
                viewPager.setCurrentItem(index, clickSmoothScroll);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabClick(index);
                }
            }

            @Override
            public void onTabReselected(int index) {
                // Reselection never moves the pager; it only repeats onTabClick, so a tap on the
                // tab that is already selected is still reported.
                if (viewPager == null || tabChangeListener == null) {
                    return;
                }
                tabChangeListener.onTabClick(index);
            }
        });

        viewPager = v.findViewById(R.id.viewpager);
        // Keeps three pages on each side of the current one alive, so switching among nearby tabs
        // does not rebuild their views; setOffscreenPageLimit can change this later.
        viewPager.setOffscreenPageLimit(3);

        pageIndicator = v.findViewById(R.id.indicator);
        pageIndicator.setIndicatorSizeListener(tabBar);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // -1 means no selection is waiting to be reported; otherwise it holds the latest
            // selected page not yet passed to onPageSelected.
            private int pendingPage = -1;
            // The last scroll state seen, used to decide whether a selection can be reported at
            // once.
            private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

            // 延迟通知页面选中，等滑动停止后再回调
            private Runnable pendingSelectionRunnable = new Runnable() {

                @Override
                public void run() {
                    // Reports the waiting page at most once and then clears it, so a second run,
                    // such as a posted copy after a direct call, does nothing.
                    if (pendingPage >= 0) {
                        if (tabChangeListener != null) {
                            tabChangeListener.onPageSelected(pendingPage);
                        }
                    }
                    pendingPage = -1;
                }
            };

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;

                // The listener hears the state change before any deferred onPageSelected run
                // below, so on settling it sees IDLE first and then the page.
                if (tabChangeListener != null) {
                    tabChangeListener.onPageScrollStateChanged(state);
                }
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE &&
                        pendingPage >= 0) {
                    // On reaching IDLE the delayed report is cancelled and run now. Example: a
                    // page selected during a fling at 0 ms, with the scroll ending at 250 ms, is
                    // reported at 250 ms instead of 600 ms. Without the removal, a leftover post
                    // could later fire on a newer pending page too early.
                    removeCallbacks(pendingSelectionRunnable);
                    pendingSelectionRunnable.run();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The tab highlight moves right away; only the listener callback is deferred.
                setTabSelected(position);
                // Several selections during one scroll overwrite each other, so only the latest
                // page is reported.
                pendingPage = position;
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    pendingSelectionRunnable.run();
                } else {
                    // While the pager is dragging or settling, the report waits up to 600 ms, or
                    // less if the scroll becomes idle first.
                    postDelayed(pendingSelectionRunnable, 600);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Moves the tab bar with the fractional page position during a drag, for example
                // position 1 with offset 0.5 when halfway between pages 1 and 2.
                tabBar.scrollToPosition(position, positionOffset);
            }
        });

        // 页面指示器默认不可触摸
        setPageIndicatorOnTouchable(false);
        // The defaults are applied last, through the same setters callers use, so callers can
        // override them afterwards.
        setTabTextColorStateResId(R.color.cc1_color_selector);
        // getDimension returns pixels as a float, which the cast truncates, so 14.7 becomes 14.
        setTabTextSize((int) getResources().getDimension(
                R.dimen.pager_tab_item_textsize));
    }

    /**
     * The same flag governs tab taps here and, once forwarded, the indicator's own click
     * scrolling.
     */
    public void setIndicatorClickSmoothScroll(boolean b) {
        clickSmoothScroll = b;
        if (pageIndicator != null) {
            pageIndicator.setClickSmoothScroll(b);
        }
    }

    public void setIndicatorOffset(float dx, float dy) {
        if (pageIndicator != null) {
            pageIndicator.setOffsets(dx, dy);
        }
    }

    public void setIndicatorWidth(int w) {
        if (pageIndicator != null) {
            pageIndicator.setIndicatorWidth(w);
        }
    }

    public void setIndicatorElasticScroll(boolean isElastic) {
        if (pageIndicator != null) {
            pageIndicator.setIndicatorElasticScroll(isElastic);
        }
    }

    /**
     * An argument of -1 keeps the current value, and because -1 equals MATCH_PARENT this method
     * cannot set width or height to match parent. The cast expects the indicator's parent to give
     * it FrameLayout params.
     */
    public void setIndicatorLayoutParams(int marginTop, int marginBottom,
                                         int height, int width) {
        if (pageIndicator != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            if (marginTop != -1) {
                layoutParams.topMargin = marginTop;
            }
            if (marginBottom != -1) {
                layoutParams.bottomMargin = marginBottom;
            }
            if (height != -1) {
                layoutParams.height = height;
            }
            if (width != -1) {
                layoutParams.width = width;
            }
            // Setting the edited params again makes the indicator lay out with the new values.
            pageIndicator.setLayoutParams(layoutParams);
        }
    }

    public void setPageIndicatorDrawableResId(int drawableId) {
        if (pageIndicator != null) {
            pageIndicator.setIndicatorDrawableResId(drawableId);
        }
    }

    public void setPageIndicatorDrawable(Drawable drawable) {
        if (pageIndicator != null) {
            pageIndicator.setIndicatorDrawable(drawable);
        }
    }

    public void setPageIndicatorBottom(int height) {
        if (pageIndicator != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            layoutParams.bottomMargin = height;
            pageIndicator.setLayoutParams(layoutParams);
        }
    }

    public void setPageIndicatorColor(int color) {
        // A color of 0, which is fully transparent, is ignored and the current drawable stays.
        if (pageIndicator != null && color != 0) {
            pageIndicator.setIndicatorDrawable(new ColorDrawable(color));
        }
    }

    /**
     * 设置指示器的Visibility
     *
     * @param visibility
     */
    public void setIndicatorVisible(int visibility) {
        if (pageIndicator != null) {
            pageIndicator.setVisibility(visibility);
        }
    }


    /**
     * 设置指示器是否可触摸
     *
     * @param isTouchable
     */
    public void setPageIndicatorOnTouchable(boolean isTouchable) {
        if (pageIndicator != null) {
            pageIndicator.setEnabled(isTouchable);
        }
    }

    public PagerTabBar getPagerTabBar() {
        return tabBar;
    }

    /**
     * There is no null check; this relies on init having found the pager.
     */
    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Looked up by id on every call; returns null if the layout has no such container.
     */
    public FrameLayout getPagerTabBarContainer() {
        return findViewById(R.id.pager_tab_bar_container);
    }

    public void setTabTextColorStateResId(int colorStateListResId) {
        if (tabBar != null) {
            tabBar.setTabTextColorResId(colorStateListResId);
        }
    }

    public void setTabLineColor(int color) {
        if (dividerLine != null) {
            dividerLine.setBackgroundColor(color);
        }
    }

    public void setTabTextColor(ColorStateList colorStateList) {
        if (tabBar != null) {
            tabBar.setTabTextColor(colorStateList);
        }
    }

    /**
     * Passes true as the third flag; setTabColorsAnimated lets callers choose that flag.
     */
    public void setTabColors(int checkedColorResId, int uncheckedColorResId) {
        setTabColorsAnimated(checkedColorResId, uncheckedColorResId, true);
    }

    public void setTabColorsAnimated(int checkedColorResId,
                                     int uncheckedColorResId, boolean animOrJump) {
        if (tabBar != null) {
            tabBar.setTabTextColors(checkedColorResId,
                    uncheckedColorResId, animOrJump);
        }
    }

    /**
     * Passes true for isJumpFrame; applyTabTypeface lets callers choose that flag.
     */
    public void setTabTextTypeface(Typeface typeface) {
        applyTabTypeface(typeface, true);
    }

    public void applyTabTypeface(Typeface typeface, boolean isJumpFrame) {
        if (tabBar != null) {
            tabBar.setTabTypeface(typeface, isJumpFrame);
        }
    }

    public void setPageTabLocationDrawable(Drawable drawable) {
        if (tabBar != null) {
            tabBar.setPageTabLocationDrawable(drawable);
        }
    }

    public void setPageTabLocationVisible(boolean visible) {
        if (tabBar != null) {
            tabBar.setPageTabLocationVisible(visible);
        }
    }

    public void setPageTabSelectedBold(boolean isPageTabSelectedBold) {
        if (tabBar != null) {
            tabBar.setTabTextSelectedBold(isPageTabSelectedBold);
        }
    }

    public void setTabTextSize(int sp) {
        if (tabBar != null) {
            tabBar.setTabTextSize(sp);
        }
    }

    /**
     * Does nothing if the container or its layout params are missing.
     */
    public void setTabBarHeight(int height) {
        View tabLayout = findViewById(R.id.pager_tab_bar_container);
        if (tabLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = height;
        tabLayout.setLayoutParams(layoutParams);
        requestLayout();
    }

    public void setTabSelected(int index) {
        if (tabBar != null) {
            tabBar.setSelectedTab(index);
        }
    }

    /**
     * The tab is marked first, and the pager moves only when the tab bar also exists.
     */
    public void selectPage(int pageIndex, boolean smoothScroll) {
        if (tabBar != null) {
            tabBar.setSelectedTab(pageIndex);
            if (viewPager != null) {
                viewPager.setCurrentItem(pageIndex, smoothScroll);
            }
        }
    }

    /**
     * 设置ViewPager的Adapter，并同步指示器和选中的tab
     *
     * @param pagerAdapter
     */
    public void setPagerAdapter(PagerAdapter pagerAdapter, int currentPage) {
        // The indicator is bound only after the adapter is set, with currentPage as its start;
        // pageIndicator is expected to exist whenever the pager does.
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.bindViewPager(viewPager, currentPage);
        }
        // The tab is selected even when there is no pager, so the tabs still show the requested
        // page.
        setTabSelected(currentPage);
    }

    public void setTabAdapter(Adapter adapter) {
        if (tabBar != null) {
            tabBar.setAdapter(adapter);
        }
    }

    /**
     * Affects only taps on a new tab; see onTabSelected and onTabReselected in init.
     */
    public void setTabCanSelected(boolean tabCanSelected) {
        this.tabCanSelected = tabCanSelected;
    }

    /**
     * Neither getter checks for null, so both are valid only after init has found these views.
     */
    public int getTabCount() {
        return tabBar.getTabCount();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void refresh() {
        // The indicator redraw is posted, so it runs on a later pass of the UI thread, after the
        // current work including the style switch.
        tabBar.switchTabStyle();
        post(new Runnable() {
            @Override
            public void run() {
                if (pageIndicator != null) {
                    pageIndicator.postInvalidate();
                }
            }
        });
    }

    public void setTabBarBackground(int resId) {
        if (tabBar != null) {
            tabBar.setBackgroundResource(resId);
        }
    }

    public void updateSkin() {
        // Runs only when both views exist, and then passes 0 as the color resource for both.
        if (tabBar != null && dividerLine != null) {
            DynamicAttrs.setBackgroundSingleColor(
                    getContext(), tabBar, 0);
            DynamicAttrs.setBackgroundSingleColor(
                    getContext(), dividerLine, 0);
        }
    }

    public void setTabBarBackground(Drawable drawable) {
        if (tabBar != null) {
            tabBar.setBackgroundDrawable(drawable);
        }
    }

    public void setTabChangeListener(
            TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * 设置是否能滑动
     *
     * @param isCanScroll
     */
    public void setPagerScrollable(boolean isCanScroll) {
        viewPager.setCanScroll(isCanScroll);
    }

    /**
     * 设置分栏容器的背景
     *
     * @param backgroundResId
     */
    public void setTabBarContainerBackground(int backgroundResId) {
        View tabContainer = findViewById(R.id.pager_tab_bar_container);
        if (tabContainer == null) {
            return;
        }
        tabContainer.setBackgroundResource(backgroundResId);
    }

    /**
     * 设置内容区域的topMargin
     *
     * @param tabBarMarginTop
     * @param viewPagerMarginTop
     */
    public void setContentTopMargins(int tabBarMarginTop, int viewPagerMarginTop) {
        // This local lookup by id finds the same view as the field. The params are changed in
        // place, so requestLayout on each view is needed for the new margins to apply, and both
        // casts expect RelativeLayout params.
        View viewPager = findViewById(R.id.viewpager);
        LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        lp.topMargin = viewPagerMarginTop;
        viewPager.requestLayout();

        FrameLayout tabBarContainer = findViewById(R.id.pager_tab_bar_container);
        lp = (LayoutParams) tabBarContainer.getLayoutParams();
        lp.topMargin = tabBarMarginTop;
        tabBarContainer.requestLayout();
    }

    /**
     * 添加顶部view，插入到索引1的位置
     *
     * @param view
     */
    public void addTopView(View view) {
        if (view == null) {
            return;
        }

        // A view can have only one parent, and addView throws if the view already has one, so it
        // is detached first.
        ViewGroup parent = ((ViewGroup) view.getParent());
        if (parent != null) {
            parent.removeView(view);
        }
        // A RelativeLayout draws its children in index order, so a view at index 1 draws above the
        // first inflated child and below the rest.
        addView(view, 1);
    }

    /**
     * 设置指示器和分栏的透明度
     *
     * @param alpha
     */
    public void setPageTabTopViewAlpha(float alpha) {
        // There are no null checks here; the indicator and the tab bar fade together.
        pageIndicator.setAlpha(alpha);
        tabBar.setAlpha(alpha);
    }

    public void setPageTabBarGravity(int gravity) {
        if (tabBar != null) {
            tabBar.setPanelGravity(gravity);
        }
    }


    /**
     * onTabClick fires for both new and repeated tab taps. onPageSelected may lag the real page
     * change by up to 600 ms while a scroll is in progress. onPageScrollStateChanged passes the
     * ViewPager scroll states straight through.
     */
    public interface TabChangeListener {
        public void onTabClick(int position);

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);
    }


}
