/*
 * Starts the KaiJia AdCenter at most once per process and lets ad loaders block until it is ready,
 * plus small helpers that pick a style code and button text for ad material. init moves a shared
 * state from 1 to 2 on the caller's thread, finishes the setup on a worker, then sets the state to
 * 3 before waking any thread parked in waitForInit on the shared lock. resumeAdCenter does nothing
 * until the worker has assigned the AdCenter field.
 */
package com.elravo.adn.kaijia;

import android.app.Activity;
import android.content.Context;

import com.kaijia.adsdk.bean.NativeAdResponse2;
import com.kaijia.adsdk.center.AdCenter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.Logger3;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class KaiJiaHelper {

    private static final String TAG = "KjHelper";
    private static AdCenter adCenter = null;

    // 1 未初始化，2 初始化中，3 已初始化
    private static volatile AtomicInteger initState = new AtomicInteger(1);
    private static final Object lock = new Object();

    public static int toCode(boolean flag) {
        return flag ? 2 : 1;
    }

    /**
     * Needs a live Activity in activityRef. appKey is not checked, and an empty oaid only skips
     * setOaid. The method returns at once in every case, and the AdCenter work runs later in the
     * task given to ThreadUtil.postToThread.
     */
    public static void init(final WeakReference<Activity> activityRef, final String oaid, final String appKey) {
        final Activity activity = activityRef == null ? null : activityRef.get();

        if (activity == null) {
            LogUtil.print(TAG, "invalidate input params, activity is null or app key is empty");
            return;
        }

        if (initState.get() == 3) {
            return;
        }

        // compareAndSet lets exactly one caller move the state from 1 to 2 and start init. Callers
        // that see 2 or 3 return.
        if (!initState.compareAndSet(1, 2)) {
            return;
        }
        final Activity activity1 = activity;
        ThreadUtil.postToThread(2, new Runnable() {
            @Override
            public void run() {
                adCenter = AdCenter.getInstance(activity1);
                adCenter.setAppID(activity1, appKey);
                adCenter.onCreate();
                if (StringUtils2.isNotEmpty(oaid)) {
                    adCenter.setOaid(false, oaid);
                }
                // The state becomes 3 before the notify is posted. A waiter that checks under the
                // lock therefore either sees 3 or is already waiting and gets woken.
                initState.set(3);
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });
                LogUtil.log("Noah-Core", "", "", TAG, "kaijia init use appkey = " + appKey);
            }
        });
    }

    /**
     * Blocks the caller for at most ten seconds while init is unfinished, then reports whether the
     * state is 3. If init was never started, or is still running when the wait ends, it returns
     * false. An interrupt is logged and the current state is returned.
     */
    public static boolean waitForInit() {
        try {
            synchronized (lock) {
                if (initState.get() != 3) {
                    lock.wait(10 * 1000);
                }
            }
        } catch (InterruptedException e) {
            Logger3.log(TAG, e.getLocalizedMessage());
        }
        return initState.get() == 3;
    }

    public static String getActionText(Context context, boolean isSelf) {
        return context.getResources().getString(isSelf ? ResUtil.getStringId(context, "kj_play") : ResUtil.getStringId(context, "kj_detail"));
    }

    /**
     * 广告样式
     */
    public static int getImageStyle(NativeAdResponse2 materialBean) {
        // Stays -1 for non-video material with neither a picture list nor an image url. Square
        // pictures count as landscape because the checks use >=. For example, a non-video ad with
        // one 720x1280 picture gives 9, and three pictures give 3 whatever their size.
        int imageStyle = -1;

        int width = materialBean.getMainPicWidth();
        int height = materialBean.getMainPicHeight();
        if (isVideoMaterial(materialBean.getMaterialType())) {
            if (width >= height) {
                //横版视频
                imageStyle = 4;
            } else {
                //竖版视频广告
                imageStyle = 5;
            }
        } else {
            List<String> imgList = materialBean.getMultiPicUrls();
            if (imgList != null && !imgList.isEmpty()) {
                if (imgList.size() == 1) {
                    if (width >= height) {
                        imageStyle = 1;
                    } else {
                        imageStyle = 9;
                    }
                } else {
                    imageStyle = 3;
                }
            } else {
                String imgUrl = materialBean.getImgUrl();
                if (StringUtils2.isNotEmpty(imgUrl)) {
                    if (width >= height) {
                        imageStyle = 1;
                    } else {
                        imageStyle = 9;
                    }
                }
            }
        }

        return imageStyle;
    }

    /**
     * 判断是否为视频
     */
    public static boolean isVideoMaterial(String materialType) {
        return "video".equals(materialType);
    }

    public static void resumeAdCenter() {
        if (adCenter != null) {
            adCenter.onResume();
        }
    }
}
