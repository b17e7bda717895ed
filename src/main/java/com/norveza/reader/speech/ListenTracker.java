/*
 * Sends one control-click event for the listening page to TrackerManager. The event carries the
 * action, book and chapter ids, a fixed bizType of "0" and the current network type, and any extra
 * key-value pairs are added after these.
 */
package com.norveza.reader.speech;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.support.global.app.AppContextHolder;

import java.util.Map;

public class ListenTracker {

    public static void trackEvent(String actionId, String bookId, String chapterId) {
        trackEventWithExtras(actionId, bookId, chapterId, null);
    }

    public static void trackEventWithExtras(String actionId, String bookId, String chapterId, Map<String, String> kvs) {
        // A null or empty action id drops the event without reporting anything.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_tts_listen")
                .setSpmCnt(TrackerIds.TTS_LISTEN_PAGE)
                .setActionId(actionId)
                .setBookId(bookId)
                .putParam("bizType", String.valueOf(0))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("chapter_id", chapterId);
        if (kvs != null && !kvs.isEmpty()) {
            event.putAll(kvs);
        }
        TrackerManager.getInstance().track(event);
    }
}
