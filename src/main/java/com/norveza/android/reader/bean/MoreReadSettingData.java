/*
 * Snapshots reader display and input settings from ReadSettings into a Parcelable, nesting a
 * SimpleModeSettingData built from the same source. The constructor copies values once, so later
 * changes to ReadSettings are not seen, and setters change only this snapshot. Parcel reading and
 * writing follow one shared field order that ends with the nested parcelable.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norveza.android.reader.book.ReadSettings;

public class MoreReadSettingData implements Parcelable {

    /**
     * Reads in writer order. The nested settings use SimpleModeSettingData's class loader so its
     * Creator can be found, and they come back null if null was written.
     */
    protected MoreReadSettingData(Parcel in) {
        pageTurnMode = in.readInt();
        pageAnimMode = in.readInt();
        tapTurnEnabled = in.readByte() != 0;
        hideStatusBar = in.readByte() != 0;
        volumeKeyEnabled = in.readByte() != 0;
        showTitle = in.readByte() != 0;
        lockOrientation = in.readByte() != 0;
        brightness = in.readInt();
        keepScreenOn = in.readByte() != 0;
        volumeKeyTurnEnabled = in.readByte() != 0;
        simpleModeSetting = in.readParcelable(SimpleModeSettingData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageTurnMode);
        dest.writeInt(pageAnimMode);
        dest.writeByte((byte) (tapTurnEnabled ? 1 : 0));
        dest.writeByte((byte) (hideStatusBar ? 1 : 0));
        dest.writeByte((byte) (volumeKeyEnabled ? 1 : 0));
        dest.writeByte((byte) (showTitle ? 1 : 0));
        dest.writeByte((byte) (lockOrientation ? 1 : 0));
        dest.writeInt(brightness);
        dest.writeByte((byte) (keepScreenOn ? 1 : 0));
        dest.writeByte((byte) (volumeKeyTurnEnabled ? 1 : 0));
        // Writes the nested object with the same flags; a null simpleModeSetting is allowed and
        // round-trips as null.
        dest.writeParcelable(simpleModeSetting, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; readParcelable looks up this exact static field name
     * when rebuilding the object.
     */
    public static final Creator<MoreReadSettingData> CREATOR = new Creator<MoreReadSettingData>() {
        @Override
        public MoreReadSettingData createFromParcel(Parcel in) {
            return new MoreReadSettingData(in);
        }

        @Override
        public MoreReadSettingData[] newArray(int size) {
            return new MoreReadSettingData[size];
        }
    };


    /**
     * Has a getter but no setter, so after construction only a parcel can change it.
     */
    private int pageTurnMode;
    private int pageAnimMode;
    private boolean tapTurnEnabled;
    private boolean hideStatusBar;
    private boolean volumeKeyEnabled;
    private boolean showTitle;
    private boolean lockOrientation;
    private int brightness;
    private boolean keepScreenOn;
    /**
     * The ReadSettings constructor leaves this false. It is changed only through
     * setVolumeKeyTurnEnabled or a parcel, independently of volumeKeyEnabled.
     */
    private boolean volumeKeyTurnEnabled;
    private SimpleModeSettingData simpleModeSetting;

    /**
     * readSettings must not be null. The status bar and title flags are stored inverted: a shown
     * status bar gives hideStatusBar true (the 显示通知栏 toggle reads it so), and a hidden title gives
     * showTitle false.
     */
    public MoreReadSettingData(ReadSettings readSettings) {
        // 翻页模式
        pageTurnMode = readSettings.getPageTurnMode();
        pageAnimMode = readSettings.getThemeIndex();
        // 点击翻页
        tapTurnEnabled = readSettings.isPageClickEnabled();
        // 隐藏状态栏
        hideStatusBar = !readSettings.isStatusBarHiddenPref();
        // 音量键翻页
        volumeKeyEnabled = com.norveza.android.reader.settings2.ReadSettings.isVolumeEnabled();
        // 显示章节名
        showTitle = !readSettings.isFullScreen();
        lockOrientation = readSettings.isAutoBuy();
        brightness = readSettings.getFontSize();
        keepScreenOn = readSettings.isSeekbarControlChapter();
        // 简洁模式设置信息
        simpleModeSetting = new SimpleModeSettingData(readSettings);
    }

    public boolean isTapTurnEnabled() {
        return tapTurnEnabled;
    }

    public void setTapTurnEnabled(boolean tapTurnEnabled) {
        this.tapTurnEnabled = tapTurnEnabled;
    }

    public int getPageAnimMode() {
        return pageAnimMode;
    }

    public void setPageAnimMode(int pageAnimMode) {
        this.pageAnimMode = pageAnimMode;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public int getPageTurnMode() {
        return pageTurnMode;
    }

    public boolean isVolumeKeyEnabled() {
        return volumeKeyEnabled;
    }

    public void setVolumeKeyEnabled(boolean volumeKeyEnabled) {
        this.volumeKeyEnabled = volumeKeyEnabled;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isLockOrientation() {
        return lockOrientation;
    }

    public void setLockOrientation(boolean lockOrientation) {
        this.lockOrientation = lockOrientation;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isVolumeKeyTurnEnabled() {
        return volumeKeyTurnEnabled;
    }

    public void setVolumeKeyTurnEnabled(boolean volumeKeyTurnEnabled) {
        this.volumeKeyTurnEnabled = volumeKeyTurnEnabled;
    }

    /**
     * Returns the nested object itself, so changes made through it are written by the next
     * writeToParcel.
     */
    public SimpleModeSettingData getSimpleModeSetting() {
        return simpleModeSetting;
    }

    public void setSimpleModeSetting(SimpleModeSettingData simpleModeSetting) {
        this.simpleModeSetting = simpleModeSetting;
    }

    public void setKeepScreenOn(final boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }
}
