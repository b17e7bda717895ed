/*
 * Runs a serial mediation step driven by the task's ISdkDrivePolicy. The constructor queues one
 * product per enabled ADN from the first config group, in config order. ADNs are loaded one at a
 * time: a load that returns adapters ends the step with success, while a failure or empty result
 * starts the next ADN. When the policy distributes timeouts, each ADN also gets its own timer,
 * bounded by the task's remaining time, and expiry moves on to the next ADN. currentAdn marks the
 * one load whose result still counts, so late results are only reported to the policy. NO_FILL is
 * reported when the queue or the time runs out.
 */
package com.elravo.sdk.business.fetchad;

import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.api.ISdkDrivePolicy;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 串行聚合节点
 *
 */
public class TypeThreeFetchAdNode extends AbsFetchAdExecutor {
    private static final int DEFAULT_TIMEOUT = 3000; // 默认超时3s
    private static final String TAG = "HCSinSerExe";
    private ISdkDrivePolicy drivePolicy;
    /**
     * FIFO queue in config order, without ADNs that could not be created.
     */
    private Queue<AdnProduct> pendingQueue = new ArrayDeque<AdnProduct>();
    /**
     * The ADN currently loading whose result still counts.
     */
    private AdnProduct currentAdn;

    public TypeThreeFetchAdNode(AdRequestTask task, AdRequestParams params) {
        super(task, params);
        initQueue();
    }

    private void initQueue() {
        // Without a policy the queue stays empty, so the first fetch fails with NO_FILL and
        // loadAdn never runs with a null policy.
        ISdkDrivePolicy drivePolicy = adTask.getDrivePolicy();
        if (drivePolicy == null) {
            return;
        }

        this.drivePolicy = drivePolicy;

        ServerConfig config = adTask.getAdEngine().getConfig();
        JSONArray slotConfigs = config.getJsonArray(adTask.getSlotKey());
        int checkFailedCode = checkMediationConfig(slotConfigs, config);
        if (checkFailedCode != 200) {
            return;
        }
        int slotType = config.getIntByName(adTask.getSlotKey());

        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return;
        }

        // Only the first group in the slot config is used.
        List<AdnInfo> adnInfos = parseAdnConfigs(slotType, slotConfigs.optJSONObject(0));
        if (adnInfos.size() <= 0) {
            return;
        }
        for (AdnInfo adnInfo : adnInfos) {
            AdnProduct adnProduct = AdnCreator.createAdn(adnInfo, adTask);
            if (adnProduct == null) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "create adn failed or adn isSingleInstanceAdnAndAdnInUse");
                continue;
            }
            pendingQueue.offer(adnProduct);
        }
    }

    /**
     * 解析adn的配置参数
     *
     * @param slotType        广告位类型
     * @param adnsConfigOfGroup adn聚合组的配置
     * @return 该组的adn配置列表
     */
    private List<AdnInfo> parseAdnConfigs(int slotType, JSONObject adnsConfigOfGroup) {
        List<AdnInfo> list = new ArrayList<>();
        if (adnsConfigOfGroup == null) {
            return list;
        }

        // adns中的内容 这里只处理priority和adns的内容
        int priority = adnsConfigOfGroup.optInt("priority");
        // A missing priority reads as 0 through optInt and drops the whole group.
        if (priority <= 0) {
            return list;
        }

        JSONArray adns = adnsConfigOfGroup.optJSONArray("adns");
        if (adns == null) {
            return list;
        }

        for (int h = 0; h < adns.length(); h++) {
            JSONObject adnConfig = adns.optJSONObject(h);

            if (adnConfig != null) {
                AdnInfo adn = new AdnInfo(adnConfig);
                adn.setSlotType(slotType);
                adn.setPriority(priority);
                adn.setSlotKey(adTask.getSlotKey());

                // Exchange rate comes from the group's "hc_price_rate" integer, default 100.
                adn.setExchangeRate((double) (adTask.getAdEngine().getConfig().getIntInGroup(adTask.getSlotKey(), "hc_price_rate", 100)));

                if (adn.isEnabled()) {
                    list.add(adn);
                }
            }
        }
        return list;
    }

    private void startTimeoutTask(long delay) {
        ThreadUtil.postDelayed(1, timeoutRunnable, delay);
    }

    protected void cancelTimeoutTask() {
        ThreadUtil.removeCallbacks(timeoutRunnable);
    }

    /**
     * Expiry moves on to the next ADN; replacing currentAdn makes the timed-out ADN's later
     * callback count as late.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            fetchNext();
        }
    };

    @Override
    public void execute() {
        fetchNext();
    }

    private void fetchNext() {
        // fetchWithPolicy is false when the queue is empty or no task time is left.
        if (!fetchWithPolicy()) {
            notifyFailure(AdError.NO_FILL);
            stopAndClear();
        }
    }

    /**
     * 根据策略拉取广告
     *
     * @return 表示是否还有剩余时间或者剩余广告源
     */
    private boolean fetchWithPolicy() {
        // The previous ADN's timer is removed first so it cannot fire while the next ADN loads.
        cancelTimeoutTask();
        if (drivePolicy != null && drivePolicy.distributeAdnTimeout()) {
            return fetchWithTimeout();
        } else {
            return fetchWithoutTimeout();
        }
    }

    private boolean fetchWithTimeout() {

        // Time is checked before polling, so an expired task leaves the queue untouched.
        int leftTime = getRemainingTime();
        if (leftTime <= 0) {
            return false;
        }

        AdnProduct adn = pendingQueue.poll();
        if (adn != null) {
            // E.g. 1200 ms left and an ADN timeout of 2000 gives 1200; an ADN timeout of 0 gives
            // 3000.
            int timeout = resolveTimeout(leftTime, adn);
            adTask.setTaskStatus(timeout);
            startTimeoutTask(timeout);
            loadAdn(adn);
        }
        return adn != null;
    }

    /**
     * No timer here; the next ADN starts only from a load callback.
     */
    private boolean fetchWithoutTimeout() {
        AdnProduct adn = pendingQueue.poll();
        if (adn != null) {
            loadAdn(adn);
        }
        return adn != null;
    }

    private void loadAdn(AdnProduct adn) {
        // Set before loadAd so a callback that arrives synchronously is still treated as current.
        currentAdn = adn;
        drivePolicy.onFetchAdn(-1, adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId(), null, false,
                isAdapterReady(adn), getAdapterPrice(adn));
        adn.loadAd(new FetchAdListener() {
            @Override
            public void onLoaded(AdRequestTask task, AdnProduct adnProduct, List<AdnAdapter> adnAdapters) {
                // Late when a timeout has moved to another ADN or the step has already stopped;
                // late results are reported but change nothing.
                boolean isTimeoutAdn = !isAdnPending(adnProduct);
                drivePolicy.onFetchAdn(0, adnProduct.getAdnInfo().getAdnId(), adnProduct.getAdnInfo().getPlacementId(), null, isTimeoutAdn,
                        isAdapterReady(adnProduct), getAdapterPrice(adnProduct));
                if (!isTimeoutAdn) {
                    // A success with a null or empty adapter list is handled like a failure and
                    // moves to the next ADN.
                    if (adnAdapters != null && adnAdapters.size() > 0) {
                        notifySuccess(adnAdapters);
                        // Clearing the queue and currentAdn turns any later callback into a late
                        // one.
                        stopAndClear();
                    } else {
                        fetchNext();
                    }
                }
            }

            @Override
            public void onFailed(AdRequestTask task, AdnProduct adnProduct, AdError adError) {
                boolean isTimeoutAdn = !isAdnPending(adnProduct);
                drivePolicy.onFetchAdn(6, adnProduct.getAdnInfo().getAdnId(), adnProduct.getAdnInfo().getPlacementId(), task.getMergedError().getErrorMessage(),
                        isTimeoutAdn, isAdapterReady(adnProduct), getAdapterPrice(adnProduct));
                if (!isTimeoutAdn) {
                    fetchNext();
                }
            }
        });
    }

    private int getRemainingTime() {
        // Task time left on the uptime clock, e.g. max 3000 ms with 1800 ms elapsed gives 1200; it
        // can be negative.
        return (int) (drivePolicy.getTaskMaxTime() - (SystemClock.uptimeMillis() - adTask.getStartTime()));
    }

    protected int resolveTimeout(int leftTime, AdnProduct adnProduct) {
        int adnTimeout = drivePolicy.getAdnTimeout(adnProduct.getAdnInfo().getAdnId(), adnProduct.getAdnInfo().getPlacementId());
        int timeout = Math.min(leftTime, adnTimeout);
        return timeout > 0 ? timeout : DEFAULT_TIMEOUT;
    }

    private boolean isAdnPending(AdnProduct adnProduct) {
        // Identity comparison, so only the exact product last started counts.
        return adnProduct != null && adnProduct == currentAdn;
    }

    private boolean isAdapterReady(AdnProduct adnProduct) {
        AdnAdapter adAdapter = adnProduct.getAdAdapter();
        return adAdapter != null && adAdapter.getAdnProduct().isReady();
    }

    private int getAdapterPrice(AdnProduct adnProduct) {
        AdnAdapter adAdapter = adnProduct.getAdAdapter();
        return adAdapter != null ? adAdapter.getAdnProduct().getBidPrice() : -1;
    }

    private void stopAndClear() {
        cancelTimeoutTask();
        pendingQueue.clear();
        currentAdn = null;
    }

    @Override
    public void onLoaded(AdRequestTask task, FetchAdNode node, List<AdnAdapter> adnProducts) {

    }

    @Override
    public void onFailed(AdRequestTask task, FetchAdNode node, AdError adError) {

    }
}
