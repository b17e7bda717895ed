/*
 * Reports ad exposure and click URLs through the MMA tracking library's shared Countly instance,
 * and passes the outcome to the caller's ExposeCallback. The constructor queues the library's
 * initialization, using a context and a configuration URL, onto the SDK thread pool, so onExpose
 * can run before that initialization has finished.
 */
package com.elravo.adn.alimama.sdk.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.mma.mobile.tracking.api.Countly;

import com.alimm.xadsdk.base.core.AdThreadPoolExecutor;
import com.alimm.xadsdk.base.expose.ExposeCallback;
import com.alimm.xadsdk.base.expose.IExposer;

public class MmaExposer implements IExposer {

    private static final String TAG = "MmaExposer";

    //mma
    private static final String SDK_CONFIG_URL = "https://ad-config.example/sdkconfig_android.xml";

    public MmaExposer(final Context context) {
        // Initialization runs off the calling thread, and any Throwable it raises is swallowed, so
        // constructing the exposer does not fail because of it.
        AdThreadPoolExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // mma context host url xml文件
                    Countly.sharedInstance().init(context, SDK_CONFIG_URL);
                } catch (Throwable e) {
                    // do nothing
                }
            }
        });
    }

    @Override
    public void onExpose(String binId, String expoUrl, final ExposeCallback callback) {
        try {
            // Only the exact binId "click" counts as a click; null or any other id is reported as
            // an exposure.
            if (TextUtils.equals("click", binId)) {
                Countly.sharedInstance().onClick(expoUrl);
            } else {
                Countly.sharedInstance().onExpose(expoUrl);
            }
            if (callback != null) {
                // The 200 is fixed and only means the library call returned without throwing.
                callback.onSucceed(200);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFail(-1, "MMA exception");
            }
        }
    }
}
