/*
 * Supplies pages of replies to the message list: a cached first page at start, newer items on
 * pull-to-refresh and older items on load-more. The bound adapter provides the first and last
 * message ids used as cursors and receives the category value. Each network load updates mCode
 * and, when there is page data, hasMoreData, which hasMore and isLoadFailed then report. Cached
 * items get their locally saved praise, top, perfect and god flags restored before they are
 * returned.
 */
package com.norveza.msgcenter.msgreply;

import com.norveza.controller.network.data.Result;
import com.norveza.msgcenter.MsgCache;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.msgcenter.MsgListAdapter;
import com.norveza.msgcenter.MsgPageData;
import com.norveza.msgcenter.badge.MsgNumStore;

import java.util.List;

/**
 * 消息回复数据加载器类。
 * 负责从服务端和本地缓存加载回复消息数据。
 * 实现了初始加载、刷新、加载更多等数据源功能。
 */
public class ReplyDataLoader implements MsgDataSource<MsgReply> {

    /** 消息列表适配器实例 */
    private MsgListAdapter host;

    /** API客户端实例 */
    private MsgReplyListLoader api;

    /** 是否有更多数据 */
    private boolean hasMoreData;

    /** 数据加载结果码 */
    private int mCode;

    /**
     * 绑定消息列表适配器。
     * 
     * @param host 消息列表适配器
     */
    @Override
    public void bindAdapter(MsgListAdapter<MsgReply> host) {
        // Must be called before refresh or load-more; both return null while no adapter is bound.
        this.host = host;
    }

    /**
     * 加载初始数据。
     * 优先从本地缓存加载数据，确保快速显示界面。
     * 
     * @return 初始数据列表
     */
    @Override
    public List<MsgReply> loadInitialData() {
        // 从缓存中获取数据
        Result<MsgPageData<MsgReply>> result = MsgCache.loadReplyData();
        // A missing cache, missing page data or an empty list all return null.
        if (null == result) {
            return null;
        }
        MsgPageData<MsgReply> msgPageData = result.getResult();
        if (null == msgPageData) {
            return null;
        }
        // Set before the empty check, so an empty cached page still updates hasMore.
        hasMoreData = msgPageData.isHasMoreData();
        List<MsgReply> msgReplies = msgPageData.getList();
        if (msgReplies == null || msgReplies.isEmpty()) {
            return null;
        }
        // The first item of the cached list gives the category value handed to the adapter, which
        // compares it with each row's message id when binding.
        MsgReply lastReply = msgReplies.get(0);
        String category = null;
        if (null != host && lastReply != null) {
            category = lastReply.getMessageId();
            host.setCategory(category);
        }
        
        // 为每个回复消息加载本地状态
        for (MsgReply reply : msgReplies) {
            if (reply == null) {
                continue;
            }
            // Flags saved by MsgReplyState.onEventMainThread replace the cached values; rows with
            // no saved entry keep what the cache held.
            ReplyStateStore.ReplyStateFlags flags = ReplyStateStore.loadState(reply.getMid());
            if (flags != null) {
                reply.setPraised(flags.getPraise());
                reply.setTop(flags.getTop());
                reply.setJing(flags.getPerfect());
                reply.setGodReply(flags.getGod());
            }
        }
        
        return msgReplies;
    }

    /**
     * 刷新数据（下拉刷新）。
     * 从服务端加载最新的回复消息数据。
     * 
     * @return 刷新后的数据列表
     */
    @Override
    public List<MsgReply> loadRefreshData() {
        // The API loader is created lazily and reused by later refresh and load-more calls.
        if (null == host) return null;
        if (null == api) {
            api = new MsgReplyListLoader();
        }
        List<MsgReply> replies = null;
        // 下拉刷新使用的是前面的游标
        String messageId = host.getFirstMessageId();
        // Refresh passes the first message id as the second argument and an empty first argument;
        // loadMoreData does the reverse with the last id.
        Result<MsgPageData<MsgReply>> result = api.loadReplies("", messageId);
        if (null != result) {
            mCode = result.getCode();
            // Code 220201 clears the stored comment count and returns null without reading any
            // page data.
            if (220201 == mCode) { // 清未读数
                MsgNumStore.clearCommentNum();
                return null;
            }
            MsgPageData<MsgReply> msgPageData = result.getResult();
            if (msgPageData != null) {
                // 更新是否有下一页数据、数据、游标
                replies = msgPageData.getList();
                // An empty or missing list leaves hasMoreData, the category and the cache as they
                // were and returns that list.
                if (replies != null && !replies.isEmpty()) {
                    hasMoreData = msgPageData.isHasMoreData();
                    String category = msgPageData.getCategory();
                    host.setCategory(category);
                    // 缓存本次刷新的数据
                    String cursor = msgPageData.getCursor();
                    // Only the page cursor is passed to the cache here, not the list itself.
                    MsgCache.saveReplyData(cursor);
                    // 刷新成功后清空未读数
                    MsgNumStore.clearCommentNum();
                }
            }
        }
        return replies;
    }

    /**
     * 加载更多数据（上拉加载）。
     * 根据最后一条消息的ID加载更多历史数据。
     * 
     * @return 更多数据列表
     */
    @Override
    public List<MsgReply> loadMoreData() {
        if (null == host) return null;
        if (null == api) {
            api = new MsgReplyListLoader();
        }
        List<MsgReply> replies = null;
        // 上拉加载更多使用的是后面的游标
        String messageId = host.getLastMessageId();
        // The last message id serves as the cursor for older items.
        Result<MsgPageData<MsgReply>> result = api.loadReplies(messageId, "");
        if (null != result) {
            mCode = result.getCode();
            MsgPageData<MsgReply> msgPageData = result.getResult();
            if (msgPageData != null) {
                replies = msgPageData.getList();
                // Unlike refresh, hasMoreData is updated even when the returned list is empty.
                hasMoreData = msgPageData.isHasMoreData();
            }
        }
        return replies;
    }

    /**
     * 判断是否有更多数据。
     * 
     * @return 是否有更多数据
     */
    @Override
    public boolean hasMore() {
        return hasMoreData;
    }

    /**
     * 判断数据加载是否失败。
     * 
     * @return 是否加载失败
     */
    @Override
    public boolean isLoadFailed() {
        // Reflects the last code stored by refresh or load-more; before any network load mCode is
        // 0, so this is false.
        return mCode == 10103;
    }
}
