package com.norveza.msgcenter.msgnotice;

import com.norveza.controller.network.data.Result;
import com.norveza.msgcenter.MsgCache;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.msgcenter.MsgListAdapter;
import com.norveza.msgcenter.MsgPageData;
import com.norveza.msgcenter.badge.MsgNumStore;

import java.util.List;

public class NoticeLoader implements MsgDataSource<NoticeItem> {

    private boolean moreAvailable;
    private int mCode;
    private NoticeApi api;
    private MsgListAdapter listener;

    @Override
    public void bindAdapter(MsgListAdapter<NoticeItem> adapter) {
        listener = adapter;
    }

    @Override
    public List<NoticeItem> loadInitialData() {
        Result<MsgPageData<NoticeItem>> result = MsgCache.loadNoticeData();
        if (result != null) {
            MsgPageData<NoticeItem> data = result.getResult();
            if (data != null) {
                moreAvailable = data.isHasMoreData();
                List<NoticeItem> list = data.getList();
                if (list != null && !list.isEmpty()) {
                    NoticeItem firstItem = list.get(0);
                    if (listener != null && firstItem != null) {
                        listener.setCategory(firstItem.getMessageId());
                    }
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public List<NoticeItem> loadRefreshData() {
        if (listener == null) {
            return null;
        }
        if (api == null) {
            api = new NoticeApi();
        }
        String firstId = listener.getFirstMessageId();
        Result<MsgPageData<NoticeItem>> result = api.requestNotices("", firstId);
        if (result != null) {
            mCode = result.getCode();
            if (220201 == mCode) {
                MsgNumStore.clearNoticeNum();
                return null;
            }
            MsgPageData<NoticeItem> data = result.getResult();
            if (data != null) {
                List<NoticeItem> list = data.getList();
                if (list != null && !list.isEmpty()) {
                    moreAvailable = data.isHasMoreData();
                    listener.setCategory(data.getCategory());
                    MsgCache.saveNoticeData(data.getCursor());
                    MsgNumStore.clearNoticeNum();
                }
                return list;
            }
        }
        return null;
    }

    @Override
    public List<NoticeItem> loadMoreData() {
        if (listener == null) {
            return null;
        }
        if (api == null) {
            api = new NoticeApi();
        }
        String lastId = listener.getLastMessageId();
        Result<MsgPageData<NoticeItem>> result = api.requestNotices(lastId, "");
        if (result != null) {
            mCode = result.getCode();
            MsgPageData<NoticeItem> data = result.getResult();
            if (data != null) {
                List<NoticeItem> list = data.getList();
                moreAvailable = data.isHasMoreData();
                return list;
            }
        }
        return null;
    }

    @Override
    public boolean hasMore() {
        return moreAvailable;
    }

    @Override
    public boolean isLoadFailed() {
        return mCode == NoticeApi.CODE_FAIL;
    }
}
