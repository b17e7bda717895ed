/*
 * Receives banner ad events: a click, a loaded ad, a load error, and changes in an ad's download
 * status.
 */
package com.norveza.reader.ad;

import com.bravadex.android.ad.data.NativeAdData;

public interface ReadBannerAdCallback {
    void onAdClicked();

    void onAdLoaded(NativeAdData nativeAdData);

    void onError(int errorCode, String msg);

    void onDownloadStatusChanged(NativeAdData nativeAdData, int apkDownloadStatus);
}
