package com.elravo.adn.alimama.sdk.splash;

import android.content.Context;
import android.view.View;

import com.alimm.xadsdk.business.common.model.AdInfo;

/**
 * The durations passed to onAdClicked, onAdFinished and onAdClosed are milliseconds of
 * elapsedRealtime since the renderer's startTime.
 */
public interface SplashAdListener2 {
    /** ad show error
     * @param adInfo ad info
     * @param code error code
     * @param msg error msg
     */
    void onAdShowError(AdInfo adInfo, int code, String msg);

    /** ad click
     * @param adInfo ad info
     * @param clickArea clicked view
     */
    void onAdClicked(Context context, View clickArea, AdInfo adInfo, long duration);

    /** ad show success
     * @param adInfo ad info
     * @param container ad container
     */
    void onAdStarted(View container, AdInfo adInfo);

    /** ad finished
     * @param adInfo ad info
     */
    void onAdFinished(AdInfo adInfo, long duration);

    /** ad closed
     * @param adInfo ad info
     */
    void onAdClosed(AdInfo adInfo, long duration);

    /** ad ready
     * @param adInfo ad info
     */
    void onAdDownload(AdInfo adInfo);

    /** ad interaction start */
    void onAdInteractionStart(AdInfo adInfo);

    /**
     * This fires at most once per renderer.
     */
    void onAdInteractionClick(Context context, AdInfo adInfo);

    void onAdInteractionEnd(AdInfo adInfo);
}
