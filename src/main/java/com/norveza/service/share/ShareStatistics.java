package com.norveza.service.share;

import com.bravadex.android.share.PlatformConfig;
import com.norveza.common.StatRecorder;

public class ShareStatistics {
    /**
     * Logs the enum ordinal, so reordering PLATFORM constants changes the recorded values.
     */
    static void recordPlatformClick(PlatformConfig.PLATFORM platform) {
        StatRecorder.record(1, String.valueOf(platform.ordinal()));
    }
}
