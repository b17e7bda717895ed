/*
 * Resolves the user's city at most once per calendar day. refreshCityInfo either reuses the city
 * cached in the "config" preferences or, when no check is recorded or the last one was on another
 * day, calls requestIpInfo. That request runs one second later on the main handler and updates the
 * shared city and a server time offset. It then stamps the check time in seconds, so later calls
 * that day use the cache.
 */
package com.norveza.bookshelf.util2;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.TimeUtils;
import com.norveza.common.AppPrefs;
import com.norveza.common.CommonParams;
import com.norveza.model.bean.gson.IpInfo;
import com.norveza.net.transaction.IpInfoFetcher;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 * IP 获取类
 */
public class BookShelfCityLocator {

    public static void refreshCityInfo() {
        long shieldIpStatus = AppPrefs.getShieldIpStatus();
        long currentTime = TimeUtils.getCurrentTimeSeconds();
        // -1 means no check has been recorded; the stored value is in seconds, matching
        // currentTime.
        if (shieldIpStatus != -1) {
            if (!TimeUtils.isSameDay(currentTime, shieldIpStatus)) {
                requestIpInfo();
            } else {
                // 使用本地存储的城市信息
                CommonParams.setCity(SharedPrefsUtils.getString2("config", "city", ""));
            }
        } else {
            // 如果无记录时间戳，发起请求
            requestIpInfo();
        }
    }

    private static void requestIpInfo() {
        // 延迟一秒发起请求
        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IpInfoFetcher.getInstance().fetchIpInfo(new IpInfoFetcher.IpInfoCallback() {
                    @Override
                    public void onResult(boolean success, IpInfo ipInfo, String errorMsg) {
                        if (success && ipInfo != null) {
                            if (ipInfo.getTimestamp() > 0L) {
                                // 记录服务器时间与本地时间的差值
                                CommonParams.setTimeOffset(ipInfo.getTimestamp() - System.currentTimeMillis());
                            }
                            CommonParams.setCity(ipInfo.getCity());
                            SharedPrefsUtils.putString("config", "city", ipInfo.getCity());
                        } else {
                            // On failure the cached city is used instead, and the timestamp below
                            // is still written, so a failed lookup is not retried until the next
                            // day.
                            CommonParams.setCity(SharedPrefsUtils.getString2("config", "city", ""));
                        }
                        AppPrefs.setShieldIpStatus(System.currentTimeMillis() / 1000);
                    }
                });
            }
        }, 1000L);
    }

}
