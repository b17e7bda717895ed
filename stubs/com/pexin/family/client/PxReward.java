// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

import android.app.Activity;

public class PxReward {
    private final PxRewardListener mListener;

    public PxReward(Activity activity, String slotId, PxRewardListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        PxError.post(() -> mListener.onAdFailed(PxError.noFill()));
    }

    public void showAd() {
    }

    public void fetchDownloadInfo(DLInfoCallback callback) {
        PxError.post(() -> callback.infoLoaded(null));
    }

    public void setDLInfoListener(PxDLInfoListener listener) {
    }

    public void onDestroy() {
    }
}
