/*
 * Holds four on/off display choices for the simple reading mode, taken either from a ReadSettings
 * object or from a Parcel. The values are copied once when the object is built, so later changes
 * to the ReadSettings object are not reflected. The setters let callers change each flag
 * afterwards.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveza.android.reader.book.ReadSettings;

/**
 * 简洁阅读模式配置信息.
 */

public class SimpleModeSettingData implements Parcelable {

    private boolean mAutoScroll;
    private boolean mShowCatalog;
    private boolean mShowTime;
    private boolean mShowBattery;

    /**
     * Each flag comes from a differently named ReadSettings getter: mAutoScroll from
     * isFullScreenPref, mShowCatalog from isLandscapeLock, mShowTime from isPortraitLock and
     * mShowBattery from isTwoPageMode. A null readSettings throws NullPointerException.
     */
    public SimpleModeSettingData(ReadSettings readSettings) {
        mAutoScroll = readSettings.isFullScreenPref();
        mShowCatalog = readSettings.isLandscapeLock();
        mShowTime = readSettings.isPortraitLock();
        mShowBattery = readSettings.isTwoPageMode();
    }

    /**
     * Reads the four flags as single bytes in the order writeToParcel writes them, and any
     * non-zero byte means true.
     */
    protected SimpleModeSettingData(Parcel in) {
        mAutoScroll = in.readByte() != 0;
        mShowCatalog = in.readByte() != 0;
        mShowTime = in.readByte() != 0;
        mShowBattery = in.readByte() != 0;
    }

    public static final Creator<SimpleModeSettingData> CREATOR
            = new Creator<SimpleModeSettingData>() {
        @Override
        public SimpleModeSettingData createFromParcel(Parcel in) {
            return new SimpleModeSettingData(in);
        }

        @Override
        public SimpleModeSettingData[] newArray(int size) {
            return new SimpleModeSettingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 4;
    }

    /**
     * The byte order must match the Parcel constructor. Changing it on one side alone would swap
     * flags on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(mAutoScroll ? 1 : 0));
        dest.writeByte((byte) (mShowCatalog ? 1 : 0));
        dest.writeByte((byte) (mShowTime ? 1 : 0));
        dest.writeByte((byte) (mShowBattery ? 1 : 0));
    }

    /**
     * 是否启动自动滚动
     * @return true 启动，false 不启动
     */
    public boolean isAutoScroll() {
        return mAutoScroll;
    }

    /**
     * 是否显示目录信息
     * @return true 显示，false 不显示
     */
    public boolean isShowCatalog() {
        return mShowCatalog;
    }

    /**
     * 是否显示时间信息
     * @return true 显示，false 不显示
     */
    public boolean isShowTime() {
        return mShowTime;
    }

    /**
     * 是否显示电池信息
     * @return true 显示，false 不显示
     */
    public boolean isShowBattery() {
        return mShowBattery;
    }

    public void setAutoScroll(boolean autoScroll) {
        mAutoScroll = autoScroll;
    }

    public void setShowCatalog(boolean showCatalog) {
        mShowCatalog = showCatalog;
    }

    public void setShowTime(boolean showTime) {
        mShowTime = showTime;
    }

    public void setShowBattery(boolean showBattery) {
        mShowBattery = showBattery;
    }

}
