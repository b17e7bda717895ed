package com.bravadex.android.ad.listener;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.export.INativeAd;

/**
 * A feed or banner ad's load, show, video and download events, from an ad controller to its
 * caller. Every event is ignored here; callers override the ones they need.
 */
public class SimpleAdFeedListener {

    public void notifyStartShowAd(INativeAd data) {
    }

    public void onResult(INativeAd data) {
    }

    public void onError(int errorCode, String message) {
    }

    public void onAdShow(View view, INativeAd data) {
    }

    public void onAdClicked(View view, INativeAd data) {
    }

    public void onAdExposureFailed(int errorCode, String message) {
    }

    public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo info, AdApkDownloadConfirmController confirmController) {
    }

    public void onDownloadStatusChanged(int apkDownloadStatus) {
    }

    public void onVideoStart() {
    }

    public void onVideoResume() {
    }

    public void onVideoPause() {
    }

    public void onVideoStop() {
    }

    public void onVideoCompleted() {
    }

    public void onVideoError(int errorCode, String message) {
    }

    public void onIdle() {
    }

    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    }

    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
    }

    public void onInstalled(String fileName, String appName) {
    }
}
