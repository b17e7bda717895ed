// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers a plain placeholder ad through the listener (on the
// main thread), or "no fill" when the setting norveza.ads.fill is "none" (see AdError.fills).
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener mListener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, posId, listener);
    }

    private boolean mLoaded;
    private boolean mShown;

    public void loadAD() {
        if (mListener == null) {
            return;
        }
        if (!AdError.fills()) {
            AdError.post(() -> mListener.onError(AdError.noFill()));
            return;
        }
        AdError.post(() -> {
            mLoaded = true;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    /** The placeholder video plays through at once: shown, exposed, completed, rewarded, closed. */
    public void showAD() {
        if (mListener == null || !mLoaded || mShown) {
            return;
        }
        mShown = true;
        AdError.post(() -> {
            mListener.onADShow();
            mListener.onADExpose();
            mListener.onVideoComplete();
            java.util.Map<String, Object> reward = new java.util.HashMap<>();
            reward.put("transId", java.util.UUID.randomUUID().toString());
            mListener.onReward(reward);
            mListener.onADClose();
        });
    }

    public int getECPM() {
        return 0;
    }

    public String getECPMLevel() {
        return null;
    }

    public boolean hasShown() {
        return mShown;
    }

    public long getExpireTimestamp() {
        return android.os.SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
    }

    public String getApkInfoUrl() {
        return null;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }
}
