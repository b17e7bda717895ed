/*
 * Wraps one loaded ad-network adapter as a public native ad. getAd runs a native load, turns each
 * returned adapter into a NativeAd sharing the caller's listener, and the BaseAd hooks then
 * forward show, click, close, download and other events to that listener. The caller binds an ad
 * to a NativeAdView through registerViewForInteraction. That call first undoes any earlier
 * binding, hands the view's register container to the MediaAdapter and starts an ImpressionTracker
 * on the view. The first impression is passed to the adapter once. unregister and destroy stop the
 * tracker and release the adapter's binding, and the video controls act only on a MediaAdapter.
 */
package com.elravo.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.business.ad.ImpressionTracker;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.constant.SdkConstants;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends BaseAd {

    private static final String TAG = "BaseNativeAd";
    /**
     * View tags a caller can set on parts of its ad layout; NativeAdView.findCtaView matches a tag
     * equal to AD_CALL_TO_ACTION_VIEW to find the call-to-action view it watches for touches.
     */
    public static final int AD_CALL_TO_ACTION_VIEW = 600;
    public static final int AD_ICON_VIEW = 601;
    public static final int AD_HEADLINE_VIEW = 602;
    public static final int AD_BODY_VIEW = 603;
    public static final int AD_IMAGE_VIEW = 604;
    public static final int AD_PRICE_VIEW = 605;
    public static final int AD_START_RATING_VIEW = 606;
    public static final int AD_STORE_VIEW = 607;
    public static final int AD_ADVERTISER_VIEW = 608;

    /**
     * Set together by bindImpressHandler and cleared by unregister; a non-null mBindView is what
     * tells unregister there is a binding to undo.
     */
    private ImpressionTracker mImpressHandler;
    private View mBindView;
    /**
     * Never reset once set, so re-registering the ad on another view does not report a second show
     * to the adapter.
     */
    private boolean mShownLogged;
    protected Context mContext;
    private AdListener mListener;

    public NativeAd(Context context, AdnAdapter adnAdapter) {
        super(adnAdapter);
        mContext = context;
        // The assets are built from the adapter's product as NativeAssets, which is what lets
        // getAdAssets cast mSdkAssets.
        mSdkAssets = new NativeAssets(adnAdapter.getAdnProduct());
    }

    public NativeAssets getAdAssets() {
        return (NativeAssets) mSdkAssets;
    }

    /**
     * 请求一条原生广告，结果在主线程回到 listener；加载出的广告的展示、点击等事件也回到它。
     */
    public static void getAd(final Activity activity, String slotKey, RequestInfo requestInfo, final AdListener listener) {
        load(activity, null, slotKey, SdkConstants.typeNative, requestInfo, new AdRequestTask.AdTaskListener() {
            @Override
            public void onAdLoaded(List<AdnAdapter> nodeList) {
                // Every adapter becomes its own NativeAd wired to the same listener, so later
                // events name the exact ad they come from.
                List<NativeAd> ads = new ArrayList<>();
                for (AdnAdapter adapter : nodeList) {
                    NativeAd ad = new NativeAd(activity, adapter);
                    ad.mListener = listener;
                    ads.add(ad);
                }
                // Ads are still built when there is no listener, but nothing is delivered.
                if (listener == null) {
                    return;
                }
                // Exactly one ad goes to the single-ad overload; any other count, including an
                // empty list, goes to the list overload.
                if (ads.size() == 1) {
                    listener.onAdLoaded(ads.get(0));
                } else {
                    listener.onAdLoaded(ads);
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
     * 模板类广告由广告源给出整个视图；自渲染广告给出它的媒体视图。
     */
    public View getView(Context context) {
        // The NativeAdapter check comes first, so an adapter of both types yields its whole ad
        // view; an adapter of neither type gives null.
        if (mAdapter instanceof NativeAdapter) {
            return ((NativeAdapter) mAdapter).getAdView();
        }
        if (mAdapter instanceof MediaAdapter) {
            return ((MediaAdapter) mAdapter).getMediaView();
        }
        return null;
    }

    /**
     * Each event hook passes this ad to the listener set in getAd; with no listener the event is
     * dropped.
     */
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
    protected void onDownloadStatusChanged(int status) {
        if (mListener != null) {
            mListener.onDownloadStatusChanged(this, status);
        }
    }

    @Override
    protected void onAdEvent(int event, Object object) {
        if (mListener != null) {
            mListener.onAdEvent(this, event, object);
        }
    }

    /**
     * Only onAdEvent has a default body, so an implementer must supply both onAdLoaded overloads
     * even though any one load calls just one of them.
     */
    public interface AdListener {

        void onAdLoaded(NativeAd ad);

        void onAdLoaded(List<NativeAd> adList);

        void onAdError(AdError error);

        void onAdShown(NativeAd ad);

        void onAdClosed(NativeAd ad);

        void onAdClicked(NativeAd ad);

        void onDownloadStatusChanged(NativeAd ad, int status);

        /**
         * 视频开始、结束等其他事件
         */
        default void onAdEvent(NativeAd ad, int event, Object extra) {
        }
    }

    /**
     * 原生广告的素材
     */
    public static class NativeAssets extends SdkAssets {

        public NativeAssets(AdnProduct product) {
            super(product);
        }
    }

    public void setVideoLifeCallBack(IVideoLifeCallback videoLifeCallBack) {
        ((MediaAdapter) mAdapter).setVideoLifeCallback(videoLifeCallBack);
    }

    /**
     * The old binding is undone before any check, so a null adView or a null entry in
     * needTransparentViews leaves the ad with no binding and no tracker running.
     */
    public void registerViewForInteraction(NativeAdView adView, View... needTransparentViews) {
        unregister();
        if (adView == null) {
            return;
        }

        for (View v : needTransparentViews) {
            if (v == null) {
                return;
            }
        }

        ((MediaAdapter) mAdapter).registerViewForInteraction(adView.getRegisterContainer(), needTransparentViews);
        bindImpressHandler(adView);
    }

    /**
     * Same flow as the varargs form, but only clickableViews is checked for null entries;
     * needTransparentViews is passed to the adapter as given.
     */
    public void registerViewForInteraction(NativeAdView nativeAdView, List<View> clickableViews, List<View> needTransparentViews) {
        unregister();
        if (nativeAdView == null) {
            return;
        }

        for (View v : clickableViews) {
            if (v == null) {
                return;
            }
        }

        ((MediaAdapter) mAdapter).registerViewForInteraction(nativeAdView.getRegisterContainer(), clickableViews, needTransparentViews);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        bindImpressHandler(nativeAdView);
    }

    /**
     * Replaces the tracker for the new view; its callback reports to the adapter only on the first
     * impression this ad ever sees.
     */
    private void bindImpressHandler(ViewGroup bindView) {
        mBindView = bindView;
        mImpressHandler = new ImpressionTracker(mBindView, new ImpressionTracker.ImpressionCallback() {
            @Override
            public void onImpression() {
                if (!mShownLogged) {
                    mAdapter.onShowFromSdk();
                    mShownLogged = true;
                }
            }
        });
        mImpressHandler.start();
    }

    /**
     * Does nothing unless a view is bound, so a second call, or one before any registration, never
     * reaches the adapter's unregister.
     */
    protected void unregister() {
        if (mBindView != null) {
            mBindView = null;
            if (mImpressHandler != null) {
                mImpressHandler.stop();
            }
            mImpressHandler = null;
            ((MediaAdapter) mAdapter).unregister();
        }
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the view binding and tracker are dropped.
        super.destroy();
        unregister();
    }

    /**
     * Each video control is ignored for adapters that are not a MediaAdapter and passes null as
     * the view argument.
     */
    public void startVideo() {
        if (mAdapter instanceof MediaAdapter) {
            ((MediaAdapter) mAdapter).play(null);
        }
    }

    public void pauseVideo() {
        if (mAdapter instanceof MediaAdapter) {
            ((MediaAdapter) mAdapter).pause(null);
        }
    }

    public void replayVideo() {
        if (mAdapter instanceof MediaAdapter) {
            ((MediaAdapter) mAdapter).replay(null);
        }
    }

    public void setVideoMute(boolean mute) {
        if (mAdapter instanceof MediaAdapter) {
            ((MediaAdapter) mAdapter).setMute(null, mute);
        }
    }

}
