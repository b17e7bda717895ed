/*
 * Stand-in for orange's com.taobao.orange.OConfig (the maker's remote config SDK, not fetched
 * here): the settings orange starts with, parcelable for its AIDL service.
 */
package com.taobao.orange;

import android.os.Parcel;
import android.os.Parcelable;

public class OConfig implements Parcelable {

    public int env;
    public String appKey;
    public String appVersion;

    public OConfig() {
    }

    protected OConfig(Parcel in) {
        env = in.readInt();
        appKey = in.readString();
        appVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(env);
        dest.writeString(appKey);
        dest.writeString(appVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OConfig> CREATOR = new Creator<OConfig>() {
        @Override
        public OConfig createFromParcel(Parcel in) {
            return new OConfig(in);
        }

        @Override
        public OConfig[] newArray(int size) {
            return new OConfig[size];
        }
    };
}
