/*
 * Runs an ad fetch for one slot as a waterfall of nodes read from the slot's mediation config,
 * with two nodes fetching at once. prepareFetch checks the config. buildNodeQueue turns each entry
 * into a bidding or concurrent node ordered by getNodeType, and selectNodes starts the first two
 * as primary and secondary. onFailed promotes or replaces nodes from the pending queue, and
 * onLoaded and onFailed call finishFetch when the remaining nodes report ready. finishFetch picks
 * the node with the higher max price, reports its best adapters, and passes the floor price to
 * both nodes.
 */
package com.elravo.sdk.business.fetchad;

import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdFetchResult;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.stats.webanalytics.WaStatsEvents;
import com.elravo.sdk.util.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class HcFetchAdExecutor extends AbsFetchAdExecutor {

    /**
     * Load types sent with the fetch report: 1 when finished from onLoaded, 2 when the primary
     * failed with nothing left to replace it, and 3 when the secondary did.
     */
    private static final int LOAD_TYPE_BOTH = 1;
    private static final int LOAD_TYPE_SECOND = 2;
    private static final int LOAD_TYPE_FALLBACK = 3;

    private static final String TAG8 = "HCFetchAdExecutor";
    /**
     * Replaced in prepareFetch by the built queue. Nodes are polled from it as primary, secondary
     * and replacements, so its final size is the number never used.
     */
    private Queue<FetchAdNode> pendingNodes = new ArrayDeque<>();
    /**
     * Queue size right after building, used to report how many nodes were taken.
     */
    private int totalNodeCount;
    private FetchAdNode primaryNode;
    private FetchAdNode secondaryNode;
    private long startTime;

    public HcFetchAdExecutor(AdRequestTask adTask, AdRequestParams adRequestParams) {
        super(adTask, adRequestParams);
    }

    @Override
    public void execute() {
        // Uptime at start, used for the elapsed time that finishFetch reports.
        startTime = SystemClock.uptimeMillis();
        AdFetchResult fetchResult = prepareFetch();
        if (fetchResult.success) {
            WaStatsEvents.reportFetchResult(adTask, "start", -1, null, -1L, -1);
            // Reached only when selectNodes started at least one node.
            startTimeout();
        } else {
            notifyFailure(fetchResult.error);
        }
    }

    @Override
    public void onLoaded(AdRequestTask engine, FetchAdNode node, List<AdnAdapter> ads) {
        WaStatsEvents.reportNodeFetch(engine, "loaded", node);
        // An empty slot counts as ready, so with a single node its own readiness decides.
        if (isNodeReady(primaryNode) && isNodeReady(secondaryNode)) {
            finishFetch(LOAD_TYPE_BOTH);
        }
    }

    @Override
    public void onFailed(AdRequestTask engine, FetchAdNode node, AdError adError) {
        WaStatsEvents.reportNodeFetch(engine, adError == null ? "null" : String.valueOf(adError.getErrorCode()), node);
        boolean noMoreNodeCanLoad = false;
        // Nodes are compared by identity. A failure from a node that is neither the current
        // primary nor the secondary only produces the stats event.
        final boolean isPrimaryFailed = primaryNode == node;
        final boolean isSecondFailed = secondaryNode == node;
        // Example with A, B and C queued: A is primary and B secondary. If A fails, B becomes
        // primary and C starts as secondary. If C then fails with the queue empty, finishFetch
        // runs with type 3 once B is ready.
        if (isPrimaryFailed) {
            if (secondaryNode == null) {
                // With no secondary, a primary failure ends the whole fetch with NO_FILL.
                noMoreNodeCanLoad = true;
            } else {
                FetchAdNode seqNode = pendingNodes.poll();
                if (seqNode == null) {
                    // If the secondary is not ready, nothing is done here.
                    if (isNodeReady(secondaryNode)) {
                        finishFetch(LOAD_TYPE_SECOND);
                    }
                } else {
                    primaryNode = secondaryNode;
                    secondaryNode = seqNode;
                    seqNode.fetch();
                }
            }
        } else if (isSecondFailed) {
            FetchAdNode seqNode = pendingNodes.poll();
            if (seqNode == null) {
                if (isNodeReady(primaryNode)) {
                    finishFetch(LOAD_TYPE_FALLBACK);
                }
            } else {
                secondaryNode = seqNode;
                seqNode.fetch();
            }

        }
        if (noMoreNodeCanLoad) {
            notifyFailure(AdError.NO_FILL);
        }
    }

    private AdFetchResult prepareFetch() {
        ServerConfig config = adTask.getAdEngine().getConfig();
        JSONArray nodesMeta = config.getJsonArray(adTask.getSlotKey());
        AdFetchResult fetchResult = new AdFetchResult();
        // This error object, with 1002, is attached on every path, even on success. Its sub code
        // tells which step failed: the config check's own code, 10018 for no usable node, or 10019
        // when no node could start.
        AdError error = new AdError(1002);
        int configCheckResult = checkMediationConfig(nodesMeta, config);
        boolean success = false;
        if (configCheckResult != 200) {
            error.setErrorSubCode(configCheckResult);
        } else {
            // Slot type and version for every AdnInfo come from the slot's int and string config
            // entries.
            pendingNodes = buildNodeQueue(config.getIntByName(adTask.getSlotKey()), config.getStringByName(adTask.getSlotKey()), nodesMeta);
            if (pendingNodes.size() <= 0) {
                LogUtil.info("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), "FetchAdExecutor", "fetch ad node size:" + pendingNodes.size());
                error.setErrorSubCode(10018);
            } else {
                totalNodeCount = pendingNodes.size();
                success = selectNodes();
                if (!success) {
                    error.setErrorSubCode(10019);
                }
            }
        }
        fetchResult.success = success;
        fetchResult.error = error;
        return fetchResult;
    }

    private Queue<FetchAdNode> buildNodeQueue(int adType, String version, JSONArray mediationConfig) {
        List<FetchAdNode> tempList = new ArrayList<>();

        JSONObject mediationConfigItem;
        for (int index = 0; index < mediationConfig.length(); ++index) {
            mediationConfigItem = mediationConfig.optJSONObject(index);
            int nodeType = resolveNodeType(mediationConfigItem);
            // resolveNodeType returns -1 only when the entry has no "adns" array, so such entries
            // are skipped.
            if (nodeType > 0) {
                List<AdnInfo> adnInfos = parseAdnConfigs(adType, version, mediationConfigItem, nodeType);
                if (adnInfos.size() > 0) {
                    // The "priority" value is passed as the node's first constructor argument; the
                    // resolved type only picks the node class.
                    int mediationType = mediationConfigItem.optInt("priority");

                    FetchAdNode fetchAdNode = null;
                    // Type 4 builds an HCBiddingFetchAdNode and type 3 a ConcurrentFetchAdNode.
                    if (4 == nodeType) {
                        fetchAdNode = new HCBiddingFetchAdNode(mediationType, adTask, this, adnInfos);
                    } else if (3 == nodeType) {
                        fetchAdNode = new ConcurrentFetchAdNode(mediationType, adTask, this, adnInfos);
                    }
                    if (fetchAdNode != null) {
                        tempList.add(fetchAdNode);
                    }
                }
            }
        }

        Collections.sort(tempList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareNodes((FetchAdNode) lhs, (FetchAdNode) rhs);
            }

            public int compareNodes(FetchAdNode lhs, FetchAdNode rhs) {
                // Lower getNodeType values come first in the queue.
                if (lhs.getNodeType() < rhs.getNodeType()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        Queue<FetchAdNode> queue = new ArrayDeque<>();
        for (FetchAdNode node : tempList) {
            queue.offer(node);
        }

        return queue;
    }

    private List<AdnInfo> parseAdnConfigs(int adType, String version, JSONObject mediationConfigItem, int nodeType) {
        List<AdnInfo> adnInfoList = new ArrayList<>();
        // A missing object, a priority of zero or less, or a missing "adns" array yields an empty
        // list, so no node is built.
        if (mediationConfigItem == null) {
            return adnInfoList;
        }
        int mediationType = mediationConfigItem.optInt("priority");
        if (mediationType <= 0) {
            return adnInfoList;
        }
        JSONArray adnConfig = mediationConfigItem.optJSONArray("adns");
        if (adnConfig == null) {
            return adnInfoList;
        }

        AdnInfo adnInfo;
        for (int adnIndex = 0; adnIndex < adnConfig.length(); ++adnIndex) {
            JSONObject adnConfigItem = adnConfig.optJSONObject(adnIndex);
            if (adnConfigItem != null) {
                adnInfo = new AdnInfo(adnConfigItem);
                adnInfo.setSlotType(adType);
                adnInfo.setSdkVersion(version);
                adnInfo.setNodeType(nodeType);
                adnInfo.setMediationType(mediationType);
                adnInfo.setSdkName(adTask.getSlotKey());
                // Each AdnInfo gets the slot key as its SDK name and the slot's "hc_price_rate"
                // setting as exchange rate, 100 when unset. Disabled adns are dropped after being
                // filled in.
                adnInfo.setExchangeRate(adTask.getAdEngine().getConfig().getIntInGroup(adTask.getSlotKey(), "hc_price_rate", 100));
                if (adnInfo.isEnabled()) {
                    adnInfoList.add(adnInfo);
                }
            }
        }
        return adnInfoList;
    }

    private int resolveNodeType(JSONObject mediationConfigItem) {
        JSONArray adnConfig = mediationConfigItem.optJSONArray("adns");
        if (adnConfig == null) {
            return -1;
        }

        // Any adn whose bid type is not 4 makes this a type-4 node
        for (int j = 0; j < adnConfig.length(); ++j) {
            JSONObject adnConfigItem = adnConfig.optJSONObject(j);
            if (adnConfigItem != null) {
                // A missing "adn_bid_type" reads as -1 and so also yields 4. An empty array, or
                // one with only bid type 4 or null entries, yields 3. Example: [4, 4] gives 3 and
                // [4, 1] gives 4.
                int adNodeType = adnConfigItem.optInt("adn_bid_type", -1);
                if (adNodeType != 4) {
                    return 4;
                }
            }
        }
        return 3;
    }

    private boolean selectNodes() {
        if (pendingNodes == null || pendingNodes.isEmpty()) {
            return false;
        }

        // The first two nodes in sorted order fetch at the same time; secondary stays null when
        // only one node was built.
        primaryNode = pendingNodes.poll();
        secondaryNode = pendingNodes.poll();

        primaryNode.fetch();
        if (secondaryNode != null) {
            secondaryNode.fetch();
        }
        return true;
    }

    private void finishFetch(int loadType) {
        // Ties go to the primary. A node without node info counts as -1, so an absent primary info
        // against a secondary max price of 0.5 picks the secondary.
        FetchAdNode winNode = getNodePrice(primaryNode) >= getNodePrice(secondaryNode) ? primaryNode : secondaryNode;
        AdnAdapter winAdn = null;
        // Adapters are polled only from the winning node. The whole list is reported and its first
        // entry is logged as the winner.
        List<AdnAdapter> adns = getNodeAdapters(winNode);
        if (adns != null && adns.size() > 0) {
            winAdn = adns.get(0);
            notifySuccess(adns);
        } else {
            notifyFailure(AdError.NO_FILL);
        }

        // The slot's "floor_price" setting, -1.0 when unset, goes to both nodes' node info after
        // the result is sent.
        applyFloorPrice(primaryNode);
        applyFloorPrice(secondaryNode);

        // The report carries the uptime elapsed since execute and the number of nodes taken from
        // the queue. Example: four built and one still queued reports 3.
        WaStatsEvents.reportFetchResult(adTask, winAdn != null ? "loaded" : "error",
                loadType, winAdn, SystemClock.uptimeMillis() - startTime, totalNodeCount - pendingNodes.size());
    }

    private boolean isNodeReady(FetchAdNode node) {
        // A missing node or node info counts as ready, as does node info marked cancelled.
        AdnNodeInfo nodeInfo = node == null ? null : node.getNodeInfo();
        return nodeInfo == null || nodeInfo.isCancelled();
    }

    private double getNodePrice(FetchAdNode node) {
        AdnNodeInfo nodeInfo = node == null ? null : node.getNodeInfo();
        return nodeInfo == null ? -1 : nodeInfo.getMaxPrice();
    }

    private void applyFloorPrice(FetchAdNode node) {
        AdnNodeInfo nodeInfo = node == null ? null : node.getNodeInfo();
        double floorPrice = adTask.getAdEngine().getConfig().getDouble(adTask.getSlotKey(), "floor_price", -1.0);
        if (nodeInfo != null) {
            nodeInfo.cacheAdsAbove(floorPrice);
        }
    }

    private List<AdnAdapter> getNodeAdapters(FetchAdNode node) {
        AdnNodeInfo nodeInfo = node == null ? null : node.getNodeInfo();
        return nodeInfo == null ? null : nodeInfo.pollBestAdapters();
    }

}
