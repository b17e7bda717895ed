/*
 * Hosts a pager of feed tabs described by a JSON string in the "tabInfo" intent extra. onCreate
 * parses that extra into FeedTabParams and copies its fields into the static TempStore. initData
 * then reads them back to choose the start tab, the tab mode and an optional action-bar menu item,
 * and does so before super.onCreate; initActionbar runs after it. getViewPagerInfos turns each
 * TabInfo into a FeedContainerFragment page. TempStore is shared, so values cached by an earlier
 * launch stay in effect when the extra is missing or fails to parse.
 */
package com.norveza.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.browser.TabInfo;
import com.norveza.controller.account.IntentRouter;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedContainerFragment;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.router.SqRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用颜值Tab容器，支持单个或多个Tab
 */
public class ContainerFeedTabActivity extends ViewPagerBaseActivity {

    /**
     * The list is taken by reference from TempStore; it stays null when no "tabList" is cached,
     * which leaves the pager with no pages.
     */
    protected List<TabInfo> mTabInfos;
    /**
     * Holds 0 unless a cached "menu" value is read in initData.
     */
    private int menuId;

    /**
     * The params are stored under fixed keys in the static TempStore, and initData and
     * initActionbar read them back by the same keys. Null params leave any earlier cached values
     * in place.
     */
    protected static void cacheParams(FeedTabParams params) {
        if (params == null) return;
        TempStore.put("tabList", params.getTabList());
        TempStore.put("position", params.getPosition());
        TempStore.put("hoverOnActionBar", params.isTabHoverOnActionBar());
        TempStore.put("title", params.getTitle());
        TempStore.put("menu", params.getMenu());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: parse and cache the extra, read the cache, set the pager
        // options, let the base class build the pager, then style the action bar.
        getIntentData();
        initData();
        setPagerTabMagicEffect(true);
        setPageIndicatorWidth(DisplayUtils.dip2px(getApplication(), 15));
        super.onCreate(savedInstanceState);
        initActionbar();
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) return;
        // With no extra nothing is cached here, and initData falls back to whatever TempStore
        // already holds.
        if (!intent.hasExtra("tabInfo")) return;
        FeedTabParams params = FeedTabParams.parse(intent.getStringExtra("tabInfo"));
        if (params != null) {
            cacheParams(params);
        }
    }

    protected void initData() {
        int position = 0;
        // The position is clamped into the tab list: with 3 tabs, 5 becomes 2 and -1 becomes 0.
        // With an empty or null list, a non-negative position is kept unchanged.
        if (TempStore.containsKey("tabList")) {
            // cacheParams always stores "position" next to "tabList", so this unboxing has a value
            // whenever the key check passes.
            position = (int) TempStore.get("position");
            mTabInfos = (List<TabInfo>) TempStore.get("tabList");
            if (mTabInfos != null) {
                int size = mTabInfos.size();
                if (position >= 0) {
                    if (position >= size && size > 0) {
                        position = size - 1;
                    }
                } else {
                    position = 0;
                }
            }
        }
        setInitSelectedPosition(position);

        // Tabs hover over the action bar by default when no value is cached.
        boolean isTabHoverOnActionBar = true;
        if (TempStore.containsKey("hoverOnActionBar")) {
            isTabHoverOnActionBar = (boolean) TempStore.get("hoverOnActionBar");
        }
        // 只有一个Tab时不悬浮在ActionBar上
        if (mTabInfos != null && mTabInfos.size() == 1) {
            isTabHoverOnActionBar = false;
        }

        // cacheParams always stores "menu", so setupMenu runs on every cached launch; a stored 0
        // makes it add nothing.
        if (TempStore.containsKey("menu")) {
            menuId = (int) TempStore.get("menu");
            setupMenu(menuId);
        }

        // HOVER draws the tab strip over the action bar; BELOW places it under the action bar, and
        // initActionbar checks this mode.
        setPagerTabMode(isTabHoverOnActionBar ? ViewPagerBaseState.PagerTabMode.HOVER : ViewPagerBaseState.PagerTabMode.BELOW);
    }

    private void initActionbar() {
        // The cached title is used only in BELOW mode; in HOVER mode the tab strip takes the
        // title's place and the title is ignored.
        if (TempStore.containsKey("title") && getPagerTabMode() == ViewPagerBaseState.PagerTabMode.BELOW) {
            String title = (String) TempStore.get("title");
            setActionBarTitle(title);
        }
        ActionBar bdActionBar = getBdActionBar();
        if (bdActionBar != null) {
            // Text colours are set whenever an action bar exists; the feed typeface and the bottom
            // line are added only in HOVER mode.
            setPageTabTextColor(getResources().getColor(R.color.cc2), getResources().getColor(R.color.c9_1));
            if (getPagerTabMode() == ViewPagerBaseState.PagerTabMode.HOVER) {
                setPageTabTextTypeface(FeedLayoutUtils.getTypeface());
                bdActionBar.setBottomLineVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        // Builds one page per TabInfo in list order, using the tab id and name for the page and a
        // fragment from createPageFragment.
        List<ViewPagerBaseState.ViewPagerInfo> infos = new ArrayList<>();
        if (mTabInfos != null) {
            for (TabInfo tabInfo : mTabInfos) {
                String tabId = tabInfo.getId();
                String tabName = tabInfo.getName();
                PreloadableContentFragment fragment = createPageFragment(tabInfo);
                ViewPagerBaseState.ViewPagerInfo viewPagerInfo = new ViewPagerBaseState.ViewPagerInfo(tabId, tabName, fragment);
                infos.add(viewPagerInfo);
            }
        }
        return infos;
    }

    /**
     * Only ids 800, 801 and 802 map to an item, and other non-zero ids add nothing. The
     * findMenuItemById check keeps a repeated call from adding the same item twice.
     */
    private void setupMenu(int menuId) {
        ActionBar bdActionBar = getBdActionBar();
        if (bdActionBar == null || menuId == 0) {
            return;
        }
        switch (menuId) {
            case 800:
                if (bdActionBar.findMenuItemById(800) == null) {
                    MenuItem menuItem = new MenuItem(this, 800, "书架", R.drawable.icon_actionbar_shelf);
                    menuItem.setHighlighted(true);
                    bdActionBar.addMenuItem(menuItem);
                }
                break;
            case 801:
                if (bdActionBar.findMenuItemById(801) == null) {
                    MenuItem menuItem = new MenuItem(this, 801, "书城", R.drawable.icon_actionbar_home);
                    menuItem.setHighlighted(true);
                    bdActionBar.addMenuItem(menuItem);
                }
                break;
            case 802:
                if (bdActionBar.findMenuItemById(802) == null) {
                    MenuItem menuItem = new MenuItem(this, 802, "搜索", R.drawable.icon_actionbar_search);
                    menuItem.setHighlighted(true);
                    bdActionBar.addMenuItem(menuItem);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        int menuId = item.getItemId();
        switch (menuId) {
            case 801:
                ServiceManager.getService(IntentRouter.class).navigateToTab(this, 0);
                break;
            case 800:
                ServiceManager.getService(IntentRouter.class).navigateToTab(this, 1);
                break;
            case 802:
                // The search route opens only when ClickUtils.isFastClick() returns true;
                // otherwise the method returns without opening it.
                if (!ClickUtils.isFastClick()) return;
                String url = "shuqilite://page=search?action=openpatchupdate&biz={}";
                SqRouter.create().openUrl(url);
                break;
        }
    }

    /**
     * Protected, so a subclass can supply other page fragments. Here the tab key selects the feed
     * content, three flags are copied from the TabInfo, and the footer is always shown.
     */
    protected PreloadableContentFragment createPageFragment(TabInfo tabInfo) {
        String tabKey = tabInfo.getKey();
        FeedContainerFragment fragment = new FeedContainerFragment(tabKey);
        fragment.setPullRefreshEnabled(tabInfo.isPullRefreshEnabled());
        fragment.setScrollLoadEnabled(tabInfo.isScrollLoadEnabled());
        fragment.setCacheDataEnabled(tabInfo.isCacheDataEnabled());
        fragment.setAlwaysShowFooter(true);
        return fragment;
    }

}
