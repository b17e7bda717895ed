/*
 * Unlocks a locked chapter in exchange for watching a rewarded video ad, through one shared
 * instance. Callers must call attach with the activity and presenter and supply ad info through
 * setAdInfo before startUnlock; release clears all three. startUnlock merges the stored ad info
 * with the book id and the chapter id of the tapped page into an AdActivityInfo, then hands it
 * with an UnlockRewardCallback to RewardVideoHelper. When the client-side reward succeeds, the
 * callback records the rewarded chapters' buy status and reloads the chapter.
 */
package com.norveza.reader.unlock;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.ad.business.AdEventListener;
import com.norveza.ad.business.RewardVideoHelper;
import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.bean.PrizeDrawResult;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.BuyStatusUtils;
import com.norveza.controller.main.R;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.List;

/**
 * @Description: 激励视频解锁管理类
 */
public class ReadUnlockChapterManager {
    private static final String TAG = "ReadUnlockChapterManage";


    /**
     * An eager singleton: every reader shares it, and each attach overwrites the previous activity
     * and presenter.
     */
    private static ReadUnlockChapterManager instance = new ReadUnlockChapterManager();

    /**
     * Strongly referenced until release is called.
     */
    private Activity mActivity;
    private NorvezaReaderPresenter mReaderPresenter;

    /**
     * Set from outside. If it is null, building the ad request throws inside the try in
     * startUnlock and the user sees the ad-data error toast.
     */
    private AdInfoResult adInfo;

    public static ReadUnlockChapterManager getInstance() {
        return instance;
    }

    public void attach(Activity mActivity, NorvezaReaderPresenter mReaderPresenter) {
        this.mActivity = mActivity;
        this.mReaderPresenter = mReaderPresenter;
    }

    public void release() {
        mActivity = null;
        mReaderPresenter = null;
        adInfo = null;
    }

    public AdInfoResult getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfoResult adInfo) {
        this.adInfo = adInfo;
    }

    public void startUnlock(PageButtonInfo pageButtonInfo) {
        // Goes on only when ClickUtils.isFastClick() returns true; otherwise the tap is ignored
        // silently.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        // Only the activity is checked here. A null presenter fails inside the try below.
        if (mActivity == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.network_error_text));
            return;
        }
        // Any failure while building the request is caught, shown as one toast and logged. This
        // covers a null adInfo, a null presenter or book info, and a chapter index with no chapter
        // info.
        try {
            MarkInfo markInfo = pageButtonInfo.getMarkInfo();
            int chapterIndex = markInfo.getChapterIndex();
            AdInfoResult tempAdInfo = adInfo;
            ReadBookInfo readBookInfo = mReaderPresenter.getBookInfo();
            String bookId = readBookInfo.getBookId();
            String chapterId = readBookInfo.findChapterInfoByIndex(chapterIndex).getCid();
            AdActivityInfo adActivityInfo = new AdActivityInfo.AdActivityInfoBuilder()
                    .withResourceId(tempAdInfo.getResourceId())
                    .withDeliveryId(tempAdInfo.getDeliveryId())
                    .withAdNewUser(tempAdInfo.isAdNewUser())
                    .withPrizeId(tempAdInfo.getPrizeId())
                    .withPrizeDesc(tempAdInfo.getPrizeDesc())
                    .withFrom("reader_unlock")
                    .withBookId(bookId)
                    .withChapterId(chapterId)
                    .withExtData(tempAdInfo.getDataTracks())
                    .withClientReward(true)
                    .withShowAd(true)
                    .withDisableSucToast(true)
                    .withAdPriorityConfigList(tempAdInfo.getPriorityConfigList())
                    .build();
            // The callback keeps its own references to the presenter, book id and mark, so a
            // release on the manager after the ad starts does not clear them.
            AdEventListener unlockRewardCallback = new UnlockRewardCallback(mReaderPresenter, bookId, markInfo);
            RewardVideoHelper.showRewardAd(mActivity, adActivityInfo, unlockRewardCallback);
        } catch (Exception e) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.ad_data_error));
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Static, so it holds no reference to the manager.
     */
    private static class UnlockRewardCallback extends AdEventListener {

        private NorvezaReaderPresenter mReaderPresenter;
        private String mBookId;
        private MarkInfo mMarkInfo;

        UnlockRewardCallback(NorvezaReaderPresenter readerPresenter, String bookId, MarkInfo markInfo) {
            this.mReaderPresenter = readerPresenter;
            this.mBookId = bookId;
            this.mMarkInfo = markInfo;
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, float rewardAmount, String rewardName) {
            if (AppConfig.DEBUG) {
                Log.d(TAG, "onRewardVerify() called with: rewardVerify = [" + rewardVerify + "], rewardAmount = [" + rewardAmount + "], rewardName = [" + rewardName + "]");
            }

        }

        @Override
        public void onRewardByClient(boolean isRewardSucc, PrizeDrawResult prizeDrawResult) {
            if (AppConfig.DEBUG) {
                Log.d(TAG, "onRewardByClient() called with: isRewardSucc = [" + isRewardSucc + "], prizeDrawResult = [" + prizeDrawResult + "]");
            }
            // A failed reward and a missing result give the same failure toast and leave buy
            // status and the chapter untouched.
            if (!isRewardSucc) {
                ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.ad_get_prize_failed));
                return;
            }
            if (prizeDrawResult == null) {
                ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.ad_get_prize_failed));
                return;
            }
            String awardMessage = prizeDrawResult.getAwardMessage();
            ToastHelper.showShortToast(awardMessage);
            // 1、注册解锁
            String userId = AccountManagerProvider.getInstance().getUserInfo().getUserId();
            List<String> cids = prizeDrawResult.getChapterIdList();
            String lastBuyTime = String.valueOf(prizeDrawResult.getLastBuyTime());

            // Records the returned chapter ids as bought for this user and book, with the prize's
            // last buy time as a string. This happens before the reload so the reload sees the new
            // status.
            BuyStatusUtils.applyBuyStatus(mBookId, userId, lastBuyTime, cids, 1);

            // 2、重新刷新
            unlockCurrentChapter(mMarkInfo);
        }

        /**
         * Returns silently if the reader, the book info or the current chapter is missing.
         */
        private void unlockCurrentChapter(MarkInfo markInfo) {
            Reader reader = mReaderPresenter.getReader();
            if (reader == null) {
                return;
            }
            ReadBookInfo readBookInfo = mReaderPresenter.getBookInfo();
            if (readBookInfo == null) {
                return;
            }
            // The cast assumes an online chapter; any other type throws ClassCastException, which
            // nothing here catches.
            OnlineChapterInfo currentChapterInfo = (OnlineChapterInfo) readBookInfo.getCurrentChapterInfo();
            if (currentChapterInfo == null) {
                return;
            }
            ReadController readController = reader.getReadController();
            // Three cases. A mark on a chapter that has content caches that chapter and restarts
            // at the chapter's start. A null mark falls back to the reader's current bookmark. A
            // mark on a chapter with empty content keeps the original position.
            if (markInfo != null && !TextUtils.isEmpty(currentChapterInfo.getChapterContent())) {
                mReaderPresenter.cacheChapterInfo(currentChapterInfo);
                markInfo = MarkInfo.forChapterStart(readController, markInfo.getChapterIndex());
            } else if (markInfo == null) {
                markInfo = MarkInfo.forBookmark(readController, readController.getBookmark());
            }
            // The cache is cleared and the chapter is marked with pay state 1 and type "1" before
            // loading starts at the mark's chapter index.
            mReaderPresenter.clearChapterCache();
            currentChapterInfo.setPayState(1);
            currentChapterInfo.setChapterType(String.valueOf(1));
            mReaderPresenter.onChapterLoadStart(markInfo.getChapterIndex());
            mReaderPresenter.reloadChapterData(markInfo);
        }
    }

}
