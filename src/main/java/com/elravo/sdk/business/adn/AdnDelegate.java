package com.elravo.sdk.business.adn;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.MediaViewConfig;

import java.util.List;

/**
 * A native source's ad views and video, as the media adapter drives them: bind the views for
 * clicks, hand out the media, icon and ad-choices views, play and release.
 */
public interface AdnDelegate {

    void registerViewForInteraction(ViewGroup container, View... clickableViews);

    void registerViewForInteraction(ViewGroup container, List<View> clickableViews, List<View> creativeViews);

    void registerViewForInteraction(ViewGroup container, BaseMediaView mediaView, MediaViewConfig config, View... clickableViews);

    View getMediaView();

    View getAdIconView();

    View getAdChoicesView();

    void setNativeAdToMediaView(View mediaView);

    void setNativeAdToAdIconView(View iconView);

    void setNativeAdToChoiceView(View choiceView);

    void destroyMediaView(View mediaView);

    void destroyAdIconView(View iconView);

    void unregister();

    void deleteLocal();

    boolean calculateFriendlyObstructions(View view);

    void play(View mediaView);

    void pause(View mediaView);

    void replay(View mediaView);

    void setMute(View mediaView, boolean mute);

    void setVideoLifeCallback(IVideoLifeCallback callback);

    boolean isReadyForShow();

    ViewGroup getAdContainer(boolean createIfNotFound);

    void destroy();
}
