/*
 * Base class for video sources that also serve as their own AdnDelegate. It keeps the video life
 * callback and counts as ready once any adapter exists. Local deletion, container lookup and
 * SDK-side show do nothing, and the container is always null.
 */
package com.elravo.sdk.business.adn;

import android.view.ViewGroup;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;

public abstract class VideoAdnBase extends BaseAdn implements AdnDelegate {

    protected IVideoLifeCallback videoLifeCallback;

    protected VideoAdnBase(AdnInfo adnInfo, AdRequestTask requestInfo) {
        super(adnInfo, requestInfo);
    }

    @Override
    public void setVideoLifeCallback(IVideoLifeCallback video) {
        videoLifeCallback = video;
    }

    @Override
    public boolean isReadyForShowImpl() {
        return adAdapter != null;
    }

    @Override
    public void deleteLocal() {

    }

    @Override
    public ViewGroup getAdContainer(boolean createIfNotFound) {
        return null;
    }

    @Override
    public void showFromSdk() {

    }
}
