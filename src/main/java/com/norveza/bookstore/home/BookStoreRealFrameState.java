/*
 * Hosts the bookstore's tab pager. It builds one BookStoreTabState for each TabInfo that has a
 * name and a URL, places a custom action bar with a search item above the tab strip, and styles
 * the strip from resources and the current skin. Tab data comes from HomeOperationPresenter, with
 * a bundled asset JSON as the fallback. On a BookStoreDataUpdateEvent it reloads the tabs, reuses
 * states whose id and URL still match, keeps the previous selection, and destroys the states it
 * did not reuse. Tracking flags and tab-selection analytics go to the visible tab state, which is
 * cast to BookStoreTabState.
 */
package com.norveza.bookstore.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.scroll.ScrollUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.tabhost.TabInfo2;
import com.norveza.android.ui.viewpager.PagerTabBar;
import com.norveza.android.ui.viewpager.PagerTabHost;
import com.norveza.app.AbsBaseTabState;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.bookstore.BookStoreTabUtils;
import com.norveza.browser.TabInfo;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;
import com.norveza.home.HomeBookShelfState;
import com.norveza.introduction.IntroductionPreferencePage;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.operation.event.OperateEvent;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.router.SqRouter;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 书城Tab Frame层
 * 管理书籍Tab的基本状态、TabItem等相关信息
 */
@Deprecated
public class BookStoreRealFrameState extends ViewPagerBaseState implements ISkinView {
    private static final String TAG = CommonUtils.addSqPrefix("BookStoreRealFrameState");

    /**
     * When set and preloading, each newly created tab state starts with tracking skipped.
     */
    private TabInfo2 tabPreloader;

    /**
     * The full tab list from the last load, including entries that buildTabItems skips.
     * getTabInfoAt maps pager positions back into it with the same skip rule.
     */
    protected List<TabInfo> mTabInfos;

    //行为采集
    private static String lastTabId = "";

    /**
     * Filled from CacheHelper only while empty. After that it stays set, so every later rebuild
     * selects the tab with this id.
     */
    private String preferredTabId;

    /**
     * Recreated on each setupTabs call. The previous instance is detached first.
     */
    private ActionBar actionBar;

    private FrameLayout contentContainer;
    private AccountChangeListener mOnAccountStatusChangedListener;

    /**
     * The state flags are set before super.createView builds the pager. setupTabs runs after it,
     * because setupTabs returns early while getPagerTabHost() is null.
     */
    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        AccountManagerProvider.getInstance().addAccountChangeListener(mOnAccountStatusChangedListener);

        EventBus.register(this);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setRootViewContentDescription("书城Tab根View");
        setSkipInflatingCustomLayout(true);
        setContentViewFullScreen(true);

        setPagerTabBarMargin((int) getResources().getDimension(R.dimen.bookstore_tab_margin),
                (int) getResources().getDimension(R.dimen.bookstore_tab_margin));
        contentContainer = new FrameLayout(getContext());

        View contentView = super.createView(container, savedInstanceState);
        contentContainer.addView(contentView);

        setupTabs();

        SkinChangeUtil.registerSkinListener(this);

        return contentContainer;
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
    }

    /**
     * Rebuilds every tab, whatever tab id or needRefresh value the event carries.
     */
    @Subscribe
    public void onEventMainThread(BookStoreDataUpdateEvent event) {
        refreshTabs();
    }

    /**
     * Runs from createView and again after each refresh. Each run replaces the action bar and
     * reapplies the layout and colours.
     */
    protected void setupTabs() {
        PagerTabHost pagerTabHost = getPagerTabHost();
        if (pagerTabHost == null) {
            return ;
        }

        pagerTabHost.setContentTopMargins(SystemBarHelper.getStatusBarHeight(), 0);

        pagerTabHost.setIndicatorElasticScroll(true);
        pagerTabHost.setIndicatorLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.dip2px(getContext(), 8),
                CommonUtils.dip2px(getContext(), 3),
                FrameLayout.LayoutParams.MATCH_PARENT);

        pagerTabHost.updateSkin();

        // Detaching the old bar keeps repeated calls from stacking several action bars in the top
        // view.
        if (actionBar != null && actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        actionBar = new ActionBar(getContext());
        RelativeLayout.LayoutParams actionbarLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionBar.setLayoutParams(actionbarLp);
        actionBar.setPadding(actionBar.getPaddingLeft(), SystemBarHelper.getStatusBarHeight(),
                actionBar.getPaddingRight(), actionBar.getPaddingBottom());
        pagerTabHost.addTopView(actionBar);
        actionBar.setLeftZoneVisible(false);

        // Item id 10 must match the check in the click listener below.
        MenuItem searchMenuItem = new MenuItem(getContext(), 10, getString(R.string.search_text_action),
                R.drawable.icon_actionbar_search);
        searchMenuItem.setHighlighted(true).setResId(R.id.bookstore_actionbar_search);
        actionBar.addMenuItem(searchMenuItem);

        actionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem item) {
                if (item.getItemId() == 10) {
                    openPatchUpdatePage();
                }
            }
        });

        // A double tap on the action bar scrolls the root container back to the top.
        actionBar.setOnDoubleClickListener(new ActionBar.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                ScrollUtils.scrollToTop(getRootContainer());
            }
        });

        // adjustTabBarLayout replaces the content top margins set above with values based on the
        // bar height, and it hides the indicator configured above.
        adjustTabBarLayout();
        applyTabColors();
    }

    /**
     * Example: with action_bar_height at 48px and a top padding of 24px, barHeight is 72. If
     * SystemBarHelper also reports 24, the tab strip container gets 48 and the content starts 72px
     * down. The two status heights come from different helpers and may differ.
     */
    private void adjustTabBarLayout() {
        int statusHeight = HomeBookShelfState.getActionBarTopPadding(getContext());
        int barHeight  = (int) getResources().getDimension(R.dimen.action_bar_height) + statusHeight;

        ViewGroup.LayoutParams params = actionBar.getLayoutParams();
        // RelativeLayout.LayoutParams extends MarginLayoutParams, so the params set in setupTabs
        // pass this check.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).height = barHeight;
            actionBar.setLayoutParams(params);
        }
        actionBar.setPadding(0, statusHeight, 0, 0);
        PagerTabHost pagerTabHost = this.getPagerTabHost();
        actionBar.getAlphaScrollHandler().setAlphaEnabled(false);
        int statusBarHeight2 = SystemBarHelper.getStatusBarHeight();
        pagerTabHost.getPagerTabBarContainer().getLayoutParams().height = barHeight - statusBarHeight2;
        pagerTabHost.setContentTopMargins(statusBarHeight2, barHeight);

        pagerTabHost.setIndicatorVisible(View.GONE);

        pagerTabHost.setPageTabBarGravity(Gravity.LEFT);
        PagerTabBar pagerTabBar = pagerTabHost.getPagerTabBar();
        // With a minimum width of 0, tabs size to their text. The two margins that follow keep the
        // strip 12dp from the left edge and 56dp from the right.
        pagerTabBar.setTabMinWidth(0);
        ((ViewGroup.MarginLayoutParams)pagerTabBar.getLayoutParams()).rightMargin = DisplayUtils.dip2px(getContext(), 56);
        ((ViewGroup.MarginLayoutParams)pagerTabBar.getLayoutParams()).leftMargin = DisplayUtils.dip2px(getContext(), 12);
        ViewGroup.MarginLayoutParams itemLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayoutParams.bottomMargin = DisplayUtils.dip2px(getContext(), 8);
        pagerTabBar.setItemLayoutParams(itemLayoutParams);
        pagerTabBar.setTabSpace(DisplayUtils.dip2px(getContext(), 20));
        pagerTabBar.setTabTextBold(true);
        // Unselected tabs use the shared UI text size, and the selected tab uses a
        // bookstore-specific size.
        int textSize = (int) getResources().getDimension(com.norveza.controller.ui.R.dimen.pager_tab_item_textsize);
        int selTextSize = (int) getResources().getDimension(R.dimen.bookstore_tab_sel_textsize);
        pagerTabBar.setTabTextSize(textSize);
        pagerTabBar.setTabSelTextSize(selTextSize);
        pagerTabBar.setTabTextGravity(Gravity.BOTTOM | Gravity.CENTER);
    }

    /**
     * Passes -1 as the colour state-list resource, then sets explicit normal and selected colours
     * read from the current skin. onThemeUpdate calls this again, so a skin change recolours the
     * tabs.
     */
    private void applyTabColors() {
        PagerTabHost pagerTabHost = getPagerTabHost();
        if (pagerTabHost != null) {
            pagerTabHost.setTabTextColorStateResId(-1);
            int textColor = SkinResourceUtils.getColor(R.color.bookshelf_c6_4);
            int selectedTextColor = SkinResourceUtils.getColor(R.color.c1);
            pagerTabHost.setTabColors(textColor, selectedTextColor);
        }
    }

    private void openPatchUpdatePage() {
        // The route opens only when ClickUtils.isFastClick() returns true. Otherwise the tap is
        // ignored.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        SqRouter.create().openUrl("shuqilite://page=search?action=openpatchupdate&biz={}");
    }

    private void refreshTabs() {
        // 获取最新的数据
        List<TabInfo> tabInfos = loadTabInfos();

        // Holds the current tab states by id. buildTabItems removes each state it reuses, so only
        // the unused states are destroyed at the end.
        Map<String, BookStoreTabState> reuseStatesMap = new HashMap<>(16);
        if (pageInfos != null && !pageInfos.isEmpty()) {
            for (ViewPagerInfo pagerInfo : pageInfos) {
                // The cast holds because buildTabItems creates every page as a BookStoreTabState.
                reuseStatesMap.put(pagerInfo.id, (BookStoreTabState)pagerInfo.pageState);
            }
        }

        List<ViewPagerInfo> newPagerInfos = buildTabItems(tabInfos, reuseStatesMap);

        // Without animation, the selection goes back to the previously shown tab id. With
        // animation, buildTabItems has already picked a default-selected tab. This must run before
        // mTabInfos is replaced, because it reads the old list.
        if (!tabSwitchAnimated) {
            restoreSelectedTab(newPagerInfos);
        }

        mTabInfos = tabInfos;
        updatePageInfos(newPagerInfos);

        // The action bar and tab styling are rebuilt after the pager receives its new pages.
        setupTabs();
        // Exceptions are swallowed and printed only in debug builds, and any exception ends the
        // loop.
        try {
            for (BookStoreTabState bookStoreTabState : reuseStatesMap.values()) {
                if (bookStoreTabState != null) {
                    bookStoreTabState.onDestroy();
                }
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: the old tabs are [A, B without a URL, C] and the last position is 1. getTabInfoAt
     * skips B and finds C. If C is now at index 2, index 2 is selected. If C is gone, index 0 is
     * selected.
     */
    private void restoreSelectedTab(List<ViewPagerInfo> newPagerInfos) {
        int lastPos = getLastPosition();
        String selectedTabId = null;
        // With no previous list or a negative position, there is no id to look for.
        TabInfo lastTabInfo = mTabInfos != null && lastPos >= 0 ? getTabInfoAt(lastPos) : null;
        if (lastTabInfo != null) {
            selectedTabId = lastTabInfo.getId();
        }
        boolean foundTab = false;
        for (int i = 0; i < newPagerInfos.size(); ++i) {
            if (TextUtils.equals(newPagerInfos.get(i).id, selectedTabId)) {
                setInitSelectedPosition(i);
                foundTab = true;
                break;
            }
        }
        if (!foundTab) {
            setInitSelectedPosition(0);
        }
    }

    /**
     * The first build has no states to reuse. It also records the loaded list for later position
     * lookups.
     */
    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        List<TabInfo> tabInfos = loadTabInfos();
        mTabInfos = tabInfos;

        return buildTabItems(tabInfos, null);
    }

    /**
     * Entries without a name or URL are skipped, so pager positions can trail list indexes.
     * reuseStatesMap is null on the first build. preferredTabId wins over default-selected tabs,
     * and each match calls setInitSelectedPosition, so the last match wins. Example: if A and B
     * are both default-selected and the switch is animated, position 1 is chosen.
     */
    private List<ViewPagerInfo> buildTabItems(List<TabInfo> tabInfos, Map<String, BookStoreTabState> reuseStatesMap) {
        if (TextUtils.isEmpty(preferredTabId)) {
            // getAndRemove consumes the cached value, so each value set there is read once.
            preferredTabId = (String) CacheHelper.getAndRemove(IntroductionPreferencePage.intentPreferenceTag);
        }

        List<ViewPagerInfo> pagerInfos = new ArrayList<>();

        for (int i = 0; i < tabInfos.size(); ++i) {
            TabInfo tabInfo = tabInfos.get(i);
            if (TextUtils.isEmpty(tabInfo.getName()) || TextUtils.isEmpty(tabInfo.getUrl())) {
                continue;
            }

            BookStoreTabState bookStoreTabState = findReusableState(reuseStatesMap, tabInfo);
            if (bookStoreTabState != null) {
                // Removing the reused state keeps refreshTabs from destroying a page that is still
                // shown.
                reuseStatesMap.remove(tabInfo.getId());
            } else {
                bookStoreTabState = new BookStoreTabState(tabInfo);
                bookStoreTabState.setIsSkipTracker(tabPreloader != null && tabPreloader.isPreload());
            }
            pagerInfos.add(new ViewPagerInfo(tabInfo.getId(), tabInfo.getName(), bookStoreTabState));

            if (!TextUtils.isEmpty(preferredTabId)) {
                if (TextUtils.equals(preferredTabId, tabInfo.getId())) {
                    setInitSelectedPosition(pagerInfos.size() - 1);
                }
            } else if (tabSwitchAnimated && tabInfo.isDefaultSelected()) {
                setInitSelectedPosition(pagerInfos.size() - 1);
            }
        }
        return pagerInfos;
    }

    /**
     * A state is reused only when both its id and its URL match. A changed URL gives a fresh
     * state, and the old one is destroyed.
     */
    private BookStoreTabState findReusableState(Map<String, BookStoreTabState> reuseStatesMap, TabInfo tabInfo) {
        if (reuseStatesMap != null) {
            BookStoreTabState state = reuseStatesMap.get(tabInfo.getId());
            if (state != null) {
                TabInfo stateTabInfo = state.getTabInfo();
                if (stateTabInfo != null && TextUtils.equals(stateTabInfo.getUrl(), tabInfo.getUrl())) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Tries the presenter first, then the asset file. It returns an empty list, never null, when
     * both yield nothing.
     */
    private List<TabInfo> loadTabInfos() {
        List<TabInfo> tabInfos = HomeOperationPresenter.INSTANCE.getBookStoreTabInfos();
        if (tabInfos == null || tabInfos.isEmpty()) {
            // assets加载tabs信息
            String json = BookStoreTabUtils.readAssetText("preset/bookstore/tabsinfo.json");
            if (!TextUtils.isEmpty(json)) {
                tabInfos = BookStoreTabUtils.parseTabInfoList(json);
            }
        }

        if (tabInfos == null) {
            tabInfos = new ArrayList<>();
        }

        return tabInfos;
    }

    @Override
    protected void onPageScrolled(int position) {
        super.onPageScrolled(position);

        if (getLastPosition() == position) {
            ScrollUtils.scrollToTop(getRootContainer());
        }
    }

    /**
     * Converts a pager position into the TabInfo at that position, skipping the same entries as
     * buildTabItems. Example: for [A, X without a name, B], position 1 gives B. It returns null
     * past the end and requires mTabInfos to be non-null.
     */
    private TabInfo getTabInfoAt(int position) {
        int pagerPos = 0;
        for (TabInfo tabInfo : mTabInfos) {
            if (TextUtils.isEmpty(tabInfo.getName()) || TextUtils.isEmpty(tabInfo.getUrl())) {
                continue;
            }
            if (pagerPos++ == position) {
                return tabInfo;
            }
        }
        return null;
    }

    @Override
    protected void onPageSelected(int position) {
        //行为采集
        TabInfo tabInfo = getTabInfoAt(position);
        // lastTabId is updated before super.onPageSelected, so getLastTabId already reports the
        // new tab while the base class handles the selection.
        if (null != tabInfo) {
            lastTabId = tabInfo.getId();
        }

        super.onPageSelected(position);

        //行为采集
        if(null != tabInfo) {
            AppLog.debug(TAG, "bs_s_se id:" + tabInfo.getId());

            TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
            ctrlEvent.setPageId("page_main")
                    .setSpmCnt(TrackerIds.SPM_13045461)
                    .setActionId("bookstore_tab_clk")
                    .putParam("provider", "render")
                    .putParam("resource_name", "LiteNewBookstoreTab")
                    .putParam("module_id", tabInfo.getModuleId());
            TrackerManager.getInstance().track(ctrlEvent);
        }

        // The newly shown tab stops skipping tracking, and it fires its resume tracking unless it
        // was already recorded as visited.
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null) {
            BookStoreTabState bookStoreTabState = (BookStoreTabState) currentPageState;
            bookStoreTabState.setIsSkipTracker(false);
            if (!bookStoreTabState.isSkipTrackerVisited()) {
                bookStoreTabState.trackOnResume();
            }
        }
    }

    /**
     * Static, so it holds the id from the most recent selection in any instance, and it can be
     * read without one.
     */
    public static String getLastTabId() {
        return lastTabId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Undoes the registrations made in createView.
     */
    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        SkinThemeManager.getInstance().unregisterObserver(this);
        AccountManagerProvider.getInstance().removeAccountChangeListener(mOnAccountStatusChangedListener);
        super.onDestroy();
    }

    @Override
    public void setIsSkipTracker(boolean isSkipTracker) {
        super.setIsSkipTracker(isSkipTracker);
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null) {
            BookStoreTabState bookStoreTabState = (BookStoreTabState) currentPageState;
            bookStoreTabState.setIsSkipTracker(isSkipTracker);
        }
    }

    @Override
    public boolean isSkipTracker() {
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null) {
            BookStoreTabState bookStoreTabState = (BookStoreTabState) currentPageState;
            return bookStoreTabState.isSkipTracker();
        }
        return super.isSkipTracker();
    }

    @Override
    public boolean isSkipTrackerVisited() {
        AbsBaseTabState currentPageState = getCurrentPageState();
        if (currentPageState != null) {
            BookStoreTabState bookStoreTabState = (BookStoreTabState) currentPageState;
            return bookStoreTabState.isSkipTrackerVisited();
        }
        return super.isSkipTrackerVisited();
    }

    @Override
    public void onThemeUpdate() {
        applyTabColors();
    }
}
