package com.elravo.sdk.business.download;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IFetchDownloadApkInfoCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app details (name, version, author, permissions) of a download ad once; callers
 * that ask meanwhile are answered together when the source's doFetch sets the result.
 */
public abstract class ApkInfoFetcher {

    private DownloadApkInfo mApkInfo;
    private boolean mFetched;
    private boolean mFetching;
    private final List<IFetchDownloadApkInfoCallback> mCallbacks = new ArrayList<>();

    protected abstract void doFetch();

    public DownloadApkInfo getApkInfo() {
        return mApkInfo;
    }

    public void fetchWithCallback(IFetchDownloadApkInfoCallback callback) {
        boolean start;
        synchronized (this) {
            if (mFetched) {
                start = false;
            } else {
                if (callback != null) {
                    mCallbacks.add(callback);
                }
                start = !mFetching;
                mFetching = true;
                callback = null;
            }
        }
        if (callback != null) {
            callback.onFinish(mApkInfo);
        } else if (start) {
            doFetch();
        }
    }

    protected void setApkInfo(DownloadApkInfo apkInfo) {
        List<IFetchDownloadApkInfoCallback> callbacks;
        synchronized (this) {
            mApkInfo = apkInfo;
            mFetched = true;
            mFetching = false;
            callbacks = new ArrayList<>(mCallbacks);
            mCallbacks.clear();
        }
        for (IFetchDownloadApkInfoCallback callback : callbacks) {
            callback.onFinish(apkInfo);
        }
    }
}
