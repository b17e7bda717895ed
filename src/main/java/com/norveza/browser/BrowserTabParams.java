/*
 * Carries the settings for a tabbed browser page and builds them from JSON. parseParams reads the
 * title, position, hover flag and tab array, and turns each tab entry into a TabInfo. It returns a
 * filled instance, or null when the input is empty, malformed or has no tabs. The getters supply
 * what BrowserTabActivity.open copies into TempStore.
 */
package com.norveza.browser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norveza.support.global.AppLog;

public class BrowserTabParams {

    private static final String TAG = "BrowserTabParams";

    public static final String KEY_TABINFOS = "tabInfos";

    public static final String KEY_DEFAULTPOSTION = "position";

    public static final String KEY_HOVERONACTIONBAR = "hoverOnActionBar";

    public static final String KEY_TITLE = "title";

    /**
     * No parseParams step reads this key, so a parsed instance has a null page key until
     * setPageKey is called.
     */
    public static final String KEY_TAB_PAGEKEY = "pagekey";

    public static final String KEY_TAB_URL = "url";

    public static final String KEY_TAB_NAME = "name";

    public static final String KEY_TAB_ID = "id";

    private List<TabInfo> mTabList;

    private int mPosition;

    private String mTitle;

    private String mPageKey;

    private boolean mIsTabHoverOnActionBar;

    public int getPosition() {
        return mPosition;
    }

    public BrowserTabParams setPosition(int position) {
        this.mPosition = position;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public BrowserTabParams setPageKey(String pageKey) {
        this.mPageKey = pageKey;
        return this;
    }

    public String getPageKey() {
        return mPageKey;
    }

    public BrowserTabParams setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public boolean isTabHoverOnActionBar() {
        return mIsTabHoverOnActionBar;
    }

    public BrowserTabParams setTabHoverOnActionBar(boolean isTabHoverOnActionBar) {
        this.mIsTabHoverOnActionBar = isTabHoverOnActionBar;
        return this;
    }

    public List<TabInfo> getTabList() {
        return mTabList;
    }

    public BrowserTabParams setTabList(List<TabInfo> list) {
        this.mTabList = list;
        return this;
    }

    public static BrowserTabParams parseParams(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            AppLog.error(TAG, "error: params is empty");
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonData);
            // Missing fields take the opt defaults: empty title, position 0, hover false.
            String actionBarTitle = obj.optString(KEY_TITLE);
            int position = obj.optInt(KEY_DEFAULTPOSTION);
            boolean hoverOnActionBar = obj.optBoolean(KEY_HOVERONACTIONBAR);
            JSONArray jsTabArray = obj.optJSONArray(KEY_TABINFOS);
            // A missing or empty tabInfos array is rejected rather than producing a page with no
            // tabs.
            if (jsTabArray == null || jsTabArray.length() == 0) {
                AppLog.error(TAG, "error: tab list params is empty");
                return null;
            }
            int count = jsTabArray.length();
            List<TabInfo> tabList = new ArrayList<TabInfo>();
            for (int i = 0; i < count; i++) {
                TabInfo tabInfo = new TabInfo();
                // An entry that is not a JSON object gives null here, and the exception that
                // follows makes the whole parse return null.
                JSONObject tabObject = jsTabArray.optJSONObject(i);
                tabInfo.setUrl(tabObject.optString(KEY_TAB_URL));
                tabInfo.setId(tabObject.optString(KEY_TAB_ID));
                tabInfo.setName(tabObject.optString(KEY_TAB_NAME));
                tabList.add(tabInfo);
            }
            BrowserTabParams tabParams = new BrowserTabParams();
            // Example: {"position":1,"tabInfos":[{"url":"u","id":"a","name":"A"}]} yields one tab,
            // position 1, an empty title and no hover; the activity later clamps that position to
            // 0.
            tabParams.setPosition(position).setTitle(actionBarTitle)
                    .setTabHoverOnActionBar(hoverOnActionBar).setTabList(tabList);
            return tabParams;
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

}
