/*
 * Keeps SDK native ads between loading and display, binds them to app views, and routes SDK events
 * to one listener per ad. Ads enter pendingAds through cacheAd. On first bind, bindAd moves an ad
 * into a two-entry LRU cache, and eviction from that cache destroys the ad and drops its listener.
 * The three event methods look up the listener by ad object and do nothing when none is
 * registered. destroy tears down both stores and all listeners.
 */
package com.norveza.ad.noah;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bravadex.android.ad.api.AdSdkConfig;
import com.bravadex.android.ad.utils.MonitorRemovedLruCache;
import com.bravadex.android.utils.NetworkUtils;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.NativeAd;
import com.elravo.api.NativeAdView;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.SdkAssets;
import com.norveza.ad.apkdownload.NetworkTipsDialog;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoahAdManager {

    private static final String TAG = NoahAdManager.class.getSimpleName();

    /**
     * Holds at most two bound ads; adding a third evicts the least recently used one, and the
     * removal callback destroys it.
     */
    private final MonitorRemovedLruCache<String, NativeAd> adCache;
    /**
     * Ads stored by cacheAd and not yet bound. Keys and ads must be non-null, since
     * ConcurrentHashMap rejects nulls, and a repeated key replaces the earlier entry.
     */
    private final Map<String, NativeAd> pendingAds = new ConcurrentHashMap<>();
    /**
     * Keyed by the ad object rather than its key. bindAd fills it; a null listener would throw,
     * because ConcurrentHashMap rejects null values.
     */
    private final Map<NativeAd, NoahAdListener> adListeners = new ConcurrentHashMap<>();

    public NoahAdManager() {
        adCache = new MonitorRemovedLruCache<>(2);
        adCache.setLruCacheListener(new MonitorRemovedLruCache.LruCacheListener() {
            @Override
            public void onItemRemoved(Object o, Object o1) {
                if (o1 instanceof NativeAd) {
                    NativeAd ad = (NativeAd) o1;
                    ad.destroy();
                    adListeners.remove(ad);
                }
                if (AdSdkConfig.isDebug()) {
                    Log.d(TAG, "onItemRemoved key " + o + "," + adListeners.size());
                }
            }
        });
    }

    public void cacheAd(String key, NativeAd nativeAd) {
        pendingAds.put(key, nativeAd);
    }

    public void onAdShown(NativeAd nativeAd) {
        NoahAdListener listener = adListeners.get(nativeAd);
        if (listener != null) {
            listener.onAdShown(nativeAd);
        }
    }

    public void onAdClicked(NativeAd nativeAd) {
        NoahAdListener listener = adListeners.get(nativeAd);
        if (listener != null) {
            listener.onAdClicked(nativeAd);
        }
    }

    public void onDownloadStatusChanged(NativeAd nativeAd, int statusCode) {
        NoahAdListener listener = adListeners.get(nativeAd);
        if (listener != null) {
            listener.onDownloadStatusChanged(nativeAd, statusCode);
        }
    }

    public void bindAd(String aidKey, boolean registerDownloadConfirm,
                       boolean confirmBeforeDownload,
                       ViewGroup originAdView,
                       View clickView,
                       NoahAdListener listener) {
        // The cache is checked first, so binding a recent key again reuses its ad. On a miss, the
        // pending ad moves to the cache and leaves pendingAds, which may evict and destroy another
        // bound ad.
        NativeAd nativeAd = adCache.get(aidKey);
        if (nativeAd == null) {
            nativeAd = pendingAds.get(aidKey);
            if (nativeAd != null) {
                adCache.put(aidKey, nativeAd);
                pendingAds.remove(aidKey);
            }
        }
        if (nativeAd != null) {
            // A later bind of the same ad replaces its listener.
            adListeners.put(nativeAd, listener);
            SdkAssets assets = nativeAd.getAdAssets();
            if (assets != null && assets.isVideo()) {
                // Relays video events to the listener. The SDK's error callback has no details, so
                // -99999 and an empty message are sent, and progress updates are ignored.
                nativeAd.setVideoLifeCallBack(new IVideoLifeCallback() {
                    @Override
                    public void onVideoStart() {
                        listener.onVideoStart();
                    }

                    @Override
                    public void onVideoEnd() {
                        listener.onVideoCompleted();
                    }

                    @Override
                    public void onVideoPause() {
                        listener.onVideoPause();
                    }

                    @Override
                    public void onVideoResume() {
                        listener.onVideoResume();
                    }

                    @Override
                    public void onVideoError() {
                        listener.onVideoError(-99999, "");
                    }

                    @Override
                    public void onProgress(long position, long duration) {

                    }
                });
            }

            // Binding happens only when originAdView is attached. The parent must be a ViewGroup.
            // If it is the SDK wrapper from an earlier bind, that wrapper is reused; otherwise all
            // of its children are removed, originAdView included, before the SDK wrapper view
            // takes its place.
            ViewParent parent = originAdView.getParent();
            // If originAdView has no parent, no view binding happens, but the ad stays cached and
            // its listener stays registered.
            if (parent != null) {
                NativeAdView nativeAdView;
                if (parent instanceof NativeAdView) {
                    nativeAdView = (NativeAdView) parent;
                } else {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeAllViews();
                    nativeAdView = new NativeAdView(originAdView.getContext());
                    // The wrapper fills the parent's width, wraps its height and is centred
                    // horizontally; FrameLayout params are used whatever the parent's type.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    viewGroup.addView(nativeAdView, lp);

                    nativeAdView.setCustomView(originAdView);
                }
                clickView.setTag(600);

                nativeAdView.setNativeAd(nativeAd);

                if (registerDownloadConfirm) {
                    NativeAd bindAd = nativeAd;
                    // When confirmBeforeDownload is set and the call-to-action was tapped, the
                    // manager confirms by itself. It confirms at once unless the SDK asks for a
                    // mobile-network check while the device is on mobile data; then a tips dialog
                    // confirms on approval. In every other case the listener decides, and it must
                    // call confirm or cancel on callBack.
                    nativeAd.setDownloadConfirmListener(new IDownloadConfirmListener() {
                        public void onDownloadConfirm(Context context, IDownloadConfirmCallBack callBack) {
                            boolean clickCta = callBack.isClickCta();
                            if (confirmBeforeDownload && clickCta) {
                                boolean atOnce = !callBack.needMobileNetworkDownloadConfirm();
                                if (!atOnce && NetworkUtils.isMobileNetwork()) {
                                    NetworkTipsDialog.show(context, new NetworkTipsDialog.NetworkTipsCallback() {
                                        @Override
                                        public void onTipsConfirmed() {
                                            callBack.onConfirm();
                                        }
                                    });
                                } else {
                                    callBack.onConfirm();
                                }
                            } else {
                                listener.onDownloadConfirm(context, bindAd, callBack);
                            }

                        }
                    });
                }
                // The listener learns of the binding before the SDK registers the views for
                // interaction.
                listener.onAdBound(nativeAd);
                nativeAd.registerViewForInteraction(nativeAdView, originAdView, clickView);
            }
        } else {
            // An unknown key throws only in debug builds; release builds skip binding without any
            // signal.
            if (AdSdkConfig.isDebug()) {
                throw new RuntimeException("nativeAd is null");
            }
        }
    }

    /**
     * Destroys pending ads first, then every ad read through the cache snapshot, then empties the
     * cache and drops all listeners. The stores are only emptied, so the manager can take new ads
     * afterwards.
     */
    public void destroy() {
        if (!pendingAds.isEmpty()) {
            Collection<NativeAd> values = pendingAds.values();
            for (NativeAd ad : values) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            pendingAds.clear();
        }
        Map<String, NativeAd> snapshot = adCache.snapshot();
        if (snapshot != null && !snapshot.isEmpty()) {
            Collection<NativeAd> values = snapshot.values();
            for (NativeAd ad : values) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            snapshot.clear();
        }
        adCache.evictAll();
        adListeners.clear();
    }

}
