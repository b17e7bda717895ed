package com.norveza.msgcenter.badge;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.event.EventRefreshNew;

public class MsgNumStore {

    public static int getNoticeNum() {
        return getInt("msg_num_notice");
    }

    public static int getCommentNum() {
        return getInt("msg_num_comment");
    }

    /** The unread counts the message center's loader found; with notify, a change is posted. */
    public static void saveNum(int noticeNum, int commentNum, boolean notify) {
        boolean changed = noticeNum != getNoticeNum() || commentNum != getCommentNum();
        putInt("msg_num_notice", noticeNum);
        putInt("msg_num_comment", commentNum);
        if (changed && notify) {
            EventBus.post(new EventRefreshNew());
        }
    }

    public static void clearNoticeNum() {
        int num = getInt("msg_num_notice");
        if (num == 0) {
            return;
        }
        putInt("msg_num_notice", 0);
        EventBus.post(new EventRefreshNew());
    }

    public static void clearCommentNum() {
        int num = getInt("msg_num_comment");
        if (num == 0) {
            return;
        }
        putInt("msg_num_comment", 0);
        EventBus.post(new EventRefreshNew());
    }

    private static void putInt(String key, int value) {
        SharedPrefsUtils.putInt("file_msg_num", key, value);
    }

    private static int getInt(String key) {
        return SharedPrefsUtils.getInt2("file_msg_num", key, 0);
    }
}
