/*
 * Links the reader to the ad modules for one book. loadOperations loads the book's operation
 * configs into operationInfos, keyed by unique id. Ad loading, reporting and preloading look slots
 * up in that map, so setBookInfo and loadOperations must run before they can find anything. loadAd
 * allows one in-flight request per chapter page through pendingAds, runs it on a worker thread,
 * and AdResultHandler passes the result back and frees the page. Page changes preload ads for
 * eligible slots into FeedAdDataProvider, and getAdView later takes them out. Ad shows and clicks
 * are sent to TrackerManager as events.
 */
package com.norveza.y4.operation;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.common.CommonParams;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.reader.extensions.view.feedad.FeedAdDataProvider;
import com.norveza.reader.goldcoin.GoldCoinTaskPresenter;
import com.norveza.router.SqRouter;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.common.NetChangeEvent;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.operation.ad.AdCallback;
import com.norveza.y4.operation.ad.ReadAdHelper;
import com.norveza.y4.operation.data.BookOperationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReadOperationImpl implements ReadOperation {

    private final NorvezaReaderPresenter mReaderPresenter;
    private Context mContext;
    /**
     * Maps a "chapterIndex_pageIndex" key to the handler of the request still running for that
     * page. AdResultHandler removes entries, and it can be called from the worker thread that
     * loadAd starts.
     */
    private final Map<String, AdCallback> pendingAds;

    /**
     * Stores preloaded feed ads: prepareAd fills it and getAdView takes from it.
     */
    private FeedAdDataProvider extensionAdHelper;
    private final ReadAdHelper adManager;
    private final GoldCoinTaskPresenter goldCoinManager;
    private BookInfo2 bookInfo;
    private static final boolean DEBUG = AppConfig.DEBUG;

    public ReadOperationImpl(Context context, NorvezaReaderPresenter presenter) {
        mContext = context;
        mReaderPresenter = presenter;
        pendingAds = new ConcurrentHashMap<>(4);
        operationInfos = new ConcurrentHashMap<>(2);
        extensionAdHelper = new FeedAdDataProvider(this);
        adManager = new ReadAdHelper(mContext, mReaderPresenter);
        goldCoinManager = new GoldCoinTaskPresenter(mContext, mReaderPresenter);
    }

    @Override
    public void setBookInfo(BookInfo2 bookInfo2) {
        // The same book is handed to adManager, so its requests and this class's lookups use one
        // book.
        bookInfo = bookInfo2;
        adManager.setBookInfo(bookInfo2);
    }

    @Override
    public void requestAd(final com.norveza.y4.operation.ad.OperationCallback callback) {
        // Without a book the callback is never called.
        if (bookInfo == null) {
            return;
        }
        String bookCover = bookInfo.getBookCover();
        // A local book sends a fixed id in place of its cover value. loadOperations does the same
        // swap, so configs and ads are requested under the same id.
        if (ReaderUtils.isLocalBook(bookInfo)) {
            // 本地书用666作为广告请求的书籍id
            bookCover = "666";
        }
        adManager.fetchBookAd(AccountUtil.getCurrentUserId(), bookInfo.getPublisher(), bookCover, callback);
    }

    @Override
    public void requestGoldCoinAd(final com.norveza.y4.operation.ad.OperationCallback callback) {
        goldCoinManager.requestTaskState(callback);
    }

    /**
     * 加载章节广告数据
     */
    @Override
    public void loadAd(MarkInfo chapterInfo, BookAppendExtInfo ext, OperationCallback callback) {
        if (ext == null) {
            return;
        }
        int operationType = ext.getAppendType();
        // Slots of any other append type are ignored and the callback is never called.
        if (operationType == 1) {
            final BookOperationInfo info = findOperationInfo(chapterInfo, ext);
            // Configs only exist after loadOperations has run; until then every call ends here.
            if (info == null) {
                return;
            }
            final BookAppendExtInfo appendExtInfo = ext;
            final MarkInfo markInfo = chapterInfo;
            // The key ignores ext, so two different slots on the same page share one request.
            // While the first is pending, the second returns without loading.
            String pageKey = buildPageKey(chapterInfo);
            AdCallback handler;
            // Both the lookup and the insert happen under the lock, so two callers on the same
            // page cannot both start a request. Separate get and put calls on the concurrent map
            // would not be atomic.
            synchronized (pendingAds) {
                handler = pendingAds.get(pageKey);
                if (handler != null) {
                    // A request for this page is already running, so this caller gets no callback.
                    return;
                }
                handler = new AdResultHandler(markInfo, callback);
                pendingAds.put(pageKey, handler);
            }
            final AdCallback adCallback = handler;
            TaskManager taskManager = new TaskManager();
            // The request runs on a worker thread, and the time it takes is logged.
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult tr) {
                    // 加载广告数据
                    long begin = SystemClock.elapsedRealtime();
                    adManager.requestAd(markInfo, appendExtInfo, info, adCallback);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    Log.e("广告展示花费时间统计", "asyncLoadAdData: " + (elapsedRealtime - begin));
                    return null;
                }
            }).execute();
        }
    }

    @Override
    public void bindAdView(MarkInfo markInfo, String ownerId, BookAppendExtInfo appendExtInfo, NativeAdDataWrapper wrapper, View contentView,
                           ViewGroup container, AdEventListener listener) {
        if (appendExtInfo == null) {
            return;
        }
        int operationType = appendExtInfo.getAppendType();
        if (operationType == 1) {
            adManager.loadAd(markInfo, ownerId, appendExtInfo, wrapper, contentView, container, listener);
        }
    }

    @Override
    public void prepareAd(BookAppendExtInfo ext) {
        if (ext == null) {
            return;
        }
        // Preloading only applies to append type 1 slots that also pass isAdValid.
        if (ext.getAppendType() == 1 && isAdValid(ext)) {
            extensionAdHelper.requestNextAd(ext);
        }
    }

    private String buildPageKey(MarkInfo chapterInfo) {
        // Chapter 3, page 5 gives the key "3_5".
        return "" + chapterInfo.getChapterIndex() + "_" + chapterInfo.getPageIndex();
    }

    @Override
    public void onOperationClick(String type) {
        // Only the banner branch fills in these extra tracking params.
        Map<String, String> dynamicV3 = new HashMap<>(16);
        // The event is still tracked when banner data or its route URL is missing, just without
        // the extra params.
        if ("banner".equals(type)) {
            ReaderOperateData readerOperateData = ReaderOperationPresenter.INSTANCE.getReaderAdBanner();
            if (readerOperateData != null && !TextUtils.isEmpty(readerOperateData.getRouteUrl())) {
                SqRouter.create().openUrl(readerOperateData.getRouteUrl());
                dynamicV3.put("resource_name", "NorvezaReadPageAdBanner");
                dynamicV3.put("module_id", readerOperateData.getModuleId());
                dynamicV3.put("provider", "render");
            }
        } else {
            // Types other than banner need a book: without one nothing is tracked, and with one
            // the event is sent with no extra params.
            if (bookInfo == null) {
                return;
            }
        }
        //  构造埋点数据
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        // Both branches report the same buy_vip action, and the book id is null when no book is
        // set.
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("ad_buy_vip")
                .setSpm(TrackerIds.SPM_PAGE_READ + ".buy_vip" + ".0")
                .prepare()
                .setBookId(bookInfo != null ? bookInfo.getBookCover() : null)
                .putAll(dynamicV3);
        TrackerManager.getInstance().track(event);
    }

    @Override
    public NativeAdDataWrapper getAdView(BookAppendExtInfo ext) {
        NativeAdDataWrapper wrapper = null;
        if (isAdValid(ext)) {
            // An ineligible slot returns null and leaves the preload cache untouched.
            wrapper = extensionAdHelper.consumePendingAd(ext);
        }
        return wrapper;
    }

    private boolean isAdValid(BookAppendExtInfo ext) {
        // 分页且子类型为0的附加信息才使用预先缓存的广告
        if (ext != null && ext.isBreakPage() && ext.getAppendSubType() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onAdShow(MarkInfo markInfo, BookAppendExtInfo ext, NativeAdData nativeInfo) {
        ReadOperationImpl.this.onAdShowEvent(markInfo, ext, nativeInfo);
    }

    @Override
    public void onAdClick(MarkInfo markInfo, BookAppendExtInfo ext, NativeAdData nativeInfo) {
        ReadOperationImpl.this.onAdClickEvent(markInfo, ext, nativeInfo);
    }

    /**
     * 阅读器，广告表现上报
     */
    private void onAdShowEvent(MarkInfo markInfo, BookAppendExtInfo ext, NativeAdData adData) {
        // Exposure is reported only with a book, for append type 1, and when a config exists for
        // the slot.
        if (bookInfo == null) {
            return;
        }
        int operationType = ext.getAppendType();
        if (operationType == 1) {
            String deliveryId = ext.getId();
            // The slot's gap is reported as ad_position.
            int showInterval = ext.getGap();
            final BookOperationInfo operationInfo = findOperationInfo(markInfo, ext);
            if (operationInfo == null) {
                return;
            }
            if (DEBUG) {
                AppLog.debug("ReadOperationImpl", "onAdShow" + "=markInfo=" + markInfo);
            }
            String resourceId = operationInfo.getResourceId();
            //  构造埋点数据
            TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_read")
                    .setSpm(TrackerIds.SPM_PAGE_READ + ".feed_ad" + ".0")
                    .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                    .setActionId("page_read_feed_ad_real_expo")
                    .prepare()
                    .setBookId(ReaderUtils.getBookKey(bookInfo))
                    .putParam("ad_mode", String.valueOf(adData.getMode()))
                    .putParam("ad_position", String.valueOf(showInterval))
                    .putParam("place_id", resourceId)
                    .putParam("ad_code", adData.getSlotId())
                    .putParam("delivery_id", deliveryId)
                    .putParam("ad_price", String.valueOf(adData.getCodePrice()))
                    .putParam("is_cached", adData.isPreLoad() ? "1" : "0")
                    .putParam("ad_sdk_request_id", adData.getRequestId());
            // Mixed ads also report their second slot id.
            if (adData.isHcMixAd()) {
                event.putParam("huichuan_ad_code", adData.getHcSlotId());
            }
            String extraData = operationInfo.getExtraData();
            if (!TextUtils.isEmpty(extraData)) {
                event.putParam("ext_data", extraData);
            }

            Map<String, String> jsonParams = buildAdParams(resourceId, deliveryId, adData);
            event.putAll(jsonParams);

            TrackerManager.getInstance().track(event);
        }
    }

    /**
     * @param resourceId 广告位id
     * @param deliveryId 广告投放id
     * @param adData     广告数据对象
     */
    public static Map<String, String> buildAdParams(String resourceId, String deliveryId, NativeAdData adData) {
        // Builds a flat set of at_-prefixed params that onAdShowEvent appends to its exposure
        // event.
        Map<String, String> ztParams = new HashMap<>(16);
        ztParams.put("at_model", CommonParams.getDeviceModel());
        // The timestamp is in whole seconds, cut down from milliseconds: 12345 ms gives "12".
        ztParams.put("at_ts", String.valueOf(System.currentTimeMillis() / 1000L));

        ztParams.put("at_title", adData.getTitle());
        ztParams.put("at_desc", adData.getDescription());
        List<NativeAdData.ImageInfo> imgsInfo = adData.getImageInfoList();
        if (imgsInfo != null && !imgsInfo.isEmpty()) {
            StringBuilder urls = new StringBuilder();
            for (NativeAdData.ImageInfo imgInfo : imgsInfo) {
                // A separator goes before every non-empty URL but the first, so none follows the last.
                // Three non-empty URLs give "a,b,c".
                String imgUrl = imgInfo.getImageUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (urls.length() > 0) {
                        //多个图片url用","分割
                        urls.append(",");
                    }
                    urls.append(imgUrl);
                }
            }
            // The key is missing when there is no image list and holds "" when every URL is empty.
            ztParams.put("at_imgs", urls.toString());
        }

        int adType = toAdType(adData.getMode());
        ztParams.put("at_adType", String.valueOf(adType));
        ztParams.put("at_resourceId", resourceId);
        ztParams.put("at_deliveryId", deliveryId);
        ztParams.put("at_adCode", adData.getSlotId());

        ztParams.put("at_jump", adData.getClkUrl());

        return ztParams;
    }


    /**
     * 阅读器，广告点击上报
     */
    private void onAdClickEvent(MarkInfo markInfo, BookAppendExtInfo ext, NativeAdData
            adData) {
        if (bookInfo == null) {
            return;
        }
        String deliveryId = ext.getId();
        // Unlike exposure, click reporting does not check the append type; a slot without a config
        // sends nothing.
        final BookOperationInfo operationInfo = findOperationInfo(markInfo, ext);
        if (operationInfo == null) {
            return;
        }
        if (DEBUG) {
            AppLog.debug("ReadOperationImpl", "onAdClick" + "=markInfo=" + markInfo);
        }
        int showInterval = ext.getGap();
        //  构造埋点数据
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_PAGE_READ)
                .setActionId("ad_clk")
                .prepare()
                .setBookId(ReaderUtils.getBookKey(bookInfo))
                .putParam("ad_mode", String.valueOf(adData.getMode()))
                .putParam("ad_position", String.valueOf(showInterval))
                .putParam("place_id", operationInfo.getResourceId())
                .putParam("ad_code", adData.getSlotId())
                .putParam("delivery_id", String.valueOf(deliveryId))
                .putParam("is_cached", adData.isPreLoad() ? "1" : "0")
                .putParam("ad_sdk_request_id", adData.getRequestId());
        String extraData = operationInfo.getExtraData();
        if (!TextUtils.isEmpty(extraData)) {
            event.putParam("ext_data", extraData);
        }
        if (adData.isHcMixAd()) {
            event.putParam("huichuan_ad_code", adData.getHcSlotId());
        }
        TrackerManager.getInstance().track(event);
    }

    /**
     * Maps the ad data's mode to the reported type: 3 and 7 give 1, 2 gives 2, 4 gives 3, 5 and 6
     * give 4, and any other mode gives 0.
     */
    public static int toAdType(int mode) {
        int adType = 0;
        switch (mode) {
            case 3:
                adType = 1;
                break;
            case 2:
                adType = 2;
                break;
            case 4:
                adType = 3;
                break;
            case 5:
            case 6:
                adType = 4;
                break;
            case 7:
                adType = 1;
                break;
            default:
                break;
        }
        return adType;
    }

    @Override
    public NativeAdDataWrapper getAdPanel(BookAppendExtInfo ext) {
        if (ext == null) {
            return null;
        }
        NativeAdDataWrapper ad = null;
        int operationType = ext.getAppendType();
        if (operationType == 1) {
            // Only append type 1 asks adManager for a banner; other types and a null ext return
            // null.
            ad = adManager.getReaderBannerAd(ext);
        }
        return ad;
    }

    // 阅读页面所有的广告配置信息
    private final Map<String, BookOperationInfo> operationInfos;

    @Override
    public BookOperationInfo getOperationInfo(String operationId) {
        // The map is keyed by unique id as loadOperations stores it, so the string passed in must
        // be in that form to match.
        if (TextUtils.isEmpty(operationId)) {
            return null;
        }
        BookOperationInfo info = null;
        if (!operationInfos.isEmpty()) {
            info = operationInfos.get(operationId);
        }
        return info;
    }

    @Override
    public BookOperationInfo findOperationInfo(MarkInfo chapterInfo, BookAppendExtInfo ext) {
        if (ext == null) {
            return null;
        }
        // This lookup only works because loadOperations keys the map with the same getUniqueId
        // value.
        String key = ext.getUniqueId();
        BookOperationInfo info = null;
        if (!operationInfos.isEmpty()) {
            info = operationInfos.get(key);
        }
        return info;
    }

    @Override
    public void loadOperations() {
        // Clearing first stops configs from an earlier load from staying in the map.
        operationInfos.clear();
        String bookCover = bookInfo.getBookCover();
        if (ReaderUtils.isLocalBook(bookInfo)) {
            // 本地书用666作为广告请求的书籍id
            bookCover = "666";
        }
        List<BookOperationInfo> operations = BookOperationManager.getInstance()
                .queryOperations(bookInfo.getUserID(), bookInfo.getPublisher(), bookCover);
        List<BookOperationInfo> infoListCache = new ArrayList<>();
        if (operations != null) {
            for (BookOperationInfo info : operations) {
                int subType = info.getOperationSubType();
                // Subtype 2 configs are left out of the map, so findOperationInfo never returns
                // them.
                if (subType == 2) {
                    // 底部banner不在此处理
                    continue;
                } else if (subType == 1 || subType == 0) {
                    infoListCache.add(info);
                }
                String operationId = info.getUniqueId();
                operationInfos.put(operationId, info);
            }
        }
        if (bookInfo != null) {
            Map<String, BookAppendExtInfo> downloadInfoMap = bookInfo.getDownloadInfoMap();
            // adManager gets the filtered configs together with the book's download map of slots.
            adManager.setBookOperations(infoListCache, downloadInfoMap);
        }
    }

    @Override
    public void onEventMainThread(NetChangeEvent event) {
        adManager.onEventMainThread(event);
    }

    @Override
    public void setAdListener(NativeAdDataWrapper listener) {
        adManager.resumeAd(listener);
    }

    @Override
    public void onDestroy() {
        adManager.onDestroy();
        // Clearing the pending entries means later loads for those pages are no longer blocked.
        pendingAds.clear();
        extensionAdHelper.onDestroy();
    }

    @Override
    public void refreshAd() {
        adManager.onReaderResume();
    }

    @Override
    public void releasePage(MarkInfo markInfo) {
        adManager.onReaderPageChanged(markInfo);
    }

    @Override
    public void onPageChanged() {
        // Every slot in the book's download map is offered for preloading, and prepareAd keeps
        // only the eligible ones.
        if (bookInfo != null) {
            Map<String, BookAppendExtInfo> downloadInfoMap = bookInfo.getDownloadInfoMap();
            if (downloadInfoMap != null && !downloadInfoMap.isEmpty()) {
                Iterator<Map.Entry<String, BookAppendExtInfo>> iterator =
                        downloadInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    BookAppendExtInfo ext = iterator.next().getValue();
                    prepareAd(ext);
                }
            }
        }
        // After the slots are queued, adManager loads all of its preloads.
        adManager.loadAllPreloads();
    }

    @Override
    public NorvezaReaderPresenter getReaderPresenter() {
        return mReaderPresenter;
    }

    /**
     * Passes one page's ad result back to the caller that started the load and frees that page's
     * pending slot.
     */
    public class AdResultHandler implements AdCallback {

        private MarkInfo mMarkInfo;
        private OperationCallback callback;

        AdResultHandler(MarkInfo markInfo, OperationCallback callback) {
            mMarkInfo = markInfo;
            this.callback = callback;
        }

        @Override
        public void onAdBound(BookAppendExtInfo ext, NativeAdDataWrapper wrapper) {
            // The caller gets the result first, and only then is the page key removed. Until that
            // point, a new loadAd for the same page still returns early.
            callback.onResult(mMarkInfo, ext, wrapper);
            pendingAds.remove(buildPageKey(mMarkInfo));
        }
    }
}
