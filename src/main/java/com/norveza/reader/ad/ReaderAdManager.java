/*
 * Connects the reader presenter with the operation manager it supplies, turning operation-manager
 * callbacks into presenter calls. One listener, created lazily, is handed over as a proxy by both
 * the ad request and the gold-coin request. Gold-coin, ad-loaded and ad-failed results are
 * forwarded on the UI thread, an ad close posts a page reload to the main handler, and the other
 * callbacks call the presenter directly. shouldShowOperation filters the offered operations
 * against the current reading settings and appends them only when at least one is new or changed,
 * using the book from bindBookInfo.
 */
package com.norveza.reader.ad;

import android.app.Activity;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.ReaderSettings;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.goldcoin.GoldCoinTaskStateResponse;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.OperationAdHelper;
import com.norveza.y4.operation.ReadOperation;
import com.norveza.y4.operation.ad.OperationCallback;

import java.util.ArrayList;
import java.util.List;

public class ReaderAdManager {

    private Activity mActivity;
    /**
     * Created on first request and kept here, so the object behind the proxies stays reachable for
     * as long as this manager is.
     */
    private AdOperationListener adListener;
    private NorvezaReaderPresenter mReaderPresenter;
    private ReadOperation operationManager;
    private ReadBookInfo mBookInfo;

    public ReaderAdManager(Activity activity, NorvezaReaderPresenter presenter) {
        this.mActivity = activity;
        this.mReaderPresenter = presenter;
        // Taken once at construction; every later call goes to this same instance.
        operationManager = mReaderPresenter.getOperationPresenter();
    }

    public void bindBookInfo(ReadBookInfo bookInfo) {
        this.mBookInfo = bookInfo;
        // The operation manager gets the presenter's book record, while the ReadBookInfo passed in
        // is kept for shouldShowOperation.
        BookInfo2 bookInfo2 = mReaderPresenter.getBookRecord();
        operationManager.setBookInfo(bookInfo2);
    }

    public void onDestroy() {
        if (operationManager != null) {
            operationManager.onDestroy();
        }
    }

    public void registerAdListener() {
        if (operationManager != null) {
            if (adListener == null) {
                adListener = new AdOperationListener();
            }
            // Only a proxy of the listener is passed on, while the field keeps the listener
            // itself.
            operationManager.requestAd(WeakProxyFactory.createWeakProxy(adListener));
        }
    }

    public void unregisterAdListener() {
        if (operationManager != null) {
            if (adListener == null) {
                adListener = new AdOperationListener();
            }
            // Requests gold-coin ads through the same shared listener.
            operationManager.requestGoldCoinAd(WeakProxyFactory.createWeakProxy(adListener));
        }
    }

    private class AdOperationListener implements OperationCallback {

        @Override
        public void onOperationsLoaded(List<BookOperationInfo> bookOperationInfos) {
            // A null or empty list reports null to the presenter; otherwise only the first entry
            // is passed, always with false as the second argument.
            if (bookOperationInfos == null || bookOperationInfos.size() == 0) {
                mReaderPresenter.onOperationInfoLoaded(null, false);
            } else {
                // 只取第一个
                BookOperationInfo adInfo = bookOperationInfos.get(0);
                mReaderPresenter.onOperationInfoLoaded(adInfo, false);
            }
        }

        @Override
        public void onCountdown(long updateTime) {
            mReaderPresenter.setUserFreeAdTime(updateTime);
        }

        @Override
        public void onNightModeChanged(boolean isAutoNightMode) {
            mReaderPresenter.setHasFreeAd(isAutoNightMode);
        }

        @Override
        public void onAdRefresh() {
            if (operationManager != null) {
                operationManager.onPageChanged();
            }
        }

        @Override
        public void onGoldCoinTaskChanged(final GoldCoinTaskStateResponse.GoldCoinTaskData data) {
            // These three results are moved to the UI thread before reaching the presenter; the
            // other callbacks run on whatever thread invokes them.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReaderPresenter.onGoldCoinTaskChanged(data);
                }
            });
        }

        @Override
        public void onAdLoaded(final AdInfoResult adInfo) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReaderPresenter.onAdDataReady(adInfo);
                }
            });
        }

        @Override
        public void onAdFailed(final AdInfoResult adInfo) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReaderPresenter.onAdDataError(adInfo);
                }
            });
        }

        @Override
        public boolean shouldShowOperation(List<BookOperationInfo> availableOperations) {
            // Returning false means nothing is appended and the reader params are left as they
            // are.
            if (availableOperations == null) {
                return false;
            }

            // 获取当前设置
            ReaderSettings readerSettings = null;
            ReadSettingsPresenter settingsManager = mReaderPresenter.getSettingsManager();
            if (settingsManager != null) {
                readerSettings = settingsManager.getSettings();
            }

            // 已筛选的可用运营列表
            List<BookOperationInfo> selectedOperationInfos = new ArrayList<>();

            for (BookOperationInfo operationInfo : availableOperations) {
                // 当前运营是否已按翻页模式加入列表
                boolean currentPageMode = true;
                if (operationInfo.isSupportScrollMode()) {
                    // 支持滚动模式，筛选条件通过
                    selectedOperationInfos.add(operationInfo);
                } else if (readerSettings != null && readerSettings.getPageTurnMode() != PageTurningMode
                        .MODE_SCROLL.ordinal()) {
                    // 当前不是滚动模式，筛选条件通过
                    selectedOperationInfos.add(operationInfo);
                } else {
                    currentPageMode = false;
                }

                // 运营支持横屏展示，且当前不是全屏模式
                if (operationInfo.isSupportLandScape() && readerSettings != null && !readerSettings.isFullScreen()) {
                    if (!currentPageMode) {
                        selectedOperationInfos.add(operationInfo);
                    }
                    continue;
                }
                if (readerSettings != null && readerSettings.isFullScreen() && !currentPageMode) {
                    // 之前筛选未通过，未加入列表
                    selectedOperationInfos.add(operationInfo);
                }
            }

            if (selectedOperationInfos.isEmpty()) {
                return false;
            }

            // 验证运营信息是否发生更新
            int selectedChangeCount = 0;
            for (BookOperationInfo info : selectedOperationInfos) {
                BookOperationInfo currentInfo = mReaderPresenter.getOperationInfo(info.getUniqueId());
                if (currentInfo != null && !OperationAdHelper.isOperationChanged(info, currentInfo)) {
                    // 未更新的运营数+1
                    selectedChangeCount++;
                }
            }

            // 全部都没有更新过，忽略此次调用
            if (selectedChangeCount == selectedOperationInfos.size()) {
                // Example: with three selected and all three unchanged, this returns false; with
                // two unchanged, all three are appended, including the unchanged two.
                return false;
            }

            // Adapts the book info stored by bindBookInfo.
            BookInfo2 bookInfo2 = BookInfoAdapter.adapt(mBookInfo);

            // 展示运营
            OperationAdHelper.appendOperationInfos(mActivity, bookInfo2, selectedOperationInfos);

            // Reader params are refreshed only on this path, after the operations have been
            // appended.
            mReaderPresenter.updateReaderParams();
            return true;
        }

        @Override
        public void onAdClosed() {
            refreshReaderPage();
        }

        @Override
        public void onDataLoaded() {
            mReaderPresenter.onPageTurnEnd();
        }
    }

    /**
     * The reload is posted to the main handler rather than run inline, so it runs as a later
     * main-thread message and not inside the callback.
     */
    private void refreshReaderPage() {
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mReaderPresenter.clearAndReloadPage();
            }
        });
    }

    public void onPause() {
    }
}
