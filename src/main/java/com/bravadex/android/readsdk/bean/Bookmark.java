/*
 * Reading position made of three ints (type, chapter index and offset) that can be sent as a
 * Parcelable. Equality and hashing both use exactly those three values, so bookmarks work as keys
 * in hash-based collections. The parcel constructor reads the ints in the order writeToParcel
 * writes them. The facade hands bookmarks out from getBookmark and turns them back into a
 * PositionInfo in getPagePosition.
 */
package com.bravadex.android.readsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * <p>
 * 书签，用于标识当前阅读位置
 */

public class Bookmark implements Parcelable {
    private int type;
    private int chapterIndex;
    private int offset;

    public Bookmark() {

    }

    public Bookmark(int type, int chapterIndex, int offset) {
        this.type = type;
        this.chapterIndex = chapterIndex;
        this.offset = offset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "type:" + type + " chapterIndex:" + chapterIndex + " offset: " + offset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Bookmark.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Bookmark bookmark = (Bookmark) o;

        return type == bookmark.type
                && chapterIndex == bookmark.chapterIndex
                && offset == bookmark.offset;
    }

    /**
     * Return the hash code of the object.
     *
     * @return int hash code
     * @see Object#hashCode()
     * @see Object#equals(Object)
     */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal bookmarks always get equal
        // hash codes.
        return Arrays.hashCode(new int[]{type, chapterIndex, offset});
    }

    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    /**
     * Reads type, then chapterIndex, then offset; this order must match writeToParcel or the
     * values land in the wrong fields.
     */
    protected Bookmark(Parcel in) {
        type = in.readInt();
        chapterIndex = in.readInt();
        offset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order type, chapterIndex, offset is the contract the parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(chapterIndex);
        dest.writeInt(offset);
    }
}
