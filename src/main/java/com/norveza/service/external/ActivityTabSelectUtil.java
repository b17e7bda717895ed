/*
 * Picks the tab a pager screen opens on from a JSON string in the intent's "_tab" extra.
 * selectTabIndex takes and removes that extra, then findTabIndex matches it against the tab list.
 * An "id" key is tried first, against each tab's id or title. A numeric "p" position is the
 * fallback. -1 means no selection.
 */
package com.norveza.service.external;

import android.content.Intent;
import android.text.TextUtils;

import com.norveza.app.ViewPagerBaseState;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.List;

import org.json.JSONObject;

public class ActivityTabSelectUtil {

    public static int selectTabIndex(Intent intent, List<ViewPagerBaseState.ViewPagerInfo> viewPagerInfo) {
        String params = extractTabParam(intent);
        if (TextUtils.isEmpty(params)) {
            return -1;
        }
        return findTabIndex(viewPagerInfo, params);
    }

    private static String extractTabParam(Intent intent) {
        String params = null;

        if (intent == null || !intent.hasExtra("_tab")) {
            return null;
        }
        params = intent.getStringExtra("_tab");
        // Removing the extra makes the selection a one-shot, so a second call with the same intent
        // returns -1.
        intent.removeExtra("_tab");

        return params;
    }

    /**
     * 根据tab的章节或者位置来确定选中的tab位置
     * tabParams 放在json的p或者id中
     *
     * @param tabInfos   需要显示的tab和id信息
     * @param tabCurrent json 形式的选中参数
     * @return 选中的tab位置，未找到时为 -1
     */
    private static int findTabIndex(List<ViewPagerBaseState.ViewPagerInfo> tabInfos, String tabCurrent) {
        int index = -1;
        if (AppConfig.DEBUG) {
            AppLog.d("ActivityTabSelectUtil", "select Tab Params = " + tabCurrent);
        }

        if (TextUtils.isEmpty(tabCurrent)) {
            return index;
        }

        // A null list counts as zero tabs.
        int size = tabInfos == null ? 0 : tabInfos.size();
        //如果Tab只有一个，就无需进行选中Tab了，直接返回即可
        if (size <= 1) {
            return index;
        }

        try {
            // Malformed JSON throws here and ends in the catch below, which returns -1.
            JSONObject jsonObject = new JSONObject(tabCurrent);
            String id = jsonObject.optString("id");

            if (!TextUtils.isEmpty(id)) {
                for (int i = 0; i < size; i++) {
                    ViewPagerBaseState.ViewPagerInfo tabInfo = tabInfos.get(i);
                    // An id match wins over "p", and the first tab whose id or title equals it is
                    // chosen. For example, {"id":"x","p":"0"} with tab 2 titled "x" gives 2.
                    if (TextUtils.equals(tabInfo.id, id)
                            || TextUtils.equals(tabInfo.title, id)) {
                        return i;
                    }
                }
            }

            tabCurrent = jsonObject.optString("p");
            if (!TextUtils.isEmpty(tabCurrent)) {
                index = Integer.parseInt(tabCurrent);
                // Out-of-range positions give -1, so with 3 tabs "p":"5" gives -1. A non-numeric
                // "p" throws before index is assigned, so the catch returns -1.
                return index >= 0 && index < size ? index : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return index;
    }
}
