// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers a plain placeholder ad through the listener (on the
// main thread), or "no fill" when the setting norveza.ads.fill is "none" (see AdError.fills).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener mListener;

    public SplashAD(android.content.Context context, String posId, SplashADListener listener) {
        mListener = listener;
    }

    public SplashAD(Activity activity, String posId, String token, SplashADListener listener, int timeout) {
        this(activity, posId, listener);
    }

    public SplashAD(Activity activity, String posId, String token, SplashADListener listener) {
        this(activity, posId, listener);
    }

    public void preLoad() {
    }

    private static final long SHOW_MILLIS = 3000;

    public void fetchAdOnly() {
        if (mListener == null) {
            return;
        }
        if (!AdError.fills()) {
            AdError.post(() -> mListener.onNoAD(AdError.noFill()));
            return;
        }
        AdError.post(() -> mListener.onADLoaded(android.os.SystemClock.elapsedRealtime() + 30 * 60 * 1000L));
    }

    /**
     * Shows a plain placeholder (a solid panel with the word "AD") in the container for three
     * seconds, counting down, then dismisses; a tap on it is the ad's click.
     */
    public void showAd(ViewGroup container) {
        if (mListener == null || container == null) {
            return;
        }
        android.widget.TextView view = new android.widget.TextView(container.getContext());
        view.setText("AD");
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(android.view.Gravity.CENTER);
        view.setBackgroundColor(0xFF3F51B5);
        view.setOnClickListener(v -> mListener.onADClicked());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onADPresent();
        mListener.onADExposure();
        // counts down a tick a second, then dismisses
        for (long elapsed = 0; elapsed <= SHOW_MILLIS; elapsed += 1000) {
            long remain = SHOW_MILLIS - elapsed;
            AdError.postDelayed(() -> mListener.onADTick(remain), elapsed);
        }
        AdError.postDelayed(() -> {
            container.removeView(view);
            mListener.onADDismissed();
        }, SHOW_MILLIS);
    }

    public String getECPMLevel() {
        return null;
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
