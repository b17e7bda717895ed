/*
 * Declares the read-only view of a native ad that display code works with: title, description,
 * images, logo and prebuilt image and video views, plus click, download and container details.
 */
package com.bravadex.android.ad.export;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.ImageInfo;

import java.util.List;

public interface INativeAd extends IAd {
    boolean isInterceptMoveEvent();

    /**
     * Redeclared from IAd with the same signature, so one implementation satisfies both
     * interfaces.
     */
    @Override
    String getRequestId();

    String getAdId();

    /**
     * 获取广告图片信息
     */
    List<ImageInfo> getImageInfos();

    /**
     * 广告的标题
     */
    String getTitle();

    /**
     * 广告的描述
     */
    String getDescription();

    /**
     * 应用logo的地址
     */
    String getAppLogoUrl();

    /**
     * 获取图片的view
     */
    View getImageAdView();

    /**
     * 广告视频的view
     */
    View getVideoView();

    /**
     * 是否需要检查透明度支持
     */
    boolean isNeedCheckSupportAlpha();

    Bitmap getAdLogo();

    /**
     * 是否需要显示广告的logo图片
     */
    boolean isShowAdLogo();

    /**
     * 广告的模式类型
     */
    int getMode();

    /**
     * 广告的点击行为类型
     */
    int getActionType();

    /**
     * 点击区域描述
     */
    String getCreativeAreaDesc();

    /**
     * 广告点击的链接
     */
    String getClkUrl();

    /**
     * 下载状态
     */
    int getDownloadStatus();

    /**
     * 是否支持app 下载的确认
     */
    boolean isDownloadAppConfirmOpen();

    /**
     * 是否有广告容器上的logo
     */
    boolean isHasAdContainerLogo();

    /**
     * 容器viewgroup
     */
    ViewGroup getAdContainer();
}
