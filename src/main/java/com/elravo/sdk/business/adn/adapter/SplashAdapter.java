package com.elravo.sdk.business.adn.adapter;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.SplashAdnBase;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;

/**
 * Adapter of a splash source: shows it in the given container, with its top-view variant.
 */
public class SplashAdapter extends AdnAdapter {

    protected SplashAdnBase splashAdn;

    public SplashAdapter(AdnProduct adnProduct, SplashAdnBase splashAdn, AdRequestTask requestInfo) {
        super(adnProduct, requestInfo);
        this.splashAdn = splashAdn;
    }

    @Override
    public final int getAdType() {
        return SdkConstants.typeSplash;
    }

    public void show(ViewGroup container) {
        splashAdn.show(container);
    }

    public void showTopViewAd(ViewGroup container) {
        splashAdn.showTopViewAd(container);
    }

    public void closeTopViewAd() {
        splashAdn.closeTopViewAd();
    }

    public boolean hasTopViewAd() {
        return splashAdn.hasTopViewAd();
    }

    @Override
    public void destroy() {
        splashAdn.destroy();
    }
}
