/*
 * Shows a row of browser tabs in a view pager, one BrowserTabState per TabInfo. open puts the tab
 * list, start position, hover flag, title and page key into TempStore and starts the activity;
 * onCreate reads them back to pick the start tab and the action bar layout. getViewPagerInfos
 * turns the stored tab list into pages, while the menu and page-selection hooks pass through to
 * the current tab's BrowserState and its view's menu items.
 */
package com.norveza.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.AbsBaseTabState;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState.ViewPagerInfo;
import com.norveza.browser.view.SqBrowserView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserTabActivity extends ViewPagerBaseActivity {

    public static final String TAG = "BrowserTabActivity";

    private static final String KEY_TABINFOS = "tabInfos";

    private static final String KEY_DEFAULTPOSTION = "position";

    private static final String KEY_HOVERONACTIONBAR = "hoverOnActionBar";

    private static final String KEY_TITLE = "title";

    protected static final String KEY_PAGEKEY = "pagekey";

    /**
     * Set from TempStore in onCreate or by updateTabInfoList; null means no pages.
     */
    private List<TabInfo> mTabInfos;

    public static void open(Context context, BrowserTabParams params) {
        open(context, params, BrowserTabActivity.class);
    }

    public static boolean open(Context context, String params) {
        // Returns false when the JSON cannot be parsed into tabs, and then nothing is launched.
        BrowserTabParams browserTabParams = BrowserTabParams.parseParams(params);
        if (browserTabParams != null) {
            open(context, browserTabParams);
            return true;
        }
        return false;
    }

    /**
     * 打开浏览器Tab页面，可指定Activity子类
     */
    public static void open(Context context, BrowserTabParams params,
                            Class<? extends BrowserTabActivity> clazz) {
        // Values travel through TempStore, not Intent extras, so these keys must match the ones
        // onCreate reads. A null context or params does nothing.
        if (params != null && context != null) {
            TempStore.put(KEY_TABINFOS, params.getTabList());
            TempStore.put(KEY_DEFAULTPOSTION, params.getPosition());
            TempStore.put(KEY_HOVERONACTIONBAR,
                    params.isTabHoverOnActionBar());
            TempStore.put(KEY_TITLE, params.getTitle());
            TempStore.put(KEY_PAGEKEY, params.getPageKey());
            ActivityLauncher.startActivityFromContext(context, new Intent(context, clazz));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int position = 0;
        boolean hoverOnActionBar = true;
        if (TempStore.containsKey(KEY_TABINFOS)) {
            // Position is read only when the tab list key is present; with a null list it is used
            // as read.
            position = (Integer) TempStore.get(KEY_DEFAULTPOSTION);
            mTabInfos = (List<TabInfo>) TempStore.get(KEY_TABINFOS);
            if (mTabInfos != null) {
                int tabNum = mTabInfos.size();
                // Clamps to the tab range: with 3 tabs, 5 becomes 2 and -1 becomes 0; with an
                // empty list a non-negative position is left unchanged.
                if (position >= 0) {
                    if (position >= tabNum && tabNum > 0) {
                        position = tabNum - 1;
                    }
                } else {
                    position = 0;
                }
            }
        }
        if (TempStore.containsKey(KEY_HOVERONACTIONBAR)) {
            hoverOnActionBar = (Boolean) TempStore.get(KEY_HOVERONACTIONBAR);
        }
        // Hovering tabs put the action bar BELOW and give the pager tab bar a margin of one action
        // bar height on both values; otherwise the bar sits at TOP.
        if (hoverOnActionBar) {
            setActionBarMode(ActionBarInterface.ActionBarMode.BELOW);
            setPagerTabBarMargin((int) getResources().getDimension(com.norveza.controller.ui.R.dimen.action_bar_height),
                    (int) getResources().getDimension(com.norveza.controller.ui.R.dimen.action_bar_height));
        } else {
            setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        }
        // These setup calls come before super.onCreate, and the skin and title calls after it;
        // keep that split when moving code.
        setInitSelectedPosition(position);
        super.onCreate(savedInstanceState);
        setTabTextColorAutoSkin(hoverOnActionBar);
        // A hovering layout shows an empty title; only the non-hover layout uses the stored title,
        // and only when one was stored.
        if (hoverOnActionBar) {
            setActionBarTitle("");
        } else if (TempStore.containsKey(KEY_TITLE)) {
            setActionBarTitle((String)TempStore.get(KEY_TITLE));
        }
    }

    public void updateTabInfoList(int position, List<TabInfo> mTabInfos) {
        // The start position is set before the list is swapped and refresh() is called.
        setInitSelectedPosition(position);
        updateTabInfoList(mTabInfos);
    }

    public void updateTabInfoList(List<TabInfo> tabInfoList) {
        mTabInfos = tabInfoList;
        refresh();
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        // Builds fresh BrowserTabState objects on each call, one per TabInfo in list order, using
        // the tab's id and name for the page.
        List<ViewPagerInfo> pages = new ArrayList<ViewPagerInfo>();
        if (mTabInfos != null) {
            for (TabInfo info : mTabInfos) {
                BrowserTabState browserTabState = new BrowserTabState(info);
                pages.add(new ViewPagerInfo(info.getId(), info.getName(),
                        browserTabState));
            }
        }
        return pages;
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        AbsBaseTabState currentPageState = getCurrentPageState();
        // Only browser tabs get the item; the base handling runs first in every case.
        if (currentPageState instanceof BrowserTabState) {
            ((BrowserTabState) currentPageState).getBrowserState()
                    .onOptionsMenuItemSelected(item);
        }
    }
    
    @Override
    protected void onPageSelected(ViewPagerInfo pageInfo) {
        AbsBaseTabState page = pageInfo.pageState;
        if(page instanceof BrowserTabState) {
            BrowserState browserState = ((BrowserTabState)page).getBrowserState();
            if(browserState != null) {
                SqBrowserView webView = browserState.getBrowserView();
                Object tag = null == webView ? null : webView.getTag();
                // A browser view's tag, when it is a List, holds that page's menu items, and the
                // action bar menu is cleared and refilled from it. An empty list leaves no items,
                // while any other tag keeps the current menu.
                if (null != tag && tag instanceof List) {
                    getBdActionBar().clearMenu();
                    List<MenuItem> menuList = (List<MenuItem>)tag;
                    if (!menuList.isEmpty()) {
                        Iterator<MenuItem> iterator = menuList.iterator();
                        while (iterator.hasNext()) {
                            MenuItem item = iterator.next();
                            getBdActionBar().addMenuItem(item);
                        }
                    }
                }
            }
        }
        super.onPageSelected(pageInfo);
    }
}
