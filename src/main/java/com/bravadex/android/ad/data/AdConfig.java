package com.bravadex.android.ad.data;

/**
 * The app's settings for the ad SDKs: its ids, the user's profile data and the download rules.
 * The debug flag of the last config built is shared through {@link #DEBUG}.
 */
public class AdConfig {

    public static boolean DEBUG = false;

    private final String appId;
    private final String appName;
    private final String appVersion;
    private final String appKey;
    private final boolean debug;
    private final int gender;
    private final int age;
    private final String data;
    private final boolean wifiDirectDownload;
    private final boolean mobileDirectDownload;

    protected AdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        appVersion = builder.appVersion;
        appKey = builder.appKey;
        debug = builder.debug;
        gender = builder.gender;
        age = builder.age;
        data = builder.data;
        wifiDirectDownload = builder.wifiDirectDownload;
        mobileDirectDownload = builder.mobileDirectDownload;
        DEBUG = debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getData() {
        return data;
    }

    public boolean isWifiDirectDownload() {
        return wifiDirectDownload;
    }

    public boolean isMobileDirectDownload() {
        return mobileDirectDownload;
    }

    /** The app shows no download confirmation of its own: the SDKs' dialogs are used. */
    public boolean isCustomDownloadConfirmDialog() {
        return false;
    }

    /** Every area of an ad stays clickable. */
    public boolean disableAllAreaClickable() {
        return false;
    }

    /** The SDKs are not given the location. */
    public boolean isCanUseLocation() {
        return false;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private String appVersion;
        private String appKey;
        private boolean debug;
        private int gender;
        private int age;
        private String data;
        private boolean wifiDirectDownload;
        private boolean mobileDirectDownload;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder wifiDirectDownload(boolean enable) {
            this.wifiDirectDownload = enable;
            return this;
        }

        public Builder mobileDirectDownload(boolean enable) {
            this.mobileDirectDownload = enable;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
