package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.BaseAdnAd;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;

/**
 * Adapter of a full-screen (interstitial) source: show, resume, pause.
 */
public class VideoAdapter extends AdnAdapter {

    protected BaseAdnAd fullScreenAdn;

    public VideoAdapter(AdnProduct adnProduct, BaseAdnAd fullScreenAdn, AdRequestTask requestInfo) {
        super(adnProduct, requestInfo);
        this.fullScreenAdn = fullScreenAdn;
    }

    @Override
    public final int getAdType() {
        return SdkConstants.typeInterstitial;
    }

    public void show() {
        fullScreenAdn.show();
    }

    public void resume() {
        fullScreenAdn.resume();
    }

    public void pause() {
        fullScreenAdn.pause();
    }

    @Override
    public void destroy() {
        fullScreenAdn.destroy();
    }
}
