/*
 * Saves each reply's praise, top, perfect and god flags as a small JSON object in the
 * "file_msg_reply_func" preference file. The key combines the current account id and the message
 * id. saveState overwrites the entry for one reply; loadState reads it back into a ReplyStateFlags
 * or returns null when nothing is stored. Because the key includes the account, two accounts on
 * one device keep separate flags for the same message.
 */
package com.norveza.msgcenter.msgreply;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复状态存储工具类。
 * 负责保存与读取消息回复的交互状态（点赞/置顶/精华/大神），使用共享偏好存储。
 */
public class ReplyStateStore {

    /**
     * 保存回复的交互状态到共享偏好中。
     *
     * @param reply 回复对象，包含当前用户对该条消息的交互状态
     */
    public static void saveState(MsgReply reply) {
        // A null reply is ignored, but an empty mid is still written under a key ending in "_".
        if (reply == null) {
            return;
        }
        // The account id is read at save time, so the flags go under whichever user is signed in
        // then.
        String accountId = AccountUtil.getCurrentUserId();
        String key = buildStateKey(accountId, reply.getMid());
        JSONObject jsonObject = new JSONObject();
        try {
            // The JSON keys must match the names read in loadState; "isPerfect" holds the reply's
            // jing flag.
            jsonObject.put("isPraise", reply.isPraised());
            jsonObject.put("isTop", reply.isTop());
            jsonObject.put("isPerfect", reply.isJing());
            jsonObject.put("isGod", reply.isGodReply());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any earlier value for the same account and message is replaced.
        SharedPrefsUtils.putString("file_msg_reply_func", key,
                jsonObject.toString());
    }

    /**
     * 从共享偏好中读取回复的交互状态。
     *
     * @param mid 消息唯一标识
     * @return 回复状态标记对象，若不存在则返回null
     */
    public static ReplyStateFlags loadState(String mid) {
        // An empty mid returns null before the preferences are read.
        if (TextUtils.isEmpty(mid)) {
            return null;
        }
        String accountId = AccountUtil.getCurrentUserId();
        String key = buildStateKey(accountId, mid);
        // The empty-string default means "no entry", which returns null.
        String json = SharedPrefsUtils.getString2("file_msg_reply_func", key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The flags object is created before parsing, so unreadable JSON returns all four flags as
        // false instead of null.
        ReplyStateFlags flags = new ReplyStateFlags();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optBoolean gives false for a missing key, so older entries without a field load as
            // false.
            flags.setPraise(jsonObject.optBoolean("isPraise"));
            flags.setTop(jsonObject.optBoolean("isTop"));
            flags.setPerfect(jsonObject.optBoolean("isPerfect"));
            flags.setGod(jsonObject.optBoolean("isGod"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // loadInitialData applies these flags to each reply that has a stored entry.
        return flags;
    }

    /**
     * 构建本地存储使用的状态键名。
     *
     * @param accountId 账号ID
     * @param mid       消息唯一标识
     * @return 键名，例如 "msg_reply_func_state_${accountId}_${mid}"
     */
    private static String buildStateKey(String accountId, String mid) {
        // Example: account "u1" and mid "m9" give the key "msg_reply_func_state_u1_m9".
        return "msg_reply_func_state_" + accountId + "_" + mid;
    }

    /**
     * 回复状态标记对象，用于返回本地存储的交互状态。
     */
    public static class ReplyStateFlags {
        /**
         * All four flags start as false and are set one by one by loadState.
         */
        private boolean praise;
        private boolean top;
        private boolean perfect;
        private boolean god;

        public boolean getPraise() {
            return praise;
        }

        public void setPraise(boolean praise) {
            this.praise = praise;
        }

        public boolean getTop() {
            return top;
        }

        public void setTop(boolean top) {
            this.top = top;
        }

        public boolean getPerfect() {
            return perfect;
        }

        public void setPerfect(boolean perfect) {
            this.perfect = perfect;
        }

        public boolean getGod() {
            return god;
        }

        public void setGod(boolean god) {
            this.god = god;
        }
    }
}
