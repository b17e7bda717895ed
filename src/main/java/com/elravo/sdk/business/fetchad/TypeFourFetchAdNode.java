/*
 * Runs a parallel mediation step driven by the task's ISdkDrivePolicy. The constructor reads the
 * first group of the slot's server config and builds one product per enabled ADN. execute loads
 * all of them at once under a single timeout, and selectWinner runs when every ADN has answered or
 * the timeout fires. selectWinner picks the highest price that passes each ADN's floor, reports
 * every bid outcome to the policy, then notifies success or NO_FILL and clears state. The finished
 * flag keeps the selection to a single run.
 */
package com.elravo.sdk.business.fetchad;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 并行聚合节点
 *
 */
public class TypeFourFetchAdNode extends AbsFetchAdExecutor {
    private static final int DEFAULT_TIMEOUT = 3000; // 默认超时3s

    private static final String TAG = "HCSinParExe";

    /**
     * Stays null when the task has no policy; adnList is then empty, so execute fails with NO_FILL
     * before any policy call.
     */
    private ISdkDrivePolicy drivePolicy;
    private List<AdnProduct> adnList = new ArrayList<>();
    /**
     * Filled by load callbacks and read only by selectWinner.
     */
    private List<AdnProduct> successAdns = new ArrayList<>();
    /**
     * Set when selection starts and never cleared by reset, so an instance selects once; it is
     * also passed to onFetchAdn to mark responses arriving after selection.
     */
    private boolean finished;

    public TypeFourFetchAdNode(AdRequestTask task, AdRequestParams params) {
        super(task, params);
        initAdns();
    }

    private void initAdns() {
        ISdkDrivePolicy drivePolicy = adTask.getDrivePolicy();
        if (drivePolicy == null) {
            return;
        }

        this.drivePolicy = drivePolicy;

        ServerConfig config = adTask.getAdEngine().getConfig();
        JSONArray slotConfigs = config.getJsonArray(adTask.getSlotKey());
        // Any result other than 200 stops setup with an empty adnList.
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
            // Products that cannot be created are skipped; the rest still run.
            if (adnProduct == null) {
                LogUtil.log("Noah-Core", adTask.getSessionId(), adTask.getSlotKey(), TAG, "create adn failed or adn isSingleInstanceAdnAndAdnInUse");
                continue;
            }
            adnList.add(adnProduct);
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
        // A missing priority reads as 0 through optInt, so the whole group is dropped.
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

                // The exchange rate is the group's "hc_price_rate" integer, 100 when absent,
                // stored as a double.
                adn.setExchangeRate((double) (adTask.getAdEngine().getConfig().getIntInGroup(adTask.getSlotKey(), "hc_price_rate", 100)));

                // Disabled ADNs are parsed but left out of the list.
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
     * On timeout the winner is chosen from whatever has succeeded so far.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            selectWinner();
        }
    };

    @Override
    public void execute() {
        // fetchAll is false only when there is no ADN to load; reset then cancels the timer and
        // clears the lists.
        if (!fetchAll()) {
            notifyFailure(AdError.NO_FILL);
            reset();
        }
    }

    private boolean fetchAll() {
        if (adnList.isEmpty()) {
            return false;
        }
        int timeout = getTimeout();
        adTask.setTaskStatus(timeout);
        startTimeoutTask(timeout);

        // Counts both successes and failures, so selection starts as soon as the last ADN answers,
        // before the timeout if possible.
        final AtomicInteger completedCount = new AtomicInteger();
        final int total = adnList.size();
        for (final AdnProduct adn : adnList) {
            // Each ADN is reported to the policy with code -1 before loading, 0 on load and 6 on
            // failure, together with its current readiness and bid price.
            drivePolicy.onFetchAdn(-1, adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId(), null, false,
                    isAdapterReady(adn), getAdapterPrice(adn));
            adn.loadAd(new FetchAdListener() {
                @Override
                public void onLoaded(AdRequestTask task, AdnProduct adnProduct, List<AdnAdapter> adnAdapters) {
                    drivePolicy.onFetchAdn(0, adnProduct.getAdnInfo().getAdnId(), adnProduct.getAdnInfo().getPlacementId(), null, finished,
                            isAdapterReady(adnProduct), getAdapterPrice(adnProduct));
                    completedCount.incrementAndGet();
                    successAdns.add(adnProduct);
                    if (completedCount.get() == total) {
                        selectWinner();
                    }
                }

                @Override
                public void onFailed(AdRequestTask task, AdnProduct adnProduct, AdError adError) {
                    drivePolicy.onFetchAdn(6, adnProduct.getAdnInfo().getAdnId(), adnProduct.getAdnInfo().getPlacementId(), task.getMergedError().getErrorMessage(), false,
                            isAdapterReady(adnProduct), getAdapterPrice(adnProduct));
                    completedCount.incrementAndGet();
                    if (completedCount.get() == total) {
                        selectWinner();
                    }
                }
            });
        }
        return true;
    }

    protected int getTimeout() {
        // Uses the policy's task time when positive, otherwise 3000 ms.
        int taskMaxTime = drivePolicy.getTaskMaxTime() > 0 ? drivePolicy.getTaskMaxTime() : DEFAULT_TIMEOUT;
        return taskMaxTime > 0 ? taskMaxTime : DEFAULT_TIMEOUT;
    }

    /**
     * Reachable from both the timeout and the last callback; the finished check lets only the
     * first call proceed.
     */
    private void selectWinner() {
        if (finished) {
            return;
        }
        finished = true;
        if (successAdns.isEmpty()) {
            drivePolicy.onBidResult(1, -1, "", false, -1, false);
            notifyFailure(AdError.NO_FILL);
            return;
        }

        AdnProduct winner = null;
        int winnerPrice = -1;
        for (final AdnProduct adn : successAdns) {
            // Price is truncated to int before comparison, e.g. 12.9 becomes 12.
            int price = (int) adn.getPrice();
            int adnFloorPrice = drivePolicy.getAdnFloorPrice(adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId());
            // A floor of 0 or less means no floor; e.g. floor 10 rejects price 9 and accepts 10.
            boolean priceLegal = adnFloorPrice <= 0 || price >= adnFloorPrice;
            // Rejected ADNs, below floor or not beating the current leader, are reported with code
            // 4; ties keep the earlier entry.
            if (!priceLegal || price <= winnerPrice) {
                drivePolicy.onBidResult(4, adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId(), false, price, !priceLegal);
            } else {
                if (winner != null) {
                    // A leader displaced by a higher price is reported with code 3 before being
                    // replaced.
                    drivePolicy.onBidResult(3, winner.getAdnInfo().getAdnId(), winner.getAdnInfo().getPlacementId(), false, winnerPrice, false);
                }
                winner = adn;
                winnerPrice = price;
            }
        }

        if (winner != null) {
            drivePolicy.onBidResult(0, winner.getAdnInfo().getAdnId(), winner.getAdnInfo().getPlacementId(), true, winnerPrice, false);
            List<AdnAdapter> list = new ArrayList<>();
            if (winner.getAdAdapter() != null) {
                list.add(winner.getAdAdapter());
                notifySuccess(list);
            }
        } else {
            // Reached when no successful ADN passed its floor with a price above -1.
            drivePolicy.onBidResult(2, -1, null, false, -1, false);
            notifyFailure(AdError.NO_FILL);
        }
        // Cancels the timer so it cannot fire after the result, and clears both lists.
        reset();
    }


    /**
     * Ready means an adapter exists and its product reports ready.
     */
    private boolean isAdapterReady(AdnProduct adnProduct) {
        AdnAdapter adAdapter = adnProduct.getAdAdapter();
        return adAdapter != null && adAdapter.getAdnProduct().isReady();
    }

    /**
     * Bid price from the adapter's product, or -1 when there is no adapter yet.
     */
    private int getAdapterPrice(AdnProduct adnProduct) {
        AdnAdapter adAdapter = adnProduct.getAdAdapter();
        return adAdapter != null ? adAdapter.getAdnProduct().getBidPrice() : -1;
    }

    private void reset() {
        cancelTimeoutTask();
        adnList.clear();
        successAdns.clear();
    }

    @Override
    public void onLoaded(AdRequestTask task, FetchAdNode node, List<AdnAdapter> adnProducts) {

    }

    @Override
    public void onFailed(AdRequestTask task, FetchAdNode node, AdError adError) {

    }
}
