/*
 * Provides a horizontally scrolling tab strip: a TabPanel row inside this scroll view builds one
 * PagerTabBarItem view per PagerTabItem held in PagerTabBarAdapter. Style values set on the bar
 * are stored in fields and reach the tabs through switchTabStyle, which copies them onto every
 * PagerTabItem and notifies the adapter so that getView and bindTabView rebind each item view. The
 * caller drives selection and scrolling through setSelectedTab and scrollToPosition, and taps go
 * to OnTabSelectedListener, which tells a new tab from the current one. The bar also reports tab
 * rectangles in visible coordinates for an indicator and can paint edge shadows when the tabs
 * overflow.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.UiTypeConfig;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.DualViewAnimator;
import com.norveza.controller.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分页栏，滑动切换以及指示线位置需由外部调用处理，如{@link #scrollToPosition(int, float)}和{@link #setSelectedTab(int)}
 *
 */
public class PagerTabBar extends HorizontalScrollView implements DrawablePageIndicator.IndicatorSizeListener {

    /**
     * Color stops shared by both shadow drawables. The first stop has nonzero alpha and the other
     * two have zero alpha, so each shadow fades out from the bar edge toward the middle.
     */
    private static final int[] gradientColors;
    static {
        gradientColors = new int[] { 0x99999999, 0x00AAAAAA, 0x00AAAAAA };
    }

    /**
     * Set together with tabPanel's adapter in setAdapter. getAdapter reads tabPanel's copy, while
     * scrollToPosition and getTabCount read this one.
     */
    private Adapter adapter = null;
    private TabPanel tabPanel = null; //pager tab holder
    private boolean shadowsEnabled = false;

    private Drawable leftShadow = null; //bar left shadow
    private Drawable rightShadow = null; //bar right shadow

    private OnTabSelectedListener onTabSelectedListener = null;

    private Typeface tabTypeface;
    private int tabTextColor = Color.WHITE; //tab text color
    private int selectedTabTextColor = Color.WHITE; //selected tab text color
    /**
     * -1 means no resource. PagerTabItem views apply a resource id only when it is >= 0, and it
     * then takes priority over mColorStateList and the plain colors.
     */
    private int tabTextColorResId = -1; //tab text color
    private ColorStateList mColorStateList = null;

    private Drawable pageTabLocationDrawable = null;
    private boolean pageTabLocationVisible = true;
    private boolean tabTextSelectedBold = true;

    /**
     * Stays -1 only until init fills it from the pager_tab_item_textsize dimension.
     */
    private int tabTextSize = -1; //tab text size in pixel
    private int tabSelTextSize = -1; //selected tab text size in pixel
    private int tabTextGravity = Gravity.CENTER; //tab text gravity in tab

    //手动设置的Item宽
    private ViewGroup.MarginLayoutParams itemLayoutParams;

    private boolean tabTextBold = false; //tab text style
    private int tabBackground = 0; //item backgrund resId
    /**
     * In dp here. The constructor converts it to pixels, and setTabMinWidth later takes pixels
     * directly.
     */
    private int tabMinWidth = 35; //item minWidth, default 35dp

    /**
     * Scroll position last requested by scrollToPosition, used to skip repeated scrollTo calls. A
     * user drag does not update it, so it can differ from getScrollX.
     */
    private int lastScrollX = 0;

    /**
     * Reused by every getItemRect call, so a caller must copy the result before asking for another
     * index.
     */
    private Rect mTempRect = new Rect();

    public PagerTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // convert default tabMinwidth 35dp to pixel
        tabMinWidth = (int)(tabMinWidth * context.getResources().getDisplayMetrics().density);
        init(context);
    }

    public PagerTabBar(Context context) {
        this(context, null);
    }

    public PagerTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Takes pixels. The value reaches the adapter only if it is a PagerTabBarAdapter, and it
     * affects views only when they are next created or bound.
     */
    public void setTabMinWidth(int minwidth) {
        this.tabMinWidth = minwidth;
        if(adapter != null && adapter instanceof PagerTabBarAdapter) {
            ((PagerTabBarAdapter)adapter).setTabMinWidth2(tabMinWidth);
        }
    }

    public void setItemLayoutParams(ViewGroup.MarginLayoutParams params) {
        this.itemLayoutParams = params;
        if(adapter != null && adapter instanceof PagerTabBarAdapter) {
            ((PagerTabBarAdapter)adapter).setItemLayoutParams2(params);
        }
    }

    public void setSameWidthForItem(boolean same) {
        tabPanel.setSameWidthForItem(same);
    }

    /**
     * Order matters: tabPanel must exist before setAdapter, because setAdapter hands the adapter
     * straight to tabPanel.
     */
    private void init(Context context) {

        // Type-one UI starts with no bold on the selected tab. A later setTabTextSelectedBold call
        // can still change that.
        if (UiTypeConfig.getInstance().isTypeOne()) {
            tabTextSelectedBold = false;
        }

        tabPanel = new TabPanel(context);
        tabPanel.setGravity(Gravity.CENTER);
        tabPanel.setOrientation(LinearLayout.HORIZONTAL);

        //add empty adapter
        setAdapter(new PagerTabBarAdapter(getContext()));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                              FrameLayout.LayoutParams.MATCH_PARENT,
                                              FrameLayout.LayoutParams.MATCH_PARENT);
        addView(tabPanel, params);

        leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
        // Fill viewport stretches the panel to the bar width when the tabs are narrower, so
        // weight-1 items can share that width evenly.
        setFillViewport(true);

        setTabTextSize((int)getResources().getDimension(R.dimen.pager_tab_item_textsize));
    }

    public void setPanelGravity(int gravity) {
        if (tabPanel != null) {
            tabPanel.setGravity(gravity);
        }
    }

    /**
     * Also resets the selected size, so setTabSelTextSize must come after this call for the two
     * sizes to differ.
     */
    public void setTabTextSize(int textSize) {
        this.tabTextSize = textSize;
        this.tabSelTextSize = textSize;
    }

    public void setTabTextGravity(int gravity) {
        this.tabTextGravity = gravity;
    }

    public void setTabSelTextSize(int selTextSize) {
        this.tabSelTextSize = selTextSize;
    }

    public void setTabTextBold(boolean bold) {
        this.tabTextBold = bold;
    }

    public void setTabTextSelectedBold(boolean bold){
        this.tabTextSelectedBold = bold;
    }

    public void setTabTextColorResId(int colorResId) {
        this.tabTextColorResId = colorResId;
    }

    public void setTabTextColor(ColorStateList colors) {
        this.mColorStateList = colors;
    }

    /**
     * Returns early when both colors are unchanged, even if notify is true. Without notify, the
     * new colors wait for the next switchTabStyle.
     */
    public void setTabTextColors(int textColor, int selectedTabTextColor, boolean notify) {
        if (this.tabTextColor == textColor && this.selectedTabTextColor == selectedTabTextColor) {
            return;
        }

        this.tabTextColor = textColor;
        this.selectedTabTextColor = selectedTabTextColor;

        if (notify) {
            switchTabStyle();
        }
    }

    public void setPageTabLocationDrawable(Drawable drawable) {
        this.pageTabLocationDrawable = drawable;
    }

    public void setPageTabLocationVisible(boolean visible) {
        this.pageTabLocationVisible = visible;
    }

    /**
     * Compares references, so an equal but different Typeface instance still counts as a change.
     */
    public void setTabTypeface(Typeface typeface, boolean notify) {
        if (this.tabTypeface == typeface) {
            return;
        }

        this.tabTypeface = typeface;

        if (notify) {
            switchTabStyle();
        }
    }

    public void setTabBackground(int tabBackground) {
        this.tabBackground = tabBackground;
    }

    public void setItemChangeAnim(DualViewAnimator viewAnimator) {
        if (tabPanel != null) {
            tabPanel.setSelectChangeAnimatorListener(viewAnimator);
        }
    }

    /**
     * Each call replaces the panel's click listener. A tap whose position equals the panel's
     * current selection is reported as a reselect. This bar does not change the selection on a
     * tap; the listener or its caller must do that.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
        tabPanel.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parentView, View itemView, int position) {
                if (onTabSelectedListener != null) {
                    if (tabPanel.getSelectedPosition() != position) {
                        onTabSelectedListener.onTabSelected(PagerTabBar.this, position);
                    } else {
                        onTabSelectedListener.onTabReselected(position);
                    }
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Min width and item params are pushed before tabPanel gets the adapter, so the first
        // views it builds already use them.
        if(adapter instanceof PagerTabBarAdapter) {
            ((PagerTabBarAdapter)adapter).setTabMinWidth2(tabMinWidth);
            ((PagerTabBarAdapter)adapter).setItemLayoutParams2(itemLayoutParams);
        }
        tabPanel.setAdapter(adapter);
    }

    public Adapter getAdapter() {
        return tabPanel.getAdapter();
    }

    public int getSelectedIndex() {
        return tabPanel.getSelectedPosition();
    }

    public void setSelectedTab(int select) {
        if (tabPanel != null) {
            tabPanel.setSelectedPosition(select);
        }
    }

    /**
     * offset is the fraction of the swipe from position toward position + 1. The bar scrolls only
     * as far as needed to bring the interpolated tab span into view.
     */
    public void scrollToPosition(int position, float offset) {
        if (adapter == null || tabPanel == null) {
            return;
        }

        int tabCount = adapter.getCount();
        if (tabCount == 0) {
            return;
        }

        ViewGroup tabView = (ViewGroup)tabPanel.getChildAt(position);
        if (tabView == null) {
            return;
        }

        float tabLeft = tabView.getLeft();
        float tabRight = tabLeft + tabView.getWidth();
        // Interpolation only applies when a next tab exists. At offset 0, or on the last tab, the
        // current tab's own edges are used.
        if (offset > 0 && position < tabCount - 1) {
            ViewGroup nextTabView = (ViewGroup)tabPanel.getChildAt(position + 1);
            if (nextTabView != null) {
                float nextTabLeft = nextTabView.getLeft();
                // each edge moves towards the matching edge of the next tab
                tabLeft = (nextTabLeft * offset) + ((1.0f - offset) * tabLeft);
                tabRight = ((nextTabLeft + nextTabView.getWidth()) * offset) + ((1.0f - offset) * tabRight);
            }
        }

        // Tab coordinates are relative to tabPanel, so the scroll view's left padding is added to
        // get scroll-space positions.
        int beginScrollX = (int)tabLeft + getPaddingLeft();
        int endScrollX = (int)tabRight + getPaddingLeft();
        // Keeps the last target when the span is already fully visible. Otherwise the left edge is
        // aligned if the span is cut off on the left, and the right edge is aligned if it is cut
        // off on the right.
        int targetScrollX = lastScrollX;
        if (beginScrollX < getScrollX()) {
            targetScrollX = beginScrollX;
        } else if (endScrollX > getScrollX() + getWidth()) {
            targetScrollX = endScrollX - getWidth();
        }

        if (targetScrollX != lastScrollX) {
            lastScrollX = targetScrollX;
            scrollTo(targetScrollX, 0);
        }

    }

    /**
     * Converts the tab's bounds from panel coordinates to the bar's visible coordinates by
     * subtracting the current scroll. Returns null when tabPanel is missing or no child exists at
     * index.
     */
    @Override
    public Rect getItemRect(int index) {
        if (tabPanel == null) {
            return null;
        }

        ViewGroup tabView = (ViewGroup)tabPanel.getChildAt(index);
        if (tabView == null) {
            return null;
        }

        // Using the example above with scrollX 60, tab left 100 becomes 40 on screen.
        mTempRect.set(tabView.getLeft() - getScrollX(), tabView.getTop(),
                      tabView.getRight() - getScrollX(), tabView.getBottom());

        return mTempRect;
    }

    @Override
    public int getIndicatorSpace() {
        return tabPanel.getSpace();
    }

    public void setTabSpace(int space) {
        if (tabPanel != null) {
            tabPanel.setSpace(space);
        }
    }

    public void setDividerDrawable(Drawable dividerDrawable) {
        if (tabPanel != null) {
            tabPanel.setDividerDrawable(dividerDrawable);
        }
    }

    public void setDividerWidth(int dividerWidth) {
        if (tabPanel != null) {
            tabPanel.setDividerSize(dividerWidth);
        }
    }

    /**
     * Counts the stored adapter's items, or 0 before any adapter is set.
     */
    public int getTabCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * Posted, so the copy runs later on the UI thread. Every bar-level style field overwrites the
     * matching value on each PagerTabItem, including values set on a single tab, and
     * notifyDataSetChanged then rebinds the views. Adapters that are not a PagerTabBarAdapter are
     * left untouched.
     */
    public void switchTabStyle() {
        post(new Runnable() {
            @Override
            public void run() {
                Adapter adapter = getAdapter();
                if (adapter instanceof PagerTabBarAdapter) {
                    PagerTabBarAdapter bdAdapter = (PagerTabBarAdapter)adapter;
                    ArrayList<PagerTabItem> tabs = bdAdapter.mTabs;
                    if (tabs != null) {
                        Iterator<PagerTabItem> iterator = tabs.iterator();
                        while (iterator.hasNext()) {
                            PagerTabItem pagerTab = iterator.next();
                            pagerTab.setTextColorResId(tabTextColorResId);
                            pagerTab.setTextColorStateList(mColorStateList);
                            pagerTab.setTextColor(tabTextColor);
                            pagerTab.setLocationDrawable(pageTabLocationDrawable);
                            pagerTab.setLocationVisible(pageTabLocationVisible);
                            pagerTab.setSelectedBold(tabTextSelectedBold);
                            pagerTab.setTypeface(tabTypeface);
                            pagerTab.setTextBold(tabTextBold);

                            pagerTab.setSelectedTextColor(selectedTabTextColor);

                            pagerTab.setTextSize(tabTextSize);
                            pagerTab.setSelectedTextSize(tabSelTextSize);
                            pagerTab.setTextGravity(tabTextGravity);
                            pagerTab.setBackgroundResId(tabBackground);
                        }
                    }
                    // Called even when mTabs is null, so the panel still refreshes.
                    bdAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setShadowsEnabled(boolean enabled) {
        shadowsEnabled = enabled;
    }

    /**
     * Shadow width is 45 dp; for example, density 3.0 gives 135 px. Both shadows are given bounds
     * in view-local coordinates, at the left and right edges.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        int shadowWidth = (int)(density * 45);
        leftShadow.setBounds(0, 0, shadowWidth, h);
        rightShadow.setBounds(w - shadowWidth, 0, w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the shadows overlay the tabs.
        super.dispatchDraw(canvas);
        if (shadowsEnabled) {
            drawShadows(canvas);
        }
    }

    private void drawShadows(Canvas canvas) {
        if (getChildCount() == 0) {
            return;
        }
        final int width = getWidth();
        final int scrollX = getScrollX();
        final int contentWidth = tabPanel.getMeasuredWidth();

        // The left shadow shows once the bar is scrolled away from its start. The right shadow
        // shows while tabs still extend past the visible right edge.
        final boolean shadowLeft = scrollX > 0;
        final boolean shadowRight = contentWidth > width && width + scrollX < contentWidth;

        if (!shadowLeft && !shadowRight) {
            return;
        }

        canvas.save();
        // The canvas passed to dispatchDraw is already offset by the scroll. Translating back by
        // scrollX keeps the view-local shadow bounds fixed at the visible edges.
        canvas.translate(scrollX, 0);
        if (shadowLeft) {
            leftShadow.draw(canvas);
        }
        if (shadowRight) {
            rightShadow.draw(canvas);
        }
        canvas.restore();
    }

    public static interface OnTabSelectedListener {
        void onTabSelected(PagerTabBar pagerTabBar, int position);

        void onTabReselected(int position);
    }

    /**
     * When sameWidthForItem is on, each layout finds the widest measured child and posts a pass
     * that sets every child to that width. The post happens only when that maximum changes, so the
     * relayout it triggers, which yields the same maximum, stops the loop.
     */
    private static class TabPanel extends AdapterLinearLayout {
        //最宽的Item宽度
        private int maxWidth = -1;
        //所有Item宽度设置成一样
        private boolean sameWidthForItem = false;

        public TabPanel(Context context) {
            super(context);
        }

        public void setSameWidthForItem(boolean e) {
            sameWidthForItem = e;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if(sameWidthForItem) {
                int count = getChildCount();
                int maxW = 0;
                for(int i = 0; i <  count; i++) {
                    View child = getChildAt(i);
                    int w = child.getMeasuredWidth();
                    if(maxW < w) {
                        maxW = w;
                    }
                }

                if(maxWidth != maxW) {
                    maxWidth = maxW;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setChildWidths(maxWidth);
                        }
                    });
                }
            }
        }

        /**
         * Writes each child's existing LayoutParams in place and relies on requestLayout for the
         * new widths to be measured.
         */
        private void setChildWidths(int width) {
            int count = getChildCount();
            for(int i = 0; i <  count; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams param = child.getLayoutParams();
                param.width = width;
            }

            requestLayout();
        }
    }

    public static class TabLayoutParams extends AdapterLinearLayout.ItemLayoutParams {
        public TabLayoutParams(int wd, int ht) {
            super(wd, ht);
        }
    }

    /**
     * mTabs is package-visible so switchTabStyle can restyle the tabs directly. addTab does not
     * notify, so the caller must call notifyDataSetChanged after adding tabs.
     */
    public static class PagerTabBarAdapter extends BaseAdapter {
        ArrayList<PagerTabItem> mTabs = new ArrayList<PagerTabItem>();
        Context mContext = null;
        int tabMinWidth = 0;
        ViewGroup.MarginLayoutParams itemLayoutParams;

        public PagerTabBarAdapter(Context context) {
            mContext = context;
        }

        public void setTabMinWidth2(int minWidth) {
            tabMinWidth = minWidth;
        }

        public void setItemLayoutParams2(ViewGroup.MarginLayoutParams p) {
            itemLayoutParams = p;
        }

        public void addTab(PagerTabItem tab) {
            mTabs.add(tab);
        }

        public List<PagerTabItem> getTabs() {
            return mTabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Object getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports the same id, 0.
            return 0;
        }

        /**
         * Min width, layout params and background are applied only when a view is created.
         * bindTabView runs on every call, including on a reused convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PagerTabItem tab = mTabs.get(position);
            if (convertView == null) {
                TabLayoutParams itemLayoutParams = createItemLayoutParams();
                convertView = createTabView(mContext);
                convertView.setMinimumWidth(tabMinWidth);
                convertView.setLayoutParams(itemLayoutParams);
                int tabBackgroundResId = tab.getBackgroundResId();
                // A background resource of 0 means none, and the view's default background is
                // kept.
                if ( tabBackgroundResId != 0) {
                    convertView.setBackgroundResource(tabBackgroundResId);
                }
            }
            bindTabView(mContext, position, convertView);
            return convertView;
        }

        /**
         * In type-two UI with explicit item params, their width, height and bottom margin are
         * copied with weight 0. In every other case the width is 0 with weight 1, so the row
         * splits its width equally.
         */
        private TabLayoutParams createItemLayoutParams() {
            TabLayoutParams itemLayoutParams = null;
            if(UiTypeConfig.getInstance().isTypeTwo()) {
                //段位2支持手动设置普通item宽
                if(this.itemLayoutParams != null) {
                    itemLayoutParams = new TabLayoutParams(this.itemLayoutParams.width, this.itemLayoutParams.height);
                    itemLayoutParams.bottomMargin = this.itemLayoutParams.bottomMargin;
                    itemLayoutParams.weight = 0f;
                } else {
                    itemLayoutParams = new TabLayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    //等分布局
                    itemLayoutParams.weight = 1f;
                }
            } else {
                //等分布局
                itemLayoutParams = new TabLayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1f;
            }
            
            return itemLayoutParams;
        }

        protected View createTabView(Context context) {
            return new PagerTabBarItem(context, tabMinWidth);
        }

        /**
         * The cast to PagerTabBarItem holds for views made by createTabView. A subclass that
         * overrides createTabView must override this method too.
         */
        protected void bindTabView(Context context, int position, View view) {
            PagerTabItem tab = mTabs.get(position);
            PagerTabBarItem pagerTabBarItem = (PagerTabBarItem)view;
            pagerTabBarItem.setMinWidth(tabMinWidth);
            pagerTabBarItem.setBdPagerTab(tab);

            //支持手动设置普通item的宽高
            if(itemLayoutParams != null && UiTypeConfig.getInstance().isTypeOne()) {
                //使项目配置的宽度生效
                TabLayoutParams lp = (TabLayoutParams)pagerTabBarItem.getLayoutParams();
                lp.weight = 0f;
                lp.width = itemLayoutParams.width;
                lp.height = itemLayoutParams.height;
                lp.bottomMargin = itemLayoutParams.bottomMargin;
            }
        }

    }

    public static class PagerTabBarItem extends RelativeLayout {
        private TextView mTextView;
        private ImageView redPointView, locationView;
        private int mTextColor = Color.WHITE;
        private int selectedTextColor = Color.WHITE;
        private boolean boldWhenSelected = true;
        private boolean locationVisibleWhenSelected = false;
        private int textSizeNormal;
        private int textSizeSelected;
        private TextView numberView;

        /**
         * The minimum width goes on the text view, not on this container, so the label area itself
         * never shrinks below it.
         */
        public PagerTabBarItem(Context context, int minWidth) {
            super(context);
            init(context);

            // 最小宽度设置在文字上
            mTextView.setMinWidth(minWidth);

        }

        private void init(Context context) {
            setGravity(Gravity.CENTER);
            // Default params only; getView replaces them with TabLayoutParams right after
            // construction.
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            LayoutInflater.from(context).inflate(R.layout.view_pager_tab_bar_item, this);
            mTextView = (TextView) findViewById(R.id.pager_tabbar_text);
            redPointView = (ImageView) findViewById(R.id.tab_red_point);
            numberView = (TextView) findViewById(R.id.tab_num);
            locationView = (ImageView)findViewById(R.id.tab_location);

            DynamicAttrs.setBackgroundStateList(context, numberView, R.drawable.icon_red_num, R.color.c10_1);
            DynamicAttrs.setTextColor(context, numberView, R.color.c5_1);
        }

        public void setBdPagerTab(PagerTabItem pagerTab) {
            if (pagerTab.isRedPointVisible()) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.GONE);
            }
            int number = pagerTab.getNumber();
            // Zero or negative hides the badge. Counts above 99 are capped, so 150 shows as "99+".
            if (number > 0) {
                numberView.setVisibility(View.VISIBLE);
                if (number > 99) {
                    numberView.setText("99+");
                } else {
                    numberView.setText(String.valueOf(number));
                }
            } else {
                numberView.setVisibility(View.GONE);
            }
            boldWhenSelected = pagerTab.isSelectedBold();
            locationVisibleWhenSelected = pagerTab.isLocationVisible();
            locationView.setImageDrawable(pagerTab.getLocationDrawable());
            mTextView.setGravity(pagerTab.getTextGravity());
            mTextView.setText(pagerTab.getTitle());
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pagerTab.getTextSize());
            mTextView.getPaint().setFakeBoldText(pagerTab.isTextBold());

            // 优先设置ResId
            int textColorResId = pagerTab.getTextColorResId();
            ColorStateList colorList = pagerTab.getTextColorStateList();
            // Color priority is the resource id, then the color state list, then the plain colors.
            // The -2 pair tells setSelected to leave the color alone, since the resource or state
            // list already handles selection.
            if (textColorResId >= 0) {
                DynamicAttrs.setTextColor(getContext(), mTextView, textColorResId);
                setTextColors(-2, -2);
            } else {
                if (colorList != null) {
                    mTextView.setTextColor(colorList);
                    setTextColors(-2, -2);
                } else {
                    setTextColors(pagerTab.getTextColor(), pagerTab.getSelectedTextColor());
                }
            }
            // The sizes set here only take effect at the next setSelected call. Until then the
            // text keeps the normal size set just above.
            setTextSizes(pagerTab.getTextSize(), pagerTab.getSelectedTextSize());
            if (pagerTab.getTypeface() != null) {
                mTextView.setTypeface(pagerTab.getTypeface());
            }
        }

        public void setMinWidth(int minWidth) {
            mTextView.setMinWidth(minWidth);
        }

        public void setMaxWidth(int maxWidth) {
            mTextView.setMaxWidth(maxWidth);
        }

        private void setTextColors(int normalColor, int selectedColor) {
            mTextColor = normalColor;
            selectedTextColor = selectedColor;
        }

        private void setTextSizes(int normalSize, int selectedSize) {
            textSizeNormal = normalSize;
            textSizeSelected = selectedSize;
        }

        /**
         * Applies the colors and sizes stored by the last bind, so a tab must be bound before it
         * is selected for these values to be meaningful.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (-2 != selectedTextColor && -2 != mTextColor) {
                mTextView.setTextColor(selected ? selectedTextColor : mTextColor);
            }
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? textSizeSelected : textSizeNormal);
            // Bold follows selection only when boldWhenSelected is on. Otherwise the isTextBold
            // value from the last bind stays.
            if (boldWhenSelected) {
                mTextView.getPaint().setFakeBoldText(selected);
            }
            if (locationView != null) {
                // The location marker shows only on the selected tab, and only when its
                // PagerTabItem allows it.
                if (selected && locationVisibleWhenSelected) {
                    locationView.setVisibility(View.VISIBLE);
                } else {
                    locationView.setVisibility(View.GONE);
                }
            }
            invalidate();
        }
    }
}
