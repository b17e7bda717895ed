/*
 * Carries playback settings through a Parcel: a type string, the volume and the speech speed.
 * writeToParcel and readFromParcel use the same order (type, volume, speed) and must stay matched.
 */
package com.bravadex.android.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 听书参数 音量、语速、发音人
 */

public class VoiceParamsBean implements Parcelable {
    private String type;
    /**
     * 音频音量
     */
    private int volume;

    /**
     * 语音的语速
     */
    private int speed;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(volume);
        dest.writeInt(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method is public, so an existing bean can be refilled in place. It overwrites all three
     * fields, starting from the Parcel's current read position.
     */
    public void readFromParcel(Parcel in) {
        type = in.readString();
        volume = in.readInt();
        speed = in.readInt();
    }

    public VoiceParamsBean() {
    }

    private VoiceParamsBean(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<VoiceParamsBean> CREATOR = new Creator<VoiceParamsBean>() {
        @Override
        public VoiceParamsBean createFromParcel(Parcel in) {
            return new VoiceParamsBean(in);
        }

        @Override
        public VoiceParamsBean[] newArray(int size) {
            return new VoiceParamsBean[size];
        }
    };
}
