/*
 * Stand-in for the UT analytics SDK's com.ut.mini.UTAnalytics (the maker's analytics, not fetched
 * here): holds the application, its UT settings and the default tracker. Only the called members.
 */
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker mDefaultTracker = new UTTracker();
    private Application mApplication;
    private IUTApplication mUTApplication;
    private boolean mAutoPageTrack = true;
    private String mUserNick;
    private String mUserId;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        mApplication = application;
        mUTApplication = utApplication;
        if (utApplication != null) {
            mDefaultTracker.setGlobalProperty("app_version", utApplication.getUTAppVersion());
            mDefaultTracker.setGlobalProperty("channel", utApplication.getUTChannel());
        }
    }

    public UTTracker getDefaultTracker() {
        return mDefaultTracker;
    }

    public void updateUserAccount(String userNick, String userId, String openId) {
        mUserNick = userNick;
        mUserId = userId;
        mDefaultTracker.setGlobalProperty("user_nick", userNick);
    }

    public void turnOffAutoPageTrack() {
        mAutoPageTrack = false;
    }
}
