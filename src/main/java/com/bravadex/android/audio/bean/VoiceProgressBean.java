/*
 * Mutable snapshot of playback progress for one audio URL: the current position, buffered position
 * and buffered duration, total duration, file size and a percent value. ProgressCallback and the
 * voice listeners receive progress in this type. It can be sent through a Parcel, and
 * writeToParcel and readFromParcel share one fixed sequence.
 */
package com.bravadex.android.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 进度信息实体类
 */

public class VoiceProgressBean implements Parcelable {
    private String url;
    private long position;
    private long bufferedPosition;
    private long duration;
    private long bufferedDuration;
    private long fileSize;
    private int percent;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getBufferedPosition() {
        return bufferedPosition;
    }

    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getBufferedDuration() {
        return bufferedDuration;
    }

    public void setBufferedDuration(long bufferedDuration) {
        this.bufferedDuration = bufferedDuration;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes url, position, duration, bufferedDuration, percent and fileSize in that order.
     * readFromParcel reads the same sequence, so a value added here must be added there at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(position);
        dest.writeLong(duration);
        dest.writeLong(bufferedDuration);
        dest.writeInt(percent);
        dest.writeLong(fileSize);
    }

    /**
     * This method is public, so a caller can refill an existing bean. Each value is read with the
     * type it was written with: a long for the times and the size, and an int for percent.
     */
    public void readFromParcel(Parcel in) {
        url = in.readString();
        position = in.readLong();
        duration = in.readLong();
        bufferedDuration = in.readLong();
        percent = in.readInt();
        fileSize = in.readLong();
    }

    public VoiceProgressBean() {

    }

    private VoiceProgressBean(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<VoiceProgressBean> CREATOR = new Creator<VoiceProgressBean>() {
        @Override
        public VoiceProgressBean createFromParcel(Parcel in) {
            return new VoiceProgressBean(in);
        }

        @Override
        public VoiceProgressBean[] newArray(int size) {
            return new VoiceProgressBean[size];
        }
    };
}
