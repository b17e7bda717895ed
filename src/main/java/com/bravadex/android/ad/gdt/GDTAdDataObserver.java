/*
 * Resumes the wrapped NativeUnifiedADData whenever the host resumes, after the base class
 * handling, and logs the ad title and app flag when AdGDTSDK.DEBUG is on.
 */
package com.bravadex.android.ad.gdt;

import android.util.Log;

import com.bravadex.android.ad.lifecycle.AdBaseLifeCycleObserver;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * 监听activity的生命周期，发起对data的操作
 */
public class GDTAdDataObserver extends AdBaseLifeCycleObserver<NativeUnifiedADData> {

    public GDTAdDataObserver(NativeUnifiedADData ad) {
        super(ad);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ad != null) {
            ad.resume();
            if (AdGDTSDK.DEBUG) {
                Log.d("AdBaseLifeCycleObserver", " onResume " + (ad == null ? "" : (ad.getTitle() + " isAppAd " + ad.isAppAd())));
            }
        }
    }
}
