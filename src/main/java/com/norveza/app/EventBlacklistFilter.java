/*
 * Rejects only OtherEvent instances whose page id appears in the eventSendBlackList config array;
 * every other event passes the filter.
 */
package com.norveza.app;

import android.text.TextUtils;

import com.norveza.analytics.TrackerManager;
import com.norveza.support.appconfig.AppConfig;

/** 根据黑名单丢弃指定页面的埋点上报。 */
class EventBlacklistFilter implements TrackerManager.EventFilter {

    @Override
    public boolean accept(TrackerManager.TrackerEvent event) {
        if (event instanceof TrackerManager.OtherEvent) {
            String pageId = ((TrackerManager.OtherEvent) event).getPageId();
            return !isBlacklisted(pageId);
        }
        return true;
    }

    private boolean isBlacklisted(String pageId) {
        // An empty or null page id is never blocked.
        if (TextUtils.isEmpty(pageId)) {
            return false;
        }

        // The config array is read on every check, so list changes apply to the next event. An
        // empty array blocks nothing.
        String blacklist[] = AppConfig.getStringArray("eventSendBlackList");
        if (blacklist.length == 0) {
            return false;
        }

        for (String item : blacklist) {
            if (TextUtils.equals(item, pageId)) {
                return true;
            }
        }

        return false;
    }
}
