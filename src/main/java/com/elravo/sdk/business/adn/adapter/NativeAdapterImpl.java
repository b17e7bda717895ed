package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;

/**
 * Adapter of a rewarded-video source (the NativeAdnBase sources): show, resume, pause.
 */
public class NativeAdapterImpl extends AdnAdapter {

    protected NativeAdnBase videoAdn;

    public NativeAdapterImpl(AdnProduct adnProduct, NativeAdnBase videoAdn, AdRequestTask requestInfo) {
        super(adnProduct, requestInfo);
        this.videoAdn = videoAdn;
    }

    @Override
    public final int getAdType() {
        return SdkConstants.typeRewardVideo;
    }

    public void show() {
        videoAdn.show();
    }

    public void resume() {
        videoAdn.resume();
    }

    public void pause() {
        videoAdn.pause();
    }

    @Override
    public void destroy() {
        videoAdn.destroy();
    }
}
