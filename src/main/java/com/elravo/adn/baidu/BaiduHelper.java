/*
 * Static helpers around the Baidu ads SDK: a one-time asynchronous SDK start-up that other threads
 * can wait on, plus small mappers from NativeResponse data and SDK error codes to integer codes.
 * init and awaitInit share initState and initLock. init moves the state from 1 to 2, and then to 3
 * on a worker thread, and posts a notifyAll that releases anyone blocked in awaitInit. The other
 * methods keep no state.
 */
package com.elravo.adn.baidu;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.bravadex.android.ad.monitor.MonitorHelper;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.Logger3;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BaiduHelper {
    /**
     * Field-name chains in the shape that getJsonObject takes for its fields argument.
     */
    public static final String[] FEED_PROD_PATH = {"mFeedsProd", "j", "adProdTemplate", "f", "p"};
    public static final String[] AD_PROD_PATH = {"mAdProd", "j", "adProdTemplate", "g", "x"};
    public static final String[] AD_PROD_PATH_COPY = {"mAdProd", "j", "adProdTemplate", "g", "x"};


    private static final String TAG = "BaiduHelper";
    /**
     * baidu 初始化状态，防重锁
     * 1  未初始化
     * 2 初始化中
     * 3 初始化成功
     */
    private static volatile AtomicInteger initState = new AtomicInteger(1);
    /**
     * Monitor used only for the wait in awaitInit and the notifyAll posted by init.
     */
    private static final Object initLock = new Object();

    /**
     * Returns at once if the activity reference is null or cleared, if the app key is empty, or if
     * init has finished or is in progress; only the caller whose compareAndSet moves the state
     * from 1 to 2 schedules the SDK start-up.
     */
    public static void init(WeakReference<Activity> activityWeakReference, final String appKey, final String appName) {
        Activity activity1 = activityWeakReference == null ? null : activityWeakReference.get();

        if (activity1 == null || !StringUtils2.isNotEmpty(appKey)) {
            LogUtil.log(TAG, "invalidate input params, activity is null or app key is empty");
            return;
        }
        // Once init has succeeded there is nothing left to do.
        if (initState.get() == 3) {
            return;
        }
        if (!initState.compareAndSet(1, 2)) {
            return;
        }
        final Activity appActivity = activity1;
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public void run() {
                // 初始化百度SDK
                new BDAdConfig.Builder()
                        .setAppName(appName)
                        .setAppsid(appKey)
                        .build(appActivity.getApplicationContext()).init();
                MobadsPermissionSettings.setPermissionReadDeviceID(true);
                MobadsPermissionSettings.setPermissionAppList(true);
                MobadsPermissionSettings.setPermissionLocation(true);
                // The state is set before the notify is posted, so a waiter that wakes sees 3 on
                // its final check.
                initState.set(3);
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (initLock) {
                            initLock.notifyAll();
                        }
                    }
                });
                LogUtil.logDetail("Noah-Core", "", "", "BaiduHelper", "baidu init use appkey = " + appKey);
            }
        });
    }

    // Waits up to 10 seconds for the SDK init to finish.
    public static boolean awaitInit() {
        // The state is checked while initLock is held, so the notify, which needs the same lock
        // and runs after the state change, cannot land between the check and the wait.
        try {
            synchronized (initLock) {
                if (initState.get() != 3) {
                    initLock.wait(10000);
                }
            }
        } catch (InterruptedException e) {
            Logger3.error(TAG, e.getLocalizedMessage());
        }
        // The state is read again after waking, so a timeout or an interrupt returns false unless
        // init finished in the meantime.
        return initState.get() == 3;
    }

    public static String getButtonText(Context context, boolean isAppAd) {
        return context.getResources().getString(isAppAd ? ResUtil.getStringId(context, "baidu_play") : ResUtil.getStringId(context, "baidu_detail"));
    }

    /**
     * The code depends on material type, picture count and main-picture orientation. A 1280x720
     * video gives 4 and a 720x1280 video gives 5. A single picture, from the list or from the
     * image URL alone, gives 1 when width is at least height and 9 otherwise. Two or more pictures
     * give 3, and no pictures with no image URL give -1.
     */
    public static int getCreativeType(NativeResponse nativeResponse) {
        int width = nativeResponse.getMainPicWidth();
        int height = nativeResponse.getMainPicHeight();
        if (NativeResponse.MaterialType.VIDEO == nativeResponse.getMaterialType()) {
            if (width >= height) {
                return 4;
            }
            return 5;
        }
        List<String> urls = nativeResponse.getMultiPicUrls();
        if (urls == null || urls.isEmpty()) {
            if (StringUtils2.isNotEmpty(nativeResponse.getImageUrl())) {
                if (width >= height) {
                    return 1;
                }
                return 9;
            }
            return -1;
        }
        if (urls.size() == 1) {
            if (width >= height) {
                return 1;
            }
            return 9;
        }
        return 3;
    }

    public static boolean isVideo(NativeResponse nativeResponse) {
        return NativeResponse.MaterialType.VIDEO == nativeResponse.getMaterialType();
    }

    public static String getJsonId(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optString("id");
    }

    /**
     * Resolves the field chain on obj and returns null whenever the result is not a JSONObject,
     * including when it is null.
     */
    public static JSONObject getJsonObject(Object obj, String... fields) {
        Object object = MonitorHelper.getObjectByFieldLink(obj, fields);
        return object instanceof JSONObject ? (JSONObject) object : null;
    }

    /**
     * Maps a baidu error code to an internal error code.
     */
    public static int mapErrorCode(int baiduErrorCode) {
        // The range test runs first, so every code from 0 to 100 maps to 2 (for example 50). 101,
        // 102 and 103 map to 3, 5 and 4, and negative codes or codes above 103 fall back to 1.
        if (baiduErrorCode >= 0 && baiduErrorCode <= 100) {
            return 2;
        } else if (baiduErrorCode == 103) {
            return 4;
        } else if (baiduErrorCode == 101) {
            return 3;
        } else if (baiduErrorCode == 102) {
            return 5;
        } else {
            return 1;
        }
    }

    /**
     * Maps true to 2 and false to 1.
     */
    public static int toStateCode(boolean ret) {
        return ret ? 2 : 1;
    }
}
