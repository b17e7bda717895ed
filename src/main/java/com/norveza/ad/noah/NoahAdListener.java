/*
 * Callbacks that NoahAdManager forwards for each bound ad: show, click, download status, binding,
 * download confirmation when the built-in handling is skipped, and video events, where an error
 * arrives as -99999 with an empty message.
 */
package com.norveza.ad.noah;

import android.content.Context;

import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.NativeAd;

public interface NoahAdListener {
    void onAdShown(NativeAd nativeAd);
    void onAdClicked(NativeAd nativeAd);
    void onDownloadStatusChanged(NativeAd nativeAd, int statusCode);

    void onAdBound(NativeAd nativeAd);

    void onDownloadConfirm(Context context, NativeAd nativeAd,
                           IDownloadConfirmCallBack callBack);

    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoCompleted();
    void onVideoError(int i, String s);
}
