// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

import android.app.Activity;

public class PxSplash {
    private final PxSplashListener mListener;

    public PxSplash(Activity activity, String slotId, PxSplashListener listener) {
        mListener = listener;
    }

    public void fetchOnly() {
        PxError.post(() -> mListener.onFailed(PxError.noFill()));
    }

    public void fetchDownloadInfo(DLInfoCallback callback) {
        PxError.post(() -> callback.infoLoaded(null));
    }

    public void setDLInfoListener(PxDLInfoListener listener) {
    }

    public void onDestroy() {
    }
}
