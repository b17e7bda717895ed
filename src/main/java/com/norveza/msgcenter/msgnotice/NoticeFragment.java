package com.norveza.msgcenter.msgnotice;

import com.norveza.msgcenter.MsgBaseState;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.msgcenter.MsgListAdapter;

public class NoticeFragment extends MsgBaseState<NoticeItem> {

    @Override
    protected MsgListAdapter<NoticeItem> createAdapter() {
        return new NoticeAdapter(getContext());
    }

    @Override
    protected MsgDataSource<NoticeItem> createDataSource() {
        return new NoticeLoader();
    }

    @Override
    public void onSelected() {
        super.onSelected();
    }
}
