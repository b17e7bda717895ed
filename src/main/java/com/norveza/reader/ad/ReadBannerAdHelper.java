/*
 * Loads, shows and reports banner ads on the reading page. Each ad goes down one of two paths,
 * chosen by a flag on the operation info or on the ad data. On the hcMix path, NativeAd.getAd
 * fetches the ad and NoahAdManager caches it by unique id. On the aggregation path,
 * BannerAdManager runs a bid list that ReadBannerAdPreLoader first reorders. loadAd hands a
 * NativeAdData to a ReadBannerAdCallback, and showBannerAd later binds that data to views, so the
 * two calls must agree on the ad's unique id. Every request, fill, failure, exposure and click
 * becomes a tracker event, with book and chapter ids taken from setBookInfo or empty when it was
 * not called.
 */
package com.norveza.reader.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.api.BannerAdManager;
import com.bravadex.android.ad.controller.rtb.SortedData;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.SimpleAggregateAdFeedListener;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.elravo.api.AdError;
import com.elravo.api.IDownloadConfirmCallBack;
import com.elravo.api.NativeAd;
import com.elravo.api.RequestInfo;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.apkdownload.ApkConfirmControllerAdapter;
import com.norveza.ad.apkdownload.ApkDlConfirmDialog;
import com.norveza.ad.apkdownload.ApkInfo2;
import com.norveza.ad.business.bean.AdGroup;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.ad.business.slot.AdAggregationUtil;
import com.norveza.ad.business.slot.NativeAdDataConverter;
import com.norveza.ad.business.slot.SequentialAdUtil;
import com.norveza.ad.noah.AdSourceMapper;
import com.norveza.ad.noah.DownloadConfirmWrapper;
import com.norveza.ad.noah.NoOpNativeAdListener;
import com.norveza.ad.noah.NoahAdDataConverter;
import com.norveza.ad.noah.NoahAdManager;
import com.norveza.ad.noah.NoahSdkInitializer;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.preference.PersonalizedRepository;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.ReadOperationImpl;
import com.norveza.y4.operation.ad.ReadAdHelper;
import com.norveza.y4.operation.ad.ReadBannerAdPreLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReadBannerAdHelper {

    /**
     * Copied from AppConfig.DEBUG when the class initializes; it gates the debug logging in the ad
     * callbacks.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Caches hcMix NativeAd objects under the unique id passed to cacheAd in loadHcMixAd, and
     * bindAd in showBannerAd reads them back by the same id. It also receives the SDK's later
     * shown, clicked and download events.
     */
    private final NoahAdManager hcMixAdHelper;
    /**
     * Runs the aggregation chain in loadBannerAd. Loaded ads are registered with onAdLoad under
     * their INativeAd unique id, which showBannerAd and onResume pass back.
     */
    private BannerAdManager bannerAdManager;
    /**
     * Also cast to Activity for NativeAd.getAd, so the hcMix path needs an Activity context here.
     */
    private Context mContext;
    private final NorvezaReaderPresenter mNorvezaReaderPresenter;
    /**
     * May be null; book ids in dialogs and events then fall back to empty strings, and the hcMix
     * request gets an empty chapter_id.
     */
    private ReadBookInfo mBookInfo;
    /**
     * Reorders each aggregation bid list, marks the entries it already holds, and consumes cached
     * ads that win.
     */
    private ReadBannerAdPreLoader preLoader;

    /**
     * Builds one manager per ad path plus a preloader bound to the same context; all three are
     * released together in onDestroy.
     */
    public ReadBannerAdHelper(Context context, ReaderPresenter presenter) {
        mContext = context;
        hcMixAdHelper = new NoahAdManager();
        mNorvezaReaderPresenter = presenter;
        bannerAdManager = new BannerAdManager();
        preLoader = new ReadBannerAdPreLoader(mContext);
    }

    /**
     * Gives the preloader the same book as the helper, so the two stay in step; call it again when
     * the book changes.
     */
    public void setBookInfo(ReadBookInfo readBookInfo) {
        this.mBookInfo = readBookInfo;
        preLoader.setBookInfo(readBookInfo);
    }

    /**
     * Builds a BookOperationInfo from the book's user id, publisher and cover plus the ad result,
     * and appends it to the caller's list. The list must be non-null and is changed in place.
     */
    public static void addOperationInfo(BookInfo2 bookInfo, AdInfoResult adInfoResult, List<BookOperationInfo> operationInfoList) {
        operationInfoList.add(BookOperationInfo.createBookOperationInfo(
                bookInfo.getUserID(),
                bookInfo.getPublisher(),
                bookInfo.getBookCover(),
                adInfoResult, 2, true));
    }

    /**
     * Binds an ad already loaded by loadAd to adRoot. hcMix ads are bound through hcMixAdHelper by
     * unique id; all others are drawn by bannerAdManager. Both branches report exposure and clicks
     * with the same operation info and pass clicks and download status on to listener.
     * nativeAdData must be non-null, because its id is read before the branch.
     */
    void showBannerAd(ViewGroup adRoot, View contractLayout, BookOperationInfo operationInfo,
                      ReadBannerAdCallback listener, NativeAdData nativeAdData) {
        String adUniqueId = nativeAdData.getAdUniqueId();
        if (nativeAdData.isHcMixAd()) {
            hcMixAdHelper.bindAd(adUniqueId, false, false, adRoot, contractLayout,
                    new NoOpNativeAdListener() {
                        @Override
                        public void onAdShown(NativeAd ad) {
                            if (DEBUG) {
                                LogUtils.d("ReadBannerAdHelper", "onAdShown,adUniqueId=" + adUniqueId);
                            }
                            // Exposure is logged when the SDK reports the ad as shown, not at bind
                            // time, so an ad that is bound but never shown logs no exposure.
                            reportAdExposure(nativeAdData, operationInfo);
                        }

                        @Override
                        public void onAdClicked(NativeAd ad) {
                            // Tracking runs before the caller's onAdClicked, so the click is
                            // recorded even if the listener throws.
                            reportAdClick(nativeAdData, operationInfo);
                            listener.onAdClicked();
                        }

                        @Override
                        public void onDownloadConfirm(Context context, NativeAd ad, IDownloadConfirmCallBack callBack) {
                            // Book id falls back to an empty string without book info. The slot id
                            // and the operation id go to the dialog as adId and dspId.
                            String bookId = mBookInfo != null ? mBookInfo.getBookId() : "";
                            String adId = nativeAdData.getSlotId();
                            String dspId = operationInfo.getOperationId();
                            // Wraps the SDK ad and its callback so the shared ApkDlConfirmDialog
                            // can drive them. The context is cast to Activity, and this path
                            // passes no APK info (null).
                            DownloadConfirmWrapper confirmWrapper = new DownloadConfirmWrapper(ad, callBack);
                            ApkDlConfirmDialog.show((Activity) context, SkinConfigUtil.isReaderOperateEnabled(),
                                    null, confirmWrapper, bookId, adId, dspId);
                        }

                        @Override
                        public void onDownloadStatusChanged(NativeAd ad, int apkDownloadStatus) {
                            // hcMix statuses arrive in the SDK's own codes and are mapped with
                            // AdSourceMapper.toCreateTypeIndex first; the aggregation branch below
                            // forwards its status unchanged.
                            listener.onDownloadStatusChanged(nativeAdData, AdSourceMapper.toCreateTypeIndex(apkDownloadStatus));
                        }
                    });
        } else {
            // adUniqueId, the last argument, selects which previously loaded aggregation ad is
            // shown.
            bannerAdManager.showBannerAd(mContext, adRoot, contractLayout, new SimpleAggregateAdFeedListener() {

                @Override
                public void onAdShow(AdAggregationParam param, View convertView, INativeAd iNativeAd) {
                    reportAdExposure(nativeAdData, operationInfo);
                }

                @Override
                public void onAdClicked(AdAggregationParam param, View view, INativeAd iNativeAd) {
                    reportAdClick(nativeAdData, operationInfo);
                    listener.onAdClicked();
                }

                @Override
                public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo,
                                                        AdApkDownloadConfirmController controller) {
                    String bookId = mBookInfo != null ? mBookInfo.getBookId() : "";
                    String adId = nativeAdData.getSlotId();
                    String dspId = operationInfo.getOperationId();
                    // Adapts the manager's controller to the dialog's interface. APK info is
                    // converted only when present; otherwise the dialog gets null, as on the hcMix
                    // branch.
                    ApkConfirmControllerAdapter controllerAdapter = new ApkConfirmControllerAdapter(controller);
                    ApkInfo2 info2 = adApkInfo != null ? ApkConfirmControllerAdapter.fromAdApkInfo(adApkInfo) : null;
                    ApkDlConfirmDialog.show(activity, SkinConfigUtil.isReaderOperateEnabled(),
                            info2, controllerAdapter, bookId, adId, dspId);

                }

                @Override
                public void onDownloadStatusChanged(int apkStatus) {
                    listener.onDownloadStatusChanged(nativeAdData, apkStatus);
                }

            }, adUniqueId);
        }
    }

    /**
     * Starts an asynchronous load; the path is picked by info.isHCMixAd(), and results and errors
     * arrive on loadListener. For hcMix the ad is cached under adUniqueId. For aggregation it is
     * registered under the INativeAd's own id, and the NativeAdData carries whichever id was used.
     */
    public void loadAd(BookOperationInfo info, ReadBannerAdCallback loadListener, final String adUniqueId) {
        if (info.isHCMixAd()) {
            loadHcMixAd(adUniqueId, info, loadListener);
        } else {
            loadAggregationAd(adUniqueId, info, loadListener);
        }
    }

    /**
     * Builds an ordered bid list from the operation's ad strategy and tags each entry with
     * resourceId and deliveryId. The preloader then re-sorts the list, and bannerAdManager walks
     * the chain. If the sorted result is null or empty, the method returns: loadListener gets no
     * callback and nothing is tracked.
     */
    private void loadAggregationAd(final String adUniqueId, final BookOperationInfo operationInfo, final ReadBannerAdCallback loadListener) {
        ExtendMapParams extras = new ExtendMapParams();
        extras.put("resourceId", operationInfo.getResourceId());
        extras.put("deliveryId", operationInfo.getOperationId());
        LinkedList<AdAggregationParam> adList = SequentialAdUtil.buildAdList(AdGroup.createExposure(operationInfo.getAdStrategy()),
                extras);
        // Local copy captured by the anonymous listener, so later callbacks use the preloader that
        // existed when this load began.
        ReadBannerAdPreLoader tempPreloader = preLoader;
        LinkedList<AdAggregationParam> result;
        List<AdAggregationParam> cachedList = null;
        if (tempPreloader != null) {
            // sort returns the reordered chain plus the entries the preloader already holds; that
            // subset is passed to consumeBiddingAds once a result arrives.
            SortedData sortedData = tempPreloader.sort(adList);
            result = sortedData.getResult();
            cachedList = sortedData.getCachedAggregationParamList();
        } else {
            result = adList;
        }
        if (result == null || result.isEmpty()) {
            return;
        }

        if (tempPreloader != null) {
            // Starts the preloader's own loading only after the chain is known to be non-empty.
            tempPreloader.loadAds();
        }
        // cachedList is assigned in a branch and is therefore not effectively final, so this copy
        // is what the listener captures.
        final List<AdAggregationParam> finalCachedList = cachedList;
        bannerAdManager.loadBannerAd(result, mContext,
                new SimpleAggregateAdFeedListener() {
                    @Override
                    public void onResult(AdAggregationParam adAggregationParam, INativeAd iNativeAd) {
                        if (tempPreloader != null) {
                            AdAggregationParam needRemovedParam = null;
                            // A winner that came from the preload cache is consumed from the
                            // preloader and passed as needRemovedParam. A freshly loaded winner
                            // leaves it null, and consumeBiddingAds still runs with the cached
                            // list.
                            if (adAggregationParam.isPreload()) {
                                needRemovedParam = adAggregationParam;
                                tempPreloader.consumeFeedAd(adAggregationParam);
                            }
                            ReadAdHelper.consumeBiddingAds(tempPreloader, finalCachedList, needRemovedParam);
                        }

                        // The NativeAdData and the manager registration both use the INativeAd's
                        // unique id rather than the adUniqueId argument, so the id showBannerAd
                        // reads from the data matches the registration.
                        NativeAdData nativeAdData = NativeAdDataConverter.convert(iNativeAd.getAdUniqueId(), iNativeAd);
                        bannerAdManager.onAdLoad(iNativeAd.getAdUniqueId(), iNativeAd);
                        loadListener.onAdLoaded(nativeAdData);
                        reportAdRequestSuccess(operationInfo, nativeAdData);
                    }

                    @Override
                    public void onError(AdAggregationParam adAggregationParam, int errorCode, String errorMsg, boolean isOutOfChainException) {
                        reportAdFailure(adAggregationParam.getThirdCodeId(), operationInfo, errorCode, errorMsg);
                        if (isOutOfChainException) {
                            loadListener.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onAdRequest(AdAggregationParam adAggregationParam) {
                        // Called with the entry being requested, so the request event carries that
                        // entry's code id rather than the operation's code id.
                        reportAdRequest(adAggregationParam.getThirdCodeId(), operationInfo);
                    }

                }, adUniqueId);
    }

    /**
     * Requests one native ad for the operation's code id. NoahSdkInitializer.init() is called on
     * every load first. Unlike the aggregation path, a single request event is logged up front,
     * before the SDK call.
     */
    private void loadHcMixAd(final String adUniqueId, final BookOperationInfo operationInfo,
                             final ReadBannerAdCallback loadListener) {
        NoahSdkInitializer.init();
        final String slotId = operationInfo.getCodeId();
        if (AppConfig.DEBUG) {
            LogUtils.d("ReadBannerAdHelper", "HC mix startRequest slotId=" + slotId);
        }
        reportAdRequest(slotId, operationInfo);

        // Business info sent with the request: the current user id, the book id from the
        // operation, and the chapter the reader is on.
        Map<String, String> bizInfo = new HashMap<>(16);
        bizInfo.put("uid", AccountUtil.getCurrentUserId());
        bizInfo.put("book_id", operationInfo.getBookId());
        // chapter_id stays "" unless the presenter, book info, reader and a chapter at the current
        // index all exist. For example, with no book info set, the request goes out with
        // chapter_id "".
        String cid = "";
        if (mNorvezaReaderPresenter != null && mBookInfo != null) {
            Reader reader = mNorvezaReaderPresenter.getReader();
            if (reader != null) {
                int currentChapterIndex = reader.getCurrentChapterIndex();
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(currentChapterIndex);
                if (chapterInfo != null) {
                    cid = chapterInfo.getCid();
                }
            }
        }
        bizInfo.put("chapter_id", cid);

        RequestInfo requestInfo = new RequestInfo();
        // needDownloadConfirm follows the app's custom download dialog setting. Personalized ads
        // are forbidden when the user has turned ad recommendations off.
        requestInfo.needDownloadConfirm = AdSdkInitializer.isCustomDownloadDialogEnabled();
        requestInfo.forbidPersonalizedAd = !PersonalizedRepository.create().isAdRecomOpen();
        requestInfo.appBusinessInfo = bizInfo;
        requestInfo.useGDTECPMInterface = true;
        // Besides load results, this listener receives the later shown, click and download events
        // and forwards them to hcMixAdHelper rather than to loadListener.
        NativeAd.getAd((Activity) mContext, slotId, requestInfo, new NativeAd.AdListener() {
            @Override
            public void onAdError(AdError adError) {
                int errorCode;
                String errorMessage;
                // A null AdError still reaches the caller, with code -99999 and a fixed message,
                // so every error callback ends in loadListener.onError. Sub code and message are
                // joined with no separator; sub code 3 and "timeout" give "3timeout".
                if (adError != null) {
                    errorCode = adError.getErrorCode();
                    errorMessage = adError.getErrorSubCode() + adError.getErrorMessage();
                } else {
                    errorCode = -99999;
                    errorMessage = "error is empty";
                }

                if (DEBUG) {
                    LogUtils.d("ReadBannerAdHelper",
                            "HC mix onAdError:code=" + errorCode + ",message=" + errorMessage);
                }

                // 上报异常
                reportAdFailure(slotId, operationInfo, errorCode, errorMessage);
                loadListener.onError(errorCode, errorMessage);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                NativeAd.NativeAssets assets = nativeAd.getAdAssets();
                // A loaded ad with null assets is treated as a failure with code -99998: it is
                // tracked, reported to the caller and never cached.
                boolean hasData = assets != null;
                if (DEBUG) {
                    LogUtils.d("ReadBannerAdHelper", "HC mix onAdLoaded");
                }
                if (!hasData) {
                    // 上报异常
                    reportAdFailure(slotId, operationInfo, -99998, "no assets data");
                    loadListener.onError(-99998, "no assets data");
                    return;
                }

                // The ad is cached under adUniqueId before the caller is told, so a showBannerAd
                // triggered from onAdLoaded can already bind it.
                NativeAdData nativeAdData = NoahAdDataConverter.buildAdData(mContext, adUniqueId, nativeAd, assets);
                hcMixAdHelper.cacheAd(adUniqueId, nativeAd);
                loadListener.onAdLoaded(nativeAdData);
                reportAdRequestSuccess(operationInfo, nativeAdData);
            }

            @Override
            public void onAdLoaded(List<NativeAd> list) {

            }

            @Override
            public void onAdEvent(NativeAd nativeAd, int i, Object o) {

            }

            @Override
            public void onAdShown(NativeAd nativeAd) {
                // Exposure and click tracking for hcMix ads is done in the listener passed to
                // bindAd in showBannerAd, not here.
                hcMixAdHelper.onAdShown(nativeAd);
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                hcMixAdHelper.onAdClicked(nativeAd);
            }

            @Override
            public void onAdClosed(NativeAd nativeAd) {

            }

            @Override
            public void onDownloadStatusChanged(NativeAd nativeAd, int apkDownloadStatus) {
                hcMixAdHelper.onDownloadStatusChanged(nativeAd, apkDownloadStatus);
            }
        });
    }

    /**
     * Logs a filled request. is_cached is "1" when the data came from preload, else "0"; price and
     * SDK request id are added, and hcMix ads also carry their own slot id.
     */
    private void reportAdRequestSuccess(BookOperationInfo operationInfo, NativeAdData data) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("banner_ad_request_succ_ad_exist")
                .putParam("is_cached", data.isPreLoad() ? "1" : "0")
                .putParam("ad_price", String.valueOf(data.getCodePrice()))
                .putParam("ad_sdk_request_id", data.getRequestId());

        fillAdEventParams(event, data.getSlotId(), operationInfo);
        if (data.isHcMixAd()) {
            event.putParam("huichuan_ad_code", data.getHcSlotId());
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * Logged before any result is known, from onAdRequest or at the start of loadHcMixAd, so
     * is_cached is fixed at "0".
     */
    private void reportAdRequest(String slotId, BookOperationInfo operationInfo) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("banner_ad_request_succ")
                .putParam("is_cached", "0");
        fillAdEventParams(event, slotId, operationInfo);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Does nothing for null data. Besides the shared fields, it adds the map from
     * ReadOperationImpl.buildAdParams, built from resource id, operation id and the ad, last.
     */
    private void reportAdExposure(NativeAdData nativeAdData, BookOperationInfo operationInfo) {
        if (nativeAdData == null) return;
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("page_read_banner_ad_real_expo")
                .putParam("is_cached", nativeAdData.isPreLoad() ? "1" : "0")
                .putParam("ad_price", String.valueOf(nativeAdData.getCodePrice()))
                .putParam("ad_sdk_request_id", nativeAdData.getRequestId());
        if (nativeAdData.isHcMixAd()) {
            event.putParam("huichuan_ad_code", nativeAdData.getHcSlotId());
        }
        fillAdEventParams(event, nativeAdData.getSlotId(), operationInfo);
        final Map<String, String> map = ReadOperationImpl.buildAdParams(operationInfo.getResourceId(),
                operationInfo.getOperationId(), nativeAdData);
        event.putAll(map);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Does nothing for null data. Carries the same fields as exposure except price and the
     * buildAdParams map.
     */
    private void reportAdClick(NativeAdData nativeAdData, BookOperationInfo operationInfo) {
        if (nativeAdData == null) return;
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("banner_ad_clk")
                .putParam("is_cached", nativeAdData.isPreLoad() ? "1" : "0")
                .putParam("ad_sdk_request_id", nativeAdData.getRequestId());
        if (nativeAdData.isHcMixAd()) {
            event.putParam("huichuan_ad_code", nativeAdData.getHcSlotId());
        }
        fillAdEventParams(event, nativeAdData.getSlotId(), operationInfo);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Used both for a single failing chain entry and for a whole hcMix failure. slotId is
     * whichever code id failed, and is_cached is fixed at "0".
     */
    private void reportAdFailure(String slotId, BookOperationInfo operationInfo, int errorCode, String message) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("banner_ad_callback_fail")
                .putParam("error_code", String.valueOf(errorCode))
                .putParam("error_msg", message)
                .putParam("is_cached", "0");
        fillAdEventParams(event, slotId, operationInfo);
        TrackerManager.getInstance().track(event);
    }

    /**
     * Adds the fields every event shares. The book id is normalized, starting from "" when no book
     * is set. place_id and delivery_id are turned into strings, and network is read from the
     * application context at each call.
     */
    private void fillAdEventParams(TrackerManager.TrackerEvent event, String slotId, BookOperationInfo operationInfo) {
        event.prepare()
                .setBookId(ReaderUtils.normalizeBookId(mBookInfo != null ? mBookInfo.getBookId() : ""))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", String.valueOf(operationInfo.getResourceId()))
                .putParam("ad_code", slotId)
                .putParam("delivery_id", String.valueOf(operationInfo.getOperationId()))
                .putParam("ext_data", operationInfo.getExtraData());
    }

    /**
     * Only the aggregation manager is resumed; no hcMix call is made here.
     */
    public void onResume(String adUniqueId) {
        bannerAdManager.onResume(adUniqueId);
    }

    public void onPause() {
    }

    /**
     * Reads a live status only when the proxy object is an SDK NativeAd, mapped as in the hcMix
     * download callback. Any other proxy, null included, yields 0.
     */
    public int getDownloadStatus(NativeAdData data) {
        Object proxyObject = data.getProxyObject();
        if (proxyObject instanceof NativeAd) {
            int hcApkDownloadStatus = ((NativeAd) proxyObject).getApkDownloadStatus();
            return AdSourceMapper.toCreateTypeIndex(hcApkDownloadStatus);
        } else {
            return 0;
        }
    }

    /**
     * Releases both managers and the preloader; loading or showing afterwards would use destroyed
     * objects.
     */
    public void onDestroy() {
        hcMixAdHelper.destroy();
        bannerAdManager.destroy();
        preLoader.destroy();
    }

    /**
     * Rebuilds the preloader's candidate list from the operation's price range config. Null
     * operation info clears the list but leaves the preloader's previous operation info in place.
     */
    public void updateOperationInfo(BookOperationInfo operationInfo) {
        ArrayList<AdAggregationParam> preloadList;
        if (operationInfo != null) {
            preloadList = AdAggregationUtil.buildAggregationParams(operationInfo.getPriceRangeConfigList());
            preLoader.setPreloadAdData(preloadList);
            preLoader.setBookOperationInfo(operationInfo);
        } else {
            preLoader.setPreloadAdData(null);
        }
    }

    /**
     * Preloads from the list updateOperationInfo last supplied; loadAggregationAd also triggers
     * the same loading before each non-empty request.
     */
    public void loadPreloadAds() {
        preLoader.loadAds();
    }
}
