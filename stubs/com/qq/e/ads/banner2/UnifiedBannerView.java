// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mListener = listener;
    }

    public void loadAD() {
        if (mListener != null) {
            AdError.post(() -> mListener.onNoAD(AdError.noFill()));
        }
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

    public void destroy() {
    }
}
