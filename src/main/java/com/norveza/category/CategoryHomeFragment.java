/*
 * Hosts the pager of the category home, with one CategoryRankFragment page per tab loaded from the
 * preset tab definitions. A tab with an empty name or key is skipped. The tab to open comes from
 * the "tabselected" tab param, and the "itemselected" param is handed only to the page of that
 * tab. A BookStoreDataUpdateEvent for "LiteNewCategoryTab" triggers reloadTabs, which rebuilds the
 * tab list, keeps the existing page for any key that is still present, and destroys pages whose
 * keys are gone. The fragment subscribes to the EventBus in onCreate and unsubscribes in
 * onDestroy, and it reports a tab click whenever the pager lands on a page.
 */
package com.norveza.category;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.bookstore.home.BookStoreDataUpdateEvent;
import com.norveza.browser.TabInfo;
import com.norveza.home.HomeTabBaseState;
import com.norveza.home.MainActivity;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryHomeFragment extends HomeTabBaseState {
    private String fromSource;
    private String itemSelectedCode;

    public CategoryHomeFragment(String fromSource) {
        this.fromSource = fromSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle bundle) {
         setPagerTabMode(ViewPagerBaseState.PagerTabMode.HOVER);
        super.onCreate(savedInstanceState, bundle);
        EventBus.register(this);
        // Read after the base onCreate; buildTabItems and selectPositionByInitId both compare tab
        // keys against this id.
        initTabId = MainActivity.getStringTabParam(getActivity(), "tabselected");
    }

    @Subscribe
    public void onEventMainThread(BookStoreDataUpdateEvent dataUpdateEvent) {
        // Ignore null events.
        if (dataUpdateEvent == null) {
            return;
        }
        // Only updates for this tab id rebuild the tabs; events for other tabs are ignored.
        if (TextUtils.equals("LiteNewCategoryTab", dataUpdateEvent.getTabId())) {
            reloadTabs();
        }
    }

    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        mTabInfos = loadTabInfos("preset/category/tabinfo.json");
        // Must be read before buildTabItems, which passes it to the new page whose key equals
        // initTabId.
        itemSelectedCode = MainActivity.getStringTabParam(getActivity(), "itemselected");
        // A null cache means every page is created fresh on the first build.
        List<ViewPagerBaseState.ViewPagerInfo> viewPagerInfoList = buildTabItems(mTabInfos, null);
        selectPositionByInitId(viewPagerInfoList);
        return viewPagerInfoList;
    }

    @Override
    public void onResume() {
        super.onResume();
         // Without the param, the tab chosen earlier stays; with a non-empty value, refresh
         // reopens on that tab.
         if (!MainActivity.hasTabParam(getActivity(), "tabselected")) {
             return;
         }
         initTabId = MainActivity.getStringTabParam(getActivity(), "tabselected");
         if (!TextUtils.isEmpty(initTabId)) {
             refresh();
         }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so events stop after destruction.
        EventBus.unregister(this);
    }

    @Override
    protected void onPageScrolled(int position) {
        super.onPageScrolled(position);
        // Nothing is reported until tab definitions are loaded.
        if (mTabInfos == null || mTabInfos.isEmpty()) {
            return;
        }
        // The page shown at this position carries its tab's key as its id (buildTabItems).
        if (position >= 0 && position < pageInfos.size()) {
            CategoryReporter.reportTabClick(fromSource, pageInfos.get(position).id);
        }
    }

    /**
     * Turns tab definitions into pager entries, reusing cached pages by key. Example: tabs A(key
     * a), B(empty name), C(key c) with cache {a: fa, x: fx} give pages [a→fa, c→new page]; B is
     * skipped and the cache ends as {x: fx}, the pages reloadTabs then destroys.
     */
    private List<ViewPagerBaseState.ViewPagerInfo> buildTabItems(List<TabInfo> tabInfos, Map<String, CategoryRankFragment> cacheItems) {
        List<ViewPagerBaseState.ViewPagerInfo> viewPagerInfoList = new ArrayList<>();
        for (int index = 0; index < tabInfos.size(); index++) {
            TabInfo tabInfo = tabInfos.get(index);
            if (TextUtils.isEmpty(tabInfo.getName()) || TextUtils.isEmpty(tabInfo.getKey())) {
                continue;
            }
            // Returns null when the cache is null or has no page for this key, so a new page is
            // built.
            CategoryRankFragment pageFragment = getCachedFragment(cacheItems, tabInfo);
            if (pageFragment != null) {
                // Removing the reused page from the cache keeps reloadTabs from destroying it.
                cacheItems.remove(tabInfo.getKey());
            } else {
                // A reused page keeps its own state; only a new page for the initial tab gets the
                // requested rank code.
                if (TextUtils.equals(tabInfo.getKey(), this.initTabId) && !TextUtils.isEmpty(itemSelectedCode)) {
                    pageFragment = new CategoryRankFragment(tabInfo.getKey(), itemSelectedCode, "page_category_home", fromSource);
                } else {
                    pageFragment = new CategoryRankFragment(tabInfo.getKey(), "page_category_home", fromSource);
                }
            }
            ViewPagerBaseState.ViewPagerInfo viewPagerInfo = new ViewPagerBaseState.ViewPagerInfo(tabInfo.getKey(), tabInfo.getName(), pageFragment);
            viewPagerInfoList.add(viewPagerInfo);
            // With animated switching, the default-selected tab sets the start position; if
            // several tabs are flagged, the last one wins.
            if (tabSwitchAnimated) {
                if (tabInfo.isDefaultSelected()) {
                    // The index is taken in the filtered list, so skipped tabs do not shift it;
                    // the second kept tab gives 1.
                    setInitSelectedPosition(viewPagerInfoList.size() - 1);
                }
            }
        }
        return viewPagerInfoList;
    }

    private void reloadTabs() {
        List<TabInfo> tabInfos = loadTabInfos("preset/category/tabinfo.json");
        // Maps each current page key to its page so that buildTabItems can reuse it.
        Map<String, CategoryRankFragment> cachedFragments = new HashMap<>(16);
        if (pageInfos != null && !pageInfos.isEmpty()) {
            for (ViewPagerBaseState.ViewPagerInfo viewPagerInfo : pageInfos) {
                // The cast holds because buildTabItems puts only CategoryRankFragment pages into
                // pageInfos.
                cachedFragments.put(viewPagerInfo.id, (CategoryRankFragment) viewPagerInfo.pageState);
            }
        }
        List<ViewPagerBaseState.ViewPagerInfo> viewPagerInfoList = buildTabItems(tabInfos, cachedFragments);
        // Without animation, the start position is chosen here instead of from the
        // default-selected flag.
        if (!tabSwitchAnimated) {
            selectInitialPosition(viewPagerInfoList);
        }
        mTabInfos = tabInfos;
        updatePageInfos(viewPagerInfoList);

        try {
            // By now the map holds only the pages whose keys left the tab list; they are destroyed
            // after the new list is in place.
            for (CategoryRankFragment fragment : cachedFragments.values()) {
                if (fragment != null) {
                    fragment.onDestroy();
                }
            }
        } catch (Exception e) {
            // Failures while destroying are swallowed, and the stack trace is printed only in
            // debug builds.
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-tolerant lookup by tab key; returns null for a null map or a missing key.
     */
    private CategoryRankFragment getCachedFragment(Map<String, CategoryRankFragment> cacheItems, TabInfo tabInfo) {
        CategoryRankFragment cachedItem = null;
        if (cacheItems != null) {
            cachedItem = cacheItems.get(tabInfo.getKey());
            if (cachedItem != null) {
                return cachedItem;
            }
        }
        return null;
    }

    @Override
    protected String getCurrentUTName() {
        // The tracking page name and spm are the same constant.
        return "page_category_home";
    }

    @Override
    protected String getCurrentUTSpm() {
        return "page_category_home";
    }
}
