package com.bravadex.android.ad.export;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.ImageInfo;

import java.util.List;

/**
 * A loaded rewarded video ad.
 */
public interface IRewardVideoAd extends IAd {

    String getTitle();

    String getDescription();

    List<ImageInfo> getImageInfos();

    int getMode();

    int getAdSourceKey();

    String getSlotId();

    String getPlacementId();

    String getClickUrl();

    float getCodePrice();

    long getExpiredTime();

    AdnType getAdnType();

    AdApkInfo getAdApkInfo();

    ExtendMapParams getExtendMapParams();
}
