/*
 * Adapter for media ads that forwards nearly everything to an AdnDelegate: view registration,
 * media, icon and choice views, playback, mute, removal and teardown. Its own state is whether
 * interaction views are registered, the last CTA-click flag and the video life callback, which is
 * also passed to the delegate. Readiness comes from the delegate rather than from the product's
 * source, and its ad type is fixed at 1.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.model.WaitCallback;

import java.util.List;

public class MediaAdapter extends AdnAdapter {
    protected AdnDelegate mediaAdapterDelegate;
    protected boolean interactionRegistered = false;
    protected IVideoLifeCallback videoCallback;
    protected boolean ctaClicked;

    public MediaAdapter(AdnProduct adnProduct, AdnDelegate mediaAdapterDelegate, AdRequestTask requestInfo) {
        super(adnProduct, requestInfo);
        this.mediaAdapterDelegate = mediaAdapterDelegate;
    }

    /**
     * Each registration overload sets interactionRegistered before delegating, which lets
     * calculateFriendlyObstructions reach the delegate later.
     */
    public void registerViewForInteraction(ViewGroup viewGroup, View... clickableViews) {
        interactionRegistered = true;
        mediaAdapterDelegate.registerViewForInteraction(viewGroup, clickableViews);
    }

    public void registerViewForInteraction(ViewGroup viewGroup, BaseMediaView mediaView, MediaViewConfig mediaViewConfig, View... views) {
        interactionRegistered = true;
        mediaAdapterDelegate.registerViewForInteraction(viewGroup, mediaView, mediaViewConfig, views);
    }

    public void registerViewForInteraction(ViewGroup viewGroup, List<View> clickableViews, List<View> creativeViews) {
        interactionRegistered = true;
        mediaAdapterDelegate.registerViewForInteraction(viewGroup, clickableViews, creativeViews);
    }

    public View getAdChoicesView() {
        return mediaAdapterDelegate.getAdChoicesView();
    }

    public View getMediaView() {
        return mediaAdapterDelegate.getMediaView();
    }

    public View getAdIconView() {
        return mediaAdapterDelegate.getAdIconView();
    }

    public void setNativeAdToMediaView(View nativeAdBase) {
        mediaAdapterDelegate.setNativeAdToMediaView(nativeAdBase);
    }

    public void setNativeAdToAdIconView(View nativeAdBase) {
        mediaAdapterDelegate.setNativeAdToAdIconView(nativeAdBase);
    }

    public void setNativeAdToChoiceView(View nativeAdBase) {
        mediaAdapterDelegate.setNativeAdToChoiceView(nativeAdBase);
    }

    public void destroyMediaView(View mediaView) {
        mediaAdapterDelegate.destroyMediaView(mediaView);
    }

    public void destroyAdIconView(View adIconView) {
        mediaAdapterDelegate.destroyAdIconView(adIconView);
    }

    public void unregister() {
        mediaAdapterDelegate.unregister();
    }

    public void remove() {
        mediaAdapterDelegate.deleteLocal();
    }

    /**
     * Does nothing until views are registered. A true result from the delegate clears the flag, so
     * later calls are skipped until the next registration; false keeps it set, so the next call
     * tries again.
     */
    public void calculateFriendlyObstructions(View view) {
        if (interactionRegistered) {
            interactionRegistered = !mediaAdapterDelegate.calculateFriendlyObstructions(view);
        }
    }

    /**
     * Only records the flag; isClickCta returns the last value, false before any call.
     */
    public void onCtaClick(boolean isClickCta) {
        ctaClicked = isClickCta;
    }

    public boolean isClickCta() {
        return ctaClicked;
    }

    public void play(View view) {
        mediaAdapterDelegate.play(view);
    }

    public void pause(View view) {
        mediaAdapterDelegate.pause(view);
    }

    public void replay(View view) {
        mediaAdapterDelegate.replay(view);
    }

    public void setMute(View mediaView, boolean mute) {
        mediaAdapterDelegate.setMute(mediaView, mute);
    }

    @Override
    public void destroy() {
        mediaAdapterDelegate.destroy();
    }

    /**
     * Kept locally in videoCallback as well as handed to the delegate.
     */
    public void setVideoLifeCallback(IVideoLifeCallback nwVideoLifeCallback) {
        videoCallback = nwVideoLifeCallback;
        mediaAdapterDelegate.setVideoLifeCallback(nwVideoLifeCallback);
    }

    /**
     * Does nothing by default.
     */
    public void setWaitCallback(WaitCallback waitCallback) {

    }

    /**
     * The type argument is unused. Only the listener is told; unlike onCloseFromAdn, no close
     * report is sent.
     */
    public void closeAd(String type) {
        if (actionListener != null) {
            actionListener.onAdClosed();
        }
    }

    /**
     * Does nothing by default.
     */
    public void resize(View video, int width, int height) {

    }

    /**
     * Asks the delegate directly rather than the source found through the product.
     */
    @Override
    public boolean isReadyForShow() {
        return mediaAdapterDelegate.isReadyForShow();
    }

    @Override
    public final int getAdType() {
        return 1;
    }

    /**
     * Returns null by default.
     */
    public ViewGroup getAdContainer() {
        return null;
    }
}
