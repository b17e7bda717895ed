/*
 * Uploads a type "1" statistic carrying the tapped platform's enum ordinal, which changes if the
 * enum is reordered.
 */
package com.norveza.service.share;

import com.bravadex.android.share.PlatformConfig;
import com.norveza.net.stat.StatUploader;

public class ShareStatistics {
    static void recordPlatformClick(PlatformConfig.PLATFORM platform) {
        new StatUploader().setType("1").setContent(String.valueOf(platform.ordinal())).upload();
    }
}
