/*
 * Holds the settings for ContainerFeedTabActivity's tabs and builds them from JSON. parse reads
 * the top-level keys with opt getters, so a missing key falls back to "" for title, 0 for position
 * and menu, and false for hoverOnActionBar. Each tabList entry becomes one TabInfo. Every setter
 * except setMenu returns this so calls can be chained.
 */
package com.norveza.feed;

import android.text.TextUtils;

import com.norveza.browser.TabInfo;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用颜值Tab参数
 */

public class FeedTabParams {

    /**
     * Not range-checked here; ContainerFeedTabActivity.initData clamps it into the tab list.
     */
    private int mPosition;//起始position
    private String mTitle;//actionbar标题
    private boolean mIsTabHoverOnActionBar;//tab是否悬浮在ActionBar上
    private List<TabInfo> mTabList;//tab集合
    private int menu;//menu

    public int getPosition() {
        return mPosition;
    }

    public FeedTabParams setPosition(int position) {
        this.mPosition = position;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public FeedTabParams setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public boolean isTabHoverOnActionBar() {
        return mIsTabHoverOnActionBar;
    }

    public FeedTabParams setTabHoverOnActionBar(boolean tabHoverOnActionBar) {
        this.mIsTabHoverOnActionBar = tabHoverOnActionBar;
        return this;
    }

    public List<TabInfo> getTabList() {
        return mTabList;
    }

    public FeedTabParams setTabList(List<TabInfo> tabList) {
        this.mTabList = tabList;
        return this;
    }

    public int getMenu() {
        return menu;
    }

    public void setMenu(int menu) {
        this.menu = menu;
    }

    /**
     * 解析参数，json中包含title、position、menu、hoverOnActionBar和tabList，
     * tabList中每项包含moduleId、title、page、pullRefreshEnable、scrollLoadEnable、cacheData
     */
    public static FeedTabParams parse(String paramsJson) {
        // A null or empty string is logged and yields null rather than an empty params object.
        if (TextUtils.isEmpty(paramsJson)) {
            AppLog.error("FeedTabParams", "error: params is empty");
            return null;
        }
        try {
            JSONObject object = new JSONObject(paramsJson);
            String title = object.optString("title");
            int position = object.optInt("position");
            int menu = object.optInt("menu");
            boolean tabHoverOnActionBar = object.optBoolean("hoverOnActionBar");
            JSONArray tabArray = object.optJSONArray("tabList");
            // A missing or empty tabList also yields null, so any non-null result holds at least
            // one tab.
            if (tabArray == null || tabArray.length() == 0) {
                AppLog.error("FeedTabParams", "error: tab list params is empty");
                return null;
            }
            int size = tabArray.length();
            List<TabInfo> tabList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TabInfo tabInfo = new TabInfo();
                // An entry that is not a JSON object gives null here; the next call then throws,
                // and the catch below makes the whole parse return null.
                JSONObject tabObject = tabArray.optJSONObject(i);
                // The JSON key moduleId becomes the tab id, title becomes the tab name, and page
                // becomes the key that createPageFragment uses to pick the feed.
                tabInfo.setId(tabObject.optString("moduleId"));
                tabInfo.setName(tabObject.optString("title"));
                tabInfo.setKey(tabObject.optString("page"));
                tabInfo.setPullRefreshEnabled(tabObject.optBoolean("pullRefreshEnable"));
                tabInfo.setScrollLoadEnabled(tabObject.optBoolean("scrollLoadEnable"));
                tabInfo.setCacheDataEnabled(tabObject.optBoolean("cacheData"));
                tabList.add(tabInfo);
            }

            FeedTabParams tabParams = new FeedTabParams();
            tabParams.setPosition(position);
            tabParams.setMenu(menu);
            tabParams.setTitle(title);
            tabParams.setTabHoverOnActionBar(tabHoverOnActionBar);
            tabParams.setTabList(tabList);
            return tabParams;
        } catch (Exception e) {
            AppLog.errorTrace("FeedTabParams", e);
            return null;
        }
    }

}
