package com.bravadex.android.ad.listener;

import com.bravadex.android.ad.data.AdApkInfo;

/**
 * Receives an ad app's details once loaded; null when they could not be had.
 */
public interface AdApkInfoLoadCallback {

    void onAdLoaded(AdApkInfo adApkInfo);
}
