/*
 * Holds two whitelists of source ids, read from app config as comma-separated strings, for the
 * reading-header check and the enter-from-cover check. The lists are static and loaded lazily on
 * the first query. They are reloaded whenever an OperateSwitchEvent reaches the lazily created
 * singleton through the event bus. release unregisters and drops the instance but keeps the loaded
 * lists.
 */
package com.norveza.reader.extensions.titlepage;

import android.text.TextUtils;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.operate.data.OperateSwitchEvent;
import com.norveza.support.appconfig.AppConfig;

public class TitleGuideConfig {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TitleGuideConfig instance;

    private static String[] readHeadWhiteList;

    private static String[] enterReadFromCoverWhiteList;

    public static TitleGuideConfig getInstance() {
        if (instance == null) {
            synchronized (TitleGuideConfig.class) {
                if (instance == null) {
                    instance = new TitleGuideConfig();
                }
            }
        }

        return instance;
    }

    private TitleGuideConfig() {
        // Registration happens as soon as the instance is built, so switch events reload both
        // lists from then on.
        EventBus.register(this);
    }

    public static void release() {
        if (instance != null) {
            EventBus.unregister(instance);
        }

        instance = null;
    }

    /**
     * 收到运营开关事件后重新加载白名单
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(OperateSwitchEvent event) {
        loadReadHeadWhiteList();
        loadCoverWhiteList();
    }

    private static void loadReadHeadWhiteList() {
        // "502" is used both when the key is missing and when its value is empty. split does not
        // trim, so "a, b" yields "a" and " b", and " b" never matches "b".
        String strReadHeadWhiteList = AppConfig.getString("readHeadWhiteList", "502");
        if (TextUtils.isEmpty(strReadHeadWhiteList)) {
            strReadHeadWhiteList = "502";
        }
        // A value made only of commas splits to zero entries, so every query reloads it and
        // returns false.
        readHeadWhiteList = strReadHeadWhiteList.split(",");
    }

    private static void loadCoverWhiteList() {
        String strCoverWhiteList = AppConfig.getString("enterReadFromCoverWhiteList", "502");
        if (TextUtils.isEmpty(strCoverWhiteList)) {
            strCoverWhiteList = "502";
        }
        enterReadFromCoverWhiteList = strCoverWhiteList.split(",");
    }

    public boolean isInReadHeadWhiteList(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            // A null or empty id is treated as "502", so it matches whenever the list holds that
            // value.
            sourceId = "502";
        }
        // Loaded only while the list is null or empty; after that, only a switch event reloads it.
        if (readHeadWhiteList == null || readHeadWhiteList.length == 0) {
            loadReadHeadWhiteList();
        }

        for (String source : readHeadWhiteList) {
            // Exact, case-sensitive match against each entry in order.
            if (TextUtils.equals(sourceId, source)) {
                return true;
            }
        }

        return false;
    }

    public boolean isInCoverWhiteList(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            sourceId = "502";
        }
        // Same lazy load and matching as the reading-header list, on the cover list.
        if (enterReadFromCoverWhiteList == null || enterReadFromCoverWhiteList.length == 0) {
            loadCoverWhiteList();
        }

        for (String source : enterReadFromCoverWhiteList) {
            if (TextUtils.equals(sourceId, source)) {
                return true;
            }
        }

        return false;
    }
}
