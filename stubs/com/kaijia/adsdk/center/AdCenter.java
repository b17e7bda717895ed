// Stand-in for the Kaijia ads SDK, which no registry serves; ads are not rebuilt. Only the members that
// this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kaijia.adsdk.center;

import android.app.Activity;
import android.content.Context;

public class AdCenter {
    private static AdCenter sInstance;

    public static synchronized AdCenter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdCenter();
        }
        return sInstance;
    }

    /** Posts r on the main thread, as the SDK answers its listeners. */
    public static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }

    public void setAppID(Activity activity, String appId) {
    }

    public void onCreate() {
    }

    public void setOaid(boolean limit, String oaid) {
    }

    public void onResume() {
    }
}
