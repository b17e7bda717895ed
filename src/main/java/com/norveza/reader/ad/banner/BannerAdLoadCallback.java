/*
 * Receives either a ready banner ad or a no-ad result.
 */
package com.norveza.reader.ad.banner;

import com.bravadex.android.ad.data.NativeAdData;

public interface BannerAdLoadCallback {

    void onAdLoaded(NativeAdData adData);

    void onNoAd();

}
