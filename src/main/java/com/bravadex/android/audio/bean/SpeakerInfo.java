/*
 * Describes one voice speaker for a list: its id, its display name and two download flags. It can
 * be sent through a Parcel, and writeToParcel and readFromParcel use the same order: id, name,
 * showDownloadState, downloaded. A change to one of these methods must be made in the other. The
 * getters pass the id and name through StringUtils2.safeString instead of returning the raw
 * fields, while toString prints the raw fields.
 */
package com.bravadex.android.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravadex.android.utils.StringUtils2;

/**
 * Description: 发音人信息
 */

public class SpeakerInfo implements Parcelable {
    private String speakerId;
    private String speakerName;
    /**
     * true:在列表中显示下载状态
     */
    private boolean showDownloadState;
    /**
     * true:已下载
     * false:未开始下载或下载中
     */
    private boolean downloaded;

    public SpeakerInfo() {
    }

    private SpeakerInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * This method is public, so an existing instance can be refilled from a Parcel, and it
     * overwrites every field. Each flag is read as an int and only the value 1 becomes true, so
     * any other number reads as false.
     */
    public void readFromParcel(Parcel in) {
        speakerId = in.readString();
        speakerName = in.readString();
        showDownloadState = in.readInt() == 1;
        downloaded = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(speakerId);
        dest.writeString(speakerName);
        // The booleans are stored as 1 or 0 to match the int reads in readFromParcel.
        dest.writeInt(showDownloadState ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSpeakerId() {
        return StringUtils2.safeString(speakerId);
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerName() {
        return StringUtils2.safeString(speakerName);
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public boolean isShowDownloadState() {
        return showDownloadState;
    }

    public void setShowDownloadState(boolean showDownloadState) {
        this.showDownloadState = showDownloadState;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SpeakerInfo{");
        sb.append("speakerId='").append(speakerId).append('\'');
        sb.append(", speakerName='").append(speakerName).append('\'');
        sb.append(", showDownloadState=").append(showDownloadState);
        sb.append(", isDownloaded=").append(downloaded);
        sb.append('}');
        return sb.toString();
    }

    public static final Creator<SpeakerInfo> CREATOR = new Creator<SpeakerInfo>() {
        @Override
        public SpeakerInfo createFromParcel(Parcel in) {
            return new SpeakerInfo(in);
        }

        @Override
        public SpeakerInfo[] newArray(int size) {
            return new SpeakerInfo[size];
        }
    };
}
