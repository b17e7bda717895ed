/*
 * Chooses and attaches a splash renderer for one AdInfo: asset type "1" gets ImageSplashRenderer,
 * "2" gets SplashVideoAdView, and anything else gets a show error. The setters must be called
 * before renderTo, which packs their values into an AdConfig2 that the renderer reads as shake
 * threshold, tap flag and layout type. Without a listener, renderTo does nothing.
 */
package com.elravo.adn.alimama.sdk.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimm.xadsdk.business.common.model.AdInfo;
import com.elravo.adn.alimama.sdk.AdTemplateUtils;
import com.elravo.adn.alimama.sdk.api.AdConfig2;

/**
 * display ad
 */
public class SplashAdDisplayer {
    private AdInfo adInfo;
    private int duration;
    private boolean allowSkip;
    private int mode;
    private boolean interactive;

    private SplashAdListener2 listener;

    public SplashAdDisplayer(AdInfo adData, SplashAdListener2 listener, boolean useCreativeInteraction) {
        this.adInfo = adData;
        this.listener = listener;
        this.interactive = useCreativeInteraction;
    }

    public void renderTo(ViewGroup container) {
        if (listener == null) {
            return;
        }
        // Reported before the asset type is checked, so an unsupported ad still receives it.
        listener.onAdDownload(adInfo);
        // duration goes to page type (the renderer's shake threshold), allowSkip to auto-play
        // (whether the shake view takes taps), and mode to duration (the renderer's layout type).
        AdConfig2 adConfig = new AdConfig2.Builder().setPageType(duration).setAutoPlay(allowSkip)
                .setDuration(mode).build();
        BaseAdRenderer finalAdRenderer = null;
        if (TextUtils.equals(adInfo.getAssetType(), "1")) {
            finalAdRenderer = new ImageSplashRenderer(container.getContext(), adConfig);
        } else if (TextUtils.equals(adInfo.getAssetType(), "2")) {
            finalAdRenderer = new SplashVideoAdView(container.getContext(), adConfig);
        } else {
            listener.onAdShowError(adInfo, 0, "ERROR_RS_NOT_SUPPORTED");
        }
        if (finalAdRenderer != null) {
            // The listener is set before bind and show because show may report errors or the
            // start; showInteraction runs after show.
            container.addView(finalAdRenderer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            finalAdRenderer.setListener(listener);
            finalAdRenderer.bind(adInfo);
            finalAdRenderer.show();
            if (interactive) {
                finalAdRenderer.showInteraction();
            }
        }
    }

    public final int getBottomMargin(Context context) {
        return BaseAdRenderer.getBottomMargin(context, adInfo);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * True for special templates, the same test that drops the base bottom margin to 0.
     */
    public boolean hasShakeAd() {
        return AdTemplateUtils.isSpecialTemplate(getAdInfo());
    }
}
