/*
 * Holds a reader position in a book and carries it between Android components as a Parcelable. The
 * position is a chapter index, an offset with its type, and a catalog index, plus saved progress
 * text and a realtime-save flag. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together. toBookmark turns the position into the
 * read SDK's Bookmark.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravadex.android.readsdk.bean.Bookmark;

/**
 * 书籍阅读进度信息bean
 */
public class BookProgressData implements Parcelable {
    private String cid;
    private int chapterIndex;
    private int offsetType;
    private int offset;
    /**
     * Starts at -1 rather than 0, so an instance whose setter was never called can be told apart
     * from catalog entry 0.
     */
    private int offsetCatalogIndex = -1;
    private String lastProgress;
    // 需要随时保存进度
    private int needRealtimeProgress = 0;
    private long lastUpdateTime;

    public BookProgressData() {
    }

    /**
     * Reads all eight fields in writer order: cid, chapterIndex, offsetType, offset,
     * offsetCatalogIndex, lastProgress, needRealtimeProgress, lastUpdateTime. Any mismatch would
     * shift every later value.
     */
    protected BookProgressData(Parcel in) {
        cid = in.readString();
        chapterIndex = in.readInt();
        offsetType = in.readInt();
        offset = in.readInt();
        offsetCatalogIndex = in.readInt();
        lastProgress = in.readString();
        needRealtimeProgress = in.readInt();
        lastUpdateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeInt(chapterIndex);
        dest.writeInt(offsetType);
        dest.writeInt(offset);
        dest.writeInt(offsetCatalogIndex);
        dest.writeString(lastProgress);
        dest.writeInt(needRealtimeProgress);
        dest.writeLong(lastUpdateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookProgressData> CREATOR = new Creator<BookProgressData>() {
        @Override
        public BookProgressData createFromParcel(Parcel in) {
            return new BookProgressData(in);
        }

        @Override
        public BookProgressData[] newArray(int size) {
            return new BookProgressData[size];
        }
    };

    public void setOffsetCatalogIndex(int offsetCatalogIndex) {
        this.offsetCatalogIndex = offsetCatalogIndex;
    }

    public int getOffsetCatalogIndex() {
        return offsetCatalogIndex;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(final String cid) {
        this.cid = cid;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(final int currentPosition) {
        this.chapterIndex = currentPosition;
    }

    public int getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(int offsetType) {
        this.offsetType = offsetType;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Builds a new Bookmark on each call from offsetType, chapterIndex and offset, in that
     * argument order; cid, offsetCatalogIndex and the progress fields are not part of it.
     */
    public Bookmark toBookmark() {
        return new Bookmark(offsetType, chapterIndex, offset);
    }

    public String getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(String lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setNeedRealtimeProgress(final int needRealtimeProgress) {
        this.needRealtimeProgress = needRealtimeProgress;
    }

    public int getNeedRealtimeProgress() {
        return needRealtimeProgress;
    }


    /**
     * Includes every parcelled field, lastUpdateTime too, so logs show the full state.
     */
    @Override
    public String toString() {
        return "BookProgressData{" + "cid='" + cid + '\'' + ", chapterIndex=" + chapterIndex + ", offsetType=" + offsetType + ", offset=" + offset + ", offsetCatalogIndex=" + offsetCatalogIndex + ", lastProgress='"
                + lastProgress + '\'' + ", needRealtimeProgress=" + needRealtimeProgress + '\'' + ", lastUpdateTime=" + lastUpdateTime + "}";
    }
}
