/*
 * Builds the app's NativeAdData from an SDK native ad and its assets. It copies ids, text and the
 * logo, chooses the call-to-action text, and attaches a MediaView for video ads. It also maps the
 * SDK create type to a display mode, collects image infos and sets a 30-minute expiry. The mode is
 * computed once and used both for the data and for resizing each image in buildImageInfo.
 */
package com.norveza.ad.noah;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.sdk.R;
import com.elravo.api.MediaView;
import com.elravo.api.NativeAd;
import com.elravo.sdk.business.ad.SdkAssets;
import com.norveza.ad.DownloadStatusText;

import java.util.ArrayList;
import java.util.List;

public class NoahAdDataConverter {

    public static NativeAdData buildAdData(Context context, String adUniqueId, NativeAd nativeAd,
                                                 NativeAd.NativeAssets assets) {
        NativeAdData adData = new NativeAdData(nativeAd);
        adData.setHcMixAd(true);
        adData.setSlotId(assets.getAdnPlacementId());
        adData.setHcSlotId(assets.getSlotKey());
        adData.setTitle(assets.getTitle());
        adData.setDescription(assets.getDescription());
        String callToAction = assets.getOriginCallToAction();
        // App ads always show download-status text based on the ad's current download status and
        // ignore the asset's own call to action. Other ads fall back to a string resource when
        // theirs is empty.
        if (assets.isAppAd()) {
            callToAction = DownloadStatusText.getStatusText(context,
                    AdSourceMapper.toCreateTypeIndex(nativeAd.getApkDownloadStatus()));
        } else {
            if (TextUtils.isEmpty(callToAction)) {
                callToAction = context.getResources().getString(R.string.ad_detail);
            }
        }
        adData.setSqAdApkInfo(DownloadConfirmWrapper.convertApkInfo(nativeAd.getDownloadApkInfo()));
        adData.setCreativeAreaDesc(callToAction);
        if (assets.isVideo()) {
            MediaView mediaView = new MediaView(context);
            mediaView.setNativeAd(nativeAd);
            adData.setVideoView(mediaView);
        }
        int createMode = getCreateMode(assets);
        adData.setMode(createMode);
        adData.setAdType(AdSourceMapper.getAdType(assets.getAdnId()));
        adData.setAdUniqueId(adUniqueId);
        adData.setShowAdLogo(true);//是否展示广告logo
        // 60 * 1000 * 30 = 1,800,000 ms, so the data expires 30 minutes after it is built.
        adData.setExpiredTime(System.currentTimeMillis() + 60 * 1000 * 30);
        adData.setAdLogo(assets.getAdLogo()); // 设置广告来源的logo
        // Joins session id and placement id with an underscore; for example, s1 and p2 give s1_p2.
        adData.setRequestId(nativeAd.getSessionId() + "_" + assets.getAdnPlacementId());
        List<SdkAssets.Image> images = assets.getCovers();
        List<NativeAdData.ImageInfo> imageInfos = new ArrayList<>();
        // With no cover list, the single cover is used, and setImageInfoList is called only if
        // that cover has a URL. A non-empty cover list always sets a list, which can be empty when
        // no image has a URL.
        if (images == null || images.isEmpty()) {
            SdkAssets.Image image = assets.getCover();
            if (image != null) {
                NativeAdData.ImageInfo imageInfo = buildImageInfo(image, createMode);
                if (imageInfo != null) {
                    imageInfos.add(imageInfo);
                    adData.setImageInfoList(imageInfos);
                }
            }
        } else {
            for (SdkAssets.Image image : images) {
                NativeAdData.ImageInfo imageInfo = buildImageInfo(image, createMode);
                if (imageInfo != null) {
                    imageInfos.add(imageInfo);
                }
            }
            adData.setImageInfoList(imageInfos);
        }
        adData.setInterceptMoveEvent(isInterceptable(assets));
        adData.setDisplayAdSourceName(AdSourceMapper.getAdnSourceName(assets.getAdnId()));
        return adData;
    }


    /**
     * Every network except ids 4 and 5 has move-event interception turned on.
     */
    private static boolean isInterceptable(NativeAd.NativeAssets assets) {
        int adnId = assets.getAdnId();
        return 4 != adnId && 5 != adnId;
    }

    private static NativeAdData.ImageInfo buildImageInfo(SdkAssets.Image image, int createMode) {
        int width = image.getWidth();
        int height = image.getHeight();
        String url = image.getUrl();
        // An image with a null or empty URL is dropped by returning null; otherwise NativeAdData
        // may adjust its size for the mode.
        if (!TextUtils.isEmpty(url)) {
            NativeAdData.ImageInfo itemData = new NativeAdData.ImageInfo();
            itemData.setWidth(width);
            itemData.setHeight(height);
            itemData.setImageUrl(url);;
            NativeAdData.modifyImageDimensionIfNeed(itemData, createMode);
            return itemData;
        }
        return null;
    }

    /**
     * Create types 2, 3, 4, 5 and 9 map to modes 2, 4, 5, 6 and 7; any other type, such as 1, gets
     * mode 3.
     */
    public static int getCreateMode(NativeAd.NativeAssets assets) {
        int createType = assets.getCreateType();
        switch (createType) {
            case 2:
                return 2;
            case 4:
                return 5;
            case 5:
                return 6;
            case 9:
                return 7;
            case 3:
                return 4;
            default:
                return 3;
        }
    }
}
