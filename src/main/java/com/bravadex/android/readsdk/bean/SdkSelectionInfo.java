/*
 * Text selection (chapter, start and end offsets, selected text) that is sent as a Parcelable.
 * Only the no-arg and parcel constructors exist and there are no setters, so fields are filled by
 * unparcelling or from outside this class. toString prints them as Selection{chapter c, (start,
 * end), content='...'}.
 */
package com.bravadex.android.readsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 文本选择对象
 */

public class SdkSelectionInfo implements Parcelable {
    // 字符焦点所在的章节
    private int chapterIndex;
    // 起点
    private int startOffset;
    /**
     * End of the selected range, paired with startOffset.
     */
    private int endOffset;
    // 选中的内容
    private String content;

    public SdkSelectionInfo() {

    }

    @Override
    public String toString() {
        return "Selection{"
                + "chapter " + chapterIndex + ", "
                + "(" + startOffset + ", " + endOffset + "), content='" + content
                + "'}";
    }

    /**
     * Read order chapterIndex, startOffset, endOffset, content must match writeToParcel exactly;
     * content is read as a string and can come back null.
     */
    protected SdkSelectionInfo(Parcel in) {
        chapterIndex = in.readInt();
        startOffset = in.readInt();
        endOffset = in.readInt();
        content = in.readString();
    }

    public static final Creator<SdkSelectionInfo> CREATOR = new Creator<SdkSelectionInfo>() {
        @Override
        public SdkSelectionInfo createFromParcel(Parcel in) {
            return new SdkSelectionInfo(in);
        }

        @Override
        public SdkSelectionInfo[] newArray(int size) {
            return new SdkSelectionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chapterIndex);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeString(content);
    }

}
