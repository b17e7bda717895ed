/*
 * Drives the reader's gift button. It fetches a gift for the current book on a worker thread and
 * shows or hides the button according to reader state. A per-second countdown fills the button's
 * progress until the gift can be claimed. On a claim click it posts a prize draw and opens
 * PrizeDialog with the result. The gift field is shared by the click handler, the timer and both
 * task chains. setBookId should run before requestGiftData, because the request reads mBookId and
 * a book switch clears the old gift so the guard lets a new request through.
 */
package com.norveza.reader.gift;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.ad.business.AdEventListener;
import com.norveza.ad.business.RewardVideoHelper;
import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.PrizeDrawResponse;
import com.norveza.ad.business.bean.PrizeDrawResult;
import com.norveza.ad.business.request.PrizeDrawRequest;
import com.norveza.analytics.TrackerManager;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.database.model.DbUserInfo;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.state.ReaderStateListener;
import com.norveza.reader.state.ReaderStateNotifier;
import com.norveza.reader.state.ReaderStateAdapter;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.router.SqRouter;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 礼物业务逻辑处理类
 */
public class GiftPresenter {

    private static final String TAG = "GiftPresenter";

    private final Activity mActivity;
    private final GiftView giftView;
    /**
     * Null before the first response, after a book switch and right after a draw result is
     * handled.
     */
    private GiftBean gift;
    /**
     * Set when a countdown starts and cleared only by cancelCountDown (onFinish leaves it set);
     * null is the "not running" test used by showGift and onResume.
     */
    private GiftCountDownTimer countDownTimer;
    /**
     * True from the start of requestGiftData until its UI-thread step runs, so overlapping calls
     * return early instead of sending a second request.
     */
    private AtomicBoolean requesting = new AtomicBoolean();
    private PrizeDialog prizeDialog;
    private NorvezaReaderPresenter mReaderPresenter;

    private String mBookId;

    /**
     * Cleared in onPause and set in onResume. A gift that arrives while this is false is stored
     * but not shown, and its exposure is reported with is_show false.
     */
    private boolean isForeground = true;
    /**
     * Last value passed to setShouldShowGiftView; while false, showGift keeps the countdown alive
     * without showing the button.
     */
    private boolean shouldShowGiftView = true;
    //切书后是否延迟一秒上报曝光
    private boolean pendingDelayedShow;

    public GiftPresenter(final Activity activity, NorvezaReaderPresenter readerPresenter, GiftView giftView) {
        AppLog.debug(TAG, "GiftPresenter create");
        mActivity = activity;
        this.giftView = giftView;
        mReaderPresenter = readerPresenter;
        // The button starts hidden and appears only once a showable gift is loaded and showGift
        // runs.
        giftView.setVisibility(View.GONE);
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is handled only when ClickUtils.isFastClick() returns true. A
                // claimable gift is drawn and the click reported, an unclaimed one shows the
                // remaining wait, and with no gift the button is hidden.
                if (ClickUtils.isFastClick()) {
                    AppLog.debug(TAG, "on Gift Click " + gift);
                    if (gift != null) {
                        if (gift.isGiftArrive()) {
                            drawPrize();
                            reportPrizeClick();
                        } else {
                            showRemainTimeToast(gift.getRemainTime());
                        }
                    } else {
                        hideGift();
                    }
                }
            }
        });
        // Registered here for the presenter's lifetime; onDestroy removes it.
        ReaderStateNotifier.addListener(readerModeListener);
    }

    public void updateShouldShow() {
        // Any one of these hides the button: simple mode, no reader presenter, auto page turning,
        // an open menu, a chapter that cannot be drawn, or an ad page. Otherwise the button is
        // shown, provided showGift finds a showable gift.
        if (ReadSettings.isReadViewSimpleMode()
                || mReaderPresenter == null
                || mReaderPresenter.isAutoTurning()
                || mReaderPresenter.isMenuShowing()
                || !mReaderPresenter.isChapterDrawable()
                || mReaderPresenter.isAdPageShowing()) {
            setShouldShowGiftView(false);
        } else {
            setShouldShowGiftView(true);
        }
    }

    /**
     * Every callback re-runs updateShouldShow, so the visibility rule is kept in one place.
     */
    private ReaderStateListener readerModeListener = new ReaderStateAdapter() {
        @Override
        public void onSimpleModeChange() {
            updateShouldShow();
        }

        @Override
        public void onStartTts() {
            updateShouldShow();
        }

        @Override
        public void onExitTts() {
            updateShouldShow();
        }

        @Override
        public void onStartAutoTurn() {
            updateShouldShow();
        }

        @Override
        public void onExitAutoTurn() {
            updateShouldShow();
        }

        @Override
        public void onEnterSelectMode() {
            updateShouldShow();
        }

        @Override
        public void onExitSelectMode() {
            updateShouldShow();
        }
    };

    private void showRemainTimeToast(int second) {
        // Example: 125 seconds gives 2 and 5, toast "再阅读2分5秒，可以领取红包"; 120 seconds drops the
        // seconds part, giving "再阅读2分，可以领取红包".
        int minute = second / 60;
        int remainSecond = second % 60;
        StringBuilder sb = new StringBuilder("再阅读");

        if (minute > 0) {
            sb.append(minute).append("分");
        }
        if (remainSecond != 0) {
            sb.append(remainSecond).append("秒");
        }
        sb.append("，可以领取红包");
        ToastHelper.showShortToast(sb.toString());
    }

    private void reportPrizeClick() {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read")
                .setActionId("prize_click")
                .setBookId(mBookId)
                .putParam("prize_id", String.valueOf(gift.getPrizeId()))
                .putParam("resource_id", String.valueOf(gift.getResourceId()))
                .prepare();
        TrackerManager.getInstance().track(event);
    }

    /**
     * 设置当前阅读的小说id
     *
     * @param bookId 小说id
     */
    public void setBookId(String bookId) {
        AppLog.debug(TAG, "setBookId " + bookId + ", lastId : " + mBookId);
        // TextUtils.equals treats two nulls as equal, so repeating the same id keeps the current
        // gift and the pending flag untouched.
        if (!TextUtils.equals(bookId, mBookId)) {
            //切书的时候，允许新接口返回的数据能够显示
            gift = null;
            pendingDelayedShow = true;
        }
        mBookId = bookId;
    }


    /**
     * 获取奖品数据
     */
    public void requestGiftData() {
        // Skips the request while a gift is held that is not overdue, or while an earlier request
        // is still in flight.
        if (gift != null && !gift.isOverdue()) {
            AppLog.debug(TAG, "requestGiftData not need. current:" + gift);
            return;
        } else if (requesting.get()) {
            AppLog.debug(TAG, "requestGiftData doing...");
            return;
        }

        AppLog.debug(TAG, "requestGiftData ...");
        requesting.set(true);
        // Reset here so the gift this request returns gets exactly one exposure event.
        prizeExposed = false;
        new TaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                // mBookId is read when the worker runs, not when the call was made.
                String bookId = mBookId;
                GiftBeanRequest request = new GiftBeanRequest(bookId);
                Result<GiftBean> result = request.getNetData();
                GiftBean giftBean = result.getResult();
                AppLog.debug(TAG, "requestGiftData result: " + giftBean);
                if (taskResult == null) {
                    taskResult = new TaskResult();
                }
                taskResult.setResult(giftBean);
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                Object obj = taskResult.getResult();
                // A result that is not a GiftBean, such as null on failure, leaves gift as it was,
                // which is null after a book switch.
                if (obj instanceof GiftBean) {
                    gift = (GiftBean) obj;
                }
                requesting.set(false);
                if (gift != null) {
                    if (isForeground) {
                        showGift();
                    }
                    if (pendingDelayedShow) {
                        pendingDelayedShow = false;
                        // The runnable reads the gift field when it fires one second later, not
                        // the value it holds now.
                        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportPrizeExpose(gift);
                            }
                        }, 1000);
                    } else {
                        reportPrizeExpose(gift);
                    }
                }
                return null;
            }
        }).execute();
    }

    /**
     * 是否应当显示礼物按钮
     *
     * @param should true 显示，false 隐藏
     */
    public void setShouldShowGiftView(boolean should) {
        AppLog.debug(TAG, "setShouldShowGiftView: " + should);
        shouldShowGiftView = should;
        if (shouldShowGiftView) {
            showGift();
        } else {
            hideGift();
        }
    }

    private void showGift() {
        AppLog.debug(TAG, "showGift: shouldShowGiftView = " + shouldShowGiftView + ", mGiftBean: " + gift);
        // With no gift, or one whose canShowGift is false, the view is hidden whatever
        // shouldShowGiftView says.
        if (gift == null || !gift.canShowGift()) {
            giftView.hideGift();
            return;
        }
        if (shouldShowGiftView) {
            // Only a button that is not yet visible starts a new countdown, so repeated calls
            // while shown keep the running timer.
            if (giftView.getVisibility() != View.VISIBLE) {
                giftView.showView();
                startCountDown();
            }
        } else {
            // While hidden, the countdown is still started once so the wait keeps counting; zero
            // remaining seconds needs no timer.
            if (countDownTimer == null && gift.getRemainTime() != 0) {
                startCountDown();
            }
        }
    }

    private boolean prizeExposed;

    /**
     * Reports at most once per request cycle and only for a showable gift.
     */
    private void reportPrizeExpose(GiftBean giftBean) {
        if (prizeExposed) {
            return;
        }
        if (giftBean == null || !giftBean.canShowGift()) {
            return;
        }
        // is_show records whether the button could actually be seen at the time of the report.
        boolean isShow = isForeground && shouldShowGiftView;

        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setActionId("page_read_prize_expo")
                .setBookId(mBookId)
                .putParam("prize_id", String.valueOf(giftBean.getPrizeId()))
                .putParam("resource_id", String.valueOf(giftBean.getResourceId()))
                .putParam("is_show", String.valueOf(isShow))
                .prepare();
        TrackerManager.getInstance().track(event);
        prizeExposed = true;
    }

    private void hideGift() {
        AppLog.debug(TAG, "hideGift");
        giftView.hideGift();
    }

    public void onPause(boolean isChangingConfigurations) {
        AppLog.debug(TAG, "onPause");
        isForeground = false;

        // Outside a configuration change, the countdown keeps running while paused; only the pulse
        // animation stops.
        if (isChangingConfigurations) {
            cancelCountDown();
        }
        giftView.stopPulseAnimation();
    }

    public void onResume() {
        AppLog.debug(TAG, "onResume");
        isForeground = true;
        // Restarts from the gift's stored remaining time when no timer exists, for example after a
        // configuration-change pause.
        if (countDownTimer == null) {
            startCountDown();
        }
    }

    private void startCountDown() {
        // Cancels any earlier timer first, so at most one timer runs at a time.
        cancelCountDown();
        if (gift == null) {
            return;
        }
        int remainTime = gift.getRemainTime();
        giftView.setProgress(gift.getGiftPercent());
        // Zero remaining seconds means the gift is claimable, so the button pulses instead of
        // counting.
        if (remainTime == 0) {
            giftView.startPulseAnimation();
        } else {
            countDownTimer = new GiftCountDownTimer(remainTime);
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void drawPrize() {
        AppLog.debug(TAG, "drawPrize");
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mActivity.getString(R.string.network_error_text));
            return;
        }

        new TaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                PrizeDrawRequest request = new PrizeDrawRequest();
                // The draw is made for the delivery and resource ids of the gift held when the
                // worker runs.
                request.setDeliveryId(gift.getDeliveryId());
                request.setResourceId(gift.getResourceId());
                request.setFrom("reader_gift");

                Result<PrizeDrawResponse> result = request.getNetData();
                if (result != null && result.getResult() != null) {
                    AppLog.debug(TAG, "drawPrize result " + result.getResult());
                    PrizeDrawResponse response = result.getResult();
                    // Only status 200 with data puts a PrizeDrawResult into the task result;
                    // anything else ends in the network-error toast in the next step.
                    if (response.getStatus() == 200 && response.getData() != null) {
                        taskResult.setResult(response.getData());
                    }
                } else {
                    AppLog.debug(TAG, "drawPrize fail " + result);
                }
                return taskResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                if (taskResult != null && taskResult.getResult() instanceof PrizeDrawResult) {
                    hideGift();
                    PrizeDrawResult result = (PrizeDrawResult) taskResult.getResult();
                    // Award status 1 adds the book to the shelf and opens the prize dialog; any
                    // other value shows the server's award message.
                    if (result.getAwardStatus() == 1) {
                        addBookToBookshelf();
                        // Called before gift is cleared below, so the dialog receives the drawn
                        // gift.
                        showPrizeDialog(gift);
                    } else {
                        ToastHelper.showShortToast(result.getAwardMessage());
                    }
                    // Clearing gift lets requestGiftData pass its guard and fetch the next gift,
                    // unless a request is already running.
                    gift = null;
                    requestGiftData();
                } else {
                    ToastHelper.showShortToast(mActivity.getString(R.string.network_error_text));
                }
                return taskResult;
            }
        }).execute();
    }

    private void showPrizeDialog(final GiftBean gift) {
        if (gift == null) {
            return;
        }
        // The dialog is created only once, and its button listener is bound to the current gift
        // on each show. show() must come before the text setters, because the dialog finds its
        // views in onCreate, which runs on the first show().
        if (prizeDialog == null) {
            prizeDialog = new PrizeDialog(mActivity);
            prizeDialog.show();
        } else {
            prizeDialog.show();
        }
        prizeDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    handlePrizeAction(gift);
                }
            }
        });
        String prizeDesc = gift.getPrizeDesc();
        String ticketText = null, bookText = null;
        if (!TextUtils.isEmpty(prizeDesc)) {
            // Only the first two lines are used. For example, "A\nB\nC" sets ticket text A and
            // book text B and ignores C; a single line leaves the book text null.
            String[] prizeSpan = prizeDesc.split("\n");
            if (prizeSpan.length > 0) {
                ticketText = prizeSpan[0];
            }
            if (prizeSpan.length > 1) {
                bookText = prizeSpan[1];
            }
        }
        prizeDialog.setPrizeText(ticketText, bookText, gift.getPrizeTip());
        prizeDialog.setButtonText(gift.getButtonText(), gift.getButtonTip());
    }


    private void handlePrizeAction(GiftBean gift) {
        // A jump URL takes precedence over an incentive ad; with neither, the button just closes
        // the dialog.
        if (!TextUtils.isEmpty(gift.getJumpUrl())) {
            jumpUrl(gift.getJumpUrl());
        } else if (!TextUtils.isEmpty(gift.getExcitationResourceId())) {
            showExcitationAd(gift.getExcitationResourceId());
        } else {
            if (prizeDialog != null) {
                prizeDialog.dismiss();
            }
        }
    }

    private void jumpUrl(String url) {
        if (prizeDialog != null) {
            prizeDialog.dismiss();
        }
        if (!TextUtils.isEmpty(url)) {
            // The dialog is dismissed before routing, even when the URL is empty.
            SqRouter.createWithActivity(mActivity).openUrl(url);
        }
    }

    /**
     * 新增图书到书架
     */
    private void addBookToBookshelf() {
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        // Runs only after a draw with award status 1, using the current account's user info.
        BookmarkSyncManager.getInstance().syncBookmarks(userInfo, "1");
    }


    private void showExcitationAd(String excitationResourceId) {
        if (TextUtils.isEmpty(excitationResourceId)) {
            if (prizeDialog != null) {
                prizeDialog.dismiss();
            }
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(mActivity.getString(R.string.network_error_text));
            return;
        }
        // A missing or unparsable id leaves resourceId at 0; the exception is printed only in
        // debug builds.
        long resourceId = 0;
        try {
            resourceId = Long.parseLong(excitationResourceId);
        } catch (Throwable throwable) {
            if (AppConfig.DEBUG) {
                throwable.printStackTrace();
            }
        }
        AdActivityInfo adActivityInfo = new AdActivityInfo.AdActivityInfoBuilder()
                .withFrom("reader_gift")
                .withClientReward(false)
                .withShowAd(true)
                .withResourceId(resourceId)
                .withBookId(mBookId)
                .build();
        // Only onAdShow dismisses the dialog here, so it stays open until the ad is actually
        // shown.
        RewardVideoHelper.requestRewardData(mActivity, adActivityInfo, new AdEventListener() {
            @Override
            public void onAdShow() {
                if (prizeDialog != null) {
                    prizeDialog.dismiss();
                }
            }
        });
    }

    public void onDestroy() {
        // Undoes the constructor's listener registration and stops any countdown.
        ReaderStateNotifier.removeListener(readerModeListener);
        cancelCountDown();
    }

    /**
     * Counts down the gift's remaining seconds, writing each tick back into the gift so its
     * progress and a later restart use the current value.
     */
    private class GiftCountDownTimer extends CountDownTimer {

        GiftCountDownTimer(long time) {
            // Seconds are turned into milliseconds, with one tick per second; for example, 30
            // seconds gives a 30000 ms timer.
            super(time * 1000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 4500 ms left gives 4 seconds. Values under one second are skipped, leaving
            // onFinish to set zero.
            int remainTime = (int) (millisUntilFinished / 1000);
            if (remainTime < 1) {
                return;
            }
            GiftBean giftBean = gift;
            if (giftBean != null) {
                giftBean.setRemainTime(remainTime);
                giftView.setProgress(giftBean.getGiftPercent());
            }
        }

        @Override
        public void onFinish() {
            // Marks the gift as claimable by setting zero seconds and full progress, then starts
            // the pulse that invites the click.
            GiftBean giftBean = gift;
            if (giftBean != null) {
                giftBean.setRemainTime(0);
                giftView.setProgress(1);
                AppLog.debug(TAG, "Gift count down Arrive " + giftBean);
                giftView.startPulseAnimation();
            }
        }
    }

}
