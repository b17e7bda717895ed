/*
 * Handles a click on a prize-capable splash ad by announcing the draw, waiting, and then
 * requesting the prize result off the main thread. triggerAdClick acts only when the ad is
 * custom-rendered or has ad type 5, and its button is enabled. It shows a start prompt and posts a
 * delayed task to the async handler. That task sends a PrizeDrawRequest, picks a success or
 * failure message, and may clear the ad cache for the ad's launch type. It then posts to the main
 * handler, which drops, stores or shows the message.
 */
package com.norveza.splash;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.ad.business.bean.PrizeDrawResponse;
import com.norveza.ad.business.bean.PrizeDrawResult;
import com.norveza.ad.business.request.PrizeDrawRequest;
import com.norveza.ad.splash.SplashAdCache;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.base.toast.ToastHelper;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ForegroundMonitor;
import com.norveza.support.global.scheduler.TaskScheduler;

public class SplashPagePrizeHelper {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void triggerAdClick(SplashAdData adData) {
        if (adData == null) {
            return;
        }

        if (DEBUG) {
            AppLog.debug("SplashPagePrizeHelper", "triggerAdClick,resourceId=" + adData.getResourceId() + ",deliveryId=" + adData.getId());
        }

        int adType = adData.getAdType();

        if ((adData.isCustomRender() || isPrizeAdType(adType)) && adData.isButtonEnabled()) {

            // chanceMaxCount is both shown in the prompt and used as the delay in seconds; for
            // example, 3 gives a 3000 ms wait before the request.
            int chanceMaxCount = adData.getChanceMaxCount();
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.splash_prize_start_prompt, chanceMaxCount));

            TaskScheduler.getInstance().getAsyncHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        AppLog.debug("SplashPagePrizeHelper", "startPrize,resourceId=" + adData.getResourceId() + ",deliveryId=" + adData.getId());
                    }

                    PrizeDrawRequest request = new PrizeDrawRequest();
                    request.setResourceId(adData.getResourceId());
                    request.setDeliveryId(adData.getId());

                    // The request runs inside the delayed async task, not on the main thread.
                    Result<PrizeDrawResponse> prizeDrawResult = request.getNetData();
                    // The failure text is the default. It is replaced only when awardStatus is 1
                    // and prizeName is non-empty, so a null result, null data or any other status
                    // ends in the failure message.
                    String toastText = AppContextHolder.getApplication().getResources().getString(R.string.ad_get_prize_failed);

                    if (prizeDrawResult != null) {
                        PrizeDrawResponse response = prizeDrawResult.getResult();
                        if (response != null) {
                            PrizeDrawResult result = response.getData();
                            if (result != null && result.getAwardStatus() == 1) {
                                String prizeName = result.getPrizeName();
                                if (!TextUtils.isEmpty(prizeName)) {
                                    toastText = AppContextHolder.getApplication().getString(R.string.ad_splash_get_prize_successful, prizeName);
                                }

                                // 抽奖机会用完时清除该类开屏的广告缓存
                                if (result.isChanceUseOut()) {
                                    // isChanceUseOut is checked only after an awardStatus of 1, so
                                    // the cache is kept when the draw did not succeed.
                                    SplashAdCache.clearAdCache(adData.getLaunchType());
                                }

                                if (DEBUG) {
                                    AppLog.debug("SplashPagePrizeHelper", "prize success,resourceId=" + adData.getResourceId() + ",deliveryId=" + adData.getId());
                                }
                            }
                        }
                    }

                    final String toastMessage = toastText;
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // No message is shown while HotSplashActivity is on top. If the app is
                            // in the background, the text is stored in CacheHelper under
                            // key_cache_splash_toast instead of being shown.
                            Activity activity = ActivityStack.getTopActivity();
                            if (activity instanceof HotSplashActivity || TextUtils.isEmpty(toastMessage)) {
                                return;
                            }

                            if (!ForegroundMonitor.getInstance().isForeground()) {
                                CacheHelper.putObject("key_cache_splash_toast", toastMessage);
                            } else {
                                ToastHelper.showShortToast(toastMessage);
                            }
                        }
                    });
                }
            }, chanceMaxCount * 1000L);
        }
    }

    private static boolean isPrizeAdType(int adType) {
        return adType == 5;
    }
}
