/*
 * Fetches app details for an ad download link off the main thread and delivers the parsed
 * AdApkInfo, or null, to a callback on the UI thread. The link gets "&resType=api" appended.
 * Requests run one at a time, in the order submitted, on a single-thread executor that is created
 * on first use.
 */
package com.bravadex.android.ad.gdt;

import android.text.TextUtils;

import com.bravadex.android.ad.apkdownload.AdApkInfoRequester;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.listener.AdApkInfoLoadCallback;
import com.bravadex.android.ad.utils.UIThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApkInfoRequestHelper {

    private static final String JSON_INFO_PARAMETER = "&resType=api";

    private ExecutorService mApkInfoExecutorService = null;

    public void requestLoadAdApkInfo(final String originUrl, final AdApkInfoLoadCallback
            adApkInfoLoadCallback) {
        if (TextUtils.isEmpty(originUrl)) {
            // An empty link reports null at once on the caller's thread, not through the UI
            // thread.
            adApkInfoLoadCallback.onAdLoaded(null);
            return;
        }
        final String jsonDownloadUrl = getApkJsonInfoUrl(originUrl);
        if (mApkInfoExecutorService == null) {
            mApkInfoExecutorService = Executors.newSingleThreadExecutor();
        }
        mApkInfoExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // 请求耗时，放到后台线程中执行
                final AdApkInfo adApkInfo = AdApkInfoJsonParser.getAppInfoFromJson
                        (AdApkInfoRequester.requestAdApkInfo(jsonDownloadUrl));
                UIThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adApkInfoLoadCallback.onAdLoaded(adApkInfo);
                    }
                });
            }
        });
    }

    public void onDestroy() {
        if (mApkInfoExecutorService != null) {
            // shutdownNow drops queued requests, so their callbacks never fire. Clearing the field
            // lets a later request create a fresh executor.
            mApkInfoExecutorService.shutdownNow();
            mApkInfoExecutorService = null;
        }
    }

    private static String getApkJsonInfoUrl(String originUrl) {
        return originUrl + JSON_INFO_PARAMETER;
    }
}
