package com.norveza.msgcenter.core;

import android.text.TextUtils;

import com.norveza.controller.network.data.Result;
import com.norveza.msgcenter.MsgCache;
import com.norveza.msgcenter.MsgItem;
import com.norveza.msgcenter.MsgPageData;
import com.norveza.msgcenter.badge.MsgNumStore;
import com.norveza.msgcenter.msgnotice.NoticeApi;
import com.norveza.msgcenter.msgreply.MsgReplyListLoader;

import java.util.List;

/**
 * Loads the message center's unread counts, which its tabs show (MsgNumStore): the notices and the
 * replies on the server's first page that are newer than the newest one the user has seen, the first
 * row of the last page the message center showed (MsgCache).
 */
public class MessageCenterManager {

    private static final MessageCenterManager INSTANCE = new MessageCenterManager();

    public static MessageCenterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server (call it off the main thread); a count whose request fails stays as it was.
     * With notify, a changed count tells the screens that show it to redraw.
     */
    public void loadNum(boolean notify) {
        String seenNotice = firstId(MsgCache.loadNoticeData());
        String seenReply = firstId(MsgCache.loadReplyData());
        int notices = unread(new NoticeApi().requestNotices("", seenNotice), seenNotice);
        int replies = unread(new MsgReplyListLoader().loadReplies("", seenReply), seenReply);
        MsgNumStore.saveNum(notices < 0 ? MsgNumStore.getNoticeNum() : notices,
                replies < 0 ? MsgNumStore.getCommentNum() : replies, notify);
    }

    /**
     * The rows before the seen one (all of them when it is not on the page), none on the server's
     * "nothing unread" (220201, as the message center's loaders read it), or -1 on a failed request.
     */
    private static <T extends MsgItem> int unread(Result<MsgPageData<T>> page, String seenId) {
        if (page != null && page.getCode() != null && page.getCode() == 220201) {
            return 0;
        }
        if (page == null || page.getCode() == null || page.getCode() != 200 || page.getResult() == null) {
            return -1;
        }
        List<T> list = page.getResult().getList();
        int count = 0;
        while (list != null && count < list.size() && !TextUtils.equals(list.get(count).getMessageId(), seenId)) {
            count++;
        }
        return count;
    }

    private static <T extends MsgItem> String firstId(Result<MsgPageData<T>> page) {
        List<T> list = page == null || page.getResult() == null ? null : page.getResult().getList();
        return list == null || list.isEmpty() ? "" : list.get(0).getMessageId();
    }
}
