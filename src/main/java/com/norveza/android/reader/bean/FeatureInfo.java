/*
 * Carries per-book feature flags and counts for the reader as a Parcelable. These include ticket,
 * comment and recommend switches, read and comment counts, related book ids and a related list.
 * writeToParcel and the parcel constructor share a field order that differs from the declaration
 * order: enableTicket and the list come near the end and enableRecommend comes last. A new field
 * must go in the same place in both. subscribeState doubles as the book's flag word, and
 * getReadFeatureOpt, setReadFeatureOpt and isAutoBuy all work on it.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveza.y4.font2.FlagUtils;

import java.util.List;
import java.util.Map;

public class FeatureInfo implements Parcelable {

    private int rewardState;
    // 推荐票
    private int recommendTicketState;
    // 月票
    private int monthTicketState;
    // 追书
    private int subscribeState;
    // 隐藏书籍
    private boolean hide;
    // 是否可评论
    private boolean enableComment = true;
    /**
     * Like the other enable flags it defaults to true, so an instance from the no-arg constructor
     * allows tickets until set otherwise.
     */
    private boolean enableTicket = true;
    // 是否可推荐
    private boolean enableRecommend = true;
    private long commentCount;
    private String relateBid;
    private String relateAudioBid;
    private String relateTopClass;
    // 阅读量
    private long readCount;
    // cp信息
    private String cpIntro;
    // 该书是否针对免费读活动的书籍
    private int freeReadAct;
    /**
     * Each entry is a string map. It is parcelled with writeList and readArrayList, so a null list
     * reads back as null.
     */
    private List<Map<String, String>> relateList;

    /**
     * Reads in writer order, with each boolean stored as a byte where nonzero means true.
     * enableTicket is read after freeReadAct and enableRecommend after relateList, not where they
     * are declared.
     */
    protected FeatureInfo(Parcel in) {
        rewardState = in.readInt();
        recommendTicketState = in.readInt();
        monthTicketState = in.readInt();
        subscribeState = in.readInt();
        hide = in.readByte() != 0;
        enableComment = in.readByte() != 0;
        commentCount = in.readLong();
        relateBid = in.readString();
        relateAudioBid = in.readString();
        relateTopClass = in.readString();
        readCount = in.readLong();
        cpIntro = in.readString();
        freeReadAct = in.readInt();
        enableTicket = in.readByte() != 0;
        relateList = in.readArrayList(Map.class.getClassLoader());
        enableRecommend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rewardState);
        dest.writeInt(recommendTicketState);
        dest.writeInt(monthTicketState);
        dest.writeInt(subscribeState);
        dest.writeByte((byte) (hide ? 1 : 0));
        dest.writeByte((byte) (enableComment ? 1 : 0));
        dest.writeLong(commentCount);
        dest.writeString(relateBid);
        dest.writeString(relateAudioBid);
        dest.writeString(relateTopClass);
        dest.writeLong(readCount);
        dest.writeString(cpIntro);
        dest.writeInt(freeReadAct);
        dest.writeByte((byte) (enableTicket ? 1 : 0));
        dest.writeList(relateList);
        dest.writeByte((byte) (enableRecommend ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeatureInfo> CREATOR = new Creator<FeatureInfo>() {
        @Override
        public FeatureInfo createFromParcel(Parcel in) {
            return new FeatureInfo(in);
        }

        @Override
        public FeatureInfo[] newArray(int size) {
            return new FeatureInfo[size];
        }
    };

    public void setEnableRecommend(final boolean enableRecommend) {
        this.enableRecommend = enableRecommend;
    }

    public boolean isEnableRecommend() {
        return enableRecommend;
    }

    public void setFreeReadAct(final int freeReadAct) {
        this.freeReadAct = freeReadAct;
    }

    public FeatureInfo() {
    }

    public int getRewardState() {
        return rewardState;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public void setRecommendTicketState(int recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public void setMonthTicketState(int monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean isHidden) {
        this.hide = isHidden;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setRelateBid(String relateBid) {
        this.relateBid = relateBid;
    }

    public void setRelateAudioBid(String relateAudioBid) {
        this.relateAudioBid = relateAudioBid;
    }

    public void setRelateTopClass(String relateTopClass) {
        this.relateTopClass = relateTopClass;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public boolean isEnableComment() {
        return enableComment;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    /**
     * Only the exact value 1 counts; 0 or any other number passed to setFreeReadAct gives false.
     */
    public boolean isFreeReadActBook() {
        return freeReadAct == 1;
    }

    /**
     * The book's flag word (readFeatureOpt), which the reader's loader keeps as subscribeState.
     */
    public int getReadFeatureOpt() {
        return subscribeState;
    }

    /**
     * Writes the same field as setSubscribeState, so the subscribe state and the flag word can
     * never differ, and whichever setter runs last wins.
     */
    public void setReadFeatureOpt(int readFeatureOpt) {
        this.subscribeState = readFeatureOpt;
    }

    /**
     * Whether the book may be downloaded: bit 0 of the book's flag word (readFeatureOpt) is clear.
     * Bit 1 marks listening (FlagUtils.isSecondBitSet).
     */
    public boolean isAutoBuy() {
        // By the bit-0 rule above, a flag word of 2 (binary 10) gives true and 3 (binary 11) gives
        // false.
        return FlagUtils.isFirstBitClear(subscribeState);
    }

    public void setEnableTicket(boolean enableTicket) {
        this.enableTicket = enableTicket;
    }

    public boolean isEnableTicket() {
        return enableTicket;
    }

    public List<Map<String, String>> getRelateList() {
        // Returns the stored list itself, so a caller's changes to it show here and in later
        // parcels.
        return relateList;
    }

    public void setRelateList(final List<Map<String, String>> relateList) {
        this.relateList = relateList;
    }

}
