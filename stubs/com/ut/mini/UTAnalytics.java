/*
 * Stand-in for the UT analytics SDK's com.ut.mini.UTAnalytics (the maker's analytics, not fetched
 * here): holds the application, its UT settings and the default tracker; saves the tracker's hits
 * to a local file and dispatches them (no UT server here: dispatching empties the file). Only the
 * called members.
 */
package com.ut.mini;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker mDefaultTracker = new UTTracker();
    private Application mApplication;
    private IUTApplication mUTApplication;
    private boolean mAutoPageTrack = true;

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
        mDefaultTracker.setGlobalProperty("user_nick", userNick);
    }

    public synchronized void saveCacheDataToLocal() {
        File file = localHits();
        if (file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            for (String hit : mDefaultTracker.takeCache()) {
                writer.append(hit).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void dispatchLocalHits() {
        File file = localHits();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private File localHits() {
        return mApplication == null ? null : new File(mApplication.getFilesDir(), "ut_hits.log");
    }

    public void turnOffAutoPageTrack() {
        mAutoPageTrack = false;
    }
}
