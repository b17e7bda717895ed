/*
 * Provides the reader's ad layer. fetchBookAd requests the per-book ad configuration on a worker
 * thread and reports each part of it through an OperationCallback. requestAd fetches a single ad
 * slot, either from the mix SDK through NativeAd.getAd or from FeedAdManager's aggregated bidding
 * list, depending on operationInfo.isHCMixAd(). loadAd later binds the loaded ad to its views
 * through the matching manager, and the ad unique id built by chapterPageKey ties a request to its
 * bind. Two ReadFeedAdPreLoader instances, one for append subtype 1 and one for subtype 0, are set
 * up by setBookInfo and setBookOperations, reorder the feed requests, and are released with the
 * managers in onDestroy.
 */
package com.norveza.y4.operation.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.api.FeedAdManager;
import com.bravadex.android.ad.controller.rtb.RtbAdPreLoader;
import com.bravadex.android.ad.controller.rtb.SortedData;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.SimpleAggregateAdFeedListener;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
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
import com.norveza.ad.business.bean.ReaderAdInfo;
import com.norveza.ad.business.request.AggregateAdRequest;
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
import com.norveza.ad.splash2.AdSourceUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.base.log.ReadTimeManager;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.ad.ReadBannerAdHelper;
import com.norveza.reader.unlock.ReadUnlockChapterManager;
import com.norveza.reader.freead.FreeAdPlaceHolderProvider;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.common.NetChangeEvent;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.operation.AdEventListener;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.data.BookOperationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves both the request and the bind steps. A mix ad cached by requestHcMixAd under
 * an id is bound later by loadAd through the same hcMixAdManager and that same id, so both calls
 * must go through this instance.
 */
public class ReadAdHelper {

    /**
     * Used as an Activity by requestHcMixAd, which casts it for NativeAd.getAd. Passing a
     * non-Activity context makes that request throw ClassCastException.
     */
    private final Context mContext;
    /**
     * Stays null until setBookInfo is called. It feeds the purchase check in fetchBookAd, the book
     * key in every tracking event, and the cover URL in the download dialogs, which fall back to
     * "" when it is null.
     */
    private BookInfo2 bookInfo;
    /**
     * Created lazily on the first getReaderBannerAd call and reused afterwards. Each later call
     * overwrites its text, extra info and clickability in place.
     */
    private NativeAdDataWrapper bannerAd;

    /**
     * Loads, shows, resumes and destroys the non-mix feed ads. A feed ad is loaded under
     * chapterPageKey and shown under the adUniqueId given to loadAd.
     */
    private FeedAdManager feedAdManager;
    /**
     * Serves appends and operations whose subtype is 1. secondaryPreLoader serves subtype 0, as
     * chosen in requestFeedAd and setBookOperations.
     */
    private ReadFeedAdPreLoader primaryPreLoader;
    private ReadFeedAdPreLoader secondaryPreLoader;

    /**
     * Holds mix SDK ads by ad unique id. requestHcMixAd caches them, loadAd binds them, and the
     * SDK's show, click and download events are forwarded to it.
     */
    private final NoahAdManager hcMixAdManager;

    /**
     * Read only by requestHcMixAd to find the current chapter id. It may be null, in which case
     * chapter_id is sent as "".
     */
    private NorvezaReaderPresenter mNorvezaReaderPresenter;

    /**
     * Builds every manager and both preloaders up front, so setBookInfo, setBookOperations and
     * onDestroy can call them without null checks.
     */
    public ReadAdHelper(Context context, NorvezaReaderPresenter presenter) {
        mContext = context;
        feedAdManager = new FeedAdManager();
        primaryPreLoader = new ReadFeedAdPreLoader(mContext);
        secondaryPreLoader = new ReadFeedAdPreLoader(mContext);
        hcMixAdManager = new NoahAdManager();
        mNorvezaReaderPresenter = presenter;
    }

    /**
     * Propagates the book to both preloaders, so the helper and the preloaders always refer to the
     * same book.
     */
    public void setBookInfo(BookInfo2 bookInfo) {
        this.bookInfo = bookInfo;
        primaryPreLoader.setBookInfo(bookInfo);
        secondaryPreLoader.setBookInfo(bookInfo);
    }

    /**
     * Does nothing, and calls no callback, when the network is down. Otherwise it runs a blocking
     * AggregateAdRequest on a named worker thread and turns its parts into callback calls. Most
     * callbacks run on that worker thread. Only onNightModeChanged and onCountdown are posted to
     * the UI thread. The callback may be null, in which case only the side effects on the
     * ReadTimeManager, ReadUnlockChapterManager and BookOperationManager singletons remain.
     */
    public void fetchBookAd(final String chapterType, final String chapterId, final String bookId, final OperationCallback callback) {
        if (NetworkUtils.isNetworkConnected()) {
            new TaskManager("thread_request_book_ad").a(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult taskResult) {
                    // The only parameter sent is bookId.
                    Map<String, String> params = new HashMap<>(16);
                    params.put("bookId", bookId);
                    AggregateAdRequest request = new AggregateAdRequest(params);
                    // The result must be a ReaderAdInfo or null. Any other type throws
                    // ClassCastException inside the task.
                    ReaderAdInfo adInfo = (ReaderAdInfo) request.getNetData().getResult();
                    // A missing result ends the task after onDataLoaded and
                    // onGoldCoinTaskChanged(null). No operations are reported in that case.
                    if (adInfo == null) {
                        if (callback != null) {
                            callback.onDataLoaded();
                        }
                        if (callback != null) {
                            callback.onGoldCoinTaskChanged(null);
                        }
                        return taskResult;
                    }

                    ArrayList<BookOperationInfo> scheduleInfoList;
                    // Collects the candidate entries in a fixed order (head, middle, chapter at
                    // position 2, word link, last chapter) and hands them to shouldShowOperation.
                    List<BookOperationInfo> allInfoList = new ArrayList<>();
                    // Only null is checked here, so a head ad flagged isNeedDelete is still added.
                    // The deletion flag matters only for hasNewAnnounce further down.
                    if (adInfo.getHeadAd() != null) {
                        BookOperationInfo operationInfo = BookOperationInfo.createBookOperationInfo(
                                chapterType, chapterId, bookId, adInfo.getHeadAd(), 1, true);
                        allInfoList.add(operationInfo);
                    }

                    if (adInfo.getMiddleAd() != null) {
                        BookOperationInfo operationInfo = BookOperationInfo.createBookOperationInfo(
                                chapterType, chapterId, bookId, adInfo.getMiddleAd(), 0, true);
                        allInfoList.add(operationInfo);
                    }

                    AdInfoResult chapterAd = adInfo.getChapterAd();
                    // A live chapter ad with ext info at position 1 goes to onAdLoaded and is not
                    // added to allInfoList. Position 2 is handled by the next block, and any other
                    // position is ignored.
                    if (chapterAd != null && !chapterAd.isNeedDelete() && chapterAd.getExtInfo() != null) {
                        if (chapterAd.getExtInfo().getPosition() == 1) {
                            if (callback != null) {
                                callback.onAdLoaded(chapterAd);
                            }
                        }
                    }

                    // At position 2 the chapter ad is marked to show at the end, switched to ad
                    // mode 2, added to the candidate list and also reported through onAdFailed.
                    if (chapterAd != null && !chapterAd.isNeedDelete() && chapterAd.getExtInfo() != null) {
                        if (chapterAd.getExtInfo().getPosition() == 2) {
                            AdInfoResult.ExtInfo extInfo = chapterAd.getExtInfo();
                            if (extInfo != null) {
                                extInfo.setShowAtEnd(1);
                            }
                            chapterAd.setAdMode(2);
                            BookOperationInfo operationInfo = BookOperationInfo.createBookOperationInfo(
                                    chapterType, chapterId, bookId, chapterAd, 4, false);
                            allInfoList.add(operationInfo);
                            if (callback != null) {
                                callback.onAdFailed(chapterAd);
                            }
                        }
                    }

                    AdInfoResult wordLinkAd = adInfo.getWordLinkAd();
                    if (wordLinkAd != null) {
                        BookOperationInfo operationInfo = BookOperationInfo.createBookOperationInfo(
                                chapterType, chapterId, bookId, wordLinkAd, 3, true);
                        allInfoList.add(operationInfo);
                    }

                    // The last-chapter ad is not filtered by isNeedDelete. When it has ext info,
                    // it is always forced to show at the end before being added.
                    AdInfoResult lastAd = adInfo.getLastChapterAd();
                    if (lastAd != null) {
                        AdInfoResult.ExtInfo extInfo = lastAd.getExtInfo();
                        if (extInfo != null) {
                            extInfo.setShowAtEnd(1);
                        }

                        BookOperationInfo operationInfo = BookOperationInfo.createBookOperationInfo(
                                chapterType, chapterId, bookId, lastAd, 6, false);
                        allInfoList.add(operationInfo);
                    }

                    // Starts as the callback's verdict on allInfoList, or false without a
                    // callback. The countdown branch below can later force it to true.
                    boolean hasAd = false;
                    if (callback != null) {
                        hasAd = callback.shouldShowOperation(allInfoList);
                    }

                    boolean hasNewAnnounce = false;
                    boolean hasAgreement = false;
                    boolean hasParagraphAd = false;

                    // Each flag is true only for an ad that is present and not flagged for
                    // deletion. The bottom ad counts here even though it never joins allInfoList.
                    AdInfoResult headAd = adInfo.getHeadAd();
                    hasNewAnnounce = (headAd != null && !headAd.isNeedDelete());

                    AdInfoResult middleAd = adInfo.getMiddleAd();
                    hasAgreement = (middleAd != null && !middleAd.isNeedDelete());

                    AdInfoResult bottomAd = adInfo.getBottomAd();
                    hasParagraphAd = (bottomAd != null && !bottomAd.isNeedDelete());

                    // Receives the OR of the three flags whether or not the book is purchased.
                    ReadTimeManager.getInstance().setBookVoice(bookId, hasNewAnnounce || hasAgreement || hasParagraphAd);

                    // A purchased book forces showAd, and with it nightFlag, to 0, which
                    // suppresses both UI posts below. Example: unpaid, with only a live middle ad,
                    // gives showAd true and nightFlag 1.
                    boolean isPaid = NorvezaReaderPresenter.isBookPurchased(bookInfo);
                    boolean showAd = isPaid ? false : (hasNewAnnounce || hasAgreement || hasParagraphAd);
                    final int nightFlag;
                    nightFlag = showAd ? 1 : 0;

                    // The runnable is posted only when nightFlag is 1, so onNightModeChanged
                    // always receives true.
                    if (nightFlag == 1) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onNightModeChanged(nightFlag == 1);
                                }
                            }
                        });
                    }

                    // freeAdTime is assigned inside the condition. Short-circuit evaluation
                    // reaches that assignment only when adState is non-null and nightFlag is 1, so
                    // the runnable always sees an assigned value. Example: 30 posts
                    // onCountdown(30) and sets hasAd, while 10 does neither.
                    final long freeAdTime;
                    ReaderAdInfo.UserAdState adState = adInfo.getUserAdState();
                    if (adState != null && nightFlag == 1 && ((freeAdTime = adState.getFreeAdTime()) > 10)) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onCountdown(freeAdTime);
                                }
                            }
                        });
                        hasAd = true;
                    }

                    // Uses the same threshold of 10 as the countdown check. Example: an unpaid
                    // book with a live head ad and a null adState calls onAdRefresh on the worker
                    // thread.
                    if ((hasNewAnnounce || hasAgreement) && !isPaid && (adState == null || (adState != null && adState.getFreeAdTime() <= 10))) {
                        if (callback != null) {
                            callback.onAdRefresh();
                        }
                    }

                    // Fires when shouldShowOperation returned true or when a countdown was started
                    // above.
                    if (hasAd) {
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }


                    // A missing top ad leaves ReadUnlockChapterManager untouched, because
                    // setAdInfo is only called when a top ad exists.
                    boolean topAd = adInfo.getTopAd() != null;
                    if (topAd) {
                        AdInfoResult topAdInfo = adInfo.getTopAd();
                        ReadUnlockChapterManager.getInstance().setAdInfo(topAdInfo);
                    }

                    scheduleInfoList = new ArrayList<>();
                    // A bottom ad whose time is valid is added to scheduleInfoList through
                    // ReadBannerAdHelper. A missing or expired one is deleted from
                    // BookOperationManager for this chapter and book instead.
                    if (adInfo.getBottomAd() != null && adInfo.getBottomAd().isAdTimeValid()) {
                        ReadBannerAdHelper.addOperationInfo(bookInfo, adInfo.getBottomAd(), scheduleInfoList);
                    } else {
                        BookOperationManager.getInstance().delete(chapterType, chapterId, bookId, 1, 2);
                    }

                    // onOperationsLoaded is called whenever the request returned data, even with
                    // an empty list.
                    if (callback != null) {
                        callback.onOperationsLoaded(scheduleInfoList);
                    }
                    // Hands the incoming taskResult back unchanged.
                    return taskResult;
                }
            }).execute();
        }
    }

    /**
     * Returns the same wrapper on every call. The first call creates it with empty NativeAdData,
     * makes it non-clickable and sets the localized source tag. Free-ad placeholder text then
     * replaces the title, description and button text only when the provider returns a
     * placeholder; otherwise the previous text stays. Finally the operation banner may set the
     * label and tag and turn on clicks.
     */
    public NativeAdDataWrapper getReaderBannerAd(BookAppendExtInfo appendInfo) {
        if (bannerAd == null) {
            NativeAdData adData = new NativeAdData(null);
            bannerAd = new NativeAdDataWrapper(adData);
            bannerAd.setClickEnabled(false);
            bannerAd.setSourceTag(mContext.getResources().getString(R.string.advert_txt));
        }
        FreeAdPlaceHolderProvider.FreeAdAdPlaceHolder freeAdAdPlaceHolder = FreeAdPlaceHolderProvider.Companion.getFreeAdPlaceHolder();
        if (freeAdAdPlaceHolder != null) {
            bannerAd.setTitle(freeAdAdPlaceHolder.getTitle());
            bannerAd.setDescription(freeAdAdPlaceHolder.getDesc());
            bannerAd.setCreativeAreaDesc(freeAdAdPlaceHolder.getBtnText());
        }
        bannerAd.setBookAppendExtInfo(appendInfo);
        fillBannerFromOperation(bannerAd);
        return bannerAd;
    }

    /**
     * Turns clicks on only if the operation banner has a non-empty button title or title. A banner
     * with both empty sets clickability back to false. Without a banner, clickability and labels
     * are left as they were.
     */
    static void fillBannerFromOperation(NativeAdDataWrapper wrapper) {
        ReaderOperateData bannerDelegate = ReaderOperationPresenter.INSTANCE.getReaderAdBanner();
        if (bannerDelegate != null) {
            boolean clickEnabled = false;
            if (!TextUtils.isEmpty(bannerDelegate.getBtnTitle())) {
                wrapper.setAdLabel(bannerDelegate.getBtnTitle());
                clickEnabled = true;
            }
            if (!TextUtils.isEmpty(bannerDelegate.getTitle())) {
                wrapper.setAdTag(bannerDelegate.getTitle());
                clickEnabled = true;
            }
            wrapper.setClickEnabled(clickEnabled);
        }
    }

    /**
     * Binds an already loaded ad to its views. nativeAdData comes from adWrapper without a null
     * check, so the wrapper must carry data. Mix ads are bound through hcMixAdManager, which needs
     * the same adUniqueId that requestHcMixAd used in cacheAd. Other ads are shown through
     * feedAdManager under adUniqueId. Every event is forwarded to adEventListener together with
     * the captured markInfo and appendInfo, and each forward is skipped when the listener is null.
     */
    public void loadAd(final MarkInfo markInfo,
                       final String adUniqueId,
                       final BookAppendExtInfo appendInfo,
                       final NativeAdDataWrapper adWrapper,
                       View nativeAdContainer,
                       ViewGroup viewHolder,
                       final AdEventListener adEventListener) {

        final NativeAdData nativeAdData = adWrapper.getNativeAdData();
        if (nativeAdData.isHcMixAd()) {
            // The result of getService is used without a null check. The login state and whether
            // the ad is an SQ APK ad are passed to bindAd.
            NorvezaHost hostService = ServiceManager.getService(NorvezaHost.class);
            boolean isLoginIn = hostService.isLoggedIn();

            boolean isSqAd = AdSdkInitializer.isSqApkAd(nativeAdData);

            hcMixAdManager.bindAd(
                    adUniqueId,
                    isLoginIn,
                    isSqAd,
                    viewHolder,
                    nativeAdContainer,
                    new NoOpNativeAdListener() {
                        @Override
                        public void onAdShown(NativeAd nativeAd) {
                            if (adEventListener != null) {
                                adEventListener.onAdShown(markInfo, appendInfo, nativeAdData);
                            }
                            if (AppConfig.DEBUG) {
                                LogUtils.d("ReadAdHelper", "onAdShow=" + adWrapper);
                            }
                        }

                        @Override
                        public void onAdClicked(NativeAd nativeAd) {
                            if (adEventListener != null) {
                                adEventListener.onAdClicked(markInfo, appendInfo, nativeAdData);
                            }
                            if (AppConfig.DEBUG) {
                                LogUtils.d("ReadAdHelper", "onAdClicked=" + adWrapper);
                            }
                        }

                        @Override
                        public void onVideoStart() {
                            if (adEventListener != null) {
                                adEventListener.onAdSkipped(markInfo, appendInfo);
                            }
                        }

                        @Override
                        public void onVideoPause() {
                            if (adEventListener != null) {
                                adEventListener.onAdClosed(markInfo, appendInfo);
                            }
                        }

                        @Override
                        public void onVideoResume() {
                            if (adEventListener != null) {
                                adEventListener.onAdRewarded(markInfo, appendInfo);
                            }
                        }

                        @Override
                        public void onVideoCompleted() {
                            if (adEventListener != null) {
                                adEventListener.onAdStarted(markInfo, appendInfo);
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, String errorMessage) {
                            if (adEventListener != null) {
                                adEventListener.onAdFailed(markInfo, appendInfo, errorCode, errorMessage);
                            }
                        }

                        @Override
                        public void onDownloadConfirm(Context context,
                                                      NativeAd noahNativeAd,
                                                      IDownloadConfirmCallBack callBack) {
                            String bookImgUrl = bookInfo != null ? bookInfo.getBookCover() : "";
                            NativeAdData adData = adWrapper.getNativeAdData();
                            String slotId = "";
                            if (adData != null) {
                                slotId = adData.getSlotId();
                            }
                            String deliveryId = appendInfo.getId();
                            DownloadConfirmWrapper confirmWrapper = new DownloadConfirmWrapper(noahNativeAd, callBack);

                            Activity activity = (Activity) context;
                            ApkDlConfirmDialog.show(
                                    activity,
                                    SkinConfigUtil.isReaderOperateEnabled(),
                                    null,
                                    confirmWrapper,
                                    bookImgUrl,
                                    slotId,
                                    deliveryId);
                        }

                        @Override
                        public void onDownloadStatusChanged(NativeAd noahNativeAd, int status) {
                            if (adEventListener != null) {
                                NativeAd.NativeAssets nativeAssets = noahNativeAd.getAdAssets();
                                NativeAdData cachedAdData = NoahAdDataConverter.buildAdData(
                                        mContext,
                                        adUniqueId,
                                        noahNativeAd,
                                        nativeAssets);
                                int sourceSlot = AdSourceMapper.toCreateTypeIndex(status);
                                adEventListener.onAdLoaded(cachedAdData, sourceSlot);
                            }
                        }
                    });
        } else {
            // Aggregated feed branch. The listener mirrors the mix branch, and adUniqueId is
            // passed as the last argument to showFeedAd.
            feedAdManager.showFeedAd(mContext, viewHolder, nativeAdContainer, new SimpleAggregateAdFeedListener() {
                @Override
                public void onAdShow(AdAggregationParam adParam, View nativeAdContainer, INativeAd adView) {
                    if (adEventListener != null) {
                        adEventListener.onAdShown(markInfo, appendInfo, nativeAdData);
                    }
                    if (AppConfig.DEBUG) {
                        LogUtils.d("ReadAdHelper", "onAdShow=" + adView);
                    }
                }

                @Override
                public void onAdClicked(AdAggregationParam adParam, View nativeAdContainer, INativeAd adView) {
                    if (adEventListener != null) {
                        adEventListener.onAdClicked(markInfo, appendInfo, nativeAdData);
                    }
                    if (AppConfig.DEBUG) {
                        LogUtils.d("ReadAdHelper", "onAdClicked=" + adView);
                    }
                }

                @Override
                public void onVideoStart(AdAggregationParam adParam) {
                    if (adEventListener != null) {
                        adEventListener.onAdSkipped(markInfo, appendInfo);
                    }
                }

                @Override
                public void onVideoStop(AdAggregationParam adParam) {
                    if (adEventListener != null) {
                        adEventListener.onAdPaused(markInfo, appendInfo);
                    }
                }

                @Override
                public void onVideoPause(AdAggregationParam adParam) {
                    if (adEventListener != null) {
                        adEventListener.onAdClosed(markInfo, appendInfo);
                    }
                }

                @Override
                public void onVideoResume(AdAggregationParam adParam) {
                    if (adEventListener != null) {
                        adEventListener.onAdRewarded(markInfo, appendInfo);
                    }
                }

                @Override
                public void onVideoCompleted(AdAggregationParam adParam) {
                    if (adEventListener != null) {
                        adEventListener.onAdStarted(markInfo, appendInfo);
                    }
                }

                @Override
                public void onVideoError(AdAggregationParam adParam, int errorCode, String errorMessage) {
                    if (adEventListener != null) {
                        adEventListener.onAdFailed(markInfo, appendInfo, errorCode, errorMessage);
                    }
                }

                @Override
                public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo adApkInfo, AdApkDownloadConfirmController controller) {
                    String bookImgUrl = bookInfo != null ? bookInfo.getBookCover() : "";
                    NativeAdData adData = adWrapper.getNativeAdData();
                    String slotId = "";
                    if (adData != null) {
                        slotId = adData.getSlotId();
                    }
                    String deliveryId = appendInfo.getId();
                    ApkConfirmControllerAdapter adapter = new ApkConfirmControllerAdapter(controller);
                    ApkInfo2 apkInfo = null;
                    if (adApkInfo != null) {
                        apkInfo = ApkConfirmControllerAdapter.fromAdApkInfo(adApkInfo);
                    }
                    ApkDlConfirmDialog.show(
                            activity,
                            SkinConfigUtil.isReaderOperateEnabled(),
                            apkInfo,
                            adapter,
                            bookImgUrl,
                            slotId,
                            deliveryId);
                }

                @Override
                public void onDownloadStatusChanged(int state) {
                    if (adEventListener != null) {
                        adEventListener.onAdLoaded(nativeAdData, AdSourceUtils.getSourceSlot(state));
                    }
                }

            }, adUniqueId);
        }
    }


    /**
     * Example: chapter index 3 on page 7 gives "3_7". It serves as the mix ad cache id and as the
     * feed load key, so two requests for the same page share one key.
     */
    private String chapterPageKey(MarkInfo markInfo) {
        return markInfo.getChapterIndex() + "_" + markInfo.getPageIndex();
    }

    /**
     * Sends the read_ad_request_succ event. place_id receives the operation resource id passed by
     * the callers, and is_cached is always "0". ext_data is added only when non-empty.
     */
    private void addAdRequestUtStat(String chapterId, String deliveryId,
                                    String slotId, String extraData) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event
                .setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("read_ad_request_succ")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", chapterId)
                .putParam("ad_code", slotId)
                .putParam("delivery_id", deliveryId)
                .putParam("is_cached", "0");

        if (!TextUtils.isEmpty(extraData)) {
            event.putParam("ext_data", extraData);
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * When offline, it calls onAdBound(appendInfo, null) at once on the caller's thread. Otherwise
     * it sends the request to the mix SDK or to the feed path. operationInfo must be non-null.
     */
    public void requestAd(final MarkInfo markInfo,
                      final BookAppendExtInfo appendInfo,
                      BookOperationInfo operationInfo,
                      final AdCallback callback) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onAdBound(appendInfo, null);
            }
            return;
        }

        boolean isNoahAd = operationInfo.isHCMixAd();
        if (isNoahAd) {
            requestHcMixAd(markInfo, appendInfo, operationInfo, callback);
        } else {
            requestFeedAd(markInfo, appendInfo, operationInfo, callback);
        }
    }

    private void requestFeedAd(final MarkInfo markInfo,
                               final BookAppendExtInfo appendInfo,
                               final BookOperationInfo operationInfo,
                               final AdCallback callback) {
        // resourceId and deliveryId go into every aggregation param built from the bidding group
        // of the operation's ad strategy.
        ExtendMapParams params = new ExtendMapParams();
        params.put("resourceId", operationInfo.getResourceId());
        params.put("deliveryId", operationInfo.getOperationId());
        AdGroup biddingGroup = AdGroup.createBidding(operationInfo.getAdStrategy());
        LinkedList<AdAggregationParam> adAggregationParams = SequentialAdUtil.buildAdList(biddingGroup, params);

        final ReadFeedAdPreLoader adPreloader;
        List<AdAggregationParam> cachedAggregationParamList = null;
        // Append subtype 1 uses primaryPreLoader and subtype 0 uses secondaryPreLoader. Any other
        // value runs without a preloader, keeping the list exactly as built.
        int biddingCode = appendInfo.getAppendSubType();
        if (biddingCode == 1) {
            adPreloader = primaryPreLoader;
        } else if (biddingCode == 0) {
            adPreloader = secondaryPreLoader;
        } else {
            adPreloader = null;
        }

        if (adPreloader != null) {
            // The preloader's sort replaces the request list and also returns the cached params
            // that take part in the bidding round counted by consumeBiddingAds.
            SortedData sortedData = adPreloader.sort(adAggregationParams);
            adAggregationParams = sortedData.getResult();
            cachedAggregationParamList = sortedData.getCachedAggregationParamList();
        }

        // An empty or null list ends the request with onAdBound(appendInfo, null), and no load is
        // started.
        if (adAggregationParams == null || adAggregationParams.isEmpty()) {
            if (callback != null) {
                callback.onAdBound(appendInfo, null);
            }
            return;
        }

        if (AppConfig.DEBUG) {
            LogUtils.d("ReadAdHelper", "asyncLoadAdData=" + appendInfo);
        }
        // The preloader's loadAds is called before the feed load starts.
        if (adPreloader != null) {
            adPreloader.loadAds();
        }

        // Final copies let the anonymous listener capture the chosen preloader and the cached
        // list.
        final ReadFeedAdPreLoader capturedPreloader = adPreloader;
        final List<AdAggregationParam> cachedParams = cachedAggregationParamList;
        feedAdManager.loadFeedAd(adAggregationParams, mContext,
                new SimpleAggregateAdFeedListener() {
                    @Override
                    public void onAdRequest(AdAggregationParam adParam) {
                        // A param without slot info is not tracked.
                        SlotInfo slotInfo = adParam.getSlotInfo();
                        if (slotInfo == null) {
                            return;
                        }
                        String extraData = operationInfo.getExtraData();
                        addAdRequestUtStat(operationInfo.getResourceId(), appendInfo.getId(), slotInfo.getSlotId(), extraData);
                    }

                    @Override
                    public void onResult(AdAggregationParam adParam, INativeAd adView) {
                        // When a preloaded ad wins, it is consumed and excluded from the bidding
                        // round. When a fresh ad wins, originParam is null, so every cached ad in
                        // cachedParams is counted.
                        if (capturedPreloader != null) {
                            boolean isFromPreloader = adParam.isPreload();
                            AdAggregationParam originParam = isFromPreloader ? adParam : null;
                            if (isFromPreloader) {
                                capturedPreloader.consumeFeedAd(adParam);
                            }
                            consumeBiddingAds(capturedPreloader, cachedParams, originParam);
                        }

                        // Converts the winning ad and delivers it on the UI thread through
                        // notifyCallback. The success report that follows runs whether or not a
                        // callback exists.
                        NativeAdData nativeAdData = NativeAdDataConverter.convert(adView.getAdUniqueId(), adView);
                        NativeAdDataWrapper adWrapper = AdStatHelper.createReaderAd(mContext, nativeAdData, appendInfo);
                        notifyCallback(callback, adWrapper);

                        SlotInfo slotInfo = adParam.getSlotInfo();
                        if (slotInfo != null) {
                            boolean isFromCache = adParam.isPreload();
                            String operationExtraData = operationInfo.getExtraData();
                            String chapterId = operationInfo.getResourceId();
                            AdStatHelper.reportAdRequestSuccess(adView, ReaderUtils.getBookKey(bookInfo), chapterId, appendInfo.getId(),
                                    slotInfo.getSlotId(), operationExtraData, isFromCache);
                        }
                    }

                    @Override
                    public void onError(AdAggregationParam adParam, int errorCode, String errorMessage, boolean isFromPreloader) {
                        // Without slot info, neither a failure report nor a callback is made. With
                        // slot info, only errors from the preloader end the request with
                        // onAdBound(appendInfo, null).
                        SlotInfo slotInfo = adParam.getSlotInfo();
                        if (slotInfo == null) {
                            return;
                        }
                        reportAdCallbackFail(operationInfo.getResourceId(), appendInfo.getId(), slotInfo.getSlotId(), errorCode, errorMessage);
                        if (isFromPreloader && callback != null) {
                            callback.onAdBound(appendInfo, null);
                        }
                    }
                }, chapterPageKey(markInfo));
    }

    // Counts a bidding round for every other cached ad and drops those that used up their bidding times.
    public static void consumeBiddingAds(RtbAdPreLoader preLoader, List<AdAggregationParam> cachedParams, AdAggregationParam adParam) {
        // Nothing to count when no cached params were returned by sort.
        if (cachedParams == null || cachedParams.isEmpty()) {
            return;
        }
        for (AdAggregationParam item : cachedParams) {
            if (item == null) {
                continue;
            }
            if (item.getFeedAd() == null) {
                continue;
            }

            // TextUtils.equals treats two nulls as equal. So when the winner has a null third code
            // id, every cached item with a null id is skipped as well.
            if (adParam != null && TextUtils.equals(adParam.getThirdCodeId(), item.getThirdCodeId())) {
                continue;
            }

            SlotInfo slotInfo = item.getSlotInfo();
            if (slotInfo == null) {
                continue;
            }
            // A limit of zero or less means the item is never counted or consumed.
            final int biddingTimes = slotInfo.getBiddingTimes();
            if (biddingTimes <= 0) {
                continue;
            }
            // Example: with biddingTimes 2 and one prior round, the counter becomes 2 and reaches
            // the limit, so the cached ad is consumed through preLoader.
            item.setAlreadyBiddingTimes(item.getAlreadyBiddingTimes() + 1);
            if (item.getAlreadyBiddingTimes() >= biddingTimes) {
                preLoader.consumeFeedAd(item);
            }
        }
    }

    /**
     * Initializes the mix SDK, tracks the request, then asks for one native ad. On success, the ad
     * is cached under chapterPageKey so a later loadAd with that key can bind it. Every failure
     * path ends with onAdBound(appendInfo, null).
     */
    private void requestHcMixAd(final MarkInfo markInfo,
                                final BookAppendExtInfo appendInfo,
                                final BookOperationInfo operationInfo,
                                final AdCallback callback) {
        NoahSdkInitializer.init();
        final String slotId = operationInfo.getCodeId();
        final String extraData = operationInfo.getExtraData();
        final String chapterId = operationInfo.getResourceId();
        if (AppConfig.DEBUG) {
            LogUtils.d("ReadAdHelper", "HC mix startRequest slotId=" + slotId);
        }
        addAdRequestUtStat(operationInfo.getResourceId(), appendInfo.getId(), slotId, extraData);

        final String adUniqueId = chapterPageKey(markInfo);
        Map<String, String> map = new HashMap<>(16);
        map.put("uid", AccountUtil.getCurrentUserId());
        map.put("book_id", operationInfo.getBookId());

        // Comes from the reader's current chapter, not from operationInfo. It stays "" when the
        // presenter, book info, reader or chapter lookup is missing.
        String chapterId2 = "";
        if (mNorvezaReaderPresenter != null) {
            ReadBookInfo readBookInfo = mNorvezaReaderPresenter.getBookInfo();
            ChapterInfo chapterInfo;
            Reader reader = mNorvezaReaderPresenter.getReader();
            if (readBookInfo != null && reader != null) {
                chapterInfo = readBookInfo.findChapterInfoByIndex(reader.getCurrentChapterIndex());
                if (chapterInfo != null) {
                    chapterId2 = chapterInfo.getCid();
                }
            }
        }

        map.put("chapter_id", chapterId2);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.appBusinessInfo = map;
        requestInfo.needDownloadConfirm = AdSdkInitializer.isCustomDownloadDialogEnabled();

        NorvezaHost hostService = ServiceManager.getService(NorvezaHost.class);
        requestInfo.forbidPersonalizedAd = !hostService.isNightMode();
        requestInfo.useGDTECPMInterface = true;
        // mContext is cast to Activity here.
        NativeAd.getAd((Activity) mContext, slotId, requestInfo, new NativeAd.AdListener() {
            @Override
            public void onAdError(final AdError adError) {
                // -99999 and "error is empty" are sent when the SDK gives no error object.
                // Otherwise the message joins the sub code and message with no separator, for
                // example sub code 5 and "timeout" give "5timeout".
                int errCode = -99999;
                String errMessage = "error is empty";
                if (adError != null) {
                    errCode = adError.getErrorCode();
                    errMessage = adError.getErrorSubCode() + adError.getErrorMessage();
                }
                if (AppConfig.DEBUG) {
                    LogUtils.d("ReadAdHelper", "HC mix onAdError:code=" + errCode + ",message=" + errMessage);
                }
                reportAdCallbackFail(operationInfo.getResourceId(), appendInfo.getId(), slotId, errCode, errMessage);
                if (callback != null) {
                    callback.onAdBound(appendInfo, null);
                }
            }

            @Override
            public void onAdEvent(NativeAd nativeAd, int eventType, Object extra) {
            }

            @Override
            public void onAdLoaded(List<NativeAd> list) {

            }

            @Override
            public void onAdLoaded(final NativeAd nativeAd) {
                NativeAd.NativeAssets nativeAssets = nativeAd.getAdAssets();

                if (AppConfig.DEBUG) {
                    LogUtils.d("ReadAdHelper", "HC mix onAdLoaded");
                }

                // An ad without assets is reported with code -99998 and treated as no ad.
                if (nativeAssets == null) {
                    reportAdCallbackFail(operationInfo.getResourceId(), appendInfo.getId(), slotId, -99998, "no assets data");
                    if (callback != null) {
                        callback.onAdBound(appendInfo, null);
                    }
                    return;
                }

                NativeAdData nativeAdData =
                        NoahAdDataConverter.buildAdData(mContext, adUniqueId, nativeAd, nativeAssets);
                int mode = nativeAdData.getMode();
                NativeAdDataWrapper adWrapper = AdReadHelper.createReaderAd(mContext, nativeAdData, appendInfo);
                // Caching comes before notifyCallback, so a bind started from onAdBound can find
                // the ad under adUniqueId.
                hcMixAdManager.cacheAd(adUniqueId, nativeAd);
                notifyCallback(callback, adWrapper);

                // The mode read from the built data is sent with the request report, along with
                // the book key, chapter, delivery id and extra data.
                AdReadHelper.reportAdRequest(
                        mode,
                        nativeAdData,
                        ReaderUtils.getBookKey(bookInfo),
                        chapterId,
                        appendInfo.getId(),
                        extraData);
            }

            @Override
            public void onAdShown(NativeAd nativeAd) {
                // Show, click and download status events from the SDK go to hcMixAdManager. The
                // list load, generic event and close callbacks are ignored.
                hcMixAdManager.onAdShown(nativeAd);
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                hcMixAdManager.onAdClicked(nativeAd);
            }

            @Override
            public void onAdClosed(NativeAd nativeAd) {
            }

            @Override
            public void onDownloadStatusChanged(NativeAd noahNativeAd, int status) {
                hcMixAdManager.onDownloadStatusChanged(noahNativeAd, status);
            }
        });
    }


    /**
     * Sends the read_ad_callback_fail event with the same fields as the request event, plus the
     * error code as a string and the error message.
     */
    private void reportAdCallbackFail(String chapterId, String deliveryId, String slotId, int errCode, String errMessage) {
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event
                .setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("read_ad_callback_fail")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()))
                .putParam("place_id", chapterId)
                .putParam("ad_code", slotId)
                .putParam("error_code", String.valueOf(errCode))
                .putParam("error_msg", errMessage)
                .putParam("delivery_id", deliveryId)
                .putParam("is_cached", "0");
        TrackerManager.getInstance().track(event);
    }


    /**
     * Posts onAdBound to the UI thread, using the append info stored in the wrapper itself.
     * Nothing is posted without a callback.
     */
    private void notifyCallback(final AdCallback adCallback, final NativeAdDataWrapper wrapper) {
        if (adCallback != null) {
            TaskScheduler.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adCallback.onAdBound(wrapper.getBookAppendExtInfo(), wrapper);
                }
            });
        }
    }

    /**
     * Resumes only through feedAdManager, by the wrapper's unique id.
     */
    public void resumeAd(NativeAdDataWrapper adWrapper) {
        feedAdManager.resume(adWrapper.getUniqueId());
    }

    /**
     * Empty hooks: the page change, reader resume and network change calls are accepted and
     * ignored.
     */
    public void onReaderPageChanged(MarkInfo markInfo) {

    }

    public void onReaderResume() {
    }

    public void onEventMainThread(NetChangeEvent event) {
    }

    /**
     * Releases both managers and both preloaders.
     */
    public void onDestroy() {
        feedAdManager.destroy();
        primaryPreLoader.destroy();
        secondaryPreLoader.destroy();
        hcMixAdManager.destroy();
    }

    /**
     * A null or empty list clears the preload data of both preloaders. Otherwise each entry with
     * subtype 0 or 1 configures the matching preloader, and a later entry of the same subtype
     * overwrites an earlier one. Other subtypes are ignored, and a preloader matched by no entry
     * keeps its previous data. extInfoMap must be non-null when the list is non-empty, and a
     * missing key yields null ext info.
     */
    public void setBookOperations(List<BookOperationInfo> operationInfoList, Map<String, BookAppendExtInfo> extInfoMap) {
        if ((operationInfoList == null || operationInfoList.isEmpty())) {
            secondaryPreLoader.setPreloadAdData(null);
            primaryPreLoader.setPreloadAdData(null);
            return;
        }

        for (BookOperationInfo operationInfo : operationInfoList) {
            if (operationInfo == null) {
                continue;
            }

            BookAppendExtInfo extInfo = extInfoMap.get(operationInfo.getUniqueId());
            ArrayList<AdAggregationParam> aggregationParams = AdAggregationUtil.buildAggregationParams(operationInfo.getPriceRangeConfigList());
            int subType = operationInfo.getOperationSubType();
            if (subType == 0) {
                secondaryPreLoader.setPreloadAdData(aggregationParams);
                secondaryPreLoader.setBookAppendExtInfo(extInfo);
                secondaryPreLoader.setBookOperationInfo(operationInfo);
            } else if (subType == 1) {
                primaryPreLoader.setPreloadAdData(aggregationParams);
                primaryPreLoader.setBookAppendExtInfo(extInfo);
                primaryPreLoader.setBookOperationInfo(operationInfo);
            }
        }
    }

    /**
     * Starts both preloaders, primary first. It is meant to run after setBookOperations has given
     * them data.
     */
    public void loadAllPreloads() {
        primaryPreLoader.loadAds();
        secondaryPreLoader.loadAds();
    }
}
