/*
 * Parses bookstore tab definitions from JSON into TabInfo lists and keeps small tab-related values
 * in the "store_tabs" preferences. Both parsers attach tracker page name and spm to tabs whose
 * name appears in the fixed tabUtParams map; tabs with other names get none. Cached tab JSON is
 * stored per bid under a prefixed key. Asset text is read through the application's asset manager.
 */
package com.norveza.bookstore;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Pair;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.browser.BrowserTabParams;
import com.norveza.browser.TabInfo;
import com.norveza.support.global.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookStoreTabUtils {
    private static final String STORE_TABS = "store_tabs";
    private static final String STORE_NET_TABS_KEY = "store_net_tabs_key_";
    private static final String STORE_CUR_TAB_IMG_COLOR = "tab_cur_img_color";
    /**
     * Maps a tab name to a pair of tracker page name and spm; two of the names share the same
     * selected-page pair.
     */
    private static final Map<String, Pair<String, String>> tabUtParams = new HashMap<>();

    static {
        tabUtParams.put("精选", new Pair<>("page_bookstore_selected", TrackerIds.BOOKSTORE_SELECTED_PAGE));
        tabUtParams.put("推荐", new Pair<>("page_bookstore_selected", TrackerIds.BOOKSTORE_SELECTED_PAGE));
        tabUtParams.put("女生", new Pair<>("page_bookstore_girl", TrackerIds.BOOKSTORE_GIRL_PAGE));
        tabUtParams.put("男生", new Pair<>("page_bookstore_boy", TrackerIds.BOOKSTORE_BOY_PAGE));
        tabUtParams.put("漫画", new Pair<>("page_bookstore_comic", TrackerIds.BOOKSTORE_COMIC_PAGE));
    }

    public static void saveCachedTabsJson(String bid, String json) {
        SharedPrefsUtils.putString(STORE_TABS, STORE_NET_TABS_KEY + bid, json);
    }

    public static String getCachedTabsJson(String bid) {
        // Returns an empty string when nothing is cached for this bid.
        return SharedPrefsUtils.getString2(STORE_TABS, STORE_NET_TABS_KEY + bid, "");
    }

    /**
     * Expects an object with "title", a "tabs" array of objects holding id, name and url, and an
     * optional "position" that defaults to 0. Returns null for invalid JSON or a missing or empty
     * tabs array.
     */
    public static BrowserTabParams parseBrowserTabParams(String jsonData) {
        try {
            JSONObject rootObj = new JSONObject(jsonData);
            String title = rootObj.optString("title");
            JSONArray tabsJsonArray = rootObj.optJSONArray("tabs");
            if (tabsJsonArray == null || tabsJsonArray.length() == 0) {
                return null;
            }
            int len = tabsJsonArray.length();
            List<TabInfo> tabInfoList = new ArrayList<>();
            JSONObject tabObj;
            for (int i = 0; i < len; i++) {
                tabObj = tabsJsonArray.optJSONObject(i);
                TabInfo tabInfo = new TabInfo();
                tabInfo.setId(tabObj.optString("id"));
                tabInfo.setName(tabObj.optString("name"));
                tabInfo.setUrl(tabObj.optString("url"));
                Pair<String, String> pageNameSpm = tabUtParams.get(tabInfo.getName());
                if (pageNameSpm != null) {
                    tabInfo.setUtPageName(pageNameSpm.first);
                    tabInfo.setUtPageSpm(pageNameSpm.second);
                }
                tabInfoList.add(tabInfo);
            }
            int position = rootObj.optInt("position");
            BrowserTabParams params = new BrowserTabParams();
            params.setTabList(tabInfoList).setPosition(position).setTitle(title);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects a JSON array. Fields map title to name, page to key, tag to id and img to loading
     * URL, and allowBannerAd defaults to true. On a JSON error the tabs parsed so far are
     * returned, so non-array input yields an empty list.
     */
    public static List<TabInfo> parseTabInfoList(String jsonData) {
        List<TabInfo> tabInfoList = new ArrayList<>();

        try {
            JSONArray arr = new JSONArray(jsonData);

            boolean hasCheckedDefaultTab = false;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                TabInfo tabInfo = new TabInfo();
                tabInfo.setName(obj.optString("title"));
                tabInfo.setUrl(obj.optString("url"));
                tabInfo.setKey(obj.optString("page"));
                tabInfo.setId(obj.optString("tag"));
                tabInfo.setLoadingUrl(obj.optString("img"));
                tabInfo.setModuleId(obj.optString("moduleId"));
                tabInfo.setTopViewAdEnabled(obj.optBoolean("allowBannerAd", true));
                // Same filter as the home fragment's isKept: a name plus a key or URL. Dropped
                // entries never take part in default selection.
                if (TextUtils.isEmpty(tabInfo.getName())
                        || (TextUtils.isEmpty(tabInfo.getKey()) && TextUtils.isEmpty(tabInfo.getUrl()))) {
                    continue;
                }
                // Only the first kept entry with defaultCheck true is marked selected. Example:
                // kept entries A (false), B (true) and C (true) give A false and B true, and C is
                // never set.
                if (!hasCheckedDefaultTab) {
                    hasCheckedDefaultTab = obj.optBoolean("defaultCheck");
                    tabInfo.setDefaultSelected(hasCheckedDefaultTab);
                }
                Pair<String, String> pageNameSpm = tabUtParams.get(tabInfo.getName());
                if (pageNameSpm != null) {
                    tabInfo.setUtPageName(pageNameSpm.first);
                    tabInfo.setUtPageSpm(pageNameSpm.second);
                }
                tabInfoList.add(tabInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tabInfoList;
    }

    /**
     * Returns an empty string when the asset cannot be opened or read.
     */
    public static String readAssetText(String fileName) {
        AssetManager assetManager = AppContextHolder.getApplication().getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            return CommonUtils.readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveTabImgColor(String color) {
        SharedPrefsUtils.commitString(STORE_TABS, STORE_CUR_TAB_IMG_COLOR, color);
    }

    /**
     * The random draw runs from 0 to magnitude minus 1, so magnitude must be positive or nextInt
     * throws IllegalArgumentException. The draw is then combined with base by
     * CommonUtils.addWithoutCarry.
     */
    public static int addRandomOffset(int base, int magnitude) {
        return CommonUtils.addWithoutCarry(base, new Random().nextInt(magnitude));
    }
}
