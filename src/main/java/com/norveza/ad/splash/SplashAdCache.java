/*
 * Stores one serialized ad response per launch type in the "splash_advert" store, keyed by
 * getAdKey, with a save-time entry under the same key plus "_time". cacheSplashAd writes that
 * pair, or removes it when the result carries the delete flag. getValidCachedAd checks the saved
 * time against a configured lifetime first, and only then lets loadCachedAd parse and validate the
 * stored text, which clears both keys when the entry is unusable. Launch types 2 and 3 get their
 * own slots, and every other value shares the cold-start slot.
 */
package com.norveza.ad.splash;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.elravo.api.SplashAd;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.request.AdDetailRequest;
import com.norveza.ad.noah.NoahSdkInitializer;
import com.norveza.support.appconfig.AppConfig;

/**
 * 开屏广告缓存管理类
 * 负责广告信息的持久化存储和读取
 */
public class SplashAdCache {

    /**
     * 缓存开屏广告
     *
     * @return 是否成功
     */
    static boolean cacheSplashAd(String data, int launchType,
                                 AdInfoResult result, String cache, int adId) {

        // A null result writes nothing and reports failure; the data and adId parameters are not
        // read in this method.
        if (result == null) {
            return false;
        }

        // The delete flag removes both keys and still returns true, so the return value does not
        // tell a delete from a save.
        if (result.isNeedDelete()) {
            clearAdCache(launchType);
            return true;
        }

        // 保存到缓存
        saveAdInfo(cache, launchType);

        // 预加载HC-MIX混合广告配置
        if (result.isHcMixAd()) {
            // The SDK init call is made before the third-party ad code from the result is
            // preloaded.
            NoahSdkInitializer.init();
            SplashAd.preloadAdConfig(result.getThirdAdCode());
        }

        return true;
    }

    /**
     * 加载缓存的广告数据
     *
     * @return 缓存的广告数据，如果解析失败或没有缓存则返回null
     */
    static AdInfoResult loadCachedAd(String data, int launchType) {
        // A missing entry falls back to an empty string, which goes to the parser unchanged; a
        // null parse result leads to the clear-and-return-null path below.
        String cachedData
                = SharedPrefsUtils.getString2("splash_advert", getAdKey(launchType), "");

        AdInfoResult result = AdDetailRequest.parseAdResponse(cachedData);

        if (result != null && !result.isNeedDelete()) {

            // A direct ad with an empty or null image URL falls through to the clear, while every
            // other kind of ad is returned without that check.
            if (result.isDirectAd()) {
                // 直投广告，图片地址不能为空
                if (!TextUtils.isEmpty(result.getImgUrl())) {
                    return result;
                }

            } else {
                return result;
            }
        }

        // 缓存无效，清除缓存并返回null
        clearAdCache(launchType);
        return null;
    }

    /**
     * 保存广告信息到SharedPreferences
     *
     * @param cache 广告数据
     */
    private static void saveAdInfo(String cache, int launchType) {
        SharedPrefsUtils.putString("splash_advert", getAdKey(launchType), cache);
        // The save time goes under the "_time" key, and isCacheValid measures the entry's age from
        // it.
        long curTime = System.currentTimeMillis();
        SharedPrefsUtils.putLong("splash_advert", getTimeKey(launchType), curTime);
    }

    /**
     * 清除广告缓存
     */
    public static void clearAdCache(int launchType) {

        // The data key and its timestamp key are removed together.
        SharedPrefsUtils.remove("splash_advert", getAdKey(launchType));
        SharedPrefsUtils.remove("splash_advert", getTimeKey(launchType));
    }

    public static AdInfoResult getValidCachedAd(int launchType) {
        // 检查缓存时效性
        if (!isCacheValid(launchType)) {
            return null;
        }
        // Freshness is checked before parsing, so an expired entry returns null here but stays in
        // storage, because only loadCachedAd clears.
        AdInfoResult ad = loadCachedAd("1", launchType);
        if (ad != null && !ad.isNeedDelete()) {
            return ad;
        }
        return null;
    }

    /**
     * 检查缓存是否有效
     *
     * @return 如果缓存存在且未过期返回true，否则返回false
     */
    private static boolean isCacheValid(int launchType) {
        long cacheTime = SharedPrefsUtils.getLong2("splash_advert", getTimeKey(launchType), 0L);
        // The config value is in seconds and defaults to 3600, which gives 3,600,000 ms; an entry
        // saved at time t is valid while now is below t + 3,600,000. With no saved time, cacheTime
        // is 0, so the age is the full epoch time and the check fails for any lifetime of normal
        // size.
        long validTime = AppConfig.getInt("splashADCacheValidTime", 60 * 60) * 1000L;
        long curTime = System.currentTimeMillis();
        long duration = curTime - cacheTime;
        if (duration >= validTime) {
            return false;
        }
        return true;
    }

    private static String getTimeKey(int launchType) {
        // For example, launch type 2 gives "key_ad_info_hot_time".
        return getAdKey(launchType) + "_time";
    }

    /**
     * Any value other than 2 or 3, including 1 or a negative number, maps to the cold-start key.
     */
    private static String getAdKey(int launchType) {

        // 2：热启动，3：解锁启动，其余为冷启动
        switch (launchType) {
            case 2:
                return "key_ad_info_hot";
            case 3:
                return "key_ad_info_unlock";
        }
        return "key_ad_info";
    }

}
