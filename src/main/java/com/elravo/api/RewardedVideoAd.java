package com.elravo.api;

import android.app.Activity;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdapterImpl;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;

import java.util.List;

/**
 * 激励视频广告。广告源的事件号：1 视频开始，3 发放奖励，4 视频结束。
 */
public class RewardedVideoAd extends BaseAd {

    private AdListener mListener;

    public RewardedVideoAd(AdnAdapter adnAdapter) {
        super(adnAdapter);
    }

    public static void getAd(Activity activity, String slotKey, RequestInfo requestInfo, final AdListener listener) {
        load(activity, null, slotKey, SdkConstants.typeRewardVideo, requestInfo, new AdRequestTask.AdTaskListener() {
            @Override
            public void onAdLoaded(List<AdnAdapter> nodeList) {
                RewardedVideoAd ad = new RewardedVideoAd(nodeList.get(0));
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

    public void show() {
        ((NativeAdapterImpl) mAdapter).show();
        mAdapter.onShowFromSdk();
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
    protected void onAdClosed() {
        if (mListener != null) {
            mListener.onAdClosed(this);
        }
    }

    @Override
    protected void onAdEvent(int event, Object object) {
        if (mListener == null) {
            return;
        }
        if (event == 1) {
            mListener.onVideoStart(this);
        } else if (event == 3) {
            mListener.onRewarded(this);
        } else if (event == 4) {
            mListener.onVideoEnd(this);
        }
    }

    public interface AdListener {

        void onAdLoaded(RewardedVideoAd ad);

        void onAdError(AdError error);

        void onAdShown(RewardedVideoAd ad);

        void onAdClicked(RewardedVideoAd ad);

        void onAdClosed(RewardedVideoAd ad);

        void onVideoStart(RewardedVideoAd ad);

        void onVideoEnd(RewardedVideoAd ad);

        void onRewarded(RewardedVideoAd ad);
    }
}
