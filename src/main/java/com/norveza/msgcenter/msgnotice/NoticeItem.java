package com.norveza.msgcenter.msgnotice;

import com.norveza.msgcenter.MsgItem;

public class NoticeItem extends MsgItem {

    private String mTitle;
    private String mDesc;
    private String mImageUrl;
    private String jumpUrl;
    private String objectId;
    private boolean deleted;

    public String getTitle() {
        return mTitle;
    }

    public NoticeItem setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getDesc() {
        return mDesc;
    }

    public NoticeItem setDesc(String desc) {
        this.mDesc = desc;
        return this;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public NoticeItem setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
        return this;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public NoticeItem setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
        return this;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
