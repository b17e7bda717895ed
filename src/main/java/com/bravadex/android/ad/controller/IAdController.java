package com.bravadex.android.ad.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.FeedAd;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.data.SplashAd;
import com.bravadex.android.ad.export.IAd;
import com.bravadex.android.ad.listener.AdInterstitialListener;
import com.bravadex.android.ad.listener.AdRewardListener;
import com.bravadex.android.ad.listener.AdSplashListener;
import com.bravadex.android.ad.listener.ISplashPreloadListener;
import com.bravadex.android.ad.listener.SimpleAdFeedListener;

/**
 * ad控制基类
 * 无论是code方或byte方 都只是一个父类做的一层封装
 */
public interface IAdController {


    /**
     * @Description 加载开屏广告
     * @see #preloadSplashAd
     */
    void loadSplashAd(Activity activity, SlotInfo slotInfo,
                      AdSplashListener adSplashListener);

    /**
     * Loads a reward video ad; tag is the caller's log marker, as in the other loaders.
     * AbstractAdController only answers NO_SUPPORT to a non-null listener, so a source must
     * override this to serve reward ads. The showRewardAd overload without SlotInfo does no
     * loading and expects an ad already loaded through this call.
     */
    void loadRewardAd(Context context, final SlotInfo slotInfo,
                      AdRewardListener adRewardListener, String tag);

    /**
     * 加载信息流广告
     * @param tag 调用方用以收集log的标记
     */
    void loadFeedAd(Context context, SlotInfo slotInfo,
                    SimpleAdFeedListener simpleAdFeedListener, String tag);


    /**
     * 加载banner广告
     * @param tag 调用方用以收集log的标记
     */
    void loadBannerAd(Context context, SlotInfo slotInfo,
                      SimpleAdFeedListener simpleAdFeedListener, String tag);


    /**
     * 加载插屏广告
     *
     * @param context              需要广告的上下文
     * @param slotInfo             加载环境信息
     * @param interstitialListener 广告回调
     * @param tag 调用方用以收集log的标记
     */
    void loadInterstitialAd(Context context, SlotInfo slotInfo,
                            AdInterstitialListener interstitialListener, String tag);

    /**
     * @Description 展示激励视频
     */
    void showRewardAd(Context context, SlotInfo slotInfo,
                      AdRewardListener adRewardListener, String tag);

    /**
     * @Description 展示激励视频 不做广告加载
     */
    void showRewardAd(Context context, AdRewardListener adRewardListener, String tag);

    /**
     * 预加载开屏广告
     */
    void preloadSplashAd(Context context, SlotInfo slotInfo,
                         ISplashPreloadListener splashPreloadListener);

    /**
     * 获取下载状态 $updateDownloadStatus 用于刷新下载状态
     */
    int getApkDownloadStatus(final IAd splashAd);

    /**
     * 加载顶部悬浮开屏广告
     *
     * @param mContainer       广告承载容器
     * @param adSplashListener 广告展示，关闭回调
     */
    void showTopViewAd(Context ctx, ViewGroup mContainer,
                       AdSplashListener adSplashListener);

    /**
     * 关闭开屏广告视图
     */
    void closeTopViewAd();

    /**
     * 是否存在开屏广告视图
     */
    boolean hasTopViewAd();

    /**
     * 针对缓存passback进行信息二次填充
     */
    FeedAd reBuildFeedAdItem(Context context, FeedAd feedAd);

    /**
     * 显示已经加载的开屏广告
     *
     * @param splashAd         {@link SplashAd}
     * @param mContainer       开屏承载容器
     */
    void showLoadedSplash(SplashAd splashAd, ViewGroup mContainer);
    /**
     * 显示已经加载的开屏广告
     *
     * @param splashAd         {@link SplashAd}
     * @param mContainer       开屏承载容器
     * @param adSplashListener 广告展示，关闭反馈
     */
    void showLoadedSplash(SplashAd splashAd, ViewGroup mContainer,
                          AdSplashListener adSplashListener);

    /**
     * 显示信息流广告
     *
     * @param context              需要广告的上下文
     * @param mAdContainerView     广告承载容器
     * @param clickView            监听话题的的View
     * @param simpleAdFeedListener 广告回调
     * @param tag 调用方用以收集log的标记
     */
    void showFeedAd(Context context, ViewGroup mAdContainerView, View clickView,
                    SimpleAdFeedListener simpleAdFeedListener, String tag);


    /**
     * 显示插屏
     *
     * @param context 需要广告的上下文
     * @param mAdContainerView 广告承载容器
     * @param clickView 监听话题的的View
     * @param interstitialListener 广告回调
     * @param tag 调用方用以收集log的标记
     */
    void showInterstitialAd(Context context, ViewGroup mAdContainerView,
                            View clickView, AdInterstitialListener interstitialListener, String tag);

    /**
     * 页面是否回显 注册生命周期
     */
    void resume();

    /**
     * 移除监听 回收
     */
    void destroy();

    /**
     * 移除监听 回收
     * @param posId 插屏广告使用 入参传递 feedPosition 主要是外层接口统一
     */
    void destroy(String posId);
}
