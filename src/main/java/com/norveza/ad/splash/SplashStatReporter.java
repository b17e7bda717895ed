/*
 * Implements SplashEventListener by turning splash ad events into analytics events on page_splash.
 * Each report builds an event carrying the place id, delivery id, ad code and launch type name
 * from the ad data, adds ext data and extra params where present, and tracks it. Close, cache
 * show, load start and no-ad events send nothing. The reporting methods dereference adData, so
 * they need non-null data; the null data SplashManager passes with onSplashClosed reaches an empty
 * method here.
 */
package com.norveza.ad.splash;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class SplashStatReporter implements SplashEventListener {

    @Override
    public void onRequestSucc(SplashAdData adData) {
        // 埋点: 启动屏广告请求成功
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        // This event, unlike the ad-exist one, also records the current network type.
        event.setPageId("page_splash").setSpmCnt(TrackerIds.SPM_12850617).setActionId("splash_ad_request_succ")
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));

        // Ext data is only added when non-empty.
        if (!TextUtils.isEmpty(adData.getExtData())) {
            event.putParam("", adData.getExtData());
        }
        event.putAll(adData.getExtraParams());

        TrackerManager.getInstance().track(event);
    }

    /**
     * 请求成功且广告存在
     */
    @Override
    public void onRequestSuccAdExist(SplashAdData adData) {
        // 埋点: 启动屏广告请求成功且广告存在
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        // Same fields as the request-success event minus the network type, and extra params are
        // merged before ext data.
        event.setPageId("page_splash").setSpmCnt(TrackerIds.SPM_12850617).setActionId("splash_ad_request_succ_ad_exist")
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));

        event.putAll(adData.getExtraParams());

        if (!TextUtils.isEmpty(adData.getExtData())) {
            event.putParam("", adData.getExtData());
        }
        TrackerManager.getInstance().track(event);
    }

    @Override
    public void onSkipClick(SplashAdData adData) {
        // 埋点: 跳过按钮点击
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        // Skip clicks go out as a control event; splash_id and delivery_id both carry getId.
        ctrlEvent.setPageId("page_splash").setSpmCnt(TrackerIds.SPM_12850617).setActionId("skip_click")
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("splash_type", adData.getSource() == 1 ? "" : "")
                .putParam("splash_id", String.valueOf(adData.getId()))
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));
        ctrlEvent.putAll(adData.getExtraParams());
        TrackerManager.getInstance().track(ctrlEvent);
    }

    @Override
    public void onSplashClosed(SplashAdData adData, boolean isStarted, int errorCode, int closeType) {
    }

    @Override
    public void onCacheShow(SplashAdData adData) {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onNoAd() {

    }

    @Override
    public void onCallbackFail(SplashAdData adData, int errorCode, String reason) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        // The error code is sent as a string together with the message given by the adapter.
        event.setPageId("page_splash").setSpmCnt(TrackerIds.SPM_12850617).setActionId("splash_ad_callback_fail")
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("error_code", String.valueOf(errorCode))
                .putParam("error_msg", reason)
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));

        event.putAll(adData.getExtraParams());
        TrackerManager.getInstance().track(event);
    }

    @Override
    public void onInteractExpo(SplashAdData adData) {
        // 埋点: 互动引导展示
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        // Sent as an expose event; unlike the request and click events, no extra params are
        // merged.
        event.setPageId("page_splash")
                .setSpmCnt(TrackerIds.SPM_12850617)
                .setActionId("page_splash_ad_interact_expo")
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("splash_type", "")
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));

        if (!TextUtils.isEmpty(adData.getExtData())) {
            event.putParam("", adData.getExtData());
        }
        TrackerManager.getInstance().track(event);
    }

    @Override
    public void onInteractClick(SplashAdData adData) {
        // 埋点: 互动引导点击
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        // Control event with the same fields as skip_click, plus ext data when present.
        ctrlEvent.setPageId("page_splash").setSpmCnt(TrackerIds.SPM_12850617).setActionId("ad_interact_click")
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("splash_type", "")
                .putParam("splash_id", String.valueOf(adData.getId()))
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));
        if (!TextUtils.isEmpty(adData.getExtData())) {
            ctrlEvent.putParam("", adData.getExtData());
        }
        TrackerManager.getInstance().track(ctrlEvent);
    }

    // ## Expose ##

    @Override
    public void onExpo(SplashAdData adData) {
        // 埋点: 启动屏广告页展示
        Map<String, String> track = new HashMap<>(8);
        track.put("", String.valueOf(adData.getId()));
        // Source 1 is reported as an activity exposure with act_id and its own ".act.0" spm; every
        // other source is a real ad exposure carrying ad code, place and delivery ids, ext data
        // and extra params.
        if (adData.getSource() == 1) {
            TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_splash")
                    .setSpmCnt(TrackerIds.SPM_12850617)
                    .setSpm(TrackerIds.SPM_12850617 + ".act.0")
                    .setActionId("page_splash_act_expo")
                    .putParam("act_id", String.valueOf(adData.getId()))
                    .putParam("splash_type", "")
                    .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));
            TrackerManager.getInstance().track(event);

        } else {
            TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_splash")
                    .setSpmCnt(TrackerIds.SPM_12850617)
                    .setSpm(TrackerIds.SPM_12850617 + "")
                    .setActionId("page_splash_ad_real_expo")
                    .putParam("ad_code", adData.getThirdAdCode())
                    .putParam("place_id", String.valueOf(adData.getResourceId()))
                    .putParam("splash_type", "")
                    .putParam("delivery_id", String.valueOf(adData.getId()))
                    .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));
            if (!TextUtils.isEmpty(adData.getExtData())) {
                event.putParam("", adData.getExtData());
            }
            event.putAll(adData.getExtraParams());
            TrackerManager.getInstance().track(event);
        }
    }

    @Override
    public void onClick(SplashAdData adData) {
        // 埋点: 点击广告
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        // Ad clicks go out as a control event with ext data and extra params.
        ctrlEvent.setPageId("page_splash").setSpmCnt(TrackerIds.SPM_12850617).setActionId("ad_click")
                .putParam("place_id", String.valueOf(adData.getResourceId()))
                .putParam("ad_code", adData.getThirdAdCode())
                .putParam("splash_type", adData.getSource() == 1 ? "" : "")
                .putParam("splash_id", String.valueOf(adData.getId()))
                .putParam("delivery_id", String.valueOf(adData.getId()))
                .putParam("launch_type", SplashAdData.getLaunchTypeName(adData.getLaunchType()));
        if (!TextUtils.isEmpty(adData.getExtData())) {
            ctrlEvent.putParam("", adData.getExtData());
        }
        ctrlEvent.putAll(adData.getExtraParams());
        TrackerManager.getInstance().track(ctrlEvent);
    }
}
