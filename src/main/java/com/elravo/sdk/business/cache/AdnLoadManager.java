/*
 * Serializes ad network loads so that at most one runs and one more waits behind it. acquireSlot
 * decides under the object lock whether a request runs now, waits or is dropped. releaseCurrentAdn
 * later clears the running adn on a ThreadUtil worker, under the same lock, and starts the waiting
 * one. Each slot is timestamped, and a slot older than two minutes counts as free on the next
 * acquireSlot call.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;

/**
 * AdnLoadManager
 * 同一时间只允许一个ADN加载，另可保留一个等待加载的ADN，当前加载释放后继续加载等待中的ADN
 */
public class AdnLoadManager {
    private static final String TAG = "AdLoadManager";

    // 广告最大允许请求时间限制，当有加载任务执行，在该时间内不能有其他的任务进行
    private static final long ADN_TIMEOUT_MS = 120 * 1000L;
    // 当前广告
    private BaseAdn currentAdn;
    // 等待请求的广告
    private BaseAdn waitingAdn;
    // 记录广告请求时间
    private long currentAdnTime;
    /**
     * Both timestamps start at 0, so the first acquireSlot sees an age far above the limit and
     * clears slots that are already null.
     */
    private long waitingAdnTime;

    /**
     * 申请加载槽位：超时的当前/等待请求会被清除；当前与等待请求均存在时丢弃本次请求；
     * 当前请求为空时，若存在等待请求则将其提升为当前请求，否则本次请求成为当前请求；
     * 当前请求存在时，本次请求进入等待
     *
     * @param baseAdn 申请加载的广告
     * @return -1: 丢弃；1: 当前请求可直接执行；0: 存在等待请求
     */
    public synchronized int acquireSlot(BaseAdn baseAdn) {
        // 判断请求是否超时
        if (System.currentTimeMillis() - currentAdnTime > ADN_TIMEOUT_MS) {
            currentAdn = null;
        }
        if (System.currentTimeMillis() - waitingAdnTime > ADN_TIMEOUT_MS) {
            waitingAdn = null;
        }

        // 当前和等待请求均非空，丢弃该请求
        if (currentAdn != null && waitingAdn != null) {
            return -1;
        }

        if (currentAdn == null) {
            if (waitingAdn != null) {
                // A waiting request is promoted ahead of the incoming one; baseAdn itself is not
                // stored in this branch, yet the method still returns 1.
                currentAdn = waitingAdn;
                waitingAdn = null;
                currentAdnTime = System.currentTimeMillis();
            } else {
                currentAdn = baseAdn;
                currentAdnTime = System.currentTimeMillis();
            }
        } else {
            waitingAdn = baseAdn;
            waitingAdnTime = System.currentTimeMillis();
        }

        // After the branches above, a request that became current alone gives 1 and one stored as
        // waiting gives 0.
        return currentAdn != null && waitingAdn == null ? 1 : 0;
    }

    /**
     * 释放槽位资源，并继续加载等待中的广告
     */
    public void releaseCurrentAdn(final BaseAdn baseAdn) {
        // The release runs on a ThreadUtil worker, so the slot can still look taken for a short
        // time after this method returns.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AdnLoadManager.this) {
                    if (currentAdn == baseAdn) {
                        currentAdn = null;
                    } else {
                        LogUtil.e("Noah-Core", TAG,
                                "update adn state error, this is not allowed, baseAdn = " + baseAdn);
                    }
                    // Promotion happens only when the slot is empty, so a mismatched release that
                    // left another current load in place keeps the waiting one queued.
                    if ((waitingAdn != null) && currentAdn == null) {
                        LogUtil.d("Noah-Core", TAG, "continue load next node");
                        currentAdn = waitingAdn;
                        currentAdnTime = System.currentTimeMillis();
                        waitingAdn = null;
                        // loadAd is called while this manager's lock is held, with the callback
                        // the promoted adn already carries.
                        currentAdn.loadAd(currentAdn.getAdCallBack());
                    } else {
                        LogUtil.d("Noah-Core", TAG, "mWaitingAdn is invalidate, no adn need continue load");
                    }
                }
            }
        });
    }

}
