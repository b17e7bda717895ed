// Stand-in for the Baidu Mobads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.List;

public class BaiduNativeManager {
    /** The code this stand-in answers a load with: no ad to show. */
    public static final int NO_FILL = 40400;

    public BaiduNativeManager(Context context, String adPlaceId) {
    }

    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        post(() -> listener.onNoAd(NO_FILL, "no fill"));
    }

    static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }

    public interface FeedAdListener {
        void onNoAd(int code, String msg);

        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int code, String msg);

        void onLpClosed();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }
}
