/*
 * Rebuilds a NorvezaVipBannerInfo from per-user preferences in a file named after the user id.
 */
package com.norveza.model.collection;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.operation.beans.NorvezaVipBannerInfo;

public class VipBannerSp {

    private static String vipBannerKey(String userId) {
        return userId + "_vipBanner";
    }

    public static NorvezaVipBannerInfo getVipBannerInfo(String userId) {
        String btnText = SharedPrefsUtils.getString2(vipBannerKey(userId), "vip_banner_button_2", "");
        String title = SharedPrefsUtils.getString2(vipBannerKey(userId), "vip_banner_title_2", "");
        String subTitle = SharedPrefsUtils.getString2(vipBannerKey(userId), "vip_banner_subtitle_2", "");
        // The state reads as -1 when it was never stored.
        int bannerState = SharedPrefsUtils.getInt2(vipBannerKey(userId), "vip_banner_state_2", -1);
        // A banner needs both a title and a subtitle, so it returns null if either is missing. The
        // button text may still be empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(subTitle)) {
            return null;
        }

        NorvezaVipBannerInfo bannerInfo = new NorvezaVipBannerInfo();
        // The stored title becomes boldText and the subtitle becomes desc.
        bannerInfo.boldText = title;
        bannerInfo.btnText = btnText;
        bannerInfo.desc = subTitle;
        bannerInfo.state = bannerState;
        return bannerInfo;
    }
}
