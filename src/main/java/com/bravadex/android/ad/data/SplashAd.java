package com.bravadex.android.ad.data;

import android.graphics.Point;
import android.view.ViewGroup;

import com.bravadex.android.ad.export.IAd;
import com.bravadex.android.ad.monitor.MonitorInfo;

import java.util.List;

/**
 * This is the contract for a splash ad. GDTSplashAdWrapper returns -1 for getCPMPrice and
 * getAdSourceType and null for getCPMPriceTag and getClickObject, so callers must handle those
 * values.
 */
public interface SplashAd extends IAd {

    /**
     * 获取广告资产信息
     */
    MonitorInfo getAdAsset();

    /**
     * 是否自定义渲染开屏广告
     */
    boolean isCustomRender();

    /**
     * 是否需要检测开屏广告view
     */
    boolean enableSplashAdViewDetect();

    /**
     * 展示开屏广告
     *
     * @param container 展示广告的容器
     */
    void showSplashAdView(ViewGroup container);

    /**
     * 获取开屏广告点击后的回调runnable
     */
    Runnable getClickCallback();

    /**
     * 获取开屏广告的ecpm
     */
    int getCPMPrice();

    /**
     * 获取返回cpm的方的标志
     */
    String getCPMPriceTag();

    /**
     * 获取广告iD
     */
    String getAdSid();

    /**
     * 获取广告的预加载类型
     */
    String getAdPreloadType();

    /**
     * 获取广告的来源类型
     */
    int getAdSourceType();

    /**
     * 广告开始时间戳，单位毫秒
     */
    long getAdStartTimeStampMs();

    /**
     * 视频广告是否已播放
     *
     * @return true or false
     */
    boolean isVideoAdPlayed();

    /**
     * @return 广告结束时间戳，单位毫秒
     */
    long getAdEndTimeStampMs();

    /**
     * 是否全屏
     *
     * @return true 全屏
     */
    boolean isFullScreen();

    /**
     * 背景图片的尺寸
     *
     * @return point.x 代表宽，point.y 代表高
     */
    Point getBkImageSize();

    /**
     * 是否支持直播
     */
    boolean supportLive();

    /**
     * 底部logo是否覆盖在广告图片上
     */
    boolean isBottomLogoWhereonAdImage();

    /**
     * This is read together with isBottomLogoWhereonAdImage() to place the bottom logo.
     */
    int getBottomLogoHeight();

    /**
     * @return 点击相关的对象
     */
    Object getClickObject();

    /**
     * 倒计时时长，单位毫秒
     */
    long getCountDownTimerMillSecond();

    /**
     * 获取广告样式
     */
    String getAdStyle();

    /**
     * @return 需要忽略的view对象的class name
     */
    List<String> getBannerViewIgnoreClsName();
}
