/*
 * Holds one sentence's text with the screen rectangles it covers, and carries both through an
 * Android Parcel. writeToParcel writes the text and then the list, and the Parcel constructor
 * reads them back in that same order, so the two must be changed together.
 */
package com.bravadex.android.audio.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description: 句子内容、区域集合
 */

public class Sentence implements Parcelable {
    private final String content;
    /**
     * The list passed to the constructor is stored by reference, not copied, so a caller that
     * later changes that list also changes this sentence.
     */
    private final List<Rect> regions;

    public Sentence(String content, List<Rect> regions) {
        this.content = content;
        this.regions = regions;
    }

    protected Sentence(Parcel in) {
        content = in.readString();
        // Passing Rect's class loader lets readArrayList rebuild each Rect element that writeList
        // wrote.
        regions = in.readArrayList(Rect.class.getClassLoader());
    }

    public String getContent() {
        return content;
    }

    public List<Rect> getRegions() {
        return regions;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Sentence{");
        sb.append("content='").append(content).append('\'');
        sb.append(", regions=").append(regions);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeList(regions);
    }

    public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel in) {
            return new Sentence(in);
        }

        @Override
        public Sentence[] newArray(int size) {
            return new Sentence[size];
        }
    };
}
