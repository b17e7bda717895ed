/*
 * Controls the reader's bottom banner ad: deciding when it may show, loading it, refreshing it on
 * a timer and stopping it for monthly members. showBannerAd accepts operation config,
 * updateBannerVisibility and loadBannerAd start a load on the UI thread, and adLoadListener routes
 * the result through handleAdData, which stops, shows an empty title-page placeholder, or binds
 * the ad. onAdViewAttached then starts refreshController's countdown, whose refreshListener feeds
 * handleAdData again. The flags isBannerVisible, isSuspended, isTitlePage and isPendingHide are
 * shared by every path, and the host must call onPause/onResume, suspendBanner/resumeBanner and
 * finally onDestroy, which also undoes the constructor's EventBus registration.
 */
package com.norveza.reader.ad;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.ad.DownloadStatusText;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.base.toast.ToastHelper;
import com.norveza.cache.CacheHelper;
import com.norveza.controller.main.R;
import com.norveza.member.MemberHomeLauncher;
import com.norveza.member.MemberResultCallback;
import com.norveza.payment.monthly.MonthlyPayResultEvent;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.payment.ReaderVipPresenter;
import com.norveza.reader.ad.banner.BannerAdLoadCallback;
import com.norveza.reader.ad.banner.BannerAdPreLoader2;
import com.norveza.reader.ad.banner.BannerAdRetryHelper;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.OperationAdHelper;
import com.norveza.y4.operation.data.BookOperationManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页底部Banner广告的展示控制
 * - 换章时判断当前章节是否支持展示广告
 * - 控制自动刷新
 * - 预拉广告
 * - 开通会员后停止展示广告
 */
public class ReadBannerAdPresenter implements ReadBannerAdContainerView.BannerPresenterListener {

    /**
     * Clone of the last accepted operation config; null until showBannerAd first gets a non-null
     * one, and loads, refresh intervals and attachment all bail while it is null.
     */
    private BookOperationInfo bookOperationInfo;
    private Activity mActivity;
    private ReadBannerAdContainerView bannerContainerView;
    private ReaderPresenter readerController;
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Set by onChapterPageChanged when the current chapter has zero pages; handleAdData then shows
     * the no-content placeholder instead of the ad.
     */
    private boolean isTitlePage;
    /**
     * The banner switch rather than the view's state: set by updateBannerVisibility(false),
     * cleared only by stopBannerAd, and checked by most entry points to return early.
     */
    private boolean isBannerVisible;
    /**
     * 正在加载广告
     */
    private AtomicBoolean isAdLoading = new AtomicBoolean(false);
    /**
     * Null until setBookInfo; while null, chapter changes are ignored and stopBannerAd skips
     * deleting the stored operation.
     */
    private ReadBookInfo mBookInfo;
    /**
     * 是否挂起
     */
    private boolean isSuspended;

    /**
     * 标记当前有pending的开关状态
     */
    private boolean isPendingHide = false;
    private RefreshTimer refreshTimer;
    /**
     * Incremented once per load to build request keys, so loads after a reset are keyed banner_1,
     * banner_2 and so on; clearBannerState sets it back to 0.
     */
    private AtomicInteger bannerIdCounter = new AtomicInteger();

    /**
     * These three are chained by the constructor: adLoader loads and preloads through
     * adDataManager, and refreshController drives its countdown through adLoader.
     */
    private final ReadBannerAdHelper adDataManager;
    private final BannerAdPreLoader2 adLoader;
    private final BannerAdRetryHelper refreshController;

    /**
     * Countdown built with zero duration and zero tick interval; finishing asks the presenter to
     * start a fresh load, and ticks do nothing.
     */
    private class RefreshTimer extends CountDownTimer {

        ReadBannerAdPresenter presenter;

        protected RefreshTimer() {
            super(0L, 0L);
        }

        @Override
        public void onFinish() {
            presenter.loadBannerAd();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * 广告加载的回调
     */
    private ReadBannerAdCallback adLoadListener = new ReadBannerAdCallback() {
        @Override
        public void onAdLoaded(final NativeAdData nativeAdData) {
            // The loading flag is cleared before handling so resetPendingBanner, which skips while
            // a load is in flight, can act again.
            isAdLoading.set(false);
            handleAdData(nativeAdData);
            if (!isSuspended) {
                // 预拉下一章广告
                adLoader.preLoadNextBannerAd();
            }
        }

        @Override
        public void onError(int domain, String reason) {
            // A failed load only clears the flag and hides the container behind the placeholder;
            // nothing here retries.
            isAdLoading.set(false);
            hideBannerView();
        }

        @Override
        public void onAdClicked() {
            if (bannerContainerView != null) {
                bannerContainerView.handlePlaceholderClick();
            }
        }

        @Override
        public void onDownloadStatusChanged(NativeAdData adData, int status) {
            bindAdWithStatus(adData, status);
        }
    };

    /**
     * 底部广告刷新回调
     */
    private BannerAdLoadCallback refreshListener = new BannerAdLoadCallback() {
        @Override
        public void onAdLoaded(NativeAdData nativeAdData) {
            // Refreshed ads pass through the same suspension, switch, membership and title-page
            // checks as the first load.
            handleAdData(nativeAdData);
        }

        @Override
        public void onNoAd() {
            // 刷新获取数据失败，继续刷新定时器
            if (bannerContainerView != null && bookOperationInfo != null && !isSuspended) {
                // An empty refresh restarts the countdown with the same interval, so refresh keeps
                // retrying every interval until suspended or the config is gone.
                refreshController.startLoadTimer(getRefreshIntervalSeconds(bookOperationInfo), refreshListener);
            }
        }
    };

    private void bindAdWithStatus(NativeAdData adData, int status) {
        if (this.bannerContainerView == null) {
            return;
        }

        Context context = this.bannerContainerView.getContext();
        // Negative statuses are ignored, and an empty status text leaves the current button label
        // unchanged.
        if (status >= 0) {
            String text = DownloadStatusText.getStatusText(context, status);
            if (!TextUtils.isEmpty(text)) {
                this.bannerContainerView.updateButtonText(adData, text);
            }
        }
    }

    /**
     * 处理广告数据
     */
    private void handleAdData(NativeAdData nativeAdData) {
        // Order matters: suspension and the switch are checked before membership, so a late result
        // never revives a banner that was stopped or backgrounded while loading.
        if (isSuspended) {
            // 因为广告加载时间的问题会导致在广告加载成功时APP可能已经切换到后台，添加此代码保护，加载成功之后也先不展示
            return;
        }
        if (!isBannerVisible) {
            // 还是先判断关闭状态了
            return;
        }
        if (ReaderVipPresenter.isAnyMonthlyMember()) {
            // 加载完之后也要再次校验会员状态
            stopBannerAd();
        } else if (isTitlePage) {
            showNoContentBanner();
        } else {
            showBannerView();
            bindBannerAd(nativeAdData);
        }
    }

    /**
     * Releases the ad and enters no-content mode; isPendingHide makes resetPendingBanner reload
     * once the reader leaves the title page.
     */
    private void showNoContentBanner() {
        // 标记为待恢复，离开标题页时重新加载
        isPendingHide = true;
        releaseBannerResources();
        bannerContainerView.setNoContentMode(true);
    }

    /**
     * Wires the helper, preloader and refresh controller and registers for payment events, so
     * onDestroy must be called to unregister.
     */
    public ReadBannerAdPresenter(Activity activity, ReadBannerAdContainerView bannerContainerView, ReaderPresenter readerController) {
        this.mActivity = activity;
        this.bannerContainerView = bannerContainerView;
        this.bannerContainerView.setBannerPresenterAdViewListener(this);
        adDataManager = new ReadBannerAdHelper(activity, readerController);

        // 预加载管理类
        adLoader = new BannerAdPreLoader2();
        adLoader.setAdLoader(adDataManager);

        refreshController = new BannerAdRetryHelper();
        refreshController.setPreLoader(adLoader);

        this.readerController = readerController;

        EventBus.register(this);
    }

    /**
     * Needed before chapter changes are handled, since onChapterPageChanged returns while
     * mBookInfo is null.
     */
    public void setBookInfo(ReadBookInfo readBookInfo) {
        this.mBookInfo = readBookInfo;
        adDataManager.setBookInfo(readBookInfo);
    }

    /**
     * Ignored until a config exists; afterwards it turns the switch on and reloads, unless
     * suspended.
     */
    public void onBottomAdRequestFailed() {
        if (this.bookOperationInfo == null) {
            return;
        }
        if (DEBUG) {
            LogUtils.d("ReadBannerPresenterAdPresenter", "showBannerAd onBottomAdRequestFailed");
        }
        // 请求失败后重新加载
        updateBannerVisibility(false);
    }

    /**
     * Cases: both configs null does nothing; a stored config with a null new one removes the
     * banner; an unchanged config returns if the switch is on and otherwise applies isReset; a
     * changed config hides the view, stores a clone and applies isReset. isReset true never starts
     * a load.
     */
    public void showBannerAd(final BookOperationInfo newOperationInfo, boolean isReset) {
        if (this.bookOperationInfo == null && newOperationInfo == null) {
            if (DEBUG) {
                LogUtils.d("ReadBannerPresenterAdPresenter", "showBannerAd bookOperationInfo is null");
            }
            // 首次刷新都没有数据
            return;
        }
        if (this.bookOperationInfo != null && newOperationInfo == null) {
            // 之前有数据被关闭
            if (DEBUG) {
                LogUtils.d("ReadBannerPresenterAdPresenter", "showBannerAd onNoBannerAd");
            }
            removeBannerAd();
            return;
        }

        // 更新广告数据
        adDataManager.updateOperationInfo(newOperationInfo);
        // The helper and preloader get the new config on every non-null call, even when the banner
        // itself is not reloaded.
        adDataManager.loadPreloadAds();
        adLoader.setBookOperationInfo(newOperationInfo);
        if (bookOperationInfo != null && !OperationAdHelper.isOperationChanged(newOperationInfo, bookOperationInfo)) {
            if (DEBUG) {
                LogUtils.d("ReadBannerPresenterAdPresenter", "showBannerAd bottom ad is same");
            }
            if (isBannerVisible) {
                // 广告不需要更新，直接展示即可
                return;
            }
            updateBannerVisibility(isReset);
            return;
        }

        if (DEBUG) {
            LogUtils.d("ReadBannerPresenterAdPresenter", "showBannerAd update bottom ad");
        }
        // 广告需要更新，重新处理显示逻辑
        hideBannerView();
        bookOperationInfo = newOperationInfo.clone();
        updateBannerVisibility(isReset);
    }

    /**
     * isReset true leaves everything untouched. Otherwise the switch turns on even while
     * suspended, so resumeBanner can load later; the placeholder and load happen only when not
     * suspended.
     */
    private void updateBannerVisibility(boolean isReset) {
        if (!isReset){
            // 需要重新加载，修改最新开关的状态
            isBannerVisible = true;
            if (!isSuspended) {
                bannerContainerView.showPlaceholder();
                loadBannerAd();
            }
        }
    }

    private void removeBannerAd() {
        // Posted to the UI thread because this can be reached from showBannerAd on any caller
        // thread and touches views.
        CommonUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                // 停止显示广告则直接关闭显示
                stopBannerAd();
            }
        });
    }

    /**
     * Pairs with showBannerView: hiding puts the placeholder up and the container down, showing
     * does the reverse.
     */
    private void hideBannerView() {
        bannerContainerView.showPlaceholder();
        bannerContainerView.hideContainer();
    }

    private void showBannerView() {
        bannerContainerView.hidePlaceholder();
        bannerContainerView.showContainer();
    }

    private void clearBannerState() {
        // Resetting the counter restarts request keys from banner_1 on the next load.
        bannerContainerView.closeBanner();
        bannerIdCounter.set(0);
    }

    private void bindBannerAd(NativeAdData nativeAdData) {
        bannerContainerView.showBanner(bookOperationInfo, nativeAdData);
    }

    @Override
    public String getButtonText(Context context, NativeAdData nativeAdData) {
        // 根据广告内容判断按钮显示的文本
        if (!nativeAdData.isDownloadTypeAd()) {
            return "";
        }
        // 判断下载状态
        int downloadStatus = adDataManager.getDownloadStatus(nativeAdData);
        return getDownloadStatusText(context, downloadStatus);

    }

    /**
     * Statuses 0 to 4 map to not started, downloading, downloaded, installed and paused strings;
     * for example 4 yields the pause text and 5 yields an empty string.
     */
    private String getDownloadStatusText(Context context, int downloadStatus) {
        switch (downloadStatus) {
            case 0:
                return context.getResources().getString(R.string.ad_download_status_not_start);
            case 1:
                return context.getResources().getString(R.string.ad_download_status_downloading);
            case 2:
                return context.getResources().getString(R.string.ad_download_status_downloaded);
            case 3:
                return context.getResources().getString(R.string.ad_download_status_installed);
            case 4:
                return context.getResources().getString(R.string.ad_download_status_pause);
            default:
                break;
        }
        return "";
    }

    /**
     * 释放广告相关资源
     */
    private void releaseBannerResources() {
        bannerContainerView.onAdClosed();
        hideBannerView();
        adDataManager.onDestroy();
    }

    /**
     * 如果在自动翻页中，先退出自动翻页，再打开会员页
     */
    @Override
    public void onCloseClicked() {
        if (readerController != null && readerController.isAutoTurning()) {
            readerController.exitAutoTurn();
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.auto_scroll_have_stop));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_tag", "page_read");
            ReadBookInfo bookInfo = readerController.getBookInfo();
            if (bookInfo != null) {
                jsonObject.put("book_id", bookInfo.getBookId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MemberHomeLauncher.launch(mActivity, "bookContentAd", jsonObject, new MemberResultCallback() {
            @Override
            public void onResult(boolean success, int resultCode, String message) {

            }
        });
    }

    /**
     * Untouched when the switch is off or book info is missing. A non-composed page that is not a
     * title head page, or an unavailable chapter, resets any pending banner. A chapter with zero
     * pages counts as a title page: for a non-member whose banner is not visible,
     * showNoContentBanner sets isPendingHide, and moving to a chapter with pages reloads through
     * resetPendingBanner.
     */
    public void onChapterPageChanged(MarkInfo markInfo) {
        if (!isBannerVisible) {
            // 在底部广告不能展示的章节会触发底部广告的关闭，此时不再继续执行后续的状态改变情况
            return;
        }
        if (mBookInfo == null) {
            return;
        }
        if (!markInfo.isComposed()) {
            // 判断页类型是否是标题页
            BaseReaderPageInfoBuilder pageInfoBuilder = readerController.getReaderExtension();
            if (pageInfoBuilder == null || !PageDrawTypeEnum.isTitleHeadPage(pageInfoBuilder.getPageDrawType(markInfo.getChapterIndex()))) {
                resetPendingBanner();
                return;
            }
        }
        ChapterInfo currentChapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if (currentChapterInfo == null || !readerController.isChapterAvailable(currentChapterInfo)) {
            isTitlePage = false;
            resetPendingBanner();
            return;
        }

        if (readerController.getChapterPageCount(currentChapterInfo) == 0) {
            isTitlePage = true;
            if (ReaderVipPresenter.isAnyMonthlyMember() || bannerContainerView.isBannerVisible()) {
                return;
            }
            showNoContentBanner();
        } else {
            isTitlePage = false;
            resetPendingBanner();
        }
    }

    /**
     * Skipped while a load is running; the pending flag is cleared before loading so the reload
     * happens once.
     */
    private void resetPendingBanner() {
        if (isAdLoading.get()) {
            return;
        }
        if (isPendingHide) {
            isPendingHide = false;
            loadBannerAd();
        }
    }

    /**
     * A successful monthly payment stops the banner, but only if the switch is on.
     */
    @Subscribe
    public void onEventMainThread(MonthlyPayResultEvent event) {
        if (!isBannerVisible) {
            return;
        }
        if (event.isSuccess()) {
            stopBannerAd();
        }
    }

    /**
     * Turns the switch off and clears the banner; with book info present it also deletes this
     * book's stored operation entry, passing the fixed arguments 1 and 2.
     */
    private void stopBannerAd() {
        clearBannerState();
        isBannerVisible = false;
        adDataManager.onDestroy();
        if (mBookInfo != null) {
            BookOperationManager.getInstance().delete(mBookInfo.getUserId(), mBookInfo.getSourceId(), mBookInfo.getBookId(),
                    1, 2);
        }
    }

    /**
     * Forwards the showing ad's unique id to the helper only when non-empty, then resumes the
     * refresh countdown.
     */
    public void onResume() {
        if (bannerContainerView != null){
            NativeAdData adData = bannerContainerView.getNativeAdData();
            if (adData != null){
                String adUniqueId = adData.getAdUniqueId();
                if (!TextUtils.isEmpty(adUniqueId)){
                    adDataManager.onResume(adUniqueId);
                }
            }
        }
        refreshController.onResume();
    }

    /**
     * For example id 3 gives "banner_3".
     */
    private String buildBannerKey(int id) {
        return "banner_" + id;
    }

    public void onPause() {
        adDataManager.onPause();
        refreshController.onPause();
    }

    /**
     * Cancels timers, tears down the view and helpers, unregisters from EventBus and removes the
     * two reader bottom banner cache entries.
     */
    public void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (bannerContainerView != null) {
            bannerContainerView.onDestroy();
        }
        EventBus.unregister(this);
        refreshController.onDestroy();
        adLoader.onDestroy();
        adDataManager.onDestroy();

        CacheHelper.removeObject("key_data_holder_reader_bottom_banner_exist");
        CacheHelper.removeObject("key_data_holder_reader_bottom_banner");
    }

    /**
     * 当页面尺寸发生变化时，如果有广告展示话，需要重新加载一次
     */
    @Override
    public void onSizeChanged() {
        // Only acts while content is visible and a config exists, passing the stored config back
        // through showBannerAd with isReset false.
        if (bannerContainerView == null || !bannerContainerView.isContentVisible()) {
            return;
        }
        if (bookOperationInfo != null){
            showBannerAd(bookOperationInfo, false);
        }
    }

    /**
     * @param adObject
     * @param adContainer 广告占位图
     * @param view        广告View
     */
    @Override
    public void onAdViewAttached(final NativeAdData adObject, ViewGroup adContainer, View view) {
        // The refresh countdown starts only once an ad view is attached, so failed loads do not
        // schedule refreshes from here.
        if (bannerContainerView == null || bookOperationInfo == null) {
            return;
        }
        // Banner广告展示成功后开始倒计时
        refreshController.startLoadTimer(getRefreshIntervalSeconds(bookOperationInfo), refreshListener);
        adDataManager.showBannerAd(adContainer, view, bookOperationInfo, adLoadListener, adObject);
    }

    /**
     * Non-positive configured intervals fall back to 30; for example 45 stays 45 and 0 becomes 30.
     */
    private int getRefreshIntervalSeconds(BookOperationInfo bookOperationInfo) {
        final int refreshTime = bookOperationInfo.getRefreshInterval();
        if (refreshTime <= 0) {
            // 这里设置默认值
            return 30;
        }

        return refreshTime;
    }

    /**
     * 恢复展示
     */
    public void resumeBanner() {
        // Clears suspension first so loadBannerAd proceeds; reloads only if the switch is on.
        isSuspended = false;
        if (!isBannerVisible) {
            return;
        }
        loadBannerAd();
    }

    /**
     * 挂起
     */
    public void suspendBanner() {
        // No-content mode is set even with the switch off. With it on, resources, refresh and
        // preloading are torn down while isBannerVisible stays true, so resumeBanner can reload.
        isSuspended = true;

        bannerContainerView.setNoContentMode(true);

        if (!isBannerVisible) {
            return;
        }

        // 此时如果已经进行了加载，进行一次内存的释放
        releaseBannerResources();

        // 暂停自动刷新
        refreshController.onDestroy();

        // 暂停预拉
        adLoader.onDestroy();
    }

    private void loadBannerAd() {
        // Membership is checked before suspension, so a member's banner is stopped even while
        // backgrounded.
        if (ReaderVipPresenter.isAnyMonthlyMember()) {
            stopBannerAd();
            return;
        }
        if (isSuspended) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is made visible before the config and network checks, so it stays
                // visible even when no load starts.
                bannerContainerView.setVisibility(View.VISIBLE);
                bannerContainerView.setNoContentMode(false);

                // 进行整个流程重启
                if (bookOperationInfo == null || !NetworkUtils.isNetworkConnected()) {
                    return;
                }
                final ViewGroup view = bannerContainerView.getBannerContainer();
                if (view == null) {
                    return;
                }
                view.removeAllViews();

                // Set before the teardown and cleared only by adLoadListener, marking a load in
                // flight for resetPendingBanner.
                isAdLoading.set(true);

                // 回调释放资源
                refreshController.onDestroy();
                adLoader.onDestroy();
                adDataManager.onDestroy();

                // 每次请求使用唯一ID
                String key = buildBannerKey(bannerIdCounter.incrementAndGet());

                adDataManager.loadAd(bookOperationInfo, adLoadListener, key);
            }
        });
    }

    /**
     * Reports the switch, not whether the banner view is actually on screen.
     */
    public boolean isBannerShowing() {
        return isBannerVisible;
    }
}
