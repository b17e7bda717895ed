/*
 * Wraps one ad product for the engine, holding its AdnProduct, the engine's ServerConfig and the
 * request task. It turns show, click, close and playback callbacks from an ad source into listener
 * calls plus reports to session, ad-stats and analytics reporters. Readiness, price and download
 * queries go back to the source returned by AdnProduct.getAdnInfo() and fall back to fixed
 * defaults when none is attached. A static helper works out how long a cached ad stays valid from
 * the source's own cache time or per-source configuration.
 */
package com.elravo.sdk.business.adn.adapter;

import android.util.SparseArray;

import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.sdk.business.ad.AdActionListener;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.stats.session.SessionEventBuilder;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.stats.webanalytics.WaStatsEvents;
import com.elravo.sdk.util.StringUtils2;

import java.util.UUID;

public abstract class AdnAdapter {
    protected AdnProduct adnProduct;
    protected AdActionListener actionListener;
    protected ServerConfig adnConfig;
    protected String adapterId;
    protected AdRequestTask engineContext;

    /**
     * Each adapter gets its own id, "A-" followed by a random UUID. requestInfo must not be null,
     * since its engine config is read here.
     */
    protected AdnAdapter(AdnProduct adnProduct, AdRequestTask requestInfo) {
        this.adnProduct = adnProduct;
        this.adnConfig = requestInfo.getAdEngine().getConfig();
        this.adapterId = "A-" + UUID.randomUUID();
        this.engineContext = requestInfo;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public AdnInfo getAdnInfo() {
        return adnProduct.getServerConfig();
    }

    public void setActionListener(AdActionListener listener) {
        actionListener = listener;
    }

    public final long getAdCacheValidityPeriod() {
        return getAdnProduct().getExpiredTime();
    }

    public boolean isAdExpire() {
        return System.currentTimeMillis() - getAdnProduct().getVideoDuration() > getAdCacheValidityPeriod();
    }

    /**
     * A show seen by the SDK is always reported. For full-screen products it also runs
     * onShowFromAdn, so the listener and the source-side show reports fire in the same call.
     */
    public void onShowFromSdk() {
        reportAdShow(this);
        if (adnProduct.isFullScreen()) {
            onShowFromAdn();
        }
    }

    /**
     * Reports go out before the listener is told; with no listener the show is still reported.
     */
    public void onShowFromAdn() {
        reportAdShowAdn(this);
        if (actionListener != null) {
            actionListener.onAdShown();
        }
    }

    /**
     * The listener hears of the click before it is reported, and the click is reported even with
     * no listener.
     */
    public void onClickFromAdn() {
        if (actionListener != null) {
            actionListener.onAdClicked();
        }
        reportAdClick(this);
    }

    /**
     * Unlike show and click, a close is reported only to AdStatsReporter.
     */
    public void onCloseFromAdn() {
        if (actionListener != null) {
            actionListener.onAdClosed();
        }
        reportAdClose(this);
    }

    public void onDownloadStatusChanged(int status) {
        if (actionListener != null) {
            actionListener.onDownloadStatusChanged(status);
        }
    }

    /**
     * Every event reaches the listener first, whatever its code; reporting then depends on the
     * code.
     */
    public void onAdEvent(int event, Object object) {
        if (actionListener != null) {
            actionListener.onAdEvent(event, object);
        }

        // 1: 视频开始, 4: 视频结束, 8: 视频暂停, 9: 视频恢复
        String customEventName = "";
        String defaultEventName = "";
        if (event == 1) {
            customEventName = "video_start";
            defaultEventName = "phase_video_start";
        } else if (event == 4) {
            customEventName = "video_end";
            defaultEventName = "phase_video_end";
        } else if (event == 8) {
            customEventName = "video_pause";
            defaultEventName = "phase_video_pause";
        } else if (event == 9) {
            customEventName = "video_resume";
            defaultEventName = "phase_video_resume";
        }

        // Names are set only for events 1, 4, 8 and 9, so only those reach the phase-event and
        // video-event reports.
        if (StringUtils2.isNotEmpty(customEventName) && StringUtils2.isNotEmpty(defaultEventName)) {
            SessionEventBuilder.reportAdProductPhaseEvent(engineContext, this, customEventName, defaultEventName);
            AdStatsReporter.reportVideoAdEvent(engineContext, this, event);
        }

        // Those four video events are also reported as status, while 5, 6 and 7 go out as errors.
        // Any other code reaches only the listener.
        if (event == 1 || event == 4 || event == 8 || event == 9) {
            WaStatsEvents.reportAdStatus(engineContext, this, event);
        } else if (event == 5 || event == 6 || event == 7) {
            WaStatsEvents.reportAdError(engineContext, this, event);
        }
    }

    public abstract int getAdType();

    /**
     * Stays false when the product has no source attached.
     */
    public boolean isReadyForShow() {
        boolean isReadyForShow = false;

        IAdn product = getAdnProduct().getAdnInfo();
        if (product != null) {
            isReadyForShow = product.isReadyForShow();
        }

        return isReadyForShow;
    }

    public boolean isVideoAd() {
        return getAdnProduct().isVideo();
    }

    public abstract void destroy();

    /**
     * The SDK-side show skips the session event, which is sent only from reportAdShowAdn.
     */
    private void reportAdShow(AdnAdapter adapter) {
        AdStatsReporter.reportAdShow(engineContext, "ad_show", adapter);
        WaStatsEvents.reportAdAction(engineContext, "ad_show", adapter);
    }

    private void reportAdShowAdn(AdnAdapter adapter) {
        SessionEventBuilder.reportAdProductEvent(engineContext, "ad_show", "phase_ad_show", adapter);
        AdStatsReporter.reportAdShow(engineContext, "ad_show_adn", adapter);
        WaStatsEvents.reportAdAction(engineContext, "ad_show_adn", adapter);
    }

    private void reportAdClick(AdnAdapter adapter) {
        SessionEventBuilder.reportAdProductEvent(engineContext, "ad_click", "phase_ad_click", adapter);
        AdStatsReporter.reportAdShow(engineContext, "ad_click", adapter);
        WaStatsEvents.reportAdAction(engineContext, "ad_click", adapter);
    }

    private void reportAdClose(AdnAdapter adapter) {
        AdStatsReporter.reportAdShow(engineContext, "ad_close", adapter);
    }

    public final AdnProduct getAdnProduct() {
        return adnProduct;
    }

    /**
     * Gives -1 when no source is attached, otherwise the source's own price.
     */
    public double getPrice() {
        double price = -1;

        IAdn product = getAdnProduct().getAdnInfo();
        if (product != null) {
            price = product.getPrice();
        }

        return price;
    }

    /**
     * With no source attached the call is dropped and the callback is not invoked here.
     */
    public void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback) {
        IAdn product = getAdnProduct().getAdnInfo();
        if (product != null) {
            product.fetchDownloadApkInfo(callback);
        }
    }

    /**
     * Ignored when no source is attached.
     */
    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
        IAdn product = getAdnProduct().getAdnInfo();
        if (product != null) {
            product.setDownloadConfirmListener(listener);
        }
    }

    /**
     * Gives -1 when no source is attached.
     */
    public int getApkDownloadStatus() {
        int status = -1;

        IAdn product = getAdnProduct().getAdnInfo();
        if (product != null) {
            status = product.getApkDownloadStatus();
        }
        return status;
    }

    public String getSessionId() {
        return engineContext.getSessionId();
    }

    /**
     * A positive cache time on AdnInfo wins as is. Otherwise the source id picks a config key, and
     * the value read (with 60 passed as the last argument) is treated as minutes: 30 becomes
     * 30*60*1000 = 1,800,000 ms. An id with no key gives one hour, 3,600,000 ms.
     */
    public static long getAdCacheValidityPeriodFromSDK(ServerConfig config, AdnInfo adnInfo) {
        long ret = 0;
        long cacheTime = adnInfo.getCacheTime();
        if (cacheTime > 0) {
            ret = cacheTime;
        } else {
            String durationKey = cacheDurationKeys.get(adnInfo.getAdnId(), "");
            if (StringUtils2.isEmpty(durationKey)) {
                ret = 60 * 60 * 1000;
            } else {
                ret = config.getLongInSlot(adnInfo.getSdkName(), adnInfo.getAdnId(), durationKey, 60) * 60 * 1000;
            }
        }
        return ret;
    }

    // adn id 到缓存时长配置项的映射
    private static SparseArray<String> cacheDurationKeys = new SparseArray<String>() {
        {
            // Keyed by source id. Any id not listed gets the empty default and falls back to one
            // hour.
            put(10000, "cache_dur_vungle");
            put(10001, "cache_dur_starapp");
            put(10002, "cache_dur_ironsource");
            put(10003, "cache_dur_adcolony");
            put(10004, "cache_dur_applovin");
            put(10005, "cache_dur_tapjoy");
            put(10006, "cache_dur_admob");
            put(10007, "cache_dur_fb");
            put(10008, "cache_dur_union");
            put(10009, "cache_dur_union_high");
            put(10010, "cache_dur_unity");
            put(2, "cache_dur_pangolin");
            put(3, "cache_dur_tencent");
            put(5, "cache_dur_px");
            put(1, "cache_dur_huichuan");
            put(6, "cache_dur_kaijia");
            put(7, "cache_dur_baidu");
            put(8, "cache_dur_ks");
            put(9, "cache_dur_alimama");
            put(10, "cache_dur_huawei");
        }
    };
}
