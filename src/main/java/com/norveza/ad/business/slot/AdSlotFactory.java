/*
 * Builds the SlotInfo for one ad code of one priority config. createSlotInfo reads the config's
 * source, price, limits, cache time and draw type, then picks a SlotBuilder subclass by the
 * group's adType and calls its build with the code ID. Each builder sizes the image from the
 * application's display metrics obtained through AppContextHolder. Every builder except the
 * default one multiplies the configured price by 100 before setting it.
 */
package com.norveza.ad.business.slot;

import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.AdGroup;
import com.norveza.ad.business.bean.PriorityConfig;
import com.norveza.ad.business.bean.RewardAdInfo;
import com.norveza.controller.account.user.AccountService;
import com.norveza.support.global.app.AppContextHolder;

public class AdSlotFactory {

    /**
     * Package-private; called once for each high or backup code that a PriorityConfig yields.
     * Values the chosen builder does not take, such as exposure limits for splash, are read but
     * dropped.
     */
    static SlotInfo createSlotInfo(AdGroup adGroup, String thirdAdCodeId, PriorityConfig priorityConfig) {
        int adSourceKey = priorityConfig.getAdSource();
        float codePrice = priorityConfig.getAdCodePrice();
        int exposureLimit = priorityConfig.getExposureLimit();
        long cacheExpire = priorityConfig.getCacheExpire();
        int maxRequestTimes = priorityConfig.getMaxRequestTimes();
        int drawType = priorityConfig.getDrawType();
        int adType = adGroup.getAdType();
        boolean useCustomRenderSplashAd = adGroup.isUseCustomRenderSplashAd();
        SlotBuilder sb;
        SlotInfo slotInfo;
        switch (adType) {
            case 1: {
                // The splash timeout does not vary with the source: getSplashTimeout returns 3000
                // for any key.
                int timeout = getSplashTimeout(adSourceKey);
                sb = new SplashSlotBuilder(codePrice, timeout, drawType, useCustomRenderSplashAd);
                slotInfo = sb.build(thirdAdCodeId);
                break;
            }
            case 2: {
                sb = new ExposureSlotBuilder(codePrice, exposureLimit, cacheExpire, maxRequestTimes);
                slotInfo = sb.build(thirdAdCodeId);
                break;
            }
            case 3: {
                sb = new BiddingSlotBuilder(codePrice, exposureLimit, cacheExpire, maxRequestTimes);
                slotInfo = sb.build(thirdAdCodeId);
                break;
            }
            case 4: {
                // The reward builder dereferences the group's rewardInfo, so a type-4 group must
                // come from createReward with a non-null AdActivityInfo.
                sb = new RewardSlotBuilder(codePrice, adGroup.getRewardInfo(), adSourceKey, drawType);
                slotInfo = sb.build(thirdAdCodeId);
                break;
            }
            // Any other adType, including 0, yields a slot with only the code ID and image size,
            // without price, limits or timeout.
            default: {
                sb = new DefaultSlotBuilder();
                slotInfo = sb.build(thirdAdCodeId);
            }

        }
        return slotInfo;
    }


    private static int getSplashTimeout(int adSourceKey) {

        return 3000;
    }


    /**
     * One subclass per ad type; each is constructed with its settings and turns a third-party code
     * ID into a SlotInfo.
     */
    public static abstract class SlotBuilder {
        public abstract SlotInfo build(String thirdAdCodeId);
    }

    public static class DefaultSlotBuilder extends SlotBuilder {


        @Override
        public SlotInfo build(String thirdAdCodeId) {
            // The image is the full screen width by 200 dp converted to pixels, the same size the
            // exposure and bidding builders use.
            return new SlotInfo.Builder()
                    .codeId(thirdAdCodeId)
                    .setImgWidth(AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels)
                    .setImgHeight(DisplayUtils.dip2px(AppContextHolder.getApplication(),200))
                    .build();
        }
    }

    public static class SplashSlotBuilder extends SlotBuilder {
        private int timeout; //开屏的超时时长
        private int drawType;//绘制类型
        private float codePrice = 0f;
        private boolean useCustomRenderSplashAd = false;

        public SplashSlotBuilder(float codePrice, int timeout, int drawType, boolean useCustomRenderSplashAd) {
            this.timeout = timeout;
            this.drawType = drawType;
            this.codePrice = codePrice;
            this.useCustomRenderSplashAd = useCustomRenderSplashAd;
        }

        @Override
        public SlotInfo build(String thirdAdCodeId) {
            int screenWidth = AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = AppContextHolder.getApplication().getResources().getDisplayMetrics().heightPixels;
            // Taking the smaller side as width and the larger as height gives portrait dimensions
            // even when the device is in landscape: 2400x1080 metrics become width 1080 and height
            // 2400.
            int width = screenWidth < screenHeight ? screenWidth : screenHeight;
            int height = screenWidth < screenHeight ? screenHeight : screenWidth;
            // The image height leaves out 64 + 38.4 = 102.4 dp, converted to pixels, from the long
            // side. The price is scaled by 100, so 1.5 becomes 150.
            return new SlotInfo.Builder()
                    .codeId(thirdAdCodeId)
                    .setDrawType(drawType)
                    .setImgWidth(width)
                    .setImgHeight(height - DisplayUtils.dip2px(AppContextHolder.getApplication(), 64 + 38.4f))
                    //开屏限时
                    .setTimeOut(timeout)
                    .setCodePrice(codePrice * 100)
                    .setUseCustomRenderSplashAd(useCustomRenderSplashAd)
                    .build();
        }
    }

    /**
     * Produces the same slot fields as BiddingSlotBuilder; the two differ only in class.
     */
    public static class ExposureSlotBuilder extends SlotBuilder {
        private int exposureLimit;
        private long cacheExpire;
        private int requestSuccessLimit;
        private float codePrice;

        public ExposureSlotBuilder(float codePrice, int exposureLimit, long cacheExpire, int requestSuccessLimit) {
            this.codePrice = codePrice;
            this.exposureLimit = exposureLimit;
            this.cacheExpire = cacheExpire;
            this.requestSuccessLimit = requestSuccessLimit;
        }

        @Override
        public SlotInfo build(String adCodeId) {
            // Cache expiry arrives in seconds and is multiplied by 1000 into milliseconds; because
            // cacheExpire is a long, 86400 becomes 86400000 without int overflow.
            // requestSuccessLimit is filled from the config's maxRequestTimes.
            return new SlotInfo.Builder()
                    .codeId(adCodeId)
                    .setImgWidth(AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels)
                    .setImgHeight(DisplayUtils.dip2px(AppContextHolder.getApplication(),200))
                    .setExposureLimit(exposureLimit)
                    .requestSuccessLimit(requestSuccessLimit)
                    .setCodePrice(codePrice * 100)
                    .cacheExpireMillisecond(cacheExpire * 1000)
                    .build();
        }
    }


    public static class BiddingSlotBuilder extends SlotBuilder {
        private int exposureLimit;
        private long cacheExpire;
        private int requestSuccessLimit;
        private float codePrice;

        public BiddingSlotBuilder(float codePrice, int exposureLimit, long cacheExpire, int requestSuccessLimit) {
            this.codePrice = codePrice;
            this.exposureLimit = exposureLimit;
            this.cacheExpire = cacheExpire;
            this.requestSuccessLimit = requestSuccessLimit;
        }

        @Override
        public SlotInfo build(String adCodeId) {


            // Same fields and scaling as the exposure builder: screen width by 200 dp, price times
            // 100, cache seconds times 1000.
            return new SlotInfo.Builder()
                    .codeId(adCodeId)
                    .setImgWidth(AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels)
                    .setImgHeight(DisplayUtils.dip2px(AppContextHolder.getApplication(),200))
                    .setExposureLimit(exposureLimit)
                    .requestSuccessLimit(requestSuccessLimit)
                    .setCodePrice(codePrice * 100)
                    .cacheExpireMillisecond(cacheExpire * 1000)
                    .build();
        }
    }


    public static class RewardSlotBuilder extends SlotBuilder {
        private final AdActivityInfo adInfo;
        private int adSourceKey;
        private int drawType;
        private float codePrice;

        public RewardSlotBuilder(float codePrice, AdActivityInfo adInfo, int adSourceKey, int drawType) {
            this.adInfo = adInfo;
            this.adSourceKey = adSourceKey;
            this.drawType = drawType;
            this.codePrice = codePrice;
        }

        @Override
        public SlotInfo build(String codeId) {
            // The price is scaled by 100 here and buildSlot forwards its codePrice unchanged, so a
            // direct caller of buildSlot must pass the already scaled value.
            return buildSlot(adInfo, codeId, adSourceKey, codePrice * 100, drawType);
        }

        public SlotInfo buildSlot(AdActivityInfo adInfo, final String adCodeId, int adSourceKey,
                                  float codePrice, int drawType) {
            // Packs the delivery ID, resource ID and code ID into the slot's extra data as JSON
            // via RewardAdInfo.toJsonData.
            RewardAdInfo rewardAdInfo = new RewardAdInfo.RewardAdInfoBuilder()
                    .withDeliveryId(adInfo.getDeliveryId())
                    .withResourceId(adInfo.getResourceId())
                    .withThirdAdCode(adCodeId)
                    .build();
            // Uses the raw screen width and height, without the portrait swap or height reduction
            // that the splash builder applies.
            int width = AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels;
            int height = AppContextHolder.getApplication().getResources().getDisplayMetrics().heightPixels;
            // The current user ID from AccountService is set on the slot, along with the
            // client-reward flag taken from adInfo.
            String userId = ServiceManager.getService(AccountService.class).getUserID();
            return new SlotInfo.Builder()
                    .codeId(adCodeId)
                    .userID(userId)
                    .extraData(rewardAdInfo.toJsonData())
                    .setImgWidth(width)
                    .setImgHeight(height)
                    .setDrawType(drawType)
                    .isClientReward(adInfo.isClientReward())
                    .setCodePrice(codePrice)
                    .build();
        }
    }
}
