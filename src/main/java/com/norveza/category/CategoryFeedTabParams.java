/*
 * Builds the parameters for a category feed page from a JSON string. parse reads the category, tag
 * and page-type ids, an optional selected second category, an optional filter object and a
 * required tab list. It then fills a new instance through the with* setters and the setters
 * inherited from FeedTabParams. Each with* method returns the same instance, so calls can be
 * chained, and each getter returns whatever was last set.
 */
package com.norveza.category;

import android.text.TextUtils;

import com.norveza.browser.TabInfo;
import com.norveza.feed.FeedTabParams;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFeedTabParams extends FeedTabParams {

    /**
     * Category id from "cid"; parse stores -1 when the key is absent, and the same default applies
     * to tagId and pageType.
     */
    private int firstCategoryId;

    private int tagId;

    private int pageType;

    /**
     * Holds the selected second category's "id", not a tab's moduleId; parse stores "-1" when no
     * second category was given.
     */
    private String tabId;

    /**
     * The "filterField" object serialized back to JSON text, or "-1" when it is absent, so readers
     * must compare against "-1" before parsing it.
     */
    private String filterFields;

    public int getFirstCategoryId() {
        return firstCategoryId;
    }

    public int getTagId() {
        return tagId;
    }

    public int getPageType() {
        return pageType;
    }

    public CategoryFeedTabParams withFirstCategoryId(int firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
        return this;
    }

    public CategoryFeedTabParams withTagId(int tagId) {
        this.tagId = tagId;
        return this;
    }

    public CategoryFeedTabParams withPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    public CategoryFeedTabParams withTabId(String tabId) {
        this.tabId = tabId;
        return this;
    }

    public String getTabId() {
        return tabId;
    }

    public CategoryFeedTabParams withFilterFields(String filterFields) {
        this.filterFields = filterFields;
        return this;
    }

    public String getFilterFields() {
        return filterFields;
    }

    /**
     * Returns null, after logging, in three cases: the string is null or empty, "tabList" is
     * missing or empty, or reading throws. Example:
     * {"cid":12,"tabList":[{"moduleId":"m1","title":"All"}]} gives firstCategoryId 12, tagId and
     * pageType -1, tabId and filterFields "-1", position and menu 0, and one TabInfo with id "m1",
     * name "All", key "" and all flags false.
     */
    public static CategoryFeedTabParams parse(String param) {
        if (TextUtils.isEmpty(param)) {
            AppLog.error("CategoryFeedTabParams", "error: params is empty");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            int cid = jsonObject.optInt("cid", -1);
            int tid = jsonObject.optInt("tid", -1);
            int pageType = jsonObject.optInt("pageType", -1);
            String topTitle = jsonObject.optString("title");
            JSONObject selectedSecondCategory = jsonObject.optJSONObject("selectedSecondCategory");
            String secondCategoryId="-1";
            if (selectedSecondCategory != null) {
                secondCategoryId = selectedSecondCategory.optString("id", "-1");
            }
            JSONObject filterField = jsonObject.optJSONObject("filterField");
            String filterFieldStr = "-1";
            if (filterField != null) {
                filterFieldStr = filterField.toString();
            }
            // Absent position, menu and hoverOnActionBar default to 0, 0 and false.
            int position = jsonObject.optInt("position");
            int menu = jsonObject.optInt("menu");
            boolean tabHoverOnActionBar = jsonObject.optBoolean("hoverOnActionBar");
            JSONArray tabArray = jsonObject.optJSONArray("tabList");
            if (tabArray == null || tabArray.length() == 0) {
                AppLog.error("CategoryFeedTabParams", "error: tab list params is empty");
                return null;
            }
            int length = tabArray.length();
            List<TabInfo> tabInfoList = new ArrayList<>();
            // Each entry must be a JSON object: for any other entry tabObject is null, and the
            // resulting exception makes parse return null.
            for (int i = 0; i < length; i++) {
                TabInfo tabInfo = new TabInfo();
                JSONObject tabObject = tabArray.optJSONObject(i);
                tabInfo.setId(tabObject.optString("moduleId"));
                tabInfo.setName(tabObject.optString("title"));
                tabInfo.setKey(tabObject.optString("page"));
                tabInfo.setPullRefreshEnabled(tabObject.optBoolean("pullRefreshEnable"));
                tabInfo.setScrollLoadEnabled(tabObject.optBoolean("scrollLoadEnable"));
                tabInfo.setCacheDataEnabled(tabObject.optBoolean("cacheData"));
                tabInfoList.add(tabInfo);
            }
            CategoryFeedTabParams params = new CategoryFeedTabParams();
            params.withFirstCategoryId(cid);
            params.withTagId(tid);
            params.withPageType(pageType);
            params.setPosition(position);
            params.setMenu(menu);
            params.setTitle(topTitle);
            params.withTabId(secondCategoryId);
            params.withFilterFields(filterFieldStr);
            params.setTabHoverOnActionBar(tabHoverOnActionBar);
            params.setTabList(tabInfoList);
            return params;
        } catch (Exception e) {
            AppLog.errorTrace("CategoryFeedTabParams", e);
        }
        return null;
    }
}
