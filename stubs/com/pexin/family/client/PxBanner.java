// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

import android.app.Activity;
import android.view.ViewGroup;

public class PxBanner {
    private final PxBannerListener mListener;

    public PxBanner(Activity activity, String slotId, int interval, ViewGroup container, PxBannerListener listener) {
        mListener = listener;
    }

    public void load() {
        PxError.post(() -> mListener.onAdFailed(PxError.noFill()));
    }

    public void setDownloadConfirmStatus(int status) {
    }

    public void fetchDownloadInfo(DLInfoCallback callback) {
        PxError.post(() -> callback.infoLoaded(null));
    }

    public void setDLInfoListener(PxDLInfoListener listener) {
    }

    public void onDestroy() {
    }
}
