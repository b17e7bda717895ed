/*
 * Base page that builds its content from the list returned by getViewPagerInfos: one entry is
 * shown directly as a single page, while several entries get a PagerTabHost with a tab bar and a
 * view pager. The index of the selected entry is kept in mLastPosition. onPageSelected moves
 * selection from the old AbsBaseTabState to the new one, and resume, pause, key events and state
 * results are forwarded to the selected page only. Tab bar styling from the setters is cached in
 * fields and applied when the tab host is built, or at once if it already exists. The tab mode
 * must be set before onCreate, which turns it into an action bar mode and tab bar margins.
 */
package com.norveza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.UiTypeConfig;
import com.norveza.activity.BaseActionBarPage;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.SystemBarAwareState;
import com.norveza.android.ui.state.State2;
import com.norveza.android.ui.viewpager.PageAdapter;
import com.norveza.android.ui.viewpager.PagerTabBar;
import com.norveza.android.ui.viewpager.PagerTabHost;
import com.norveza.android.ui.viewpager.PagerTabItem;
import com.norveza.android.ui.viewpager.PagerTabItemChangeAnim;
import com.norveza.controller.container.R;
import com.norveza.service.external.ActivityTabSelectUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager+Tab +单独页面的基类
 */
public abstract class ViewPagerBaseState extends BaseActionBarPage {
    private static final boolean DEBUG = AppConfig.DEBUG;

    // 多个page的View
    protected List<ViewPagerInfo> pageInfos = new ArrayList<>();

    /**
     * Tab bar styling cache. Setters store values here so they survive until createTabPageView
     * builds the host. The margins feed applyTabBarLayout, and the left and right tab padding
     * becomes the indicator offset.
     */
    private int tabBarMarginLeft;
    private int tabBarMarginRight;
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private int pageIndicatorWidth;
    private int pageIndicatorColor;
    private Drawable pageIndicatorDrawable;
    private Drawable pageTabLocationDrawable;
    private int tabTextColorNormal;
    private int tabTextColorSelected;
    private Typeface tabTextTypeface;

    // 最后一个被触发的pageinfo
    private int mLastPosition = -1;
    /**
     * Page shown first when the tab host is built. It is passed to setPagerAdapter, and a
     * selection of any other index clears tabSwitchAnimated.
     */
    private int initSelectedPosition = 0;

    private PagerTabHost pagerTabHost;
    private SystemBarAwareState stateContext;

    /**
     * False until the view pager has laid out once. Until then the tab listener ignores page
     * selections, and the layout listener makes the first selection instead.
     */
    private boolean initialized = false;
    /**
     * Only positive values are applied to a new tab host; the -1 defaults leave the host's own
     * height and background.
     */
    private int tabBarHeight = -1;
    private int tabBarBackground = -1;
    private int tabBarPaddingStart = 0;
    private int tabBarPaddingEnd = 0;

    private boolean pageTabLocationVisible = true;
    private int indicatorVisibility = View.GONE;

    protected boolean tabSwitchAnimated = true;

    private PagerTabMode pagerTabMode = PagerTabMode.BELOW;
    private boolean pagerTabMagicEffect = false;

    protected PagerTabBar.PagerTabBarAdapter tabAdapter;
    private View mContentView;
    /**
     * When true, a list with one entry still gets the tab host instead of the bare page view.
     */
    private boolean forceTabBar = false;

    /**
     * PagerTab 的显示模式
     */
    public enum PagerTabMode {
        BELOW,          // 显示内容和PagerTab，PagerTab和内容Tab都在ActionBar之下
        HOVER,          // PagerTab和ActionBar在同一行，作为ActionBar的一部分悬浮在内容之上
        HOVER_LEFT,       // PagerTab居左显示，和ActionBar的左侧区域在一行
        HOVER_RIGHT,    // PagerTab居右显示，和ActionBar的右侧区域在一行
    }

    /**
     * One tab: its id and title feed the tab item, and pageState is the page shown for it.
     * refreshTabBar finds tab items by id, so entries with an empty id are never refreshed.
     */
    public static class ViewPagerInfo {
        public String id;
        public String title;
        public AbsBaseTabState pageState;
        private boolean dotVisible = false;
        private int mNumber = 0;

        public ViewPagerInfo(String id, String title, AbsBaseTabState pageState) {
            this.id = id;
            this.title = title;
            this.pageState = pageState;
        }

        public ViewPagerInfo(String title, AbsBaseTabState pageState) {
            this(null, title, pageState);
        }

        /**
         * 是否显示色点
         */
        public boolean isDotVisible() {
            return dotVisible;
        }

        public int getNumber() {
            return mNumber;
        }

        public void setNumber(int mNumber) {
            this.mNumber = mNumber;
        }
    }

    /**
     * Keeps the page states of the entries in order and skips entries without one, so its
     * positions line up with pageInfos only while every entry has a page state.
     */
    private static class TabPagerAdapter extends PageAdapter {

        private final List<BaseActionBarPage> pageStates = new ArrayList<BaseActionBarPage>();
        private SystemBarAwareState stateContext;

        TabPagerAdapter(SystemBarAwareState context, List<ViewPagerInfo> pageInfos) {
            stateContext = context;
            for (ViewPagerInfo pageInfo : pageInfos) {
                if (pageInfo.pageState != null) {
                    pageStates.add(pageInfo.pageState);
                }
            }
        }

        @Override
        public int getCount() {
            return pageStates.size();
        }

        /**
         * Nothing is rebound here; a page's view comes only from createPageView.
         */
        @Override
        protected void bindPageView(View view, int position) {
        }

        @Override
        protected View createPageView(ViewGroup parent, int position) {
            return State2.createViewIfNeed(pageStates.get(position), parent, stateContext, false);
        }

    }

    /**
     * The tab mode is applied here, before the view exists, so the action bar mode and tab bar
     * margins are already set when createTabPageView calls applyTabBarLayout.
     */
    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        applyPagerTabMode();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // stateContext must exist before createContentView, since both the single page and the tab
        // pages are created or initialized with it.
        stateContext = new SystemBarAwareState(getContext());

        return createContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AbsBaseTabState currentPageState = getCurrentPageState();
        // A page is resumed only if it is initialized, not yet resumed and has a root view; a page
        // whose view was never built is left to onSelected.
        if (currentPageState != null && currentPageState.isInitialized() && !currentPageState.isResumed()) {
            if (currentPageState.getRootView() != null) {
                currentPageState.onResume();
            }
        }

        // This runs on every resume, so the intent's tab request is checked each time the page
        // comes back.
        selectTabFromIntent();
    }

    private void selectTabFromIntent() {
        if (DEBUG) {
            AppLog.debug("ViewPagerBaseState", "onResume（）- checkSelectTab() " + this.getClass().getSimpleName());
        }

        // The page's own intent wins and the activity's intent is the fallback; without either,
        // nothing changes.
        Intent intent = getIntent();
        if (intent == null){
            intent = getActivity() == null ? null: getActivity().getIntent();
        }

        if (intent == null) {
            return;
        }

        final int selectedIndex = ActivityTabSelectUtil.selectTabIndex(intent, pageInfos);
        // A switch needs more than one page, an index in range and a page other than the current
        // one. For example, with 3 pages, current 0 and index 2, selectTab(2) runs, while index 3
        // or -1 does nothing.
        if(pageInfos.size() > 1 && selectedIndex >= 0 && selectedIndex < pageInfos.size() && getLastPosition() != selectedIndex) {
            selectTab(selectedIndex);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null && currentPageState.isInitialized() && currentPageState.isResumed()) {
            if (currentPageState.getRootView() != null) {
                currentPageState.onPause();
            }
        }
    }

    /**
     * Child pages are destroyed before this page, and pages that were not created are skipped.
     */
    @Override
    public void onDestroy() {
        for (ViewPagerInfo pageInfo : pageInfos){
            if (pageInfo != null && pageInfo.pageState != null && pageInfo.pageState.isCreated()){
                pageInfo.pageState.onDestroy();
            }
        }
        super.onDestroy();
    }

    /**
     * The selected page sees the key first. AbsBaseTabState returns false by default, so unless a
     * subclass consumes the key it reaches the super handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null && currentPageState.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null && currentPageState.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setPagerTabMode(PagerTabMode mode) {
        pagerTabMode = mode;
    }

    public PagerTabMode getPagerTabMode() {
        return pagerTabMode;
    }

    public void setPagerTabMagicEffect(boolean pagerTabMagicEffect) {
        this.pagerTabMagicEffect = pagerTabMagicEffect;
    }

    /**
     * Called on view creation and by refresh. A null or empty list yields an empty framed view,
     * or, on refresh, leaves the current content in place.
     */
    public abstract List<ViewPagerInfo> getViewPagerInfos();

    /**
     * mLastPosition is -1 until a page is selected, so before that this returns null, and so does
     * getCurrentPageState.
     */
    public ViewPagerInfo getLastSelectedPageInfo() {
        if (mLastPosition >= 0 && mLastPosition < pageInfos.size()) {
            return pageInfos.get(mLastPosition);
        }
        return null;
    }

    private AbsBaseTabState getPageStateAt(int index) {
        if (index >= 0 && index < pageInfos.size()) {
            ViewPagerInfo pageInfo = pageInfos.get(index);
            if (pageInfo != null) {
                return pageInfo.pageState;
            }
        }
        return null;
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public AbsBaseTabState getCurrentPageState() {
        ViewPagerInfo pageInfo = getLastSelectedPageInfo();
        if (pageInfo != null) {
            return pageInfo.pageState;
        }
        return null;
    }

    /**
     * Must only be called once pagerTabHost exists; createTabPageView calls it after assigning the
     * host.
     */
    public void applyTabBarLayout() {
        View pagerTabBarContainer = pagerTabHost.getPagerTabBarContainer();

        // 内容区透明充满，TabBar会和状态栏一个高度，并且tabBar会顶到最顶部
        if (isContentViewFullScreen() && getActionBarMode() == ActionBarInterface.ActionBarMode.BELOW) {
            // With a full-screen content view and the BELOW action bar mode, the bar grows by the
            // status bar height and is padded down by it. For example, a 24 px status bar and a 44
            // px tab height give a 68 px bar and a 68 px top margin on the view pager.
            int statusBarHeight = SystemBarHelper.getStatusBarHeight();
            if (statusBarHeight > 0) {
                pagerTabBarContainer.setPadding(0, statusBarHeight, 0, 0);
                // Resize tabbar to add status bar height.
                int tabBarHeight = (int) (statusBarHeight + getContext().getResources()
                        .getDimension(R.dimen.pager_tab_height));
                pagerTabHost.setTabBarHeight(tabBarHeight);
                // Reset viewpager top margin.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pagerTabHost.getViewPager().getLayoutParams();
                lp.topMargin = tabBarHeight;
            }
            // The skin update and transparent background are applied even when the status bar
            // height is 0.
            pagerTabHost.updateSkin();
            if (mContentView != null) {
                mContentView.setBackgroundResource(R.color.transparent);
            }
        }
        // Margins touch the layout only when one of them is nonzero. In HOVER mode both equal the
        // action bar height, and on type one UIs the bar is also centered horizontally.
        if (tabBarMarginLeft != 0 || tabBarMarginRight != 0) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) pagerTabBarContainer.getLayoutParams();
            if (UiTypeConfig.getInstance().isTypeOne()) {
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            rlp.leftMargin = tabBarMarginLeft;
            rlp.rightMargin = tabBarMarginRight;
        }


    }

    /**
     * The margins are only stored here; they take effect the next time applyTabBarLayout runs.
     */
    @SuppressWarnings("unused")
    public void setPagerTabBarMargin(int left, int right) {
        tabBarMarginLeft = left;
        tabBarMarginRight = right;
    }

    public void setPagerTabPadding(int left, int right) {
        tabPaddingLeft = left;
        tabPaddingRight = right;
    }

    /**
     * This and the following setters store the value for a tab host built later, and also apply it
     * to the current host if there is one.
     */
    public void setPageIndicatorWidth(int width) {
        pageIndicatorWidth = width;
        if (pagerTabHost != null) {
            pagerTabHost.setIndicatorWidth(width);
        }
    }

    public void setPageIndicatorDrawable(Drawable drawable) {
        pageIndicatorDrawable = drawable;
        if (pagerTabHost != null) {
            pagerTabHost.setPageIndicatorDrawable(pageIndicatorDrawable);
        }
    }

    public void setPageTabLocationDrawable(Drawable drawable) {
        pageTabLocationDrawable = drawable;
        if (pagerTabHost != null) {
            pagerTabHost.setPageTabLocationDrawable(pageTabLocationDrawable);
        }
    }

    /**
     * Unlike the other setters, this value is not stored, so it is lost if the host does not exist
     * yet or is rebuilt.
     */
    public void setPageIndicatorBottom(int bottom) {
        if (pagerTabHost != null) {
            pagerTabHost.setPageIndicatorBottom(bottom);
        }
    }

    public void setPageIndicatorVisible(int visibility) {
        indicatorVisibility = visibility;
        if (pagerTabHost != null) {
            pagerTabHost.setIndicatorVisible(visibility);
        }
    }

    public void setPageTabLocationVisible(boolean visible) {
        pageTabLocationVisible = visible;
        if (pagerTabHost != null) {
            pagerTabHost.setPageTabLocationVisible(visible);
        }
    }

    public void setPageTabTextColor(int colorNormal, int colorSelected) {
        tabTextColorNormal = colorNormal;
        tabTextColorSelected = colorSelected;
        if (pagerTabHost != null) {
            pagerTabHost.setTabColors(colorNormal, tabTextColorSelected);
        }
    }

    public void setPageTabTextTypeface(Typeface typeface) {
        tabTextTypeface = typeface;
        if (pagerTabHost != null) {
            pagerTabHost.setTabTextTypeface(tabTextTypeface);
        }
    }

    /**
     * Read only when a tab host is created, and only if positive; it does not resize an existing
     * host.
     */
    public void setTabBarHeight(int height) {
        tabBarHeight = height;
    }

    /**
     * On type two UIs the indicator is hidden and the location drawable is set first, so
     * createTabPageView picks them up from the fields.
     */
    private View createContentView() {
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            setPageIndicatorVisible(View.GONE);
            setPageTabLocationDrawable(getResources().getDrawable(R.drawable.icon_tab_location));
        }

        // The local list shadows the field. Its entries are copied into the field, which the
        // selection and lifecycle code index into.
        List<ViewPagerInfo> pageInfos = getViewPagerInfos();
        if (pageInfos != null && pageInfos.size() > 0) {
            this.pageInfos.clear();
            this.pageInfos.addAll(pageInfos);

            View contentView = null;
            if (this.pageInfos.size() == 1 && !forceTabBar) {
                contentView = createSinglePageView(this.pageInfos);
            } else {
                contentView = createTabPageView(this.pageInfos);
            }

            // The result is wrapped in a FrameLayout so showSinglePage and showTabPages can later
            // swap its only child.
            FrameLayout container = new FrameLayout(getContext());
            container.setContentDescription("页面的容器");

            container.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            mContentView = container;
        } else {
            // With no pages, an empty frame with the skin background color is returned, so
            // mContentView is never null past this point.
            mContentView = new FrameLayout(getContext());
            mContentView.setBackgroundColor(SkinResourceUtils.getColor(R.color.c5_1));
        }
        if (mContentView != null) {
            return mContentView;
        } else  {
            if (DEBUG) {
                AppLog.error("ViewPagerBaseState", "ViewPagerBaseState.onInitView(), error! mContentView empty!!");
            }
        }
        return null;
    }

    /**
     * A single page has no tab listener, so it is selected here directly: onPageSelected(0) moves
     * mLastPosition from -1 to 0 and calls onSelected on the page.
     */
    private View createSinglePageView(List<ViewPagerInfo> pageInfos) {
        if (pageInfos != null && pageInfos.size() > 0) {
            ViewPagerInfo pageInfo = pageInfos.get(0);
            if (pageInfo != null && pageInfo.pageState != null) {
                AbsBaseTabState pageState = pageInfo.pageState;
                View contentView = State2.createViewIfNeed(pageState, null, stateContext);
                onPageSelected(0);
                return contentView;
            }
        }
        return null;
    }

    /**
     * Copies the title, number and dot state from each page info to the first tab item with the
     * same id, then redraws the tab bar. Items or infos with empty ids are skipped.
     */
    public void refreshTabBar() {
        if (tabAdapter != null && pageInfos != null){
            List<PagerTabItem> mList = tabAdapter.getTabs();

            for(ViewPagerInfo pageInfo: pageInfos){
                for (PagerTabItem item : mList){

                    if(pageInfo != null && item != null && !TextUtils.isEmpty(pageInfo.id) && !TextUtils.isEmpty(item.getId())) {
                        if(TextUtils.equals(pageInfo.id, item.getId())){
                            item.setTitle(pageInfo.title);
                            item.setNumber(pageInfo.getNumber());
                            item.setDotVisible(pageInfo.isDotVisible());
                            break;
                        }
                    }
                }
            }

            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The local host shadows the field until it is configured. Indicator styling from the cached
     * fields is applied only on type two UIs.
     */
    private View createTabPageView(List<ViewPagerInfo> pageInfos) {
        if (pageInfos != null && pageInfos.size() > 0) {
            PagerTabHost pagerTabHost = new PagerTabHost(getContext());
            pagerTabHost.setIndicatorOffset(tabPaddingLeft, tabPaddingRight);
            if (UiTypeConfig.getInstance().isTypeTwo()) {
                pagerTabHost.setIndicatorWidth(pageIndicatorWidth);
                pagerTabHost.setPageIndicatorColor(pageIndicatorColor);
                if (pageIndicatorDrawable != null) {
                    pagerTabHost.setPageIndicatorDrawable(pageIndicatorDrawable);
                }
                if (pageTabLocationDrawable != null) {
                    pagerTabHost.setPageTabLocationDrawable(pageTabLocationDrawable);
                }
                pagerTabHost.setTabColorsAnimated(tabTextColorNormal, tabTextColorSelected, false);
                pagerTabHost.setTabTextTypeface(tabTextTypeface);
                pagerTabHost.setPageTabLocationVisible(pageTabLocationVisible);
                pagerTabHost.setIndicatorVisible(indicatorVisibility);
                pagerTabHost.setIndicatorLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(getContext(), 7f), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            tabAdapter = new PagerTabBar.PagerTabBarAdapter(getContext());
            for (ViewPagerInfo pageInfo : pageInfos) {
                PagerTabItem item = new PagerTabItem();
                item.setId(pageInfo.id);
                item.setNumber(pageInfo.getNumber());
                item.setDotVisible(pageInfo.isDotVisible());
                item.setTitle(pageInfo.title);
                item.setTextSize((int) getResources().getDimension(R.dimen.pager_tab_item_textsize));
                // Every page is initialized here with the shared stateContext, so each entry in
                // this list needs a non-null pageState.
                pageInfo.pageState.initialize(stateContext, null);
                tabAdapter.addTab(item);
            }

            // Assigned before applyPagerTabMagicStyle and applyTabBarLayout, both of which read
            // the field.
            this.pagerTabHost = pagerTabHost;

            if (UiTypeConfig.getInstance().isTypeTwo()) {
                applyPagerTabMagicStyle();
            }

            pagerTabHost.setTabAdapter(tabAdapter);
            int initPos = this.initSelectedPosition;
            // initSelectedPosition decides which page the pager opens on.
            pagerTabHost.setPagerAdapter(new TabPagerAdapter(stateContext, pageInfos), initPos);
            pagerTabHost.refresh();

            pagerTabHost.setTabChangeListener(new PagerTabHost.TabChangeListener() {
                @Override
                public void onPageSelected(int index) {
                    // Any selection other than the initial page turns tabSwitchAnimated off, and
                    // nothing here sets it back.
                    if (index != initSelectedPosition) {
                        tabSwitchAnimated = false;
                    }
                    // Selections reported before the first layout are dropped; the layout listener
                    // below makes the first selection.
                    if (initialized) {
                        ViewPagerBaseState.this.onPageSelected(index);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    ViewPagerBaseState.this.onPageScrollStateChanged(state);
                }

                @Override
                public void onTabClick(int index) {
                    // A tab click is reported through the onPageScrolled hook with the clicked
                    // index.
                    onPageScrolled(index);
                }
            });

            pagerTabHost.setOffscreenPageLimit(5);
            if (tabBarHeight > 0) {
                pagerTabHost.setTabBarHeight(tabBarHeight);
            }

            if (tabBarBackground > 0) {
                pagerTabHost.setTabBarContainerBackground(tabBarBackground);
            }
            View view = pagerTabHost.getViewPager();

            if (view != null) {
                // On the first layout, the current item's page gets onSelected and its index
                // becomes mLastPosition, without calling the onPageSelected(ViewPagerInfo) hook.
                // Later layouts only keep initialized true.
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    boolean firstLayout = true;

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int
                        oldTop, int oldRight, int oldBottom) {
                        initialized = true;
                        if (firstLayout) {
                            firstLayout = false;
                            int index = pagerTabHost.getCurrentItem();
                            AbsBaseTabState pageState = getPageStateAt(index);
                            if (pageState != null) {
                                pageState.onSelected();
                            }
                            mLastPosition = index;
                        }
                    }
                });
            }
            applyTabBarLayout();

            return pagerTabHost;
        }
        return null;
    }

    public void refresh() {
        List<ViewPagerInfo> pageInfos = getViewPagerInfos();
        updatePageInfos(pageInfos);
    }

    @SuppressWarnings("unused")
    protected void updatePageInfos(List<ViewPagerInfo> pageInfos) {
        if (pageInfos != null && pageInfos.size() > 0) {
            this.pageInfos.clear();
            this.pageInfos.addAll(pageInfos);

            if (pageInfos.size() == 1 && !forceTabBar) {
                // 单一页面显示
                showSinglePage(this.pageInfos);
            } else {
                // 多页面显示
                showTabPages(this.pageInfos);
            }
        }
    }

    /**
     * Builds the single page view and replaces the frame's child; the page is selected only if
     * mLastPosition is not already 0.
     */
    public void showSinglePage(List<ViewPagerInfo> pageInfos) {
        View view = createSinglePageView(pageInfos);
        if (view != null && mContentView != null) {
            ((ViewGroup) mContentView).removeAllViews();
            ((ViewGroup) mContentView).addView(view);
        }
    }

    /**
     * Builds a new tab host, which replaces the pagerTabHost field, and swaps it into the frame.
     * mLastPosition is set again on the new pager's first layout.
     */
    public void showTabPages(List<ViewPagerInfo> pageInfos) {
        View view = createTabPageView(pageInfos);
        if (view != null && mContentView != null) {
            ((ViewGroup) mContentView).removeAllViews();
            ((ViewGroup) mContentView).addView(view);
        }
    }

    /*
     * 当切换page时调用
     */
    protected void onPageSelected(int index) {
        // Re-selecting the current index does nothing. Otherwise the old page is unselected
        // (paused), the new one is selected (created if needed and resumed), and the subclass hook
        // gets the new info. For example, moving from tab 0 to tab 2 pauses page 0, resumes page 2
        // and sets mLastPosition to 2.
        if (mLastPosition == index) {
            return;
        }

        AbsBaseTabState oldPageInfo = getPageStateAt(mLastPosition);
        if (oldPageInfo != null) {
            oldPageInfo.onUnSelected();
        }
        AbsBaseTabState newPageInfo = getPageStateAt(index);
        if (newPageInfo != null) {
            newPageInfo.onSelected();
        }
        mLastPosition = index;
        ViewPagerInfo pageInfo = getLastSelectedPageInfo();
        onPageSelected(pageInfo);
    }

    protected void onPageSelected(ViewPagerInfo pageInfo) {

    }

    protected void onPageScrollStateChanged(int state) {

    }

    protected void onPageScrolled(int index) {

    }

    /**
     * Only affects a tab host built after this call.
     */
    public void setInitSelectedPosition(int index) {
        initSelectedPosition = index;
    }

    public int getInitSelectedPosition() {
        return initSelectedPosition;
    }

    /**
     * Does nothing before the tab host exists. The change comes back through the tab listener,
     * which calls onPageSelected once layout has happened.
     */
    public void selectTab(int index){
        if (pagerTabHost != null) {
            pagerTabHost.selectPage(index, false);
        }
    }

    /**
     * This and setTabCanSelected need the tab host, so they must be called after the tab path has
     * built it.
     */
    public void setPagerScrollable(boolean value) {
        pagerTabHost.setPagerScrollable(value);
    }

    public void setTabCanSelected(boolean value){
        pagerTabHost.setTabCanSelected(value);
    }

    /**
     * Switches the tab text color selector between two skin resources and redraws the tabs;
     * without a host it does nothing.
     */
    @SuppressLint("InlinedApi")
    public void setTabTextColorAutoSkin(boolean value) {
        if (pagerTabHost != null) {
            int resId = value ? com.norveza.controller.ui.R.color.bookshelf_cc2_color_selector :
                com.norveza.controller.ui.R.color.cc1_color_selector;
            pagerTabHost.setTabTextColorStateResId(resId);
            pagerTabHost.refresh();
        }
    }

    public PagerTabHost getPagerTabHost(){
        return pagerTabHost;
    }

    /**
     * Results go only to the selected page; with no selection they are dropped.
     */
    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        if(getCurrentPageState()!=null){
            getCurrentPageState().onStateResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hover modes switch the action bar to BELOW mode with no title and set the tab bar margins.
     * HOVER uses the action bar height on both sides, while HOVER_LEFT and HOVER_RIGHT use 12 dp
     * each side and hide the action bar's left zone or right menu. Any other mode uses a TOP
     * action bar.
     */
    private void applyPagerTabMode() {
        if (pagerTabMode == PagerTabMode.HOVER || pagerTabMode == PagerTabMode.HOVER_LEFT
            || pagerTabMode == PagerTabMode.HOVER_RIGHT) {
            setActionBarMode(ActionBarInterface.ActionBarMode.BELOW);
            setActionBarTitle(null);

            int actionBarHeight = (int) getResources().getDimension(com.norveza.controller.ui.R.dimen.action_bar_height);
            if (pagerTabMode == PagerTabMode.HOVER) {
                setPagerTabBarMargin(actionBarHeight, actionBarHeight);
            } else if (pagerTabMode == PagerTabMode.HOVER_LEFT) {
                ActionBar actionBar = getBdActionBar();
                if (actionBar != null) {
                    actionBar.setLeftZoneVisible(false);
                }
                setPagerTabBarMargin(DisplayUtils.dip2px(getContext(), 12f),
                    DisplayUtils.dip2px(getContext(), 12f));
            } else if (pagerTabMode == PagerTabMode.HOVER_RIGHT) {
                ActionBar actionBar = getBdActionBar();
                if (actionBar != null) {
                    actionBar.setRightMenuVisibility(View.GONE);
                }
                setPagerTabBarMargin(DisplayUtils.dip2px(getContext(), 12f),
                        DisplayUtils.dip2px(getContext(), 12f));
            }
        } else {
            setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        }
    }

    /**
     * Always installs a default item change animation. The full style (bold normal text, sizes
     * from dimensions, cached colors and typeface, a 45 dp minimum width, 3 dp spacing and gravity
     * by mode) applies only with the magic effect on and a hover mode.
     */
    @SuppressLint("InlinedApi")
    private void applyPagerTabMagicStyle() {
        if (pagerTabHost == null) {
            return;
        }

        PagerTabBar pagerTabBar = pagerTabHost.getPagerTabBar();
        pagerTabBar.setItemChangeAnim(new PagerTabItemChangeAnim());
        if (pagerTabMagicEffect) {
            if (pagerTabMode == PagerTabMode.HOVER || pagerTabMode == PagerTabMode.HOVER_LEFT
                || pagerTabMode == PagerTabMode.HOVER_RIGHT) {
                // 居中显示时文字大小的设置
                int normalSize = (int) getResources().getDimension(R.dimen.pager_tab_item_textsize);
                int selectedSize = (int) getResources().getDimension(R.dimen.pager_tab_item_textsize_selected);
                pagerTabBar.setTabTextBold(true);
                pagerTabBar.setTabTextSelectedBold(false);
                pagerTabBar.setTabTextSize(normalSize);
                pagerTabBar.setTabSelTextSize(selectedSize);
                // The color resource and plain color are reset before the normal and selected
                // colors are set.
                pagerTabBar.setTabTextColorResId(-1);
                pagerTabBar.setTabTextColor(null);
                pagerTabBar.setTabTextColors(tabTextColorNormal, tabTextColorSelected, false);
                pagerTabBar.setTabTypeface(tabTextTypeface, false);

                pagerTabBar.setTabMinWidth(DisplayUtils.dip2px(getContext(), 45f));

                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                pagerTabBar.setItemLayoutParams(lp);
                pagerTabBar.setTabSpace(DisplayUtils.dip2px(getContext(), 3f));
                pagerTabBar.setItemChangeAnim(new PagerTabItemChangeAnim(normalSize, selectedSize));
                if (pagerTabMode == PagerTabMode.HOVER_LEFT) {
                    pagerTabHost.setPageTabBarGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else if (pagerTabMode == PagerTabMode.HOVER_RIGHT) {
                    pagerTabHost.setPageTabBarGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else if (pagerTabMode == PagerTabMode.HOVER) {
                    pagerTabHost.setPageTabBarGravity(Gravity.CENTER);
                } else {
                    pagerTabHost.setPageTabBarGravity(Gravity.CENTER);
                }
                pagerTabHost.setIndicatorElasticScroll(true);
            }
        }
    }
}
