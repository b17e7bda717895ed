/*
 * Builds analytics events for the ad mediation pipeline and hands them to the engine's stats
 * queue. The events cover price bidding, ad fetch and load, tracking, showing, video, banner and
 * cache. Nearly every report method captures its arguments in an anonymous Runnable and submits it
 * through ThreadUtil.execute, so the event is built and enqueued off the caller's thread. Ad-level
 * events share a common field set. buildEventModel assembles it from one of three sources: an
 * AdnAdapter's product (buildAdEventBase), or an AdnInfo config combined with the request task's
 * slot and session (buildConfigEvent and buildAdEventWithIds). The public build methods return the
 * event without enqueuing it, so callers can send or inspect it themselves.
 */
package com.elravo.sdk.stats.webanalytics;

import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdnProduct;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.glide.ImageLoadOptions;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static helpers. No field is shared between calls, so every event is built
 * from scratch from the arguments passed in and from objects reachable through them.
 */
public class AdStatsReporter {

    public static void reportPriceRequest(final AdRequestTask adRequestTask, final String priceRequestId, final int waterFallType) {
        // The pattern used throughout the class: the parameters are final so the anonymous
        // Runnable can capture them. The method returns as soon as the task is submitted, and the
        // event is created and enqueued later on whatever thread ThreadUtil assigns to the first
        // argument.
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // The three-argument StatsEvent constructor takes the request task as its context.
                // Only the bidding request id and the waterfall type are added on top of it.
                StatsEvent statsEvent = new StatsEvent("bidding", "fetch_price_req", adRequestTask);
                statsEvent.put("request_id", priceRequestId);
                // The waterfall type is stored as a string under price_se_tp. reportPriceResponse
                // stores its slot price type under the same key as an int.
                statsEvent.put("price_se_tp", String.valueOf(waterFallType));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    public static void reportPriceResponse(final AdRequestTask adRequestTask, final String priceRequestId, final int resultCode, final String requestId, final int slotPriceType, final long priceRequestCost, final int errorCode) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statsEvent = new StatsEvent("bidding", "fetch_price_res", adRequestTask);
                statsEvent.put("request_id", priceRequestId);
                statsEvent.put("price_se_tp", slotPriceType);
                // A result code of 1 is treated as success and carries the request cost; any other
                // code carries the error code instead. For example, resultCode 0 with errorCode 5
                // yields error_code 5 and no price_re_cost.
                if (resultCode == 1) {
                    statsEvent.put("price_re_cost", priceRequestCost);
                } else {
                    statsEvent.put("error_code", errorCode);
                }
                // The search id is optional and is added only when it is non-empty.
                if (StringUtils2.isNotEmpty(requestId)) {
                    statsEvent.put("search_id", requestId);
                }
                adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    public static void reportPriceSend(final AdRequestTask adRequestTask, final String priceRequestId, final AdnInfo adnInfo) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // buildConfigEvent takes the slot and session from the task and the network fields
                // from adnInfo. No ad search id or ad id is attached at this stage.
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("bidding", "ad_price_send", adnInfo, adRequestTask);
                buildConfigEvent.put("request_id", priceRequestId);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportPriceResult(final AdRequestTask adRequestTask, final String priceRequestId, final int resultCode, final String requestId, final AdnInfo adnInfo, final double price, final long priceResultCost) {
        final String action;
        // The action is chosen on the caller's thread before anything is scheduled. A code of -1
        // gives ad_price_timeout, 0 gives ad_price_error, 1 gives ad_price_receive, and any other
        // value gives an empty string. For example, resultCode 2 leaves action empty, so no task
        // is submitted at all.
        if (resultCode != -1) {
            action = resultCode != 0 ? resultCode != 1 ? "" : "ad_price_receive" : "ad_price_error";
        } else {
            action = "ad_price_timeout";
        }
        // Unknown result codes are not reported
        if (StringUtils2.isNotEmpty(action)) {
            ThreadUtil.execute(4, new Runnable() {
                @Override
                public void run() {
                    StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("bidding", action, adnInfo, adRequestTask);
                    buildConfigEvent.put("request_id", priceRequestId);
                    // The bid type always goes in as bidding_type, and it decides whether
                    // price_se_tp is added.
                    buildConfigEvent.put("bidding_type", adnInfo.getBidType());
                    // Only bid type 2 attaches the request task's bidding server flag. It is read
                    // when the Runnable runs, not when the method was called.
                    if (adnInfo.getBidType() == 2) {
                        buildConfigEvent.put("price_se_tp", adRequestTask.getBiddingServerFlag());
                    }
                    // Price and cost are attached only for a received price (code 1). Timeouts and
                    // errors carry just the identifying fields. The price is stringified, so 1.5
                    // is sent as "1.5".
                    if (resultCode == 1) {
                        buildConfigEvent.put("price", String.valueOf(price));
                        buildConfigEvent.put("price_re_cost", priceResultCost);
                    }
                    if (StringUtils2.isNotEmpty(requestId)) {
                        buildConfigEvent.put("search_id", requestId);
                    }
                    adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
                }
            });
        }
    }

    /**
     * Reports one network's outcome in a bid, with the win flag, its price index and the af_sur
     * value as sent.
     */
    public static void reportBidResult(final AdRequestTask adRequestTask, final String priceRequestId, final boolean isWin, final AdnInfo adnInfo, final int priceIndex, final int afSur, final double price) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("bidding", "ad_bid_result", adnInfo, adRequestTask);
                buildConfigEvent.put("request_id", priceRequestId);
                buildConfigEvent.put("price_index", priceIndex);
                buildConfigEvent.put("result", isWin ? "1" : "0");
                // Booleans are sent as "1"/"0" strings. A network marked sticky top gives
                // bid_win_sticky_top "1".
                buildConfigEvent.put("bid_win_sticky_top", !adnInfo.isStickyTop() ? "0" : "1");
                buildConfigEvent.put("af_sur", String.valueOf(afSur));
                buildConfigEvent.put("price", String.valueOf(price));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportAdMedia(EngineContext engineContext, boolean backUrl, boolean forceUpdate, boolean fetchAll) {
        // Convenience overload that fills in fetch step 0 and cost -1. Events sent through it
        // therefore always read fetch_step "0" and cost "-1".
        reportAdMediaDetail(engineContext, backUrl, forceUpdate, fetchAll, 0, -1L);
    }

    public static void reportAdMediaDetail(final EngineContext engineContext, final boolean backUrl, final boolean forceUpdate, final boolean fetchAll, final int fetchStep, final long cost) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // A LinkedHashMap keeps the parameters in insertion order. This path calls
                // trackEvent with a category, an action and the map, rather than enqueuing a
                // StatsEvent like the other methods.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("force_u", forceUpdate ? "1" : "0");
                linkedHashMap.put("back_url", backUrl ? "1" : "0");
                linkedHashMap.put("fetch_all", fetchAll ? "1" : "0");
                linkedHashMap.put("fetch_step", String.valueOf(fetchStep));
                linkedHashMap.put("cost", String.valueOf(cost));
                engineContext.getWaBusStats().trackEvent("mediation", "ad_media", linkedHashMap);
            }
        });
    }

    /**
     * Emits one ad_fetch event per requested ad, with nothing beyond the task context.
     */
    public static void reportFetchAd(final AdRequestTask adRequestTask) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // The request count is read when the Runnable runs. A count of 3 enqueues three
                // identical events, and a count of 0 enqueues none.
                for (int i = 0; i < adRequestTask.getRequestInfo().getRequestCount(); i++) {
                    StatsEvent statsEvent = new StatsEvent("fetchad", "ad_fetch", adRequestTask);
                    adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
                }
            }
        });
    }

    public static void reportFetchAdResult(final AdRequestTask adRequestTask, final int state, final List<AdnAdapter> adapters, final AdError adError) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // Every event is collected first so that the shared fields below can be added to
                // all of them in one pass.
                ArrayList arrayList = new ArrayList();
                List adapterList = adapters;
                // A non-null adapter list yields one adapter-based event per adapter. A null list
                // yields a single task-level event instead. An empty but non-null list produces no
                // events at all, so nothing is reported.
                if (adapterList != null) {
                    Iterator it = adapterList.iterator();
                    while (it.hasNext()) {
                        arrayList.add(AdStatsReporter.buildAdEventBase((AdnAdapter) it.next(), "fetchad", "ad_fetch_res"));
                    }
                } else {
                    arrayList.add(new StatsEvent("fetchad", "ad_fetch_res", adRequestTask));
                }
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    StatsEvent statsEvent = (StatsEvent) it2.next();
                    // The state and the optional error codes are stamped on every collected event.
                    // With adError null, only state is added.
                    statsEvent.put("state", String.valueOf(state));
                    AdError error = adError;
                    if (error != null) {
                        statsEvent.put("e_code", error.getErrorCode());
                        statsEvent.put("e_sub_code", adError.getErrorSubCode());
                    }
                    adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
                }
            }
        });
    }

    public static void reportLoadAd(final AdRequestTask adRequestTask) {
        // The getAd event is dispatched on the caller's thread right away, before the stats work
        // is scheduled. This ordering does not depend on the background task.
        adRequestTask.dispatchEvent("getAd", null);
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // As in reportFetchAd, one event is enqueued per requested ad count.
                for (int i = 0; i < adRequestTask.getRequestInfo().getRequestCount(); i++) {
                    String action = "";
                    int loadType = adRequestTask.getLoadType();
                    // Load type 1 maps to ad_get and 2 maps to ad_preload. Any other load type
                    // leaves the action empty, but the event is still enqueued here, unlike
                    // reportLoadAdResult, which drops empty actions.
                    if (loadType != 1) {
                        if (loadType == 2) {
                            action = "ad_preload";
                        }
                    } else {
                        action = "ad_get";
                    }
                    StatsEvent statsEvent = new StatsEvent("loadad", action, adRequestTask);
                    statsEvent.put("load_type", adRequestTask.getLoadType());
                    adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
                }
            }
        });
    }

    public static void reportLoadAdResult(final AdRequestTask adRequestTask, final String action, final List<AdnAdapter> adapters, final AdError adError) {
        // The elapsed time is taken on the caller's thread before the task is queued, so time
        // spent waiting in the executor is not counted. For example, start time 10000 and uptime
        // 10350 give a cost of 350 ms.
        final long uptimeMillis = SystemClock.uptimeMillis() - adRequestTask.getStartTime();
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // When the action is empty, nothing is built or enqueued, even if adapters or an
                // error were passed.
                if (StringUtils2.isNotEmpty(action)) {
                    ArrayList arrayList = new ArrayList();
                    List<AdnAdapter> adapterList = adapters;
                    // A null adapter list falls back to one task-level event. A non-null list
                    // gives one event per adapter, so an empty list reports nothing.
                    if (adapterList == null) {
                        arrayList.add(new StatsEvent("loadad", action, adRequestTask));
                    } else {
                        for (AdnAdapter adnAdapter : adapterList) {
                            StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "loadad", action);
                            AdnProduct adnProduct = adnAdapter.getAdnProduct();
                            // A missing product or a missing download listener just leaves out the
                            // img_cost and img_rsu fields.
                            ImageLoadOptions downloadListener = adnProduct != null ? adnProduct.getDownloadListener() : null;
                            if (downloadListener != null) {
                                buildAdEventBase.put("img_cost", String.valueOf(downloadListener.getCost()));
                                buildAdEventBase.put("img_rsu", downloadListener.isSuccess() ? "1" : "0");
                            }
                            arrayList.add(buildAdEventBase);
                        }
                    }
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        StatsEvent statsEvent = (StatsEvent) it.next();
                        // The load type, the precomputed cost and any error codes are applied to
                        // every event in the batch.
                        statsEvent.put("load_type", adRequestTask.getLoadType());
                        statsEvent.put("cost", uptimeMillis);
                        AdError error = adError;
                        if (error != null) {
                            statsEvent.put("e_code", error.getErrorCode());
                            statsEvent.put("e_sub_code", adError.getErrorSubCode());
                        }
                        adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
                    }
                }
            }
        });
    }

    /**
     * Thin async wrapper. The event content is defined entirely by buildFetchAdSendEvent, which
     * can also be called directly to get the event without enqueuing it.
     */
    public static void reportFetchAdSend(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final long slCost, final long frsCost, final long frrCost, final int afSur, final boolean afScae) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildFetchAdSendEvent = AdStatsReporter.buildFetchAdSendEvent(adRequestTask, adnInfo, slCost, frsCost, frrCost, afSur, afScae);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildFetchAdSendEvent);
            }
        });
    }

    /**
     * Builds the ad_send event synchronously and returns it without enqueuing. Each of the three
     * cost fields is added only when it is strictly positive. For example, slCost 0, frsCost 120
     * and frrCost -1 yield only frscost "120".
     */
    public static StatsEvent buildFetchAdSendEvent(AdRequestTask adRequestTask, AdnInfo adnInfo, long slCost, long frsCost, long frrCost, int afSur, boolean afScae) {
        StatsEvent buildConfigEvent = buildConfigEvent("fetchad", "ad_send", adnInfo, adRequestTask);
        if (slCost > 0) {
            buildConfigEvent.put("slcost", String.valueOf(slCost));
        }
        if (frsCost > 0) {
            buildConfigEvent.put("frscost", String.valueOf(frsCost));
        }
        if (frrCost > 0) {
            buildConfigEvent.put("frrcost", String.valueOf(frrCost));
        }
        buildConfigEvent.put("af_sur", String.valueOf(afSur));
        // The af_scae boolean is encoded as the string of 1 or 0. af_sur is always present, even
        // when it is zero.
        buildConfigEvent.put("af_scae", String.valueOf(afScae ? 1 : 0));
        return buildConfigEvent;
    }

    /**
     * Async wrapper around buildFetchAdReceiveEvent. All thirteen arguments are captured and
     * passed through unchanged.
     */
    public static void reportFetchAdReceive(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final long cost, final long rlCost, final long frsCost, final long frrCost, final double price, final String adSearchId, final String adId, final int afSur, final int adCount, final long videoDuration, final int creativeType) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildFetchAdReceiveEvent = AdStatsReporter.buildFetchAdReceiveEvent(adRequestTask, adnInfo, cost, rlCost, frsCost, frrCost, price, adSearchId, adId, afSur, adCount, videoDuration, creativeType);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildFetchAdReceiveEvent);
            }
        });
    }

    public static StatsEvent buildFetchAdReceiveEvent(AdRequestTask adRequestTask, AdnInfo adnInfo, long cost, long rlCost, long frsCost, long frrCost, double price, String adSearchId, String adId, int afSur, int adCount, long videoDuration, int creativeType) {
        // Unlike buildConfigEvent, this path carries the network's ad search id and ad id, and
        // buildEventModel adds them when they are non-empty.
        StatsEvent buildAdEventWithIds = buildAdEventWithIds("fetchad", "ad_receive", adnInfo, adRequestTask, adSearchId, adId);
        // The four cost values are optional and added only when positive. Price, af_sur, ad count,
        // video duration and creative type are always added as strings, so a zero duration is sent
        // as "0".
        if (cost > 0) {
            buildAdEventWithIds.put("cost", String.valueOf(cost));
        }
        if (rlCost > 0) {
            buildAdEventWithIds.put("rlcost", String.valueOf(rlCost));
        }
        if (frsCost > 0) {
            buildAdEventWithIds.put("frscost", String.valueOf(frsCost));
        }
        if (frrCost > 0) {
            buildAdEventWithIds.put("frrcost", String.valueOf(frrCost));
        }
        buildAdEventWithIds.put("price", String.valueOf(price));
        buildAdEventWithIds.put("af_sur", String.valueOf(afSur));
        buildAdEventWithIds.put("ad_cnt", String.valueOf(adCount));
        buildAdEventWithIds.put("ad_vid_dur", String.valueOf(videoDuration));
        buildAdEventWithIds.put("creative_type", String.valueOf(creativeType));
        return buildAdEventWithIds;
    }

    public static void reportTrackAd(final EngineContext engineContext, final String action, final String logType, final String searchId, final String ideaId, final String dspName, final String dspVersion, final String clickUrl, final String code, final int trackCount) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // The two-argument StatsEvent constructor is used here, so no request task context
                // is passed. Only the fields below describe the event.
                StatsEvent statsEvent = new StatsEvent("trackad", action);
                statsEvent.put("logtype", logType);
                // Optional identifiers are added only when non-empty. The code is put
                // unconditionally, whereas reportWebTrackAd adds code only when it is non-empty.
                if (StringUtils2.isNotEmpty(searchId)) {
                    statsEvent.put("search_id", searchId);
                }
                if (StringUtils2.isNotEmpty(ideaId)) {
                    statsEvent.put("idea_id", ideaId);
                }
                if (StringUtils2.isNotEmpty(dspName)) {
                    statsEvent.put("dsp_name", dspName);
                }
                if (StringUtils2.isNotEmpty(dspVersion)) {
                    statsEvent.put("dsp_name_v", dspVersion);
                }
                if (StringUtils2.isNotEmpty(clickUrl)) {
                    statsEvent.put("clickurl", clickUrl);
                }
                statsEvent.put("t_count", trackCount);
                statsEvent.put("code", code);
                engineContext.getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    public static void reportWebTrackAd(final EngineContext engineContext, final String pcsScene, final String logType, final String searchId, final String ideaId, final String dspName, final String clickUrl, final String code, final int trackCount) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // The stats manager is fetched from the engine context once and used for the
                // single enqueue at the end. The action is fixed to web_track_pro.
                WaStatsManager waBusStats = engineContext.getWaBusStats();
                StatsEvent statsEvent = new StatsEvent("trackad", "web_track_pro");
                statsEvent.put("logtype", logType);
                if (StringUtils2.isNotEmpty(searchId)) {
                    statsEvent.put("search_id", searchId);
                }
                if (StringUtils2.isNotEmpty(ideaId)) {
                    statsEvent.put("idea_id", ideaId);
                }
                if (StringUtils2.isNotEmpty(dspName)) {
                    statsEvent.put("dsp_name", dspName);
                }
                // pcs_sce is always added, even when the scene is empty. The other string fields
                // beside it are filtered for emptiness.
                statsEvent.put("pcs_sce", pcsScene);
                if (StringUtils2.isNotEmpty(clickUrl)) {
                    statsEvent.put("clickurl", clickUrl);
                }
                statsEvent.put("t_count", trackCount);
                if (StringUtils2.isNotEmpty(code)) {
                    statsEvent.put("code", code);
                }
                waBusStats.enqueue(statsEvent);
            }
        });
    }

    public static void reportTaskBidRequest(final AdRequestTask adRequestTask, final int state) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statsEvent = new StatsEvent("bidding", "task_bid_request", adRequestTask);
                statsEvent.put("state", state);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    /**
     * The winner parameter is the AdnProduct from the business.adn package, written with its full
     * name because a different AdnProduct class is imported at the top.
     */
    public static void reportTaskBidResult(final AdRequestTask adRequestTask, final int state, final com.elravo.sdk.business.adn.AdnProduct winner) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statsEvent = new StatsEvent("bidding", "task_bid_result", adRequestTask);
                statsEvent.put("state", state);
                com.elravo.sdk.business.adn.AdnProduct winnerAdn = winner;
                // With no winner, only the state is reported. Otherwise the winner's config
                // supplies seven bid_win_* fields, and sticky top is sent as "1"/"0".
                if (winnerAdn != null) {
                    AdnInfo adnInfo = winnerAdn.getAdnInfo();
                    statsEvent.put("bid_win_ad_type", adnInfo.getAdType());
                    statsEvent.put("bid_win_node_pid", adnInfo.getPlacementId());
                    statsEvent.put("bid_win_adn_id", adnInfo.getAdnId());
                    statsEvent.put("bid_win_bid_type", adnInfo.getBidType());
                    statsEvent.put("bid_win_sticky_top", adnInfo.isStickyTop() ? "1" : "0");
                    statsEvent.put("bid_win_adn_name", adnInfo.getAdnName());
                    statsEvent.put("bid_win_priority", adnInfo.getPriority());
                }
                adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    public static void reportFetchAdError(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final int errorCode, final int errorSubCode, final String extra) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent;
                // Without adnInfo, the event falls back to task-only context with no network
                // fields. The error codes and the extra string are added in both cases.
                if (adnInfo == null) {
                    buildConfigEvent = new StatsEvent("fetchad", "ad_error", adRequestTask);
                } else {
                    buildConfigEvent = AdStatsReporter.buildConfigEvent("fetchad", "ad_error", adnInfo, adRequestTask);
                }
                buildConfigEvent.put("e_code", errorCode);
                buildConfigEvent.put("e_sub_code", errorSubCode);
                buildConfigEvent.put("ex_b", extra);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportFreqAdn(final AdRequestTask adRequestTask, final com.elravo.sdk.business.adn.AdnProduct adn, final AdError adError) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // A null product sends nothing. A non-null product is also sent only when adError
                // is non-null, because the enqueue sits inside the error check.
                com.elravo.sdk.business.adn.AdnProduct adnInstance = adn;
                if (adnInstance != null) {
                    StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("frequently", "freq_adn", adnInstance.getAdnInfo(), adRequestTask);
                    AdError error = adError;
                    if (error != null) {
                        buildConfigEvent.put("e_code", error.getErrorCode());
                        buildConfigEvent.put("e_sub_code", adError.getErrorSubCode());
                        adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
                    }
                }
            }
        });
    }

    public static void reportAdnCreate(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final boolean reason) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("fetchad", "adn_create", adnInfo, adRequestTask);
                // The reason flag is sent as "1" when true and "0" when false.
                buildConfigEvent.put("reason", reason ? "1" : "0");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportAdShow(final AdRequestTask adRequestTask, final String action, final AdnAdapter adnAdapter) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                HashMap hashMap;
                // The product is read from the adapter on the background thread when the Runnable
                // runs.
                AdnProduct adnProduct = adnAdapter.getAdnProduct();
                // Only show and click events carry the ad's creative details
                if ("ad_show".equals(action) || "ad_show_adn".equals(action) || "ad_click".equals(action)) {
                    hashMap = new HashMap();
                    hashMap.put("a_title", adnProduct.getTitle());
                    hashMap.put("a_desc", adnProduct.getDescription());
                    // Image download statistics are added only when the product has a download
                    // listener. The cost is stringified and success is sent as "1"/"0".
                    ImageLoadOptions imageStats = adnProduct.getDownloadListener();
                    if (imageStats != null) {
                        hashMap.put("img_cost", String.valueOf(imageStats.getCost()));
                        hashMap.put("img_rsu", imageStats.isSuccess() ? "1" : "0");
                    }
                } else {
                    // A null map tells buildUseAdEvent to send only the base ad fields.
                    hashMap = null;
                }
                StatsEvent buildUseAdEvent = AdStatsReporter.buildUseAdEvent(action, adnAdapter, hashMap);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildUseAdEvent);
            }
        });
    }

    /**
     * Builds a usead event from the adapter and copies over each map entry whose value is
     * non-empty. For example, an empty title is left out, while a present description is kept.
     */
    public static StatsEvent buildUseAdEvent(String action, AdnAdapter adnAdapter, Map<String, String> map) {
        StatsEvent buildAdEventBase = buildAdEventBase(adnAdapter, "usead", action);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils2.isNotEmpty(entry.getValue())) {
                    buildAdEventBase.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return buildAdEventBase;
    }

    public static void reportVideoAdEvent(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final int eventId) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // Video events use category video with the fixed action ad_event. The event id is
                // the only field added on top of the adapter base.
                StatsEvent buildAdEvent = AdStatsReporter.buildAdEvent("video", "ad_event", adnAdapter, eventId);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEvent);
            }
        });
    }

    /**
     * Public so other code can build the same event shape for any category and action without
     * queuing it.
     */
    public static StatsEvent buildAdEvent(String category, String action, AdnAdapter adnAdapter, int eventId) {
        StatsEvent buildAdEventBase = buildAdEventBase(adnAdapter, category, action);
        buildAdEventBase.put("event_id", eventId);
        return buildAdEventBase;
    }

    public static void reportRawAdData(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                AdnProduct adnProduct = adnAdapter.getAdnProduct();
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "rawdata", "ad_asset");
                // Raw asset fields are copied from the product as they are. Icon and cover are the
                // exceptions: they are added only when present and their URL is non-empty.
                buildAdEventBase.put("src", adnProduct.getSource());
                buildAdEventBase.put("id", adnProduct.getAdId());
                buildAdEventBase.put("a_title", adnProduct.getTitle());
                buildAdEventBase.put("a_desc", adnProduct.getDescription());
                buildAdEventBase.put("a_avrn", adnProduct.getRating());
                if (adnProduct.getIcon() != null) {
                    String url = adnProduct.getIcon().getUrl();
                    if (StringUtils2.isNotEmpty(url)) {
                        buildAdEventBase.put("a_icon", url);
                    }
                }
                // The cover object is checked for null, but the URL itself is read through
                // getCoverUrl before the emptiness check.
                if (adnProduct.getCover() != null) {
                    String coverUrl = adnProduct.getCoverUrl();
                    if (StringUtils2.isNotEmpty(coverUrl)) {
                        buildAdEventBase.put("a_cover", coverUrl);
                    }
                }
                buildAdEventBase.put("a_cta", adnProduct.getCallToAction());
                // The price is stringified, so a price of 0.0 is sent as "0.0".
                buildAdEventBase.put("a_price", String.valueOf(adnProduct.getPrice()));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    /**
     * Reports a video result against the network config rather than an adapter. The numeric codes,
     * extra, write count and platform are all sent as strings.
     */
    public static void reportVideoVpResult(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final String dspName, final String dspVersion, final boolean success, final int errorCode, final int extra, final int wrNum, final int platform) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("video", "v_vp_res", adnInfo, adRequestTask);
                buildConfigEvent.put("result", success ? "1" : "0");
                buildConfigEvent.put("e_code", String.valueOf(errorCode));
                buildConfigEvent.put("ex_b", String.valueOf(extra));
                buildConfigEvent.put("dsp_name", dspName);
                buildConfigEvent.put("plt", String.valueOf(platform));
                buildConfigEvent.put("dsp_name_v", dspVersion);
                buildConfigEvent.put("wrnum", String.valueOf(wrNum));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportVideoPlayResult(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final String dspName, final String dspVersion, final boolean success, final String errorCode, final String extra, final int platform) {
        // Returns before scheduling anything when there is no adapter, because buildAdEventBase
        // reads the adapter's product.
        if (adnAdapter == null) {
            return;
        }
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // Unlike reportVideoVpResult, the error code and extra arrive as strings and are
                // sent without conversion.
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "video", "v_p_res");
                buildAdEventBase.put("result", success ? "1" : "0");
                buildAdEventBase.put("e_code", errorCode);
                buildAdEventBase.put("ex_b", extra);
                buildAdEventBase.put("dsp_name", dspName);
                buildAdEventBase.put("plt", String.valueOf(platform));
                buildAdEventBase.put("dsp_name_v", dspVersion);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportBannerLoad(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final boolean success, final int reason, final long cost) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("banner", "banner_load", adnInfo, adRequestTask);
                buildConfigEvent.put("result", success ? "1" : "0");
                // A successful load reports its cost, and a failed one reports its reason. The two
                // fields are never sent together.
                if (success) {
                    buildConfigEvent.put("cost", String.valueOf(cost));
                } else {
                    buildConfigEvent.put("reason", String.valueOf(reason));
                }
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportMoatTag(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final int from, final String state, final boolean isVideo) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "fetchad", "moat_tag");
                buildAdEventBase.put("fr", String.valueOf(from));
                // String.valueOf on a String argument only changes null, which becomes the text
                // "null".
                buildAdEventBase.put("state", String.valueOf(state));
                buildAdEventBase.put("is_video", isVideo ? "1" : "0");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportVideoProgress(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final String dspName, final String dspVersion, final int platform, final long duration, final int result) {
        // The same early return as reportVideoPlayResult protects the adapter access in
        // buildAdEventBase.
        if (adnAdapter == null) {
            return;
        }
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "video", "v_p_prg");
                // Here the result goes in as an int, while platform and duration are stringified.
                buildAdEventBase.put("result", result);
                buildAdEventBase.put("dsp_name", dspName);
                buildAdEventBase.put("plt", String.valueOf(platform));
                buildAdEventBase.put("dura", String.valueOf(duration));
                buildAdEventBase.put("dsp_name_v", dspVersion);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportVideoClick(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final String dspName, final String dspVersion, final String logType, final int extra) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "video", "v_p_clk");
                buildAdEventBase.put("logtype", logType);
                // The extra int is stringified. The log type and the network name and version
                // strings are passed through as they are.
                buildAdEventBase.put("ex_b", String.valueOf(extra));
                buildAdEventBase.put("dsp_name", dspName);
                buildAdEventBase.put("dsp_name_v", dspVersion);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportVideoLoad(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final String dspName, final String dspVersion, final int state, final boolean from) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "video", "v_load");
                buildAdEventBase.put("state", String.valueOf(state));
                buildAdEventBase.put("dsp_name", dspName);
                buildAdEventBase.put("dsp_name_v", dspVersion);
                // The from flag is sent as "1"/"0" under fr.
                buildAdEventBase.put("fr", from ? "1" : "0");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    /**
     * Uses the same vi_lo_fail action as reportVideoLoadFailedReason but carries download details:
     * URL, network type, try count, cost, error code and size.
     */
    public static void reportVideoLoadFailed(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final int tryCount, final long cost, final String url, final long size, final String netType, final String errorCode) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("video", "vi_lo_fail", adnInfo, adRequestTask);
                buildConfigEvent.put("url", url);
                buildConfigEvent.put("net_t", netType);
                buildConfigEvent.put("t_count", String.valueOf(tryCount));
                buildConfigEvent.put("cost", String.valueOf(cost));
                buildConfigEvent.put("e_code", errorCode);
                buildConfigEvent.put("size", String.valueOf(size));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportVideoLoadSucceeded(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final String dspName, final String dspVersion, final int tryCount, final long cost, final String url, final long size, final String netType) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // The success counterpart of reportVideoLoadResult. Both use the vi_load action,
                // with state "1" here and "0" there, but this one is built from an adapter rather
                // than from config.
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "video", "vi_load");
                buildAdEventBase.put("state", "1");
                buildAdEventBase.put("dsp_name", dspName);
                buildAdEventBase.put("dsp_name_v", dspVersion);
                buildAdEventBase.put("url", url);
                buildAdEventBase.put("net_t", netType);
                buildAdEventBase.put("t_count", String.valueOf(tryCount));
                buildAdEventBase.put("cost", String.valueOf(cost));
                buildAdEventBase.put("size", String.valueOf(size));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportVideoLoadResult(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final String dspName, final String dspVersion, final int tryCount, final long cost, final String url, final long size, final String netType, final String errorCode) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // The failure variant of vi_load. It adds an error code but, unlike the success
                // variant, no size.
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("video", "vi_load", adnInfo, adRequestTask);
                buildConfigEvent.put("state", "0");
                buildConfigEvent.put("dsp_name", dspName);
                buildConfigEvent.put("dsp_name_v", dspVersion);
                buildConfigEvent.put("url", url);
                buildConfigEvent.put("net_t", netType);
                buildConfigEvent.put("t_count", String.valueOf(tryCount));
                buildConfigEvent.put("cost", String.valueOf(cost));
                buildConfigEvent.put("e_code", errorCode);
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportVideoLoadFailedReason(final AdRequestTask adRequestTask, final AdnInfo adnInfo, final int reason, final int errorCode) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // A failure report with only a numeric reason and an error code, both stringified.
                StatsEvent buildConfigEvent = AdStatsReporter.buildConfigEvent("video", "vi_lo_fail", adnInfo, adRequestTask);
                buildConfigEvent.put("reason", String.valueOf(reason));
                buildConfigEvent.put("e_code", String.valueOf(errorCode));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildConfigEvent);
            }
        });
    }

    public static void reportVideoCache(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter, final String dspName, final String dspVersion, final String state) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "video", "cache_video");
                buildAdEventBase.put("dsp_name", dspName);
                buildAdEventBase.put("dsp_name_v", dspVersion);
                // The state is already a string, so valueOf only turns null into "null".
                buildAdEventBase.put("state", String.valueOf(state));
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportCachePut(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "cache", "cache_put");
                // ad_from marks whether the product came from preload. The ad_type key, which
                // buildEventModel filled with the product's ad type, is put again here as "1" for
                // video ads and "0" otherwise.
                buildAdEventBase.put("ad_from", adnAdapter.getAdnProduct().isFromPreload() ? "1" : "0");
                buildAdEventBase.put("ad_type", !adnAdapter.isVideoAd() ? "0" : "1");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportCacheClear(final EngineContext engineContext, final AdnAdapter adnAdapter, final int reason) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // Built the same way as reportCachePut plus a reason, but enqueued through the
                // engine context instead of a request task.
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "cache", "cache_clear");
                buildAdEventBase.put("ad_from", adnAdapter.getAdnProduct().isFromPreload() ? "1" : "0");
                buildAdEventBase.put("ad_type", !adnAdapter.isVideoAd() ? "0" : "1");
                buildAdEventBase.put("reason", reason);
                engineContext.getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportCacheFetch(final AdRequestTask adRequestTask, final boolean result) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statsEvent = new StatsEvent("cache", "cache_fetch", adRequestTask);
                statsEvent.put("result", result ? "1" : "0");
                // The result comes from the caller. The state reflects hasCachedAd at the moment
                // the Runnable runs, which can be later than the call.
                statsEvent.put("state", !adRequestTask.hasCachedAd() ? "0" : "1");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    public static void reportAdRecord(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // Sends only the adapter base fields under the action s_r_a.
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "fetchad", "s_r_a");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportInctAd(final EngineContext engineContext, final String pub, final String action, final String scene, final String more) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // Insertion order is kept for the map passed to trackEvent. The caller's action
                // becomes the event action under category inct, and more is included only when
                // non-empty.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("pub", pub);
                linkedHashMap.put("scene", scene);
                if (StringUtils2.isNotEmpty(more)) {
                    linkedHashMap.put("more", more);
                }
                engineContext.getWaBusStats().trackEvent("inct", action, linkedHashMap);
            }
        });
    }

    public static void reportAdShowError(final AdRequestTask adRequestTask, final AdnAdapter adnAdapter) {
        // Checks for null before scheduling, because buildAdEventBase dereferences the adapter.
        if (adnAdapter == null) {
            return;
        }
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent buildAdEventBase = AdStatsReporter.buildAdEventBase(adnAdapter, "fetchad", "show_er");
                adRequestTask.getAdEngine().getWaBusStats().enqueue(buildAdEventBase);
            }
        });
    }

    public static void reportAskReady(final EngineContext engineContext, final String pub, final boolean ready) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // A cache-category event without request context. It carries only the publisher
                // value and the ready flag.
                StatsEvent statsEvent = new StatsEvent("cache", "ask_ready");
                statsEvent.put("pub", pub);
                statsEvent.put("result", ready ? "1" : "0");
                engineContext.getWaBusStats().enqueue(statsEvent);
            }
        });
    }

    public static StatsEvent buildAdEventBase(AdnAdapter adnAdapter, String category, String action) {
        AdnProduct adnProduct = adnAdapter.getAdnProduct();
        // Every common field is read from the adapter's product, including its network search id
        // and ad id. buildEventModel adds those ids only when they are non-empty.
        StatsEvent buildEventModel = buildEventModel(category, action, adnProduct.getSlotKey(), adnProduct.getSessionId(), adnProduct.getAppKey(), adnProduct.getPlacementId(), adnProduct.getAdnId(), adnProduct.getAdnSearchId(), adnProduct.getAdId(), adnProduct.getNodeType(), adnProduct.getPriority(), adnProduct.getBidType(), adnProduct.getAdType(), adnProduct.getExpIds(), adnProduct.isPriceAndAd());
        // search_id comes from getSearchId, which is separate from the ad_search_id field filled
        // from getAdnSearchId above.
        buildEventModel.put("search_id", adnProduct.getSearchId());
        // ad_id is put here unconditionally, even though buildEventModel already adds it only when
        // non-empty. This makes the key always present on adapter-based events.
        buildEventModel.put("ad_id", adnProduct.getAdId());
        buildEventModel.put("price", String.valueOf(adnProduct.getPrice()));
        buildEventModel.put("creative_type", String.valueOf(adnProduct.getCreativeType()));
        return buildEventModel;
    }

    private static StatsEvent buildConfigEvent(String category, String action, AdnInfo adnInfo, AdRequestTask adRequestTask) {
        // The slot and session come from the task, and the network fields from adnInfo. The ad
        // search id and ad id are passed as null, so those keys are omitted.
        return buildEventModel(category, action, adRequestTask.getSlotKey(), adRequestTask.getSessionId(), adnInfo.getAppKey(), adnInfo.getPlacementId(), adnInfo.getAdnId(), null, null, adnInfo.getNodeType(), adnInfo.getPriority(), adnInfo.getBidType(), adnInfo.getAdType(), adnInfo.getExpIds(), adnInfo.isPriceAndAd());
    }

    private static StatsEvent buildAdEventWithIds(String category, String action, AdnInfo adnInfo, AdRequestTask adRequestTask, String adSearchId, String adId) {
        // Identical to buildConfigEvent except that it carries the caller's ad search id and ad
        // id. Those are added only when non-empty.
        return buildEventModel(category, action, adRequestTask.getSlotKey(), adRequestTask.getSessionId(), adnInfo.getAppKey(), adnInfo.getPlacementId(), adnInfo.getAdnId(), adSearchId, adId, adnInfo.getNodeType(), adnInfo.getPriority(), adnInfo.getBidType(), adnInfo.getAdType(), adnInfo.getExpIds(), adnInfo.isPriceAndAd());
    }

    // Common ADN fields shared by all ad-level events; the ids are only added when present
    private static StatsEvent buildEventModel(String category, String action, String slotKey, String sessionId, String appKey, String placementId, int adnId, String adSearchId, String adId, int nodeType, int priority, int bidType, int adType, String expIds, boolean priceAndAd) {
        // The five-argument constructor receives the category, action, slot key, session id and
        // experiment ids. The experiment ids are also put explicitly as exp_ids below.
        StatsEvent statsEvent = new StatsEvent(category, action, slotKey, sessionId, expIds);
        statsEvent.put("adn_id", adnId);
        statsEvent.put("adn_node_type", nodeType);
        statsEvent.put("priority", priority);
        statsEvent.put("ad_type", adType);
        statsEvent.put("adn_bid_type", bidType);
        statsEvent.put("placement_id", placementId);
        statsEvent.put("adn_app_key", appKey);
        statsEvent.put("exp_ids", expIds);
        // priceAndAd is sent as the int 1 or 0, unlike most flags in this class, which are sent as
        // "1"/"0" strings.
        statsEvent.put("price_and_ad", priceAndAd ? 1 : 0);
        if (StringUtils2.isNotEmpty(adSearchId)) {
            statsEvent.put("ad_search_id", adSearchId);
        }
        if (StringUtils2.isNotEmpty(adId)) {
            statsEvent.put("ad_id", adId);
        }
        return statsEvent;
    }
}
