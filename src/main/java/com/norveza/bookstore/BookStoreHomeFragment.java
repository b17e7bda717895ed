/*
 * Hosts the bookstore home pager and builds one page per usable tab from a preset JSON asset. The
 * page set is rebuilt when the account changes or a matching update event arrives.
 * getViewPagerInfos does the first build, then warms the feed cache of the other tabs on a worker
 * thread. reloadTabs reuses existing pages by tab id and destroys those whose id disappeared.
 * Pager positions count only tabs that pass isKept, so getKeptTabInfo and buildTabs must apply the
 * same filter.
 */
package com.norveza.bookstore;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.bookstore.home.BookStoreDataUpdateEvent;
import com.norveza.bookstore.home.BookStoreTabState;
import com.norveza.browser.TabInfo;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.feed.container.source.FeedListLoader;
import com.norveza.home.HomeTabBaseState;
import com.norveza.home.MainActivity;
import com.norveza.introduction.IntroductionPreferencePage;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreHomeFragment extends HomeTabBaseState {
    /**
     * Target tab id, taken from the cache during a build only while this field is empty. It is
     * kept afterwards, so later rebuilds select the same tab.
     */
    private String selectedTabId;
    private AccountChangeListener mOnAccountStatusChangedListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged(DbUserInfo previousUserInfo,
                                     DbUserInfo currentUserInfo) {
            reloadTabs();
        }
    };

    @Override
    public void onCreate(Bundle bundle, Bundle savedInstanceState) {
        setPagerTabMode(PagerTabMode.HOVER_LEFT);
        super.onCreate(bundle, savedInstanceState);
        setPagerTabBarMargin(DisplayUtils.dip2px(getContext(), 12), (int) getResources().getDimension(R.dimen.action_bar_height));
        AccountManagerProvider.getInstance().addListener(mOnAccountStatusChangedListener);
        EventBus.register(this);
        // Read on create and again on every resume, so a tab requested through the activity's
        // parameters is selected when the page returns.
        initTabId = MainActivity.getStringTabParam(getActivity(),
                "tabselected");
    }

    @Override
    public void onResume() {
        super.onResume();
        initTabId = MainActivity.getStringTabParam(getActivity(),
                "tabselected");
        selectPositionForInitId();
    }

    @Subscribe
    public void onEventMainThread(BookStoreDataUpdateEvent event) {
        // Only events for the tab id "LiteNewBookstoreTab" are handled. A refresh request goes to
        // the operation presenter; otherwise the tab list is rebuilt from the asset.
        if (event != null && TextUtils.equals("LiteNewBookstoreTab", event.getTabId())) {
            if (event.needRefresh) {
                HomeOperationPresenter.INSTANCE.bookStoreTabRefresh();
            } else {
                reloadTabs();
            }
        }
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        mTabInfos = loadTabInfos("preset/bookstore/tabsinfo.json");
        // Passing null means there are no pages to reuse, so every kept tab gets a new page.
        List<ViewPagerInfo> pageList = buildTabs(mTabInfos, null);
        selectPositionByInitId(pageList);
        preloadTabData();
        return pageList;
    }

    private void preloadTabData() {
        if (mTabInfos != null && !mTabInfos.isEmpty()) {
            getTaskManager().submit(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult taskResult) {
                    // Skips the tab shown first, matching by reference against the same mTabInfos
                    // entries.
                    TabInfo selectedTabInfo = getKeptTabInfo(getInitSelectedPosition());
                    for (int i = 0; i < mTabInfos.size(); i++) {
                        TabInfo tabInfo = mTabInfos.get(i);
                        if (selectedTabInfo == tabInfo) {
                            continue;
                        }
                        if (tabInfo != null) {
                            String key = tabInfo.getKey();
                            // Only key-based tabs have a feed to warm, so URL-only tabs are
                            // skipped.
                            if (!TextUtils.isEmpty(key)) {
                                FeedListLoader feedDataManager = new FeedListLoader(key, "page_bookstore");
                                feedDataManager.setCacheDataEnabled(true);
                                feedDataManager.getRefreshItems();
                            }
                        }
                    }
                    return taskResult;
                }
            }).execute();
        }
    }

    @Override
    protected void onPageScrolled(int position) {
        super.onPageScrolled(position);
        // The reported position is counted among kept tabs, matching the pager.
        if (mTabInfos != null && !mTabInfos.isEmpty()) {
            TabInfo tabInfo = getKeptTabInfo(position);
            if (tabInfo != null) {
                BookStoreNavStat.reportNavbarClick(position, tabInfo.getName());
            }
        }
    }

    /**
     * Maps a pager position to its TabInfo by counting only non-null kept entries. Example: for [A
     * kept, B without a name, C kept], position 1 yields C. A position past the last kept tab
     * yields null.
     */
    private TabInfo getKeptTabInfo(int position) {
        int kept = 0;
        for (TabInfo tabInfo : mTabInfos) {
            if (tabInfo == null || !isKept(tabInfo)) {
                continue;
            }
            // The post-increment compares the count before this tab is counted, so the first kept
            // tab is position 0.
            if (kept++ == position) {
                return tabInfo;
            }
        }
        return null;
    }

    /**
     * A tab needs a name and at least one of key or URL to get a page.
     */
    private static boolean isKept(TabInfo tabInfo) {
        return !TextUtils.isEmpty(tabInfo.getName())
                && (!TextUtils.isEmpty(tabInfo.getKey()) || !TextUtils.isEmpty(tabInfo.getUrl()));
    }

    private List<ViewPagerInfo> buildTabs(List<TabInfo> tabInfos, Map<String, PreloadableContentFragment> tabs) {
        // getAndRemove consumes the cached id, so each cached value is read at most once.
        if (TextUtils.isEmpty(selectedTabId)) {
            selectedTabId = (String) CacheHelper.getAndRemove(IntroductionPreferencePage.intentPreferenceTag);
        }

        List<ViewPagerInfo> pageInfos = new ArrayList<>();
        for (int index = 0; index < tabInfos.size(); index++) {
            TabInfo tabInfo = tabInfos.get(index);
            if (!isKept(tabInfo)) {
                continue;
            }
            PreloadableContentFragment pageState;
            // Reused pages are taken out of the map, so whatever remains afterwards is the set of
            // pages to destroy.
            PreloadableContentFragment existingTab = findExistingTab(tabs, tabInfo);
            if (existingTab != null) {
                pageState = existingTab;
                tabs.remove(tabInfo.getId());
            } else if (!TextUtils.isEmpty(tabInfo.getUrl())) {
                pageState = new BookStoreTabState(tabInfo);
            } else {
                pageState = new BookStoreTabPage(tabInfo.getKey());
            }
            pageInfos.add(new ViewPagerInfo(tabInfo.getId(), tabInfo.getName(), pageState));

            // An explicit selected id overrides default selection, and the default flag counts
            // only when tabSwitchAnimated is set. The stored position is the index in the kept
            // list.
            if (!TextUtils.isEmpty(selectedTabId)) {
                if (TextUtils.equals(selectedTabId, tabInfo.getId())) {
                    setInitSelectedPosition(pageInfos.size() - 1);
                }
            } else if (tabSwitchAnimated && tabInfo.isDefaultSelected()) {
                setInitSelectedPosition(pageInfos.size() - 1);
            }
        }
        return pageInfos;
    }

    private void reloadTabs() {
        List<TabInfo> tabInfos = loadTabInfos("preset/bookstore/tabsinfo.json");
        // Current pages are keyed by tab id and come from the field pageInfos. The local list
        // declared below shadows that field from then on.
        Map<String, PreloadableContentFragment> tabs = new HashMap<>(16);
        if (pageInfos != null && !pageInfos.isEmpty()) {
            for (ViewPagerInfo pageInfo : pageInfos) {
                tabs.put(pageInfo.id, (PreloadableContentFragment) pageInfo.pageState);
            }
        }
        List<ViewPagerInfo> pageInfos = buildTabs(tabInfos, tabs);
        // With tab-switch animation off, the initial position is applied directly here.
        if (!tabSwitchAnimated) {
            selectInitialPosition(pageInfos);
        }
        mTabInfos = tabInfos;
        updatePageInfos(pageInfos);
        try {
            // Pages still in the map had no matching tab in the new list. They are destroyed only
            // after updatePageInfos has installed the new pages, and errors are printed only in
            // debug builds.
            for (PreloadableContentFragment pageState : tabs.values()) {
                if (pageState != null) {
                    pageState.onDestroy();
                }
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private PreloadableContentFragment findExistingTab(Map<String, PreloadableContentFragment> tabs, TabInfo tabInfo) {
        if (tabs != null) {
            PreloadableContentFragment fragment = tabs.get(tabInfo.getId());
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        AccountManagerProvider.getInstance()
                .removeListener(mOnAccountStatusChangedListener);
    }

    @Override
    protected String getCurrentUTName() {
        return "page_bookstore";
    }

    @Override
    protected String getCurrentUTSpm() {
        return "page_bookstore";
    }
}
