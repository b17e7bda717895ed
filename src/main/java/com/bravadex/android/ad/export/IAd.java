package com.bravadex.android.ad.export;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.ExtendMapParams;

/**
 * An ad that a controller loaded: its ids, source, slot, price, expiry and download details.
 */
public interface IAd {

    String getAdUniqueId();

    String getRequestId();

    int getAdSourceKey();

    AdnType getAdnType();

    String getSlotId();

    String getPlacementId();

    float getCodePrice();

    long getExpiredTime();

    AdApkInfo getAdApkInfo();

    ExtendMapParams getExtendMapParams();
}
