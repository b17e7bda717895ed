/*
 * Runs one ad request for a slot by turning the server's mediation config into an ordered list of
 * fetch nodes and trying them one at a time. execute goes through prepareFetch, which checks the
 * config, builds either one local-cache node or waterfall and bidding nodes, and starts the first
 * node. Nodes report back through onLoaded and onFailed. A failure moves nodeIndex on to the next
 * node, while any load result ends the request. nodes and nodeIndex are the cursor these callbacks
 * share, and onTimeout can still deliver an ad that is already waiting in a node's pending queue.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdFetchResult;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdFetchExecutor extends AbsFetchAdExecutor {
    private static final String LOG_TAG = "FetchAdExecutor";

    /**
     * Nodes in the order they are tried. This stays null until prepareFetch builds it, which is
     * why fetchNextNode and selectReadyAd both check for null.
     */
    private List<FetchAdNode> nodes;
    /**
     * Count of nodes already started, so the next node to try is nodes.get(nodeIndex).
     */
    private int nodeIndex = 0;

    public AdFetchExecutor(AdRequestTask adTask, AdRequestParams requestParams) {
        super(adTask, requestParams);
    }

    @Override
    public void execute() {
        // prepareFetch only reports setup failures that happen right away; once a node has
        // started, the outcome arrives later through onLoaded or onFailed.
        AdFetchResult ret = prepareFetch();
        if (!ret.success) {
            notifyFailure(ret.error);
        }
    }

    @Override
    public void onLoaded(AdRequestTask adTask, FetchAdNode fetchAdNode, List<AdnAdapter> dataList) {
        // Results that arrive after the timeout are dropped, because onTimeout has already taken
        // over the request.
        if (isTimedOut()) {
            return;
        }

        // An empty list does not fall through to later nodes, unlike onFailed; it ends the request
        // with NO_FILL.
        if (dataList.size() > 0) {
            notifySuccess(dataList);
        } else {
            notifyFailure(AdError.NO_FILL);
        }
    }

    @Override
    public void onFailed(AdRequestTask adTask, FetchAdNode fetchAdNode, AdError adError) {
        if (isTimedOut()) {
            return;
        }

        // A failed node hands over to the next one. The error surfaces only when every node has
        // been started, and UNKNOWN is used in place of a null error.
        if (!fetchNextNode()) {
            notifyFailure(adError == null ? AdError.UNKNOWN : adError);
        }
    }

    @Override
    protected void onTimeout() {
        // An ad that a node has prepared but not yet used is delivered instead of letting the
        // timeout fail the request.
        boolean isShowingCachedAd = selectReadyAd();
        if (!isShowingCachedAd) {
            super.onTimeout();
        }
    }

    private AdFetchResult prepareFetch() {
        ServerConfig serverConfig = adTask.getAdEngine().getConfig();
        JSONArray mediations = serverConfig.getMediationConfig(adTask.getSlotKey());
        AdFetchResult result = new AdFetchResult();
        // The error is built up front and returned even on success; it is only meaningful when
        // result.success is false.
        AdError error = new AdError(1002);

        boolean success = false;
        // Any sub code other than 200 from checkMediationConfig is copied into the error, and no
        // nodes are built.
        int subCode = checkMediationConfig(mediations, serverConfig);
        if (subCode != 200) {
            error.setErrorSubCode(subCode);
        } else {
            int slotType = serverConfig.getSlotType(adTask.getSlotKey());
            String sdkVersion = serverConfig.getSdkVersion(adTask.getSlotKey());
            // Cacheable tasks take only the local-cache path and never build network nodes here.
            if (adTask.isCacheable()) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), LOG_TAG, "read ad from local database");
                nodes = buildLocalCacheNodes(slotType, sdkVersion, mediations);
            } else {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), LOG_TAG, "fetch ad with adn");
                nodes = buildNodes(slotType, sdkVersion, mediations);
            }

            // An empty node list gets sub code 10018. On the local path this also happens when the
            // local_cache switch is off. If the first node cannot be started, 10019 is used
            // instead.
            if (nodes.size() <= 0) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), LOG_TAG, "fetch ad node size:" + nodes.size());
                error.setErrorSubCode(10018);
            } else {
                success = fetchNextNode();
                if (!success) {
                    error.setErrorSubCode(10019);
                }
            }
        }
        result.success = success;
        result.error = error;
        return result;
    }

    private boolean fetchNextNode() {
        // Returns false once nodeIndex reaches nodes.size(); this is how onFailed learns that the
        // list is used up.
        if (nodes == null || nodeIndex < 0 || nodeIndex >= nodes.size()) {
            return false;
        }

        // nodeIndex is advanced before fetch runs, so a failure that reaches onFailed while fetch
        // is still running starts the following node rather than the same one. With three nodes,
        // the first call fetches index 0 and leaves nodeIndex at 1.
        int index = ++nodeIndex;
        FetchAdNode node = nodes.get(index - 1);
        // For a WaterfallFetchAdNode, fetch can block this thread for up to 10 seconds while its
        // ADN creation finishes.
        node.fetch();
        return true;
    }

    private List<FetchAdNode> buildNodes(int slotType, String sdkVersion, JSONArray mediations) {

        List<FetchAdNode> allFetchNodes = new ArrayList<FetchAdNode>();
        JSONObject adapterConfig;
        // Each mediation entry becomes at most one node. Entries with no enabled ADNs, or with an
        // adn_node_type other than 1 (waterfall) or 2 (bidding), are dropped.
        int len = mediations.length();
        for (int i = 0; i < len; i++) {
            int nodeType, nodePosition;
            FetchAdNode fetchAdNode = null;
            adapterConfig = mediations.optJSONObject(i);

            List<AdnInfo> infoList = parseAdapterConfigs(slotType, sdkVersion, adapterConfig);
            if (infoList.size() <= 0) {
                continue;
            }
            nodeType = adapterConfig.optInt("adn_node_type");
            nodePosition = adapterConfig.optInt("priority");
            if (1 == nodeType) {
                // Building a waterfall node starts its asynchronous ADN creation at once, so
                // creation begins for every waterfall node while this list is built, before any
                // node is fetched.
                fetchAdNode = new WaterfallFetchAdNode(nodePosition, adTask, this, infoList);
            } else if (2 == nodeType) {
                fetchAdNode = new BiddingFetchAdNode(nodePosition, adTask, this, infoList);
            }
            if (fetchAdNode != null) {
                allFetchNodes.add(fetchAdNode);
            }
        }

        // Sorted ascending by each node's getNodeType value; the priority value only reaches the
        // node as its position argument.
        Collections.sort(allFetchNodes, new Comparator<FetchAdNode>() {
            @Override
            public int compare(FetchAdNode o1, FetchAdNode o2) {
                return o1.getNodeType() < o2.getNodeType() ? -1 : 1;
            }

        });

        return allFetchNodes;
    }

    private List<FetchAdNode> buildLocalCacheNodes(int slotType, String sdkVersion, JSONArray mediations) {
        List<FetchAdNode> nodes = new ArrayList<FetchAdNode>();
        ServerConfig serverConfig = adTask.getAdEngine().getConfig();
        // The server-wide local_cache switch gates the whole local path. Any value other than 1,
        // including a missing key (default -1), yields no nodes.
        if (serverConfig.getIntOrDefault("local_cache", -1) != 1) {
            return nodes;
        }

        JSONObject adapterConfig;
        List<AdnInfo> allInfos = new ArrayList<AdnInfo>();

        int mlen = mediations.length();
        for (int i = 0; i < mlen; i++) {
            adapterConfig = mediations.optJSONObject(i);

            List<AdnInfo> infoList = parseAdapterConfigs(slotType, sdkVersion, adapterConfig);
            int len = infoList.size();
            for (int j = 0; j < len; j++) {
                AdnInfo adnInfo = infoList.get(j);
                // Only infos whose slot type is 1 are kept, collected from all mediation entries
                // together.
                if (adnInfo.getSlotType() == 1) {
                    allInfos.add(adnInfo);
                }
            }
        }
        // One ReadLocalNode is created even when allInfos is empty, so the list then has size 1,
        // not 0.
        FetchAdNode fetchAdNode = new ReadLocalNode(adTask, this, allInfos);
        nodes.add(fetchAdNode);

        return nodes;
    }

    /**
     * Returns an empty list when the entry is null, has no adns array, or has an adn_node_type or
     * priority that is zero, negative or missing; optInt yields 0 for a missing key.
     */
    private List<AdnInfo> parseAdapterConfigs(int slotType, String sdkVersion, JSONObject mediation) {
        List<AdnInfo> infoList = new ArrayList<AdnInfo>();
        if (mediation == null) {
            return infoList;
        }

        int nodeType = mediation.optInt("adn_node_type");
        if (nodeType <= 0) {
            return infoList;
        }

        // This priority value is what each info stores as its mediation type.
        int mediationType = mediation.optInt("priority");
        if (mediationType <= 0) {
            return infoList;
        }

        JSONArray adns = mediation.optJSONArray("adns");
        if (adns == null) {
            return infoList;
        }

        // Each info takes slot-level values: the slot key as its SDK name, a load count looked up
        // by slot key and ADN id, and the slot's hc_price_rate, which defaults to 100.
        ServerConfig config = adTask.getAdEngine().getConfig();
        int len = adns.length();
        JSONObject adapterConfig;
        for (int i = 0; i < len; i++) {
            adapterConfig = adns.optJSONObject(i);
            if (adapterConfig != null) {
                AdnInfo info = new AdnInfo(adapterConfig);
                info.setSlotType(slotType);
                info.setSdkVersion(sdkVersion);
                info.setNodeType(nodeType);
                info.setMediationType(mediationType);
                info.setSdkName(adTask.getSlotKey());
                info.setLoadCount(config.getStringByPair(info.getSdkName(), info.getAdnId()));
                info.setExchangeRate(config.getIntInGroup(adTask.getSlotKey(), "hc_price_rate", 100));
                if (info.isEnabled()) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    private boolean selectReadyAd() {
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }

        ServerConfig serverConfig = adTask.getAdEngine().getConfig();
        // select_ready_ad_open defaults to 1, so this fallback is on unless the slot config sets
        // another value.
        boolean isSelectReadyAdOpen = serverConfig.getIntInGroup(adTask.getSlotKey(), "select_ready_ad_open", 1) == 1;

        if (!isSelectReadyAdOpen) {
            return false;
        }

        // Nodes are scanned in trial order, and the first pending product with a non-null adapter
        // wins. Only that one ad is delivered and recorded.
        for (FetchAdNode node : nodes) {
            Queue<AdnProduct> readyAds = node.getPendingAds();
            if (readyAds == null) {
                continue;
            }
            for (AdnProduct adProduct : readyAds) {
                AdnAdapter ad = adProduct.getAdAdapter();
                if (ad != null) {
                    List<AdnAdapter> result = new ArrayList<AdnAdapter>();
                    result.add(ad);
                    notifySuccess(result);
                    AdStatsReporter.reportAdRecord(adTask, ad);
                    return true;
                }
            }
        }
        return false;
    }
}
