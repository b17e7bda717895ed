/*
 * Adapter for native ads with a fixed type of 2. It hands destruction and its ad and choice views
 * to a NativeAdDelegate and keeps no other state.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.View;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.NativeAdDelegate;
import com.elravo.sdk.business.engine.AdRequestTask;

public class NativeAdapter extends AdnAdapter {

    protected NativeAdDelegate nativeAd;

    public NativeAdapter(AdnProduct adnProduct, NativeAdDelegate nativeAd, AdRequestTask requestInfo) {
        super(adnProduct, requestInfo);
        this.nativeAd = nativeAd;
    }

    @Override
    public final int getAdType() {
        return 2;
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
    }

    /**
     * Views are fetched from the delegate on every call rather than cached here.
     */
    public View getAdView() {
        return nativeAd.view();
    }

    public View getAdChoiceView() {
        return nativeAd.adChoiceView();
    }
}
