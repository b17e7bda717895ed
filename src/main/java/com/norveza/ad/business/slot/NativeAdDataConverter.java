/*
 * Copies an ad-library INativeAd into a NativeAdData for the app's own rendering. convert copies
 * text, views, URLs, expiry and price, and maps the source key to an index and a display name
 * through AdSourceUtils. It then normalizes the render mode and converts the images using that
 * normalized mode.
 */
package com.norveza.ad.business.slot;

import android.text.TextUtils;

import com.bravadex.android.ad.data.ImageInfo;
import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.export.INativeAd;
import com.norveza.ad.splash2.AdSourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdDataConverter {
    public static NativeAdData convert(String requestId, INativeAd iNativeAd) {
        NativeAdData nativeAd = new NativeAdData(iNativeAd);
        nativeAd.setSlotId(iNativeAd.getSlotId());
        nativeAd.setTitle(iNativeAd.getTitle());
        nativeAd.setAdType(AdSourceUtils.getSourceCodeIndex(iNativeAd.getAdSourceKey()));
        nativeAd.setDescription(iNativeAd.getDescription());
        nativeAd.setCreativeAreaDesc(iNativeAd.getCreativeAreaDesc());
        nativeAd.setVideoView(iNativeAd.getVideoView());
        // The mode must be set before the image loop, because convertImage reads
        // nativeAd.getMode() to adjust image dimensions.
        nativeAd.setMode(getRenderMode(iNativeAd));
        nativeAd.setAdContainer(iNativeAd.getAdContainer());
        nativeAd.setInterceptMoveEvent(iNativeAd.isInterceptMoveEvent());
        nativeAd.setNeedCheckSupportAlpha(iNativeAd.isNeedCheckSupportAlpha());
        nativeAd.setClkUrl(iNativeAd.getClkUrl());
        // Two IDs are kept: the caller's requestId becomes the unique ad ID, while the request ID
        // is copied from the native ad itself.
        nativeAd.setAdUniqueId(requestId);
        nativeAd.setShowAdLogo(true);
        nativeAd.setExpiredTime(iNativeAd.getExpiredTime());
        nativeAd.setAdLogo(iNativeAd.getAdLogo());
        nativeAd.setRequestId(iNativeAd.getRequestId());
        nativeAd.setCodePrice(iNativeAd.getCodePrice());
        //图片
        List<ImageInfo> iInfos = iNativeAd.getImageInfos();
        List<NativeAdData.ImageInfo> infoList = new ArrayList<>();
        // A null or empty image list leaves setImageInfoList uncalled. Otherwise the list is set
        // even if every image was dropped and it ends up empty.
        if (iInfos != null && !iInfos.isEmpty()) {
            for (ImageInfo info : iInfos) {
                NativeAdData.ImageInfo imageInfo = convertImage(info, nativeAd.getMode());
                if (imageInfo == null) {
                    continue;
                }
                infoList.add(imageInfo);
            }
            nativeAd.setImageInfoList(infoList);
        }
        nativeAd.setDisplayAdSourceName(AdSourceUtils.getSourceName(iNativeAd.getAdSourceKey()));
        return nativeAd;
    }


    /**
     * Returns null for an image with an empty or null URL, which convert skips. Otherwise it
     * copies width, height and URL and lets NativeAdData adjust the size for the render mode.
     */
    private static NativeAdData.ImageInfo convertImage(ImageInfo iInfo, int renderMode) {
        int width = iInfo.getWidth();
        int height = iInfo.getHeight();
        String imageUrl = iInfo.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            NativeAdData.ImageInfo info = new NativeAdData.ImageInfo();
            info.setWidth(width);
            info.setHeight(height);
            info.setImageUrl(imageUrl);
            NativeAdData.modifyImageDimensionIfNeed(info,renderMode);
            return info;
        }
        return null;
    }


    public static int getRenderMode(INativeAd iNativeAd) {
        // known modes pass through, anything else falls back to 3
        switch (iNativeAd.getMode()) {
            // Modes 2 and 4 to 7 map to themselves, while 0, 1, 3, 8 and negative values all end
            // at 3.
            case 2:
                return 2;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            default:
                return 3;

        }
    }
}
