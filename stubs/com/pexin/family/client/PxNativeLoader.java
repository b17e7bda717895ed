// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

import android.content.Context;

public class PxNativeLoader {
    public PxNativeLoader(Context context) {
    }

    public void load(String slotId, int count, PxLoadListener listener) {
        PxError.post(() -> listener.loadFailed(PxError.noFill()));
    }

    public void setVideoPlayStatus(int status) {
    }

    public void setDownloadConfirmStatus(int status) {
    }

    public void onDestroy() {
    }
}
