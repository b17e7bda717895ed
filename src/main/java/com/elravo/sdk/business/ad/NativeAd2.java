package com.elravo.sdk.business.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.BaseAd;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;

import java.util.List;

/**
 * Native ad that hands view registration and video controls to its adapter. It reports
 * onShowFromSdk the first time the bound view becomes at least half visible.
 */
public class NativeAd2 extends BaseAd {

    private static final String TAG = "BaseNativeAd";
    public static final int AD_CALL_TO_ACTION_VIEW = 600;
    public static final int AD_ICON_VIEW = 601;
    public static final int AD_HEADLINE_VIEW = 602;
    public static final int AD_BODY_VIEW = 603;
    public static final int AD_IMAGE_VIEW = 604;
    public static final int AD_PRICE_VIEW = 605;
    public static final int AD_START_RATING_VIEW = 606;
    public static final int AD_STORE_VIEW = 607;
    public static final int AD_ADVERTISER_VIEW = 608;

    private ImpressionTracker mImpressHandler;
    private View mBindView;
    private boolean mShownLogged;
    protected Context mContext;

    public NativeAd2(Context context, AdnAdapter adnAdapter) {
        super(adnAdapter);
        mContext = context;
    }

    public SdkAssets getAdAssets() {
        return mSdkAssets;
    }

    public void setVideoLifeCallBack(IVideoLifeCallback videoLifeCallBack) {
        ((MediaAdapter) mAdapter).setVideoLifeCallback(videoLifeCallBack);
    }

    /**
     * Any earlier registration is dropped first. So a null adView or a null entry in
     * needTransparentViews leaves the ad with no registration and no impression tracking.
     */
    public void registerViewForInteraction(NativeAdView2 adView, View... needTransparentViews) {
        unregister();
        if (adView == null) {
            return;
        }

        // One null view cancels the whole call, so the adapter never receives a partial list.
        for (View v : needTransparentViews) {
            if (v == null) {
                return;
            }
        }

        ((MediaAdapter) mAdapter).registerViewForInteraction(adView.getRegisterContainer(), needTransparentViews);
        bindImpressHandler(adView);
    }

    /**
     * Same flow as the varargs overload. Only clickableViews is checked for null entries;
     * needTransparentViews is passed through as given.
     */
    public void registerViewForInteraction(NativeAdView2 nativeAdView, List<View> clickableViews, List<View> needTransparentViews) {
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

    private void bindImpressHandler(ViewGroup bindView) {
        mBindView = bindView;
        mImpressHandler = new ImpressionTracker(mBindView, new ImpressionTracker.ImpressionCallback() {
            @Override
            public void onImpression() {
                // mShownLogged is never cleared, so the show is reported at most once per ad, even
                // across re-registrations.
                if (!mShownLogged) {
                    mAdapter.onShowFromSdk();
                    mShownLogged = true;
                }
            }
        });
        mImpressHandler.start();
    }

    /**
     * Does nothing unless a view is bound. The adapter's unregister therefore runs only after a
     * completed registration, and a second call is a no-op.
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
        super.destroy();
        unregister();
    }

    /**
     * These video controls do nothing when the adapter is not a MediaAdapter.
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
