/*
 * Starts the Alimama ad SDK at most once and lets other threads wait until it is ready. init2
 * claims the move from UN_INIT to ING. On a ThreadUtil worker it then builds an AdSdkConfig,
 * initializes AdSdkManager, registers an exposer, marks the state INITED and wakes waiters on
 * initLock. isInitialized blocks on that lock for up to ten seconds before reporting the state.
 */
package com.elravo.adn.alimama;

import android.app.Activity;
import android.app.Application;

import com.alimm.xadsdk.AdSdkConfig;
import com.alimm.xadsdk.AdSdkManager;
import com.elravo.adn.alimama.sdk.impl.MmaExposer;
import com.elravo.adn.alimama.sdk.impl.NetAdapterFactory;
import com.elravo.adn.alimama.sdk.impl.UserTrackerImpl;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.Logger3;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class AlimamaSdkInitializer {

    private static final String LOG_TAG = "AlimamaAdHelper";

    /**
     * Holds one of the three state constants. init2 moves it from UN_INIT to ING, and the
     * background task moves it from ING to INITED; nothing here resets it, so a second init never
     * runs.
     */
    private static volatile AtomicInteger initState = new AtomicInteger(AlimamaSdkInitializer.AD_SDK_STATE_UN_INIT);
    private static final int AD_SDK_STATE_UN_INIT = 1;
    private static final int AD_SDK_STATE_ING = 2;
    private static final int AD_SDK_STATE_INITED = 3;
    /**
     * Monitor shared by the init task, which calls notifyAll, and isInitialized, which waits on
     * it.
     */
    private static final Object initLock = new Object();

    /**
     * Returns at once when the reference is null or its activity has been collected. The SDK setup
     * runs asynchronously, so returning does not mean the SDK is ready; callers check
     * isInitialized.
     */
    public static void init2(WeakReference<Activity> activityRef, final String oaid, final String appKey, final boolean useHttps) {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity == null) {
            LogUtil.log(LOG_TAG, "invalidate input params, activity is null or app key is empty");
            return;
        }
        if (initState.get() == AD_SDK_STATE_INITED) {
            return;
        }
        // compareAndSet lets exactly one caller move out of UN_INIT. Callers that see ING or
        // INITED return without doing anything.
        if (!initState.compareAndSet(AD_SDK_STATE_UN_INIT, AD_SDK_STATE_ING)) {
            return;
        }
        final Activity hostActivity = activity;
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public void run() {
                LogUtil.log(LOG_TAG, "alimama request use https: " + useHttps);
                // Uses the application context, so the SDK is handed the Application rather than
                // the Activity that was passed in.
                Application application = (Application) hostActivity.getApplicationContext();

                AdSdkConfig config = new AdSdkConfig();
                config.setDebugMode(false).setAppSite(appKey).setUseHttps(useHttps).setRequestNetAdapter(new NetAdapterFactory.OkHttpAdapter())
                        .setExposeNetAdapter(new NetAdapterFactory.OkHttpAdapter())
                        .setUserTrackerImpl(new UserTrackerImpl())
                        .setDeviceType(0);
                //初始化SDK
                AdSdkManager.getInstance().init(application, config);
                AdSdkManager.getInstance().registerExposer("1", new MmaExposer(application));
                // The state is set before notifyAll, so a waiter that wakes and re-reads initState
                // sees INITED.
                initState.set(AD_SDK_STATE_INITED);
                synchronized (initLock) {
                    initLock.notifyAll();
                }
                LogUtil.logDetail("Noah-Core", "",
                        "", LOG_TAG, "alimama init use appkey = " + appKey);
            }
        });
    }


    /**
     * Waits only while the state is not INITED, and for at most 10000 ms; the result is the state
     * after the wait. For example, if init finishes 3 s into the wait, notifyAll ends it and true
     * is returned. If init is still running after 10 s, or the thread is interrupted, the result
     * is false.
     */
    public static boolean isInitialized() {
        try {
            synchronized (initLock) {
                if (initState.get() != AD_SDK_STATE_INITED) {
                    initLock.wait(10000);
                }
            }
        } catch (InterruptedException exception) {
            Logger3.error(LOG_TAG, exception.getLocalizedMessage());
        }
        return initState.get() == AD_SDK_STATE_INITED;
    }
}
