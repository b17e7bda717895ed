/*
 * Static helpers that turn ad request events into JSON records and hand them to the engine's
 * session statistics manager. Each report method builds a parameter object, derives a session key
 * from an action name and the task id with joinStatsKey, and records the object under a phase
 * name. reportAdLoad opens a request session, the enquiry, asset, auction and ad event reports
 * fill it, and reportAdLoaded closes it with the task's session id. Product events such as show or
 * click go through finishSession instead, which creates, fills and ends a separate one-record
 * session keyed by the given request type.
 */
package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.ad.AdnProduct;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.cache.IAdCacheStrategy;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionEventBuilder {

    /**
     * The result is the key of the manager's session map, so every report for one request must
     * produce the same string; for example ad_get with task id 42 gives ad_get_42. A null part
     * becomes the text null.
     */
    public static String joinStatsKey(String actionCategory, String taskId) {
        return actionCategory + "_" + taskId;
    }

    /**
     * Used as a session's public parameters; the manager later adds session_id to this same object
     * when the session ends.
     */
    public static JSONObject buildSlotActionInfo(AdRequestTask task, String actionCategory) {
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.SLOT_KEY, task.getSlotKey());
            param.put(SessionData.ParamKey.ACTION_CATEGORY, actionCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Any other load type falls to ad_get. A request's reports and its load and loaded calls reach
     * the same session only while the task's load type stays the same between them.
     */
    public static String resolveActionName(AdRequestTask task) {
        // load type 2 is a preload
        return task.getLoadType() == 2 ? SessionData.ActionCategory.PRELOAD : SessionData.ActionCategory.GET;
    }

    /**
     * Each entry is put in its own try, so one failing entry is skipped without losing the rest.
     * With org.json a null value removes the key, so entries with null values are absent from the
     * result.
     */
    public static JSONObject mapToJson(Map<String, String> params) {
        JSONObject param = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                param.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Fields of one fetched ad as used in the LOADED record's cache list. A put failure stops the
     * remaining fields, but what was already written is still returned.
     */
    public static JSONObject buildAdProductJson(AdnProduct product) {
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.SEARCH_ID, product.getSearchId());
            param.put(SessionData.ParamKey.PRE_SESSION_ID, product.getPreSessionId());
            param.put(SessionData.ParamKey.ADN_ID, product.getAdnId());
            param.put(SessionData.ParamKey.IDEA_ID, product.getIdeaId());
            param.put(SessionData.ParamKey.ADN_NODE_TYPE, product.getAdnNodeType());
            param.put(SessionData.ParamKey.PRIORITY, product.getPriority());
            param.put(SessionData.ParamKey.PRICE, product.getPrice());
            param.put(SessionData.ParamKey.CURRENCY, product.getCurrency());
            param.put(SessionData.ParamKey.PLACEMENT_ID, product.getPlacementId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Records the REQUEST_ENQUIRY_PRICE phase. The record holds the request id, winnerResult under
     * quote_price_adn_id, node type, priority, from under bidding_from, and a request_adn_info
     * array with the placement and ADN id of each entry in adnInfoList. adnInfoList must be
     * non-null, because the loop has no null check and only JSONException is caught.
     */
    public static void reportRequestEnquiryPrice(AdRequestTask task, String requestId, int adnNodeType, int priority, List<AdnInfo> adnInfoList,
                                                 int winnerResult, int from) {
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.REQUEST_ID, requestId);
            param.put(SessionData.ParamKey.QUOTE_PRICE_ADN_ID, winnerResult);
            param.put(SessionData.ParamKey.ADN_NODE_TYPE, adnNodeType);
            param.put(SessionData.ParamKey.PRIORITY, priority);
            param.put(SessionData.ParamKey.BIDDING_FROM, from);
            JSONArray adnArray = new JSONArray();
            for (AdnInfo info : adnInfoList) {
                JSONObject adnObj = new JSONObject();
                adnObj.put(SessionData.ParamKey.PLACEMENT_ID, info.getPlacementId());
                adnObj.put(SessionData.ParamKey.ADN_ID, info.getAdnId());
                adnArray.put(adnObj);
            }
            param.put(SessionData.ParamKey.REQUEST_ADN_INFO, adnArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String statsId = joinStatsKey(resolveActionName(task), task.getTaskId());
        task.getAdEngine().getSessionStats().recordSessionAction(statsId, SessionData.PhaseName.REQUEST_ENQUIRY_PRICE, param);
    }

    /**
     * Passes winnerResult both as quote_price_adn_id and as bidding_from.
     */
    public static void reportRequestEnquiryPriceSimple(AdRequestTask task, String requestId, int adnNodeType, int priority, List<AdnInfo> adnInfoList,
                                                       int winnerResult) {
        reportRequestEnquiryPrice(task, requestId, adnNodeType, priority, adnInfoList, winnerResult, winnerResult);
    }

    /**
     * Records RECEIVE_ENQUIRY_PRICE. search_price_id is written only for a non-empty searchId and
     * adn_price_info only for a non-null priceInfo, so those keys are absent rather than empty.
     */
    public static void reportReceiveEnquiryPrice(AdRequestTask task, String requestId, int status, int adnNodeType,
                                                 int priority, String searchId, JSONArray priceInfo, int winnerRequestResult, int from) {
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.REQUEST_ID, requestId);
            param.put(SessionData.ParamKey.QUOTE_PRICE_ADN_ID, winnerRequestResult);
            param.put(SessionData.ParamKey.ADN_NODE_TYPE, adnNodeType);
            param.put(SessionData.ParamKey.PRIORITY, priority);
            param.put(SessionData.ParamKey.STATUS, status);
            param.put(SessionData.ParamKey.BIDDING_FROM, from);
            if (StringUtils2.isNotEmpty(searchId)) {
                param.put(SessionData.ParamKey.SEARCH_PRICE_ID, searchId);
            }
            if (priceInfo != null) {
                param.put(SessionData.ParamKey.ADN_PRICE_INFO, priceInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String statsId = joinStatsKey(resolveActionName(task), task.getTaskId());
        task.getAdEngine().getSessionStats().recordSessionAction(statsId, SessionData.PhaseName.RECEIVE_ENQUIRY_PRICE, param);
    }

    /**
     * Passes winnerRequestResult both as quote_price_adn_id and as bidding_from.
     */
    public static void reportReceiveEnquiryPriceSimple(AdRequestTask task, String requestId, int status, int adnNodeType, int priority,
                                                       String searchId, JSONArray priceInfo, int winnerRequestResult) {
        reportReceiveEnquiryPrice(task, requestId, status, adnNodeType, priority, searchId, priceInfo, winnerRequestResult, winnerRequestResult);
    }

    /**
     * Builds the same record as reportAdEventWithBidding, without bidding_from.
     */
    public static void reportAdEvent(AdRequestTask task, String reqType, String phaseType, AdnInfo adnInfo) {
        reportAdEventWithBidding(task, reqType, phaseType, adnInfo, false);
    }

    /**
     * The reqType string goes under request_id. When needBidFrom is set, the ADN id is written a
     * second time under bidding_from. phaseType is recorded as given, so the caller chooses which
     * phase this event represents.
     */
    public static void reportAdEventWithBidding(AdRequestTask task, String reqType, String phaseType, AdnInfo adnInfo, boolean needBidFrom) {
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.ADN_ID, adnInfo.getAdnId());
            param.put(SessionData.ParamKey.ADN_NODE_TYPE, adnInfo.getNodeType());
            param.put(SessionData.ParamKey.PRIORITY, adnInfo.getPriority());
            param.put(SessionData.ParamKey.PLACEMENT_ID, adnInfo.getPlacementId());
            param.put(SessionData.ParamKey.REQUEST_ID, reqType);
            if (needBidFrom) {
                param.put(SessionData.ParamKey.BIDDING_FROM, adnInfo.getAdnId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sessionName = joinStatsKey(resolveActionName(task), task.getTaskId());
        task.getAdEngine().getSessionStats().recordSessionAction(sessionName, phaseType, param);
    }

    /**
     * Builds the same record as reportAdnAdInfoWithBidding, without bidding_from.
     */
    public static void reportAdnAdInfo(AdRequestTask task, String reqType, String phaseType,
                                       AdnInfo adnInfo, int status, List<AdnAdapter> adapters) {
        reportAdnAdInfoWithBidding(task, reqType, phaseType, adnInfo, status, adapters, false);
    }

    /**
     * adn_ad_info lists the price, currency, ADN id, idea id and search id of each adapter's
     * product. request_id is written only inside the non-null adapters branch, so a null list
     * yields a record with only adn_id, status and, if requested, bidding_from.
     */
    public static void reportAdnAdInfoWithBidding(AdRequestTask task, String reqType, String phaseType,
                                                  AdnInfo adnInfo, int status, List<AdnAdapter> adapters, boolean needBidFrom) {
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.ADN_ID, adnInfo.getAdnId());
            param.put(SessionData.ParamKey.STATUS, status);
            if (needBidFrom) {
                param.put(SessionData.ParamKey.BIDDING_FROM, adnInfo.getAdnId());
            }
            if (adapters != null) {
                JSONArray adapterArray = new JSONArray();
                for (AdnAdapter adnAdapter : adapters) {
                    JSONObject adapterParam = new JSONObject();
                    adapterParam.put(SessionData.ParamKey.PRICE, adnAdapter.getAdnProduct().getPrice());
                    adapterParam.put(SessionData.ParamKey.CURRENCY, adnAdapter.getAdnProduct().getCurrency());
                    adapterParam.put(SessionData.ParamKey.ADN_ID, adnAdapter.getAdnProduct().getAdnId());
                    adapterParam.put(SessionData.ParamKey.IDEA_ID, adnAdapter.getAdnProduct().getIdeaId());
                    adapterParam.put(SessionData.ParamKey.SEARCH_ID, adnAdapter.getAdnProduct().getSearchId());
                    adapterArray.put(adapterParam);
                }
                param.put(SessionData.ParamKey.ADN_AD_INFO, adapterArray);
                param.put(SessionData.ParamKey.REQUEST_ID, reqType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sessionName = joinStatsKey(resolveActionName(task), task.getTaskId());
        task.getAdEngine().getSessionStats().recordSessionAction(sessionName, phaseType, param);
    }

    /**
     * Takes products of the adn package's AdnProduct, not the imported ad package type. With a
     * null list the AUCTION record has no fields beyond the manager's action_type and timestamps,
     * not even status.
     */
    public static void reportAuction(AdRequestTask task, int status, List<com.elravo.sdk.business.adn.AdnProduct> bidResultInfoList) {
        JSONObject param = new JSONObject();
        // Bid result info
        if (bidResultInfoList != null) {
            JSONArray bidArrayInfo = new JSONArray();
            try {
                // A JSONException anywhere in the loop skips both bid_info and status, because
                // both puts follow the loop inside the same try.
                for (com.elravo.sdk.business.adn.AdnProduct bidResultInfo : bidResultInfoList) {
                    JSONObject biddingItem = new JSONObject();
                    biddingItem.put(SessionData.ParamKey.ADN_ID, bidResultInfo.getAdnInfo().getAdnId());
                    biddingItem.put(SessionData.ParamKey.PLACEMENT_ID, bidResultInfo.getAdnInfo().getPlacementId());
                    biddingItem.put(SessionData.ParamKey.IS_ASSIST, bidResultInfo.getAdnInfo().isAssist() ? 1 : 0);
                    biddingItem.put(SessionData.ParamKey.ASSIST_PRIORITY, bidResultInfo.getAdnInfo().getAssistPriority());
                    biddingItem.put(SessionData.ParamKey.GET_ASSET_STATUS, bidResultInfo.getStatus());
                    // Price details, including win_status, are present only for products that
                    // carry price info.
                    if (bidResultInfo.getPriceInfo() != null) {
                        biddingItem.put(SessionData.ParamKey.PRICE, bidResultInfo.getPriceInfo().getPrice());
                        biddingItem.put(SessionData.ParamKey.CURRENCY, bidResultInfo.getPriceInfo().getCurrency());
                        biddingItem.put(SessionData.ParamKey.SEARCH_ID, bidResultInfo.getPriceInfo().getSearchId());
                        biddingItem.put(SessionData.ParamKey.IDEA_ID, bidResultInfo.getPriceInfo().getIdeaId());
                        biddingItem.put(SessionData.ParamKey.GET_ASSET_SEQUENCE, bidResultInfo.getPriceInfo().getAssetSequence());
                        // An asset sequence of 0 marks the winner: sequence 0 gives win_status 1,
                        // and any other sequence gives 0.
                        biddingItem.put(SessionData.ParamKey.WIN_STATUS, bidResultInfo.getPriceInfo().getAssetSequence() == 0 ? 1 : 0);
                    }
                    bidArrayInfo.put(biddingItem);
                }
                param.put(SessionData.ParamKey.BID_INFO, bidArrayInfo);
                param.put(SessionData.ParamKey.STATUS, status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String sessionName = joinStatsKey(resolveActionName(task), task.getTaskId());
        task.getAdEngine().getSessionStats().recordSessionAction(sessionName, SessionData.PhaseName.AUCTION, param);
    }

    /**
     * Opens the request session. The engine's common params map becomes common_param, and the slot
     * key with the action name becomes pub_param. A LOAD record with no extra fields is then
     * added. startSession replaces any existing session under the same key, so a second call for
     * one task discards the earlier records.
     */
    public static void reportAdLoad(AdRequestTask task) {
        String actionName = resolveActionName(task);
        String statsId = joinStatsKey(actionName, task.getTaskId());
        JSONObject commonParam = mapToJson(task.getAdEngine().getCommonParamsModel().getParams());
        JSONObject pubParam = buildSlotActionInfo(task, actionName);
        task.getAdEngine().getSessionStats().startSession(statsId, commonParam, pubParam);
        // A null param is accepted here; the manager substitutes an empty object before adding
        // action_type.
        task.getAdEngine().getSessionStats().recordSessionAction(statsId, SessionData.PhaseName.LOAD, null);
    }

    /**
     * Closes the session opened by reportAdLoad. It records LOADED with the status and a cache
     * list, then ends the session with the task's session id so a save can write it out.
     */
    public static void reportAdLoaded(AdRequestTask task, int status, List<AdnAdapter> validAdnAdapters) {
        SessionStatsManager manager = task.getAdEngine().getSessionStats();
        // Without a manager there is nowhere to record, so the event is logged and dropped.
        if (manager == null) {
            LogUtil.log("Noah-Core", "SessionStats", "Sdk maybe not init finished, SessionStatsManager invalidate");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.STATUS, status);
            IAdCacheStrategy cacheStrategy = task.getAdEngine().getAdCacheStrategy();
            // The cache list holds the adapters fetched by this request first, marked loaded true,
            // then the adapters the cache strategy holds for the slot, marked loaded false. With
            // no cache strategy only the first group appears.
            JSONArray adInfoJsonArray = new JSONArray();
            if (validAdnAdapters != null) {
                for (AdnAdapter adnAdapter : validAdnAdapters) {
                    JSONObject adJson = buildAdProductJson(adnAdapter.getAdnProduct());
                    adJson.put(SessionData.ParamKey.LOADED, true);
                    adInfoJsonArray.put(adJson);
                }
            }
            if (cacheStrategy != null) {
                List<AdnAdapter> cacheAdapterList = cacheStrategy.getCachedAdapters(task.getSlotKey());
                if (cacheAdapterList != null) {
                    for (AdnAdapter adnAdapter : cacheAdapterList) {
                        JSONObject adJson = buildAdProductJson(adnAdapter.getAdnProduct());
                        adJson.put(SessionData.ParamKey.LOADED, false);
                        adInfoJsonArray.put(adJson);
                    }
                }
            } else {
                LogUtil.log("Noah-Core", "SessionStats", "Sdk maybe not init finished, IAdCacheStrategy invalidate");
            }
            param.put(SessionData.ParamKey.CACHE, adInfoJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The record is posted before the end, so LOADED is inside the session that endSession
        // marks finished. checkSave inside endSession may write out and remove the session, after
        // which a later record for this key would find no session.
        String statsId = joinStatsKey(resolveActionName(task), task.getTaskId());
        manager.recordSessionAction(statsId, SessionData.PhaseName.LOADED, param);
        manager.endSession(statsId, task.getSessionId());
    }

    /**
     * Builds a standalone session for one product event. The key is reqType plus the task id
     * rather than the load or get action name, so the request session is never touched.
     * finishSession starts it with fresh common and public parameters, records phaseType with the
     * product's ADN, pricing, type, placement and asset receive time, then ends it with the task's
     * session id.
     */
    public static void reportAdProductEvent(AdRequestTask task, String reqType, String phaseType, AdnAdapter adapter) {
        JSONObject bigParam = mapToJson(task.getAdEngine().getCommonParamsModel().getParams());
        JSONObject smallParam = buildSlotActionInfo(task, reqType);
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.ADN_ID, adapter.getAdnProduct().getAdnId());
            param.put(SessionData.ParamKey.SEARCH_ID, adapter.getAdnProduct().getSearchId());
            param.put(SessionData.ParamKey.IDEA_ID, adapter.getAdnProduct().getIdeaId());
            param.put(SessionData.ParamKey.ADN_NODE_TYPE, adapter.getAdnProduct().getAdnNodeType());
            param.put(SessionData.ParamKey.PRICE, adapter.getAdnProduct().getPrice());
            param.put(SessionData.ParamKey.CURRENCY, adapter.getAdnProduct().getCurrency());
            param.put(SessionData.ParamKey.PRIORITY, adapter.getAdnProduct().getPriority());
            param.put(SessionData.ParamKey.AD_TYPE, adapter.getAdnProduct().getAdType());
            param.put(SessionData.ParamKey.PLACEMENT_ID, adapter.getAdnProduct().getPlacementId());
            param.put(SessionData.ParamKey.ASSET_RECEIVE_TIMESTAMP, adapter.getAdnProduct().getAssetReceiveTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sessionName = joinStatsKey(reqType, task.getTaskId());
        task.getAdEngine().getSessionStats().finishSession(sessionName, task.getSessionId(), phaseType, bigParam, smallParam, param);
    }

    /**
     * Same flow as reportAdProductEvent, except that the record has no price or currency and the
     * adapter comes before reqType in the parameters.
     */
    public static void reportAdProductPhaseEvent(AdRequestTask task, AdnAdapter adapter, String reqType, String phaseType) {
        JSONObject bigParam = mapToJson(task.getAdEngine().getCommonParamsModel().getParams());
        JSONObject smallParam = buildSlotActionInfo(task, reqType);
        JSONObject param = new JSONObject();
        try {
            param.put(SessionData.ParamKey.ADN_ID, adapter.getAdnProduct().getAdnId());
            param.put(SessionData.ParamKey.SEARCH_ID, adapter.getAdnProduct().getSearchId());
            param.put(SessionData.ParamKey.IDEA_ID, adapter.getAdnProduct().getIdeaId());
            param.put(SessionData.ParamKey.ADN_NODE_TYPE, adapter.getAdnProduct().getAdnNodeType());
            param.put(SessionData.ParamKey.PRIORITY, adapter.getAdnProduct().getPriority());
            param.put(SessionData.ParamKey.AD_TYPE, adapter.getAdnProduct().getAdType());
            param.put(SessionData.ParamKey.PLACEMENT_ID, adapter.getAdnProduct().getPlacementId());
            param.put(SessionData.ParamKey.ASSET_RECEIVE_TIMESTAMP, adapter.getAdnProduct().getAssetReceiveTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sessionName = joinStatsKey(reqType, task.getTaskId());
        task.getAdEngine().getSessionStats().finishSession(sessionName, task.getSessionId(), phaseType, bigParam, smallParam, param);
    }
}
