// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers "no fill" through the listener, on the main thread.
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
        if (mListener != null) {
            AdError.post(() -> mListener.onNoAD(AdError.noFill()));
        }
    }

    public void setVideoADContainerRender(int render) {
    }

    public void setBrowserType(com.qq.e.ads.cfg.BrowserType type) {
    }
}
