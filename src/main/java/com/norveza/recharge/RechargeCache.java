/*
 * Remembers, per recharge activity key, the default pay mode and a default price id for each pay
 * mode, in SharedPreferences. Every value goes into a preferences file named from the key by
 * cacheName. Empty values are ignored, so a blank input never overwrites what was saved before.
 */
package com.norveza.recharge;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 充值缓存管理类,</br>
 * 进行充值方式缓存时调用.
 */
public class RechargeCache {

    private static final String TAG = CommonUtils.addSqPrefix(RechargeCache.class.getSimpleName());

    /**
     * 保存默认支付方式
     * @param mActivityUniqueKey activity所在ID
     * @param payModeId 支付方式ID
     */
    public static void saveDefaultMode(String mActivityUniqueKey, String payModeId) {
        // An empty id returns early, so the previous default stays in place.
        if (TextUtils.isEmpty(payModeId)) {
            return;
        }
        String cacheName = mActivityUniqueKey;
        String modeIdOfName = "defaultModeId";
        putValue(cacheName, modeIdOfName, payModeId);
    }

    /**
     * 获取默认支付方式
     */
    public static String getDefaultMode(String mActivityUniqueKey) {
        String cacheName = mActivityUniqueKey;
        String modeIdOfName = "defaultModeId";
        // Returns "" when no default was saved for this key.
        return getString(cacheName, modeIdOfName);
    }

    /**
     * 保存默认的priceId
     * @param mActivityUniqueKey activity所在ID
     * @param payModeId 支付方式ID
     */
    public static void saveDefaultPriceId(String mActivityUniqueKey, String payModeId, String priceId) {
        // An empty priceId is ignored. For a known pay mode it is stored under that mode's own
        // key, so each mode keeps a separate default.
        if (TextUtils.isEmpty(priceId)) {
            return;
        }
        String cacheName = mActivityUniqueKey;
        // Only pay mode ids "2", "3", "1", "4" and "9" are stored; any other id, null included, is
        // dropped without notice.
        if (TextUtils.equals("2", payModeId)) { // 话费卡
            String PriceIdOfName = "defaultPhoneCardPriceId";
            putValue(cacheName, PriceIdOfName, priceId);
        } else if (TextUtils.equals("3", payModeId)) { // 游戏卡
            String PriceIdOfName = "defaultGameCardPriceId";
            putValue(cacheName, PriceIdOfName, priceId);
        } else if (TextUtils.equals("1", payModeId)) { // 支付宝
            String PriceIdOfName = "defaultAlipayPriceId";
            putValue(cacheName, PriceIdOfName, priceId);
        } else if (TextUtils.equals("4", payModeId)) { //微信
            String PriceIdOfName = "defaultWeixinPriceId";
            putValue(cacheName, PriceIdOfName, priceId);
        } else if (TextUtils.equals("9", payModeId)) { // 花呗
            String PriceIdOfName = "defaultHuabeiPriceId";
            putValue(cacheName, PriceIdOfName, priceId);
        }
    }

    private static void putValue(String fileKey, String key, String value) {
        SharedPrefsUtils.putString(cacheName(fileKey), key, value);
    }

    private static String getString(String fileKey, String key) {
        return SharedPrefsUtils.getString2(cacheName(fileKey), key, "");
    }

    private static String cacheName(String activityUniqueKey) {
        // For key "a1" the file is "recharge_cache_a1"; a null key gives "recharge_cache_null"
        // through string concatenation.
        return "recharge_cache_" + activityUniqueKey;
    }
}
