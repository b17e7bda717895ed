// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers a plain placeholder ad through the listener (on the
// main thread), or "no fill" when the setting norveza.ads.fill is "none" (see AdError.fills).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        mListener = listener;
    }

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this(context, posId, listener);
    }

    public void loadData(int count) {
        if (mListener == null) {
            return;
        }
        if (!AdError.fills()) {
            AdError.post(() -> mListener.onNoAD(AdError.noFill()));
            return;
        }
        java.util.List<NativeUnifiedADData> ads = new java.util.ArrayList<>();
        for (int i = 0; i < Math.max(count, 1); i++) {
            ads.add(new NativeUnifiedADData());
        }
        AdError.post(() -> mListener.onADLoaded(ads));
    }

    public void setVideoADContainerRender(int render) {
    }

    public void setBrowserType(com.qq.e.ads.cfg.BrowserType type) {
    }
}
