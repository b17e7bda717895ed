/*
 * Implements INativeAd with fixed empty answers and no state, so every instance reports the same
 * thing. Numeric getters return 0 and boolean getters return false. Getters returning an object
 * return null, apart from getAdnType, which gives AdnType.none, and getRequestId, which gives an
 * empty string.
 */
package com.bravadex.android.ad.data;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.export.AdnType;
import com.bravadex.android.ad.export.INativeAd;

import java.util.List;

public class SimpleNativeAd implements INativeAd {

    @Override
    public AdnType getAdnType() {
        return AdnType.none;
    }

    @Override
    public String getRequestId() {
        // Returns an empty string rather than null, unlike every other string getter here, so this
        // result is never null.
        return "";
    }

    @Override
    public String getSlotId() {
        return null;
    }

    @Override
    public String getAdUniqueId() {
        return null;
    }

    @Override
    public int getAdSourceKey() {
        return 0;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public long getExpiredTime() {
        // An expiry of 0 is the only value this object can report.
        return 0;
    }

    @Override
    public ExtendMapParams getExtendMapParams() {
        return null;
    }

    @Override
    public AdApkInfo getAdApkInfo() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public String getAppLogoUrl() {
        return null;
    }

    @Override
    public String getClkUrl() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public List<ImageInfo> getImageInfos() {
        // Null, not an empty list, so a caller iterating the images must check for null first.
        return null;
    }

    @Override
    public boolean isInterceptMoveEvent() {
        return false;
    }

    @Override
    public boolean isNeedCheckSupportAlpha() {
        return false;
    }

    @Override
    public int getActionType() {
        return 0;
    }

    @Override
    public int getDownloadStatus() {
        // Download status is always 0, and isDownloadAppConfirmOpen below is always false.
        return 0;
    }

    @Override
    public boolean isDownloadAppConfirmOpen() {
        return false;
    }

    @Override
    public float getCodePrice() {
        // Price is always 0, with no setter to change it.
        return 0;
    }

    @Override
    public boolean isHasAdContainerLogo() {
        return false;
    }

    @Override
    public ViewGroup getAdContainer() {
        return null;
    }

    @Override
    public View getVideoView() {
        return null;
    }

    @Override
    public View getImageAdView() {
        return null;
    }

    @Override
    public String getCreativeAreaDesc() {
        return null;
    }

    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public boolean isShowAdLogo() {
        return false;
    }
}
