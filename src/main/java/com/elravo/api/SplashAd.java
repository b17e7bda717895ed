package com.elravo.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.adapter.SplashAdapter;
import com.elravo.sdk.business.config.server.FetchCfgBySlotManager;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;

/**
 * 开屏广告。事件号由广告源给出：10 跳过，11 倒计时结束，21/22/23 互动开始/点击/结束，24 跳转链接；
 * TopView 的同类事件为 31-40。
 */
public class SplashAd extends BaseAd {

    private InteractionSplashAdListener mListener;
    private InteractionSplashAdListener mTopViewListener;

    public SplashAd(AdnAdapter adnAdapter) {
        super(adnAdapter);
    }

    /**
     * 请求开屏广告，结果在主线程回到 listener。
     */
    public static void getAd(Activity activity, ViewGroup container, String slotKey, RequestInfo requestInfo,
                             final InteractionSplashAdListener listener) {
        load(activity, container, slotKey, SdkConstants.typeSplash, requestInfo, new AdRequestTask.AdTaskListener() {
            @Override
            public void onAdLoaded(List<AdnAdapter> nodeList) {
                SplashAd ad = new SplashAd(nodeList.get(0));
                ad.mListener = listener;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                if (listener != null) {
                    listener.onAdError(adError);
                }
            }
        });
    }

    /**
     * 提前拉取广告位的聚合配置，开屏请求时直接可用
     */
    public static void preloadAdConfig(final String slotKey) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (NoahAdContext.getAdContext().waitForInitFinish()) {
                    AdRequestTask task = new AdRequestTask.AdRequestTaskBuilder()
                            .withSlotKey(slotKey)
                            .withAdType(SdkConstants.typeSplash)
                            .withAdEngine(NoahAdContext.getAdContext())
                            .build();
                    new FetchCfgBySlotManager(task, null).fetchConfigBySlot(task, false);
                }
            }
        });
    }

    private SplashAdapter splashAdapter() {
        return (SplashAdapter) mAdapter;
    }

    public void showSplashAd(ViewGroup container) {
        splashAdapter().show(container);
        mAdapter.onShowFromSdk();
    }

    public void showTopViewAd(ViewGroup container, InteractionSplashAdListener listener) {
        mTopViewListener = listener;
        splashAdapter().showTopViewAd(container);
    }

    public void closeTopViewAd() {
        splashAdapter().closeTopViewAd();
    }

    public boolean hasTopViewAd() {
        return splashAdapter().hasTopViewAd();
    }

    public boolean isFullScreen() {
        return mAdapter.getAdnProduct().isFullScreen();
    }

    /**
     * 自渲染开屏（广告源不画倒计时），由开屏广告源写在 1027
     */
    public boolean isCustomRender() {
        return mAdapter.getAdnProduct().getValue(1027, false);
    }

    /**
     * 广告源给出的倒计时（1028），没有时为 0
     */
    public long getCountDownTimeMillSecond() {
        return mAdapter.getAdnProduct().getValue(1028, 0L);
    }

    /**
     * 底部 logo 是否画在广告图上，取广告位配置
     */
    public boolean isLogoWhereonAdImage() {
        return NoahAdContext.getAdContext().getConfig().getInt(getSlotKey(), "logo_on_image", 0) == 1;
    }

    public float getBottomLogoHeight() {
        return NoahAdContext.getAdContext().getConfig().getInt(getSlotKey(), "bottom_logo_height", 0);
    }

    @Override
    protected void onAdShown() {
        if (mListener != null) {
            mListener.onAdShown(this);
        }
    }

    @Override
    protected void onAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked(this);
        }
    }

    @Override
    protected void onAdEvent(int event, Object object) {
        InteractionSplashAdListener listener = event > 30 ? mTopViewListener : mListener;
        if (listener == null) {
            return;
        }
        final Object info = object;
        IInteractionInfo interactionInfo = new IInteractionInfo() {
            @Override
            public Object getInteractionInfo() {
                return info;
            }
        };
        switch (event > 30 ? event - 16 : event) {
            case 10:
            case 19:
                listener.onAdSkip(this);
                break;
            case 11:
            case 20:
                listener.onAdTimeOver(this);
                break;
            case 15:
                listener.onAdError(object instanceof AdError ? (AdError) object : AdError.UNKNOWN);
                break;
            case 16:
                listener.onAdLoaded(this);
                break;
            case 17:
                listener.onAdShown(this);
                break;
            case 18:
                listener.onAdClicked(this);
                break;
            case 21:
                listener.onAdInteractionStart(this, interactionInfo);
                break;
            case 22:
                listener.onAdInteractionClick(this, interactionInfo);
                break;
            case 23:
                listener.onAdInteractionEnd(this);
                break;
            case 24:
                listener.onAdJumpUrl(this, object == null ? null : String.valueOf(object));
                break;
            default:
                break;
        }
    }

    public interface InteractionSplashAdListener {

        void onAdLoaded(SplashAd ad);

        void onAdError(AdError error);

        void onAdShown(SplashAd ad);

        void onAdClicked(SplashAd ad);

        void onAdSkip(SplashAd ad);

        void onAdTimeOver(SplashAd ad);

        void onAdJumpUrl(SplashAd ad, String jumpUrl);

        void onAdInteractionStart(SplashAd ad, IInteractionInfo interactionInfo);

        void onAdInteractionClick(SplashAd ad, IInteractionInfo interactionInfo);

        void onAdInteractionEnd(SplashAd ad);
    }
}
