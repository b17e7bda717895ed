/*
 * Caches the raw JSON of the notice list and the reply list in the "file_msg_data" preferences
 * file, keyed by the current user id, and parses it again on load. Each call reads the user id at
 * that moment, so data saved for one user is not returned after switching to another. Loads return
 * null when nothing is cached for that user.
 */
package com.norveza.msgcenter;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.controller.network.data.Result;
import com.norveza.msgcenter.msgnotice.NoticeApi;
import com.norveza.msgcenter.msgnotice.NoticeItem;
import com.norveza.msgcenter.msgreply.MsgReply;
import com.norveza.msgcenter.msgreply.MsgReplyListLoader;

public class MsgCache {

    public static void saveNoticeData(String json) {
        // An empty response is not saved, so it cannot overwrite an earlier non-empty cache.
        if (!TextUtils.isEmpty(json)) {
            String key = noticeKey(AccountUtil.getCurrentUserId());
            putString(key, json);
        }
    }

    public static Result<MsgPageData<NoticeItem>> loadNoticeData() {
        String key = noticeKey(AccountUtil.getCurrentUserId());
        String json = getString(key);
        // Stored strings read back as empty when missing, so a user with no cached data gets null
        // rather than a parse attempt.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return NoticeApi.parseResponse(json);
    }

    public static void saveReplyData(String json) {
        if (!TextUtils.isEmpty(json)) {
            String key = replyKey(AccountUtil.getCurrentUserId());
            putString(key, json);
        }
    }

    public static Result<MsgPageData<MsgReply>> loadReplyData() {
        String key = replyKey(AccountUtil.getCurrentUserId());
        String json = getString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return MsgReplyListLoader.parseReplies(json);
    }

    private static String noticeKey(String userId) {
        return "notice_" + userId;
    }

    private static String replyKey(String userId) {
        return "reply_" + userId;
    }

    private static void putString(String key, String value) {
        SharedPrefsUtils.putString("file_msg_data", key, value);
    }

    private static String getString(String key) {
        return SharedPrefsUtils.getString2("file_msg_data", key, "");
    }
}
