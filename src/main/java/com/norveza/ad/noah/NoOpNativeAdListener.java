/*
 * Implements every NoahAdListener callback shown here with an empty body. A caller can pass it
 * wherever a listener is required and get no reaction to binding, clicks, impressions, download
 * prompts, download status changes or video playback events.
 */
package com.norveza.ad.noah;

import android.content.Context;

import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.NativeAd;

/**
 * 简单监听接口实现
 */
public class NoOpNativeAdListener implements NoahAdListener {

    @Override
    public void onAdBound(NativeAd nativeAd) {}

    @Override
    public void onAdClicked(NativeAd nativeAd) {}

    @Override
    public void onAdShown(NativeAd nativeAd) {}


    /**
     * The confirmation callback is received but is neither invoked nor kept, and nothing else
     * happens here.
     */
    @Override
    public void onDownloadConfirm(Context context, NativeAd nativeAd, IDownloadConfirmCallBack iDownloadConfirmCallBack) {

    }

    @Override
    public void onDownloadStatusChanged(NativeAd nativeAd, int i) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoError(int errorCode, String msg) {

    }
}
