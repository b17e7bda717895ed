/*
 * Drives one ad network inside an ad request task through two phases: a price enquiry and then an
 * ad load, each guarded by a timeout that ThreadUtil posts. fetchPrice picks a price source from
 * the configured price type. Each source calls startPriceRequest, and the result comes back
 * through onPriceReceived, onPriceError or the price timeout, all of which end in
 * notifyPriceCallback. loadAd stores the listener and arms the load timeout; subclasses then
 * report through onAdLoadResult, onAdReceived or onAdLoadError, and notifyAdCallback delivers
 * onLoaded or onFailed depending on whether adapterList holds anything. Along the way each step
 * stamps LinkInfo, dispatches task events and sends stats. Show and click timestamps are static,
 * so every instance shares them.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elravo.api.AdError;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.TaskEvent;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.PriceCallback;
import com.elravo.sdk.business.bidding.PriceListener;
import com.elravo.sdk.business.check.AdVerifier;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.download.ApkInfoFetcher;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.business.monitor.AdMonitor;
import com.elravo.sdk.dao.UserActionManager;
import com.elravo.sdk.db.ActionRecord;
import com.elravo.sdk.stats.LinkInfo;
import com.elravo.sdk.stats.session.SessionEventBuilder;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.stats.webanalytics.WaStatsEvents;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for one ad network. Subclasses supply initAdn and isReadyForShowImpl, and they
 * fill adAdapter and adapterList once an ad loads.
 */
public abstract class BaseAdn implements AdnProduct {
    private static final String TAG = "BaseAdn";
    /**
     * The loaded ad. onAdLoadResult treats a non-null value as success, and verifyAd sets it back
     * to null when verification fails.
     */
    protected AdnAdapter adAdapter;
    protected AdRequestTask adSlot;
    protected FetchAdListener adCallBack;
    protected AdnInfo adnConfig;
    protected PriceCallback priceCallBack;
    /**
     * Both ids get a fresh random UUID in the constructor. requestId tags the asset-phase session
     * events. traceId tags the price and bid reports.
     */
    protected String requestId = "";
    protected String slotKey;
    protected PriceInfo priceInfo;
    /**
     * Volatile because the timeout runnable sets it from the posted task while price results may
     * arrive on another thread. It is never cleared here, so once it is true every later
     * onPriceReceived is dropped.
     */
    private volatile boolean priceTimedOut;
    /**
     * Stamped in startPriceRequest. reportAdStatus subtracts it to get the elapsed enquiry time.
     */
    private long requestStartTime;
    /**
     * Stays -1 until a result arrives. onAdReceived sets 1, onLoadFailed sets 0, and onLoadTimeout
     * sets 2.
     */
    protected int status = -1;
    protected ServerConfig serverConfig;
    protected Application application;
    protected Context context;
    protected ApkInfoFetcher apkDownloader;
    /**
     * These four statics are shared by all instances. Because the last-time fields start at 0, the
     * first show or click interval equals the full current epoch time in milliseconds.
     */
    private static long lastShowTime = 0;
    private static long lastClickTime = 0;
    private static long showInterval = 0;
    private static long clickInterval = 0;
    /**
     * notifyAdCallback decides between onLoaded and onFailed by whether this list is empty.
     */
    protected List<AdnAdapter> adapterList = new ArrayList<>();
    protected String traceId = "";
    /**
     * Kept in a field so that cancelPriceTimeout can remove the very Runnable instance that
     * startPriceTimeout posted.
     */
    private Runnable priceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BaseAdn.this.onPriceTimeout();
        }
    };
    /**
     * Held for the same reason as the price task: cancelLoadTimeout must pass the same instance
     * that startLoadTimeout posted.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BaseAdn.this.onLoadTimeout();
        }
    };
    protected LinkInfo linkStats;

    /**
     * Runs first in the constructor, before adSlot, adnConfig, serverConfig and the other fields
     * are assigned, and before any subclass field initializers run. An override must not read
     * them.
     */
    protected abstract void initAdn();

    /**
     * Order matters. adSlot has to be set before getAdContext is used for linkStats, because
     * getAdContext reads adSlot.getAdEngine().
     */
    protected BaseAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        initAdn();
        this.adSlot = adRequestTask;
        this.adnConfig = adnInfo;
        // slotKey holds the task id, while getSlotKey below returns adSlot.getSlotKey(). The two
        // can differ.
        this.slotKey = adRequestTask.getTaskId();
        this.serverConfig = adRequestTask.getAdEngine().getConfig();
        this.context = EngineContext.getApplicationContext();
        this.application = EngineContext.getApplication();
        this.linkStats = new LinkInfo(getAdContext().getConfig().getLinkConfig());
        this.requestId = UUID.randomUUID().toString();
        this.traceId = UUID.randomUUID().toString();
    }

    public String getSlotKey() {
        return this.adSlot.getSlotKey();
    }

    @Override
    public AdnAdapter getAdAdapter() {
        return this.adAdapter;
    }

    public EngineContext getAdContext() {
        return this.adSlot.getAdEngine();
    }

    @Override
    public AdnInfo getAdnInfo() {
        return this.adnConfig;
    }

    @Override
    public PriceInfo getPriceInfo() {
        return this.priceInfo;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public LinkInfo getLinkInfo() {
        return this.linkStats;
    }

    /**
     * The price is resolved in this order: a fixed price or an ad-body price returns the
     * configured price; otherwise priceInfo is used if present; otherwise the adapter's product
     * price; otherwise -1. For example, with a non-fixed, non-ad-body config, a null priceInfo and
     * no adapter, the result is -1.0.
     */
    @Override
    public double getPrice() {
        double configPrice = this.adnConfig.getConfigPrice();
        if (!this.adnConfig.isFixedPrice()) {
            if (this.adnConfig.isAdBodyPrice()) {
                return configPrice;
            }
            if (this.priceInfo != null) {
                return this.priceInfo.getPrice();
            }
            if (getAdAdapter() != null) {
                return getAdAdapter().getAdnProduct().getPrice();
            }
            return -1.0d;
        }
        return configPrice;
    }

    /**
     * Builds a product snapshot of this network's config and the request state under numeric keys.
     * getPrice() and the current time are read at call time, so a later price change does not
     * reach an existing product. The product also stores a reference back to this instance, and
     * boolean flags are stored as 1/0 integers.
     */
    public com.elravo.sdk.business.ad.AdnProduct createBaseAdnProduct() {
        com.elravo.sdk.business.ad.AdnProduct adnProduct = new com.elravo.sdk.business.ad.AdnProduct(this.adnConfig);
        adnProduct.putValue(110, UUID.randomUUID().toString());
        adnProduct.putValue(105, Double.valueOf(getPrice()));
        adnProduct.putValue(111, this.adnConfig.getAdnName());
        adnProduct.putValue(113, Integer.valueOf(this.adnConfig.getAdType()));
        adnProduct.putValue(1007, Integer.valueOf(this.adnConfig.getPriceType()));
        adnProduct.putValue(114, Integer.valueOf(this.adnConfig.getRenderType()));
        adnProduct.putValue(115, this.adnConfig.getPlacementId());
        adnProduct.putValue(120, this.adnConfig.getAppKey());
        adnProduct.putValue(116, this.adSlot.getSessionId());
        adnProduct.putValue(117, Integer.valueOf(this.adnConfig.getAdnId()));
        adnProduct.putValue(118, Integer.valueOf(this.adnConfig.getPriority()));
        adnProduct.putValue(1019, this.adnConfig.getExtra());
        adnProduct.putValue(1020, Integer.valueOf(this.adnConfig.isAssetPrice() ? 1 : 0));
        adnProduct.putValue(119, Long.valueOf(AdnAdapter.getAdCacheValidityPeriodFromSDK(this.serverConfig, this.adnConfig)));
        adnProduct.putValue(1018, Integer.valueOf(this.adSlot.getPreloadRequest() == null ? 1 : 0));
        adnProduct.putValue(508, Integer.valueOf(this.serverConfig.getAdnLevel(getSlotKey(), this.adnConfig.getAdnName())));
        // Reads a per-slot, per-network server value, with 2 as the default when the server config
        // has none.
        adnProduct.putValue(529, Integer.valueOf(this.serverConfig.getInt(getSlotKey(), getAdnInfo().getAdnId(), "admob_cce_poi", 2)));
        adnProduct.putValue(528, getSlotKey());
        adnProduct.putValue(1026, Integer.valueOf(this.adSlot.getRequestInfo().isInteract ? 1 : 0));
        adnProduct.putValue(1005, Long.valueOf(System.currentTimeMillis()));
        adnProduct.putValue(1006, Boolean.FALSE);
        adnProduct.putValue(1008, Boolean.valueOf(isExtraCheckEnabled()));
        adnProduct.putValue(1009, this);
        adnProduct.putValue(1022, getAdSearchId());
        return adnProduct;
    }

    public void setAdCallBack(FetchAdListener fetchAdListener) {
        this.adCallBack = fetchAdListener;
    }

    public void setPriceCallBack(PriceCallback priceCallback) {
        this.priceCallBack = priceCallback;
    }

    public FetchAdListener getAdCallBack() {
        return this.adCallBack;
    }

    @Override
    public void setDownloadConfirmListener(IDownloadConfirmListener listener) {
    }

    /**
     * Types 1 and 2 are tested first, so the ad-body flag only selects the ad-body path when the
     * price type is neither 1 nor 2. Any other type returns true without starting a request or a
     * timeout, so no price callback comes from here.
     */
    @Override
    public void fetchPrice(PriceCallback priceCallback) {
        boolean fetchOk;
        this.priceCallBack = priceCallback;
        if (1 == this.adnConfig.getPriceType()) {
            fetchOk = fetchPriceFromSdk();
        } else if (2 == this.adnConfig.getPriceType()) {
            fetchOk = fetchPriceFromServer();
        } else if (3 == this.adnConfig.getPriceType() || this.adnConfig.isAdBodyPrice()) {
            fetchOk = fetchPriceFromAdBody();
        } else if (4 == this.adnConfig.getPriceType()) {
            fetchOk = fetchPriceFromConfig();
        } else {
            fetchOk = true;
        }
        // Only the server path can return false, which happens when the task has no price fetcher,
        // and that is reported as a price error right away.
        if (!fetchOk) {
            onPriceError();
        }
    }

    /**
     * Only arms the price timeout and marks the send time. The price itself must later come
     * through onPriceReceived or onPriceError, or else the timeout fires after price_time_out.
     */
    protected boolean fetchPriceFromSdk() {
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "fetch price from sdk", "adn name:" + this.adnConfig.getAdnName() + " appKey: " + this.adnConfig.getAppKey() + " placementId: " + this.adnConfig.getPlacementId());
        startPriceRequest();
        return true;
    }

    /**
     * Works the same way as the SDK path: the ad-body price has to be delivered later through
     * onPriceReceived.
     */
    protected boolean fetchPriceFromAdBody() {
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "fetch price from ad body", "adn name:" + this.adnConfig.getAdnName() + " appKey: " + this.adnConfig.getAppKey() + " placementId: " + this.adnConfig.getPlacementId());
        startPriceRequest();
        return true;
    }

    /**
     * Returns false before starting any timer when no price fetcher exists, so fetchPrice reports
     * the error without a pending timeout.
     */
    private boolean fetchPriceFromServer() {
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "fetch price from server", "adn name:" + this.adnConfig.getAdnName() + " appKey: " + this.adnConfig.getAppKey() + " placementId: " + this.adnConfig.getPlacementId());
        if (this.adSlot.getPriceFetcher() == null) {
            return false;
        }
        // The start comes before the fetch, so the timer is armed and the send time recorded even
        // if the fetcher answers synchronously.
        startPriceRequest();
        this.adSlot.getPriceFetcher().fetchPrice(this.adnConfig, new PriceListener() {
            @Override
            public void onPriceReceived(PriceInfo priceInfo) {
                BaseAdn.this.onPriceReceived(priceInfo);
            }

            @Override
            public void onPriceFailed() {
                BaseAdn.this.onPriceError();
            }
        });
        return true;
    }

    /**
     * Answers at once with the configured price and empty currency and bidder name. The timeout
     * armed by startPriceRequest is cancelled again inside onPriceReceived.
     */
    protected boolean fetchPriceFromConfig() {
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "fetch price from config", "adn name:" + this.adnConfig.getAdnName() + " appKey: " + this.adnConfig.getAppKey() + " placementId: " + this.adnConfig.getPlacementId());
        startPriceRequest();
        onPriceReceived(new PriceInfo(this.adnConfig.getConfigPrice(), "", ""));
        return true;
    }

    /**
     * The price source is reported as -1 when no price was ever received.
     */
    @Override
    public void notifyBid(boolean isSuccess, double price) {
        AdStatsReporter.reportBidResult(this.adSlot, this.traceId, isSuccess, this.adnConfig, this.priceInfo == null ? -1 : this.priceInfo.getPriceSource(), this.linkStats.getRequestCount(), price);
    }

    /**
     * The base implementation only stores the listener and arms the load timeout. Issuing the
     * actual ad request is left to subclasses.
     */
    @Override
    public void loadAd(FetchAdListener fetchAdListener) {
        this.adCallBack = fetchAdListener;
        startLoadTimeout();
    }

    /**
     * Marks the price as timed out, so that any late onPriceReceived is ignored. The callback is
     * then notified without a priceInfo, and getPrice falls back past it.
     */
    private void onPriceTimeout() {
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "fetch price timeout", "adn name:" + getAdnInfo().getAdnName());
        this.priceTimedOut = true;
        notifyPriceCallback();
        this.adSlot.dispatchEvent("adPriceTimeout", TaskEvent.generateExtraInfo(this.adnConfig, null));
    }

    private void cancelPriceTimeout() {
        ThreadUtil.removeCallbacks(this.priceTimeoutTask);
    }

    private void startPriceTimeout() {
        // The delay comes from the per-slot, per-network price_time_out setting and defaults to
        // 5000 ms.
        ThreadUtil.postDelayed(1, this.priceTimeoutTask, this.serverConfig.getInt(getSlotKey(), getAdnInfo().getAdnId(), "price_time_out", 5000));
    }

    /**
     * Records the timeout as a load error and then notifies. notifyAdCallback still calls onLoaded
     * if adapterList already holds entries; otherwise it calls onFailed.
     */
    protected void onLoadTimeout() {
        this.status = 2;
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "load ad timeout", "adn name:" + getAdnInfo().getAdnName());
        handleLoadError(AdError.TIMEOUT);
        reportLoadError(AdError.TIMEOUT);
        this.adSlot.dispatchEvent("adTimeout", TaskEvent.generateExtraInfo(this.adnConfig, null));
        notifyAdCallback();
    }

    private void cancelLoadTimeout() {
        ThreadUtil.removeCallbacks(this.loadTimeoutTask);
    }

    private void startLoadTimeout() {
        // Taken from the time_out setting with a default of 15000 ms, so with no server value the
        // load fails after 15 seconds.
        long timeout = this.serverConfig.getLong(getSlotKey(), getAdnInfo().getAdnId(), "time_out", 15000L);
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, getAdnInfo().getAdnName() + " post time out runnable", "timeout:" + timeout);
        ThreadUtil.postDelayed(1, this.loadTimeoutTask, timeout);
    }

    /**
     * Tags the error with the network name and placement id before adding it to the task's errors.
     * A null error adds nothing.
     */
    protected void handleLoadError(AdError adError) {
        if (adError != null) {
            AdError appendMessage = adError.appendMessage("adn:" + this.adnConfig.getAdnName() + "/" + this.adnConfig.getPlacementId());
            this.adSlot.addError(appendMessage);
        }
    }

    /**
     * Final so that every price path stamps the start time, arms the timeout, marks the send time
     * and dispatches adPriceSend in the same order.
     */
    protected final void startPriceRequest() {
        this.requestStartTime = System.currentTimeMillis();
        startPriceTimeout();
        this.linkStats.markPriceSend();
        this.adSlot.dispatchEvent("adPriceSend", TaskEvent.generateExtraInfo(this.adnConfig, null));
    }

    /**
     * Returns early after a timeout, so the timed-out result stands. Otherwise it stores the price
     * before notifying, so the callback's getPrice sees the new value.
     */
    protected final void onPriceReceived(PriceInfo priceInfo) {
        if (this.priceTimedOut) {
            return;
        }
        this.priceInfo = priceInfo;
        this.linkStats.markPriceReceive();
        this.adSlot.dispatchEvent("adPriceReceive", TaskEvent.generateExtraInfo(this.adnConfig, null));
        cancelPriceTimeout();
        notifyPriceCallback();
    }

    /**
     * Unlike onPriceReceived, this does not check priceTimedOut. Its notification still only
     * reaches a callback that has not yet been cleared.
     */
    protected final void onPriceError() {
        this.adSlot.dispatchEvent("adPriceError", TaskEvent.generateExtraInfo(this.adnConfig, null));
        cancelPriceTimeout();
        notifyPriceCallback();
    }

    private void reportRequest() {
        List<AdnInfo> adnInfoList = new ArrayList<>();
        adnInfoList.add(this.adnConfig);
        AdStatsReporter.reportPriceSend(this.adSlot, this.traceId, this.adnConfig);
        if (isFromSdk()) {
            SessionEventBuilder.reportRequestEnquiryPriceSimple(this.adSlot, this.traceId, this.adnConfig.getAdType(), this.adnConfig.getRenderType(), adnInfoList, this.adnConfig.getAdnId());
        } else if (isAssetPriceEnabled()) {
            SessionEventBuilder.reportAdEventWithBidding(this.adSlot, this.traceId, "phase_ad_request_get_asset_price", this.adnConfig, true);
        }
    }

    private void reportAdStatus(int resultCode) {
        String packageName;
        AdnAdapter adnAdapter = this.adAdapter;
        if (adnAdapter != null) {
            packageName = adnAdapter.getAdnProduct().getAppPackageName();
        } else {
            packageName = "";
        }
        AdStatsReporter.reportPriceResult(this.adSlot, this.traceId, resultCode, packageName, this.adnConfig, getPrice(), System.currentTimeMillis() - this.requestStartTime);
        if (isFromSdk()) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adn_id", this.adnConfig.getAdnId());
                if (this.priceInfo != null) {
                    jsonObject.put("price", this.priceInfo.getPrice());
                    jsonObject.put("currency", this.priceInfo.getCurrency());
                    jsonObject.put("biddername", this.priceInfo.getBidderName());
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SessionEventBuilder.reportReceiveEnquiryPriceSimple(this.adSlot, this.traceId, resultCode, this.adnConfig.getAdType(), this.adnConfig.getRenderType(), packageName, jsonArray, this.adnConfig.getAdnId());
        } else if (isAssetPriceEnabled()) {
            SessionEventBuilder.reportAdnAdInfoWithBidding(this.adSlot, this.traceId, "phase_ad_receive_get_asset_price", this.adnConfig, resultCode, this.adapterList, true);
        }
    }

    /**
     * Each delay is measured back from the ad send time and becomes 0 when the earlier stamp is
     * missing. For example, with task start 1000, price send 1200, price receive 1500 and ad send
     * 1600, the delays are 600, 400 and 100.
     */
    protected void reportAdSend() {
        long taskDelay;
        long priceSendDelay;
        this.linkStats.markAdSend();
        long taskStartTime = this.adSlot.getStartTime();
        long priceReceiveDelay = 0;
        if (taskStartTime > 0) {
            taskDelay = this.linkStats.getAdSendTime() - taskStartTime;
        } else {
            taskDelay = 0;
        }
        if (this.linkStats.getPriceSendTime() > 0) {
            priceSendDelay = this.linkStats.getAdSendTime() - this.linkStats.getPriceSendTime();
        } else {
            priceSendDelay = 0;
        }
        if (this.linkStats.getPriceReceiveTime() > 0) {
            priceReceiveDelay = this.linkStats.getAdSendTime() - this.linkStats.getPriceReceiveTime();
        }
        // The request-side asset session event is sent only when asset pricing is off; the receive
        // side in reportAdReceive uses the same rule.
        if (!isAssetPriceEnabled()) {
            SessionEventBuilder.reportAdEvent(this.adSlot, this.requestId, "phase_ad_request_get_asset", this.adnConfig);
        }
        int requestCount = this.linkStats.getRequestCount();
        boolean fromCache = this.linkStats.isFromCache();
        AdStatsReporter.reportFetchAdSend(this.adSlot, this.adnConfig, taskDelay, priceSendDelay, priceReceiveDelay, requestCount, fromCache);
        WaStatsEvents.reportBidLoad(this.adSlot, this.adnConfig, taskDelay, priceSendDelay, priceReceiveDelay, requestCount, fromCache, this.adAdapter);
        this.adSlot.dispatchEvent("adSend", TaskEvent.generateExtraInfo(this.adnConfig, null));
        UserActionManager.getInstance().addAction(new ActionRecord(getSlotKey(), "ad_send", this.adnConfig.getPlacementId(), null, null));
    }

    /**
     * Success is decided only by whether adAdapter is set. Neither branch notifies the listener,
     * so the caller must still trigger notifyAdCallback, for example through verifyAd.
     */
    protected void onAdLoadResult(AdError adError) {
        if (this.adAdapter != null) {
            onAdReceived(false);
        } else {
            onLoadFailed(adError, false);
        }
    }

    /**
     * Marks the receive time before reportAdReceive uses it. It also cancels the load timeout, so
     * the timeout can no longer overwrite status 1.
     */
    protected void onAdReceived(boolean notifyCallback) {
        this.linkStats.markAdReceive();
        this.status = 1;
        cancelLoadTimeout();
        reportAdReceive(this.adapterList);
        List<AdnAdapter> list = this.adapterList;
        // Only the first adapter goes into the event extra; it is null when the list is empty.
        AdnAdapter adnAdapter = list.size() > 0 ? list.get(0) : null;
        this.adSlot.dispatchEvent("adReceive", TaskEvent.generateExtraInfo(this.adnConfig, adnAdapter));
        if (notifyCallback) {
            notifyAdCallback();
        }
        // Runs after any callback notification, but the notification itself is posted, so the
        // monitor may record the ad before the listener hears of it.
        AdMonitor.getInstance().recordAdReceive(getAdContext(), this.adnConfig, this.adAdapter);
    }

    /**
     * The error path that always notifies the listener, in contrast with onAdLoadResult.
     */
    protected void onAdLoadError(AdError adError) {
        onLoadFailed(adError, true);
    }

    /**
     * The listener receives onFailed with a null error unless adapterList is non-empty. The
     * detailed error reaches the task only through handleLoadError.
     */
    protected void onLoadFailed(AdError adError, boolean notifyCallback) {
        this.status = 0;
        handleLoadError(adError);
        cancelLoadTimeout();
        reportLoadError(adError);
        if (notifyCallback) {
            notifyAdCallback();
        }
    }

    /**
     * When the result is valid, the loaded adapters are delivered. When it is invalid, the adapter
     * and list are cleared first, so the failure notification finds an empty list and calls
     * onFailed.
     */
    protected void verifyAd(String verifyId) {
        AdVerifier.verify(this.adnConfig.getAdnId(), verifyId, this.adSlot, new AdVerifier.VerifyCallback() {
            @Override
            public void onResult(boolean valid) {
                WaStatsEvents.reportVerify(BaseAdn.this.adSlot, BaseAdn.this.adAdapter, valid);
                if (valid) {
                    BaseAdn.this.notifyAdCallback();
                    return;
                }
                BaseAdn.this.adAdapter = null;
                BaseAdn.this.adapterList.clear();
                BaseAdn.this.onAdLoadError(new AdError("sdk verify ad error"));
            }
        });
    }

    /**
     * Prefers the task's Activity and falls back to the application context when no reference
     * exists or the Activity has already been collected.
     */
    protected final Context getActivityContext() {
        Activity activity;
        if (this.adSlot.getActivityRef() == null) {
            activity = null;
        } else {
            activity = this.adSlot.getActivityRef().get();
        }
        return activity == null ? EngineContext.getApplicationContext() : activity;
    }

    /**
     * Mirrors reportAdSend but measures back from the receive time. Per-ad details are reported
     * only when the first adapter exists.
     */
    private void reportAdReceive(List<AdnAdapter> list) {
        long taskDelay;
        long priceSendDelay;
        long taskStartTime = this.adSlot.getStartTime();
        long priceReceiveDelay = 0;
        if (taskStartTime > 0) {
            taskDelay = this.linkStats.getAdReceiveTime() - taskStartTime;
        } else {
            taskDelay = 0;
        }
        if (this.linkStats.getPriceSendTime() > 0) {
            priceSendDelay = this.linkStats.getAdReceiveTime() - this.linkStats.getPriceSendTime();
        } else {
            priceSendDelay = 0;
        }
        if (this.linkStats.getPriceReceiveTime() > 0) {
            priceReceiveDelay = this.linkStats.getAdReceiveTime() - this.linkStats.getPriceReceiveTime();
        }
        if (list.size() > 0) {
            AdnAdapter adnAdapter = list.get(0);
            if (adnAdapter != null) {
                String assetId = adnAdapter.getAdnProduct().getAssetId();
                int createType = adnAdapter.getAdnProduct().getCreateType();
                int previewType = adnAdapter.getAdnProduct().getPreviewType();
                int requestCount = this.linkStats.getRequestCount();
                long adCacheValidityPeriod = adnAdapter.getAdCacheValidityPeriod();
                // The first duration is the ad fetch time, the receive stamp minus the send stamp.
                AdStatsReporter.reportFetchAdReceive(this.adSlot, this.adnConfig, this.linkStats.getAdReceiveTime() - this.linkStats.getAdSendTime(), taskDelay, priceSendDelay, priceReceiveDelay, getPrice(), getAdSearchId(), assetId, requestCount, previewType, adCacheValidityPeriod, createType);
                WaStatsEvents.reportBidResult(this.adSlot, this.adnConfig, this.linkStats.getAdReceiveTime() - this.linkStats.getAdSendTime(), taskDelay, priceSendDelay, priceReceiveDelay, getPrice(), requestCount, this.adAdapter);
            }
        }
        if (!isAssetPriceEnabled()) {
            SessionEventBuilder.reportAdnAdInfo(this.adSlot, this.requestId, "phase_ad_receive_get_asset", this.adnConfig, 1, this.adapterList);
        }
    }

    /**
     * The session event reports result 0 here, against 1 in reportAdReceive. A null error skips
     * the error stats.
     */
    private void reportLoadError(AdError adError) {
        if (!isAssetPriceEnabled()) {
            SessionEventBuilder.reportAdnAdInfo(this.adSlot, this.requestId, "phase_ad_receive_get_asset", this.adnConfig, 0, this.adapterList);
        }
        if (adError != null) {
            AdStatsReporter.reportFetchAdError(this.adSlot, this.adnConfig, adError.getErrorCode(), adError.getErrorSubCode(), adError.getErrorMessage());
        }
    }

    /**
     * The callback is posted rather than called directly, then cleared after its first run, so any
     * later posted notification finds it null and does nothing.
     */
    protected final void notifyPriceCallback() {
        ThreadUtil.post(1, new Runnable() {
            @Override
            public void run() {
                if (BaseAdn.this.priceCallBack != null) {
                    BaseAdn.this.priceCallBack.onPriceResult(BaseAdn.this);
                }
                BaseAdn.this.setPriceCallBack(null);
            }
        });
    }

    /**
     * Cancels the load timeout before posting, so the timeout cannot report a second result. The
     * listener is cleared after delivery, so each load is reported at most once.
     */
    protected final void notifyAdCallback() {
        cancelLoadTimeout();
        ThreadUtil.post(1, new Runnable() {
            @Override
            public void run() {
                if (BaseAdn.this.adCallBack != null) {
                    if (BaseAdn.this.adapterList != null && !BaseAdn.this.adapterList.isEmpty()) {
                        BaseAdn.this.adCallBack.onLoaded(BaseAdn.this.adSlot, BaseAdn.this, BaseAdn.this.adapterList);
                    } else {
                        BaseAdn.this.adCallBack.onFailed(BaseAdn.this.adSlot, BaseAdn.this, (AdError) null);
                    }
                    BaseAdn.this.setAdCallBack(null);
                }
            }
        });
    }

    /**
     * Forwards the show to the adapter through a posted task. Meanwhile it updates the shared show
     * interval on the calling thread; for example, a last show at 10000 and a show now at 13000
     * gives 3000. With a null adapter the action is still recorded, with null ids.
     */
    protected final void onAdShown(final AdnAdapter adnAdapter) {
        com.elravo.sdk.business.ad.AdnProduct adnProduct;
        String sessionId;
        String adId;
        if (adnAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("Noah-Core", BaseAdn.this.adSlot.getSessionId(), BaseAdn.this.adSlot.getSlotKey(), BaseAdn.TAG, "on ad shown", "adn name:" + BaseAdn.this.adnConfig.getAdnName());
                    adnAdapter.onShowFromAdn();
                }
            });
            adnProduct = adnAdapter.getAdnProduct();
        } else {
            adnProduct = null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        showInterval = currentTimeMillis - lastShowTime;
        lastShowTime = currentTimeMillis;
        String placementId = null;
        if (adnProduct != null) {
            adId = adnProduct.getAdId();
            sessionId = adnProduct.getSessionId();
            placementId = adnProduct.getPlacementId();
        } else {
            sessionId = null;
            adId = null;
        }
        UserActionManager.getInstance().addAction(new ActionRecord(getSlotKey(), "ad_show", placementId, adId, sessionId));
    }

    /**
     * Forwards the download status to the adapter through a posted task and does nothing for a
     * null adapter.
     */
    protected final void onDownloadStatusChanged(final AdnAdapter adnAdapter, final int downloadStatus) {
        if (adnAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("Noah-Core", BaseAdn.this.adSlot.getSessionId(), BaseAdn.this.adSlot.getSlotKey(), BaseAdn.TAG, "app download status changed, status: " + downloadStatus, "adn name:" + BaseAdn.this.adnConfig.getAdnName());
                    adnAdapter.onDownloadStatusChanged(downloadStatus);
                }
            });
        }
    }

    public static long getAdShowTimeInterval() {
        return showInterval;
    }

    public static long getAdClickTimeInterval() {
        return clickInterval;
    }

    /**
     * Only forwards the close to the adapter; unlike show and click, it records no user action and
     * no interval.
     */
    protected final void onAdClosed(final AdnAdapter adnAdapter) {
        if (adnAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("Noah-Core", BaseAdn.this.adSlot.getSessionId(), BaseAdn.this.adSlot.getSlotKey(), BaseAdn.TAG, "on ad closed", "adn name:" + BaseAdn.this.adnConfig.getAdnName());
                    adnAdapter.onCloseFromAdn();
                }
            });
        }
    }

    /**
     * Handles clicks the same way onAdShown handles shows, but it updates the static click
     * interval and records a user_click action.
     */
    protected final void onAdClicked(final AdnAdapter adnAdapter) {
        com.elravo.sdk.business.ad.AdnProduct adnProduct;
        String sessionId;
        String adId;
        if (adnAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("Noah-Core", BaseAdn.this.adSlot.getSessionId(), BaseAdn.this.adSlot.getSlotKey(), BaseAdn.TAG, "on ad clicked", "adn name:" + BaseAdn.this.adnConfig.getAdnName());
                    adnAdapter.onClickFromAdn();
                }
            });
            adnProduct = adnAdapter.getAdnProduct();
        } else {
            adnProduct = null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        clickInterval = currentTimeMillis - lastClickTime;
        lastClickTime = currentTimeMillis;
        String placementId = null;
        if (adnProduct != null) {
            adId = adnProduct.getAdId();
            sessionId = adnProduct.getSessionId();
            placementId = adnProduct.getPlacementId();
        } else {
            sessionId = null;
            adId = null;
        }
        UserActionManager.getInstance().addAction(new ActionRecord(getSlotKey(), "user_click", placementId, adId, sessionId));
    }

    /**
     * Posts the event to the adapter with its readable name for the log; a null adapter drops the
     * event.
     */
    protected void onAdEvent(final AdnAdapter adnAdapter, final int event, final Object object) {
        if (adnAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("Noah-Core", BaseAdn.this.adSlot.getSessionId(), BaseAdn.this.adSlot.getSlotKey(), BaseAdn.TAG, "on event:" + BaseAdn.this.getEventName(event), "adn name:" + BaseAdn.this.adnConfig.getAdnName());
                    adnAdapter.onAdEvent(event, object);
                }
            });
        }
    }

    /**
     * Maps known event codes to log names. Codes outside the table, such as 2 or 35, fall to the
     * empty default.
     */
    private String getEventName(int event) {
        String eventName;
        switch (event) {
            case 1:
                eventName = "videostart";
                break;
            case 3:
                eventName = "rewarded";
                break;
            case 4:
                eventName = "videoend";
                break;
            case 10:
                eventName = "skip";
                break;
            case 11:
                eventName = "time over";
                break;
            case 21:
                eventName = "interaction start";
                break;
            case 22:
                eventName = "interaction click";
                break;
            case 23:
                eventName = "interaction end";
                break;
            case 24:
                eventName = "jump url";
                break;
            case 31:
                eventName = "top view ad error";
                break;
            case 32:
                eventName = "top view ad loaded";
                break;
            case 33:
                eventName = "top view ad show";
                break;
            case 34:
                eventName = "top view ad click";
                break;
            case 36:
                eventName = "top view ad time over";
                break;
            case 37:
                eventName = "top view ad interaction start";
                break;
            case 38:
                eventName = "top view ad interaction click";
                break;
            case 39:
                eventName = "top view ad interaction end";
                break;
            case 40:
                eventName = "top view ad jump url";
                break;
            case 8:
                eventName = "videopause";
                break;
            case 9:
                eventName = "videoresume";
                break;
            default:
                eventName = "";
                break;
        }
        // Unknown events are logged by their number
        if (StringUtil.isEmpty(eventName)) {
            return String.valueOf(event);
        }
        return eventName;
    }

    /**
     * True exactly when fetchPrice takes the SDK branch.
     */
    private boolean isFromSdk() {
        return this.adnConfig.getPriceType() == 1;
    }

    private boolean isAssetPriceEnabled() {
        return this.adnConfig.isAssetPrice();
    }

    /**
     * Called off the main thread, the check hops to the main thread and waits. On the main thread
     * it runs directly, because posting to the main looper and then waiting there would never
     * complete.
     */
    @Override
    public final boolean isReadyForShow() {
        if (!ThreadUtil.isMainThread()) {
            return isReadyForShowOnMain();
        }
        return isReadyForShowImpl();
    }

    public abstract boolean isReadyForShowImpl();

    // Runs the readiness check on the main thread and blocks until it has finished
    private boolean isReadyForShowOnMain() {
        // A one-element array lets the anonymous Runnable write a result that the captured,
        // effectively final variable can carry back.
        final boolean[] result = {false};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result[0] = BaseAdn.this.isReadyForShowImpl();
                countDownLatch.countDown();
            }
        });
        try {
            // The latch's countDown/await pair makes the Runnable's write visible here. If the
            // wait is interrupted, the method returns whatever the array holds, false if the check
            // has not run yet.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Defaults to false; subclasses that can fill an ad immediately override it.
     */
    @Override
    public boolean canFillAdAtOnce() {
        return false;
    }

    protected boolean isExtraCheckEnabled() {
        return false;
    }

    protected String getAdSearchId() {
        return "";
    }

    /**
     * Hands the callback to the fetcher when one exists; otherwise it finishes at once with null.
     * The callback itself must not be null.
     */
    @Override
    public void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback) {
        ApkInfoFetcher apkInfoFetcher = this.apkDownloader;
        if (apkInfoFetcher != null) {
            apkInfoFetcher.fetchWithCallback(callback);
        } else {
            callback.onFinish(null);
        }
    }

    @Override
    public int getApkDownloadStatus() {
        return -1;
    }

    protected boolean needDownloadConfirm() {
        return this.adSlot.getRequestInfo().needDownloadConfirm;
    }

    /**
     * Applies the discount only to a positive origin price. For example, 2.0 with a rate of 0.8
     * gives 1.6, while the default -1 passes through unchanged.
     */
    protected double getRealTimePrice(Object obj) {
        double originPrice = getOriginPrice(obj);
        double discountPrice;
        if (originPrice > 0.0) {
            discountPrice = this.adnConfig.getDiscountRate() * originPrice;
        } else {
            discountPrice = originPrice;
        }
        LogUtil.log("Noah-Core", this.adSlot.getSessionId(), this.adSlot.getSlotKey(), TAG, "getRealTimePrice", "adn name:" + this.adnConfig.getAdnName() + " origin price: " + originPrice + " discount price: " + discountPrice);
        return discountPrice;
    }

    @Override
    public DownloadApkInfo getDownloadApkInfo() {
        // Returns null when no fetcher has been set.
        ApkInfoFetcher apkInfoFetcher = this.apkDownloader;
        if (apkInfoFetcher != null) {
            return apkInfoFetcher.getApkInfo();
        }
        return null;
    }

    /**
     * Default for networks that expose no real-time price; subclasses override it to read the
     * price from their ad object.
     */
    protected double getOriginPrice(Object obj) {
        return -1.0d;
    }
}
