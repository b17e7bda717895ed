/*
 * Holds what the playback notification shows: the cover bitmap, the book and chapter names, the
 * book id and whether audio is playing. It can be sent through a Parcel. writeToParcel puts the
 * bitmap inside a Bundle and then writes the strings and the playing flag, and readFromParcel must
 * read them back in exactly that order.
 */
package com.bravadex.android.audio.bean;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:听书通知栏
 */

public class VoiceNotificationBean implements Parcelable {
    private Bitmap icon;
    private String bookName;
    private String chapterName;
    private String bookId;
    private boolean isPlaying;

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Parcel is skipped silently instead of throwing, and readFromParcel does the same.
        if (dest == null) {
            return;
        }
        // Wrapping the bitmap in a Bundle under the key "b_icon" lets it travel as an ordinary
        // Parcelable entry, even when it is null, and be found again by key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("b_icon", icon);
        dest.writeBundle(bundle);
        dest.writeString(bookName);
        dest.writeString(chapterName);
        dest.writeString(bookId);
        // The playing flag is stored as 1 or 0, and on reading only 1 gives true.
        dest.writeInt(isPlaying ? 1 : 0);
    }

    public void readFromParcel(Parcel in) {
        if (in == null) {
            return;
        }
        // This bean's class loader is passed to the Bundle so it can rebuild the Bitmap stored
        // inside it.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        icon = bundle.getParcelable("b_icon");
        bookName = in.readString();
        chapterName = in.readString();
        bookId = in.readString();
        isPlaying = in.readInt() == 1;
    }

    public VoiceNotificationBean() {

    }

    private VoiceNotificationBean(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<VoiceNotificationBean> CREATOR = new Creator<VoiceNotificationBean>() {
        @Override
        public VoiceNotificationBean createFromParcel(Parcel in) {
            return new VoiceNotificationBean(in);
        }

        @Override
        public VoiceNotificationBean[] newArray(int size) {
            return new VoiceNotificationBean[size];
        }
    };
}
