/*
 * Carries the state of the audio reading page for one chapter: book and chapter ids, the text
 * lines, the voice index, progress, timing, file size, voice type, and offline and cached flags.
 * The constructor sets every value except the two flags, which start false and change only through
 * setOffline, setCached or a Parcel read. writeToParcel and readFromParcel move twelve values in
 * one fixed order that differs from the field order, with playedDuration coming after voiceType.
 * Because of that, the two methods must be kept in step.
 */
package com.bravadex.android.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description:听书页面的内容数据
 */


public class VoicePageContentData implements Parcelable {
    private String bookId;
    private List<String> mContent;
    private String chapterId;
    private int voiceIndex;
    private float percentProgress;
    private int strongMobilePlay;
    private long mDuration;
    private long playedDuration;
    private long totalFileSize;
    private int voiceType;

    private boolean isOffline;
    private boolean isCached;

    /**
     * The content list is kept by reference, not copied.
     */
    public VoicePageContentData(String bookId, List<String> content, String chapterId, int voiceIndex, float percentProgress,
                                int strongMobilePlay, long duration, long playedDuration, long totalFileSize, int voiceType) {
        this.bookId = bookId;
        this.mContent = content;
        this.chapterId = chapterId;
        this.voiceIndex = voiceIndex;
        this.percentProgress = percentProgress;
        this.strongMobilePlay = strongMobilePlay;
        this.mDuration = duration;
        this.playedDuration = playedDuration;
        this.totalFileSize = totalFileSize;
        this.voiceType = voiceType;
    }

    private VoicePageContentData(Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(Parcel source) {
        bookId = source.readString();
        // createStringArrayList builds a new ArrayList from what writeStringList wrote, and
        // returns null when a null list was written.
        mContent = source.createStringArrayList();
        chapterId = source.readString();
        voiceIndex = source.readInt();
        percentProgress = source.readFloat();
        strongMobilePlay = source.readInt();
        mDuration = source.readLong();
        totalFileSize = source.readLong();
        voiceType = source.readInt();
        // playedDuration is read here, after voiceType, because writeToParcel puts it in this
        // slot. Reading it next to mDuration instead would shift every value read after it.
        playedDuration = source.readLong();
        isOffline = source.readInt() == 1;
        isCached = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeStringList(mContent);
        dest.writeString(chapterId);
        dest.writeInt(voiceIndex);
        dest.writeFloat(percentProgress);
        dest.writeInt(strongMobilePlay);
        dest.writeLong(mDuration);
        dest.writeLong(totalFileSize);
        dest.writeInt(voiceType);
        dest.writeLong(playedDuration);
        // The two flags are written as 1 or 0, and on reading only 1 becomes true.
        dest.writeInt(isOffline ? 1 : 0);
        dest.writeInt(isCached ? 1 : 0);
    }

    /**
     * Returns the bookId field under the name BizId.
     */
    public String getBizId() {
        return bookId;
    }

    public int getVoiceIndex() {
        return voiceIndex;
    }

    public List<String> getContent() {
        return mContent;
    }

    public String getChapterId() {
        return chapterId;
    }

    public float getPercentProgress() {
        return percentProgress;
    }

    /**
     * Changes percentProgress on this instance only. A copy already written to a Parcel keeps the
     * old value.
     */
    public void setPercentProgress(float percentProgress) {
        this.percentProgress = percentProgress;
    }

    public int getStrongMobilePlay() {
        return strongMobilePlay;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getPlayedDuration() {
        return playedDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public static final Creator<VoicePageContentData> CREATOR = new Creator<VoicePageContentData>() {
        @Override
        public VoicePageContentData createFromParcel(Parcel source) {
            return new VoicePageContentData(source);
        }

        @Override
        public VoicePageContentData[] newArray(int size) {
            return new VoicePageContentData[size];
        }
    };

    public int getVoiceType() {
        return voiceType;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean cached) {
        isCached = cached;
    }

    @Override
    public String toString() {
        // Builds a log string listing the ids, the content, the voice index, progress, the mobile
        // play value, the duration and the total file size.
        final StringBuffer sb = new StringBuffer("VoicePageContentData{");
        sb.append("mBookId='").append(bookId).append('\'');
        sb.append(", mContent=").append(mContent);
        sb.append(", mChapterId='").append(chapterId).append('\'');
        sb.append(", mVoiceIndex=").append(voiceIndex);
        sb.append(", mPercentProgress=").append(percentProgress);
        sb.append(", mStrongMobilePlay=").append(strongMobilePlay);
        sb.append(", mDuration='").append(mDuration).append('\'');
        sb.append(", mTotalFileSize='").append(totalFileSize).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
