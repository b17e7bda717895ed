/*
 * Runs the reward-video gate in front of chapter downloads, then fetches and queues the unlocked
 * chapter batches. A gated request asks the server for the reward config, shows a confirm dialog
 * and plays the reward ad. On a client-side reward it saves the unlocked chapter index and then
 * downloads. fetchAndDownloadBatch chains three tasks: it fetches the batch list off the main
 * thread, fetches per-batch download URLs, then on the UI thread builds one GeneralDownloadObject
 * per usable batch and hands the list to BookDownloadManager. Each task passes its outputs to the
 * next by position in the TaskResult results array, so that order must stay in step across the
 * tasks.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.business.AdEventListener;
import com.norveza.ad.business.RewardVideoHelper;
import com.norveza.ad.business.bean.AdActivityInfo;
import com.norveza.ad.business.bean.PrizeDrawResult;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.util.DownloadUtil;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.ad.ChapterBatchInfo;
import com.norveza.reader.ad.ChapterBatchUrlInfo;
import com.norveza.reader.ad.ChapterBatchUrlRequest;
import com.norveza.reader.ad.RewardBatchDataResource;
import com.norveza.reader.ad.RewardBatchRequest;
import com.norveza.reader.goldcoin.ReadRewardModel;

import com.norveza.reader.goldcoin.ReadRewardDownloadResponse;
import com.norveza.reader.goldcoin.NorvezaReadingWelfareNotice;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 激励视频下载助手类
 */
public class RewardDownloadHelper {

    /**
     * Asks the server for this book's reward-video config. On a success code with a body it shows
     * the watch-video dialog, and the batch download starts only after the client reports the
     * reward as earned. A null batchObject, a failed request, a non-success code or an empty body
     * never reaches the dialog; all but the first show the no-network toast.
     */
    public void requestRewardDownload(Context context, BatchDownloadObject batchObject) {
        if (batchObject == null) {
            return;
        }
        ReadRewardModel.Companion.requestRewardDownload(batchObject.getBookId(), new TypedCallback<ReadRewardDownloadResponse>() {
            @Override
            public void onSuccess(HttpResult<ReadRewardDownloadResponse> result) {
                if (result.isSuccessCode() && result.getResult() != null) {
                    ReadRewardDownloadResponse rewardDownloadBean = result.getResult();
                    // The dialog's cancel listener is null, so declining only records the tracking
                    // event.
                    showWatchVideoDialog(context, batchObject.getBookId(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showRewardVideoAd(batchObject.getBookId(), batchObject.getLastChapterId(), rewardDownloadBean, new RewardCallback() {
                                @Override
                                public void onRewardByClient(boolean result, PrizeDrawResult prizeDrawResult) {
                                    // The index is saved before the fetch starts, so a later range
                                    // ending at or below this chapter skips the video even if this
                                    // download fails.
                                    ReaderOperationPresenter.INSTANCE.saveDownloadMaxChapterIndex(batchObject.getBookId(), batchObject.getLastChapterIndex());
                                    fetchAndDownloadBatch(batchObject);
                                }
                            });
                        }
                    }, null);
                } else {
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.reader_download_no_net));
                }
            }

            @Override
            public void onFailure(HttpException e) {
                ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.reader_download_no_net));
            }
        });
    }

    /**
     * 在开启激励视频之前，弹框提示用户观看激励视频
     * @param context           上下文
     * @param bookId            书籍id
     * @param clickListener     弹窗确定回调
     * @param cancelListener    弹窗取消回调
     */
    private void showWatchVideoDialog(final Context context, final String bookId,
                                      final DialogInterface.OnClickListener clickListener,
                                      final DialogInterface.OnClickListener cancelListener) {
        // A null context shows nothing and records no exposure event.
        if (context == null) {
            return;
        }
        new SqAlertDialog.Builder(context)
                .setTitleViewVisible(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(context.getResources().getString(R.string.read_reward_watch_ad_tip))
                .setPositiveButton(context.getResources().getString(R.string.read_watch_reward_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs first. Tracking errors are caught, so they
                        // never reach the dialog.
                        if (clickListener != null) {
                            clickListener.onClick(dialog, which);
                        }
                        try {
                            TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                            ctrlEvent.setPageId("page_read")
                                    .setActionId("download_incentive_video_zhanchuang_clk")
                                    .putParam("watch_video", "Y")
                                    .putParam("bookId", bookId);
                            TrackerManager.getInstance().track(ctrlEvent);
                        } catch (Exception e) {
                            // 忽略埋点异常
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.read_setting_cancel_add_mark),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (cancelListener != null) {
                                    cancelListener.onClick(dialog, which);
                                }
                                try {
                                    TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                                    ctrlEvent.setPageId("page_read")
                                            .setActionId("download_incentive_video_zhanchuang_clk")
                                            .putParam("watch_video", "N")
                                            .putParam("bookId", bookId);
                                    TrackerManager.getInstance().track(ctrlEvent);
                                } catch (Exception e) {
                                    // 忽略埋点异常
                                }
                            }
                        }).show2();
        // The exposure event is tracked right after show2(), once for each dialog built.
        try {
            TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
            exposeEvent.setPageId("page_read")
                    .setActionId("page_read_download_incentive_video_window_expose")
                    .putParam("bookId", bookId);
            TrackerManager.getInstance().track(exposeEvent);
        } catch (Exception e) {
            // 忽略埋点异常
        }
    }

    private void showRewardVideoAd(String bookId, String chapterId, ReadRewardDownloadResponse rewardDownloadBean,
                                   final RewardCallback callback) {
        NorvezaReadingWelfareNotice download = rewardDownloadBean.getNorvezaReadDownLoadNotice();
        // Without a download notice in the response, no ad is requested and the callback never
        // runs, so nothing downloads.
        if (download == null) {
            return;
        }
        long resourceId = download.getResourceId();
        NorvezaReadingWelfareNotice data = download;
        if (data == null) {
            return;
        }
        long deliveryId = data.getDeliveryId();

        // Client reward is on, so onRewardByClient, not onRewardVerify, drives the download. The
        // priority config list is null when the notice has no ad strategy.
        AdActivityInfo rewardInfo = new AdActivityInfo
                .AdActivityInfoBuilder()
                .withResourceId(resourceId)
                .withDeliveryId(deliveryId)
                .withShowAd(true)
                .withClientReward(true)
                .withBookId(bookId)
                .withChapterId(chapterId)
                .withFrom("reader_batch")
                .withDisableSucToast(true)
                .withClientReward(true)
                .withShowAd(true)
                .withDisableSucToast(true)
                .withAdPriorityConfigList(data.getAdStrategy() == null ? null : data.getAdStrategy().getPriorityConfig())
                .build();

        // The ad is shown on the current top activity, not on the context used for the dialog.
        RewardVideoHelper.requestRewardData(ActivityStack.getTopActivity(), rewardInfo, new AdEventListener() {
            @Override
            public void onRewardVerify(boolean b, float v, String s) {

            }

            @Override
            public void onRewardByClient(boolean result, PrizeDrawResult prizeDrawResult) {
                // A false result never reaches the callback, so a failed reward leaves the
                // download unstarted and the index unsaved.
                if (result) {
                    if (callback != null) {
                        callback.onRewardByClient(result, prizeDrawResult);
                    }
                }
            }
        });
    }

    private void startBatchDownload(RewardBatchDataResource.RewardBatchInfoDataSource info
                                   , HashMap<String, ChapterBatchUrlInfo> urlMap, BatchDownloadObject object) {
        // Type 5 is set on the parent object and is then used both to look up existing download
        // records and as the type of each queued item.
        object.setDownloadType(5);
        downloadFreeChapters(object, info, urlMap);
    }


    /**
     * 下载所有章节
     *
     * @param object  下载实体
     * @param info    下载列表
     * @param urlInfo 章节批次对应的下载地址
     */
    public void downloadFreeChapters(BatchDownloadObject object,
                                     RewardBatchDataResource.RewardBatchInfoDataSource info,
                                     HashMap<String, ChapterBatchUrlInfo> urlInfo) {

        String bookId = object.getBookId();
        String uid = AccountUtil.getCurrentUserId();
        String bookName = object.getBookName();

        // Missing batch info or an empty free list returns without any toast.
        if (info.getBatchInfo() == null) {
            return;
        }

        List<ChapterBatchInfo> freeInfo = info.getBatchInfo().getFreeInfo();
        if (freeInfo == null || freeInfo.isEmpty()) {
            return;
        }

        List<GeneralDownloadObject> generalDownloadObjectList = new ArrayList<>();

        for (ChapterBatchInfo chapterBatchInfo : freeInfo) {
            if (chapterBatchInfo == null) {
                continue;
            }
            // The URL map is keyed by bookId_first_last. A batch with no entry, an empty URL or a
            // locked flag is skipped.
            ChapterBatchUrlInfo chapterBatchUrlInfo = urlInfo.get(DownloadBatchUtils.buildChapterKey(object.getBookId(), chapterBatchInfo));
            if (chapterBatchUrlInfo == null || TextUtils.isEmpty(chapterBatchUrlInfo.getUrl())) {
                continue;
            }
            if (!chapterBatchUrlInfo.getDownloadUnlocked()) {
                continue;
            }
            // The per-batch key is built from the user, the book and the chapter range.
            String downloadKey = DownloadUtil.getChapterBatchDownloadKey(uid, bookId,
                    chapterBatchInfo.getFirstChapterId(), chapterBatchInfo.getLastChapterId());

            DownloadInfo downloadInfo = BookDownloadManager.getInstance().getDownloadInfo(uid, bookId, object.getDownloadType(), downloadKey);
            if (downloadInfo != null) {
                // An existing record with status 1, 0, 5 or 3 skips the batch. A batch with no
                // record, or with any other status, is queued again.
                if (1 == downloadInfo.getDownloadStatus() ||
                        0 == downloadInfo.getDownloadStatus()||
                        5 == downloadInfo.getDownloadStatus()||
                        3 == downloadInfo.getDownloadStatus()) {
                    continue;
                }
            }

            GeneralDownloadObject generalDownloadObject = new GeneralDownloadObject();

            generalDownloadObject.setUserId(uid);
            generalDownloadObject.setBookId(bookId);
            generalDownloadObject.setBookName(bookName);
            generalDownloadObject.setStartCid(chapterBatchInfo.getFirstChapterId());
            generalDownloadObject.setEndCid(chapterBatchInfo.getLastChapterId());
            generalDownloadObject.setFirstChapterId(chapterBatchInfo.getFirstChapterId());
            generalDownloadObject.setBookStatus(object.getBookStatus());
            generalDownloadObject.setDownloadKey(downloadKey);
            generalDownloadObject.setChapterIds(chapterBatchInfo.getChapterIds());
            generalDownloadObject.setChapterCount(chapterBatchInfo.getChapterCount());
            generalDownloadObject.setDownLoadType(object.getDownloadType());
            generalDownloadObject.setDownloadUrl(chapterBatchUrlInfo.getUrl());
            generalDownloadObject.setBookDetails("激励视频下载");

            generalDownloadObjectList.add(generalDownloadObject);
        }
        Log.e("download_reward", "startDownBook ");

        // An empty list shows the already-downloaded toast. This also covers batches skipped for a
        // missing URL or a locked flag.
        if(generalDownloadObjectList.size() == 0){
            ToastHelper.showShortToast("您已下载整本书了，或者已加入下载任务中");
            return;
        }
        // The parent object gets a book-level key built with "free", separate from the per-batch
        // keys on the queued items.
        object.setDownloadKey(DownloadUtil.buildKey(object.getBookId(), "free"));
        BookDownloadManager.getInstance().downloadBatch(object, "4", generalDownloadObjectList);

        BookSourceRecord.markBound(uid, bookId);

        // Tracked only after the batch has been handed to the download manager.
        try {
            TrackerManager.CtrlEvent ctrl = new TrackerManager.CtrlEvent();
            ctrl.setPageId("page_read")
                    .setActionId("start_the_download_books_content_clk");
            TrackerManager.getInstance().track(ctrl);
        } catch (Exception e) {
            // 忽略埋点异常
        }
    }

    /**
     * 拉取批量下载信息并下载
     * @param object    下载实体类
     */
    public void fetchAndDownloadBatch(BatchDownloadObject object) {
        // A missing object or an empty book id starts no tasks.
        if(object == null || TextUtils.isEmpty(object.getBookId())){
            return;
        }
        // A step returns null to abort, which reaches the UI step as the failure toast. When no
        // batch is unlocked, the first step returns the incoming TaskResult without setting
        // results.
        new TaskManager("get_read_book_chapter_batch").a(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                RewardBatchRequest request = new RewardBatchRequest(object.getBookId());
                Result<RewardBatchDataResource> result = request.getNetData();
                // A missing result or a reported exception aborts the chain with null.
                if (result.getResult() == null || result.getException() != null) {
                    return null;
                }
                RewardBatchDataResource rewardBatchDataResource = request.getNetData().getResult();
                if (rewardBatchDataResource == null || rewardBatchDataResource.getData() == null) {
                    return null;
                }
                RewardBatchDataResource.RewardBatchInfoDataSource dataSource = rewardBatchDataResource.getData();
                if (dataSource.getBatchInfo() == null || dataSource.getBatchInfo().getFreeInfo() == null
                        || dataSource.getBatchInfo().getFreeInfo().isEmpty()) {
                    return null;
                }
                // Keeps only non-null unlocked batches and sums their bag sizes. Example: batches
                // of 10, 20 and 30 with the middle one locked give a list of two and a total of
                // 40.
                List<ChapterBatchInfo> showList = new ArrayList<>();
                long bagSize = 0;
                for (int i = 0; i < dataSource.getBatchInfo().getFreeInfo().size(); i++) {
                    ChapterBatchInfo chapterBatchInfo = dataSource.getBatchInfo().getFreeInfo().get(i);
                    if (chapterBatchInfo != null && chapterBatchInfo.getDownloadUnlocked()) {
                        showList.add(chapterBatchInfo);
                        // First and last chapter ids are set by position in the full server list.
                        // They change only when the batch at position 0, or at the final position,
                        // is itself unlocked; otherwise the caller's values stay.
                        if (i == 0) {
                            object.setFirstChapterId(chapterBatchInfo.getFirstChapterId());
                        }
                        if (i == dataSource.getBatchInfo().getFreeInfo().size() - 1) {
                            object.setLastChapterId(chapterBatchInfo.getLastChapterId());
                        }
                        bagSize += chapterBatchInfo.getBagSize();
                    }
                }
                if (showList.isEmpty()) {
                    ToastHelper.showShortToast("没有可下载的书籍");
                    return taskResult;
                }
                object.setTotalBagSize(bagSize);
                // Replacing the server list with the filtered one means the URL request and the
                // later loop see only unlocked batches.
                dataSource.getBatchInfo().setFreeInfo(showList);
                // Order is data source then object; the next step casts by position.
                taskResult.setResults(new Object[] {dataSource, object});
                return taskResult;
            }
        }).a(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                if (taskResult == null) {
                    return null;
                }
                if (taskResult.getResults() == null || taskResult.getResults().length == 0) {
                    return taskResult;
                }
                // Cast or request exceptions fall through to the final null, which ends in the
                // failure toast.
                try {
                    Object[] objects = taskResult.getResults();
                    RewardBatchDataResource.RewardBatchInfoDataSource info = (RewardBatchDataResource.RewardBatchInfoDataSource) objects[0];
                    BatchDownloadObject object = (BatchDownloadObject) objects[1];
                    if (info.getBatchInfo() == null) {
                        return null;
                    }
                    List<ChapterBatchInfo> freeList = info.getBatchInfo().getFreeInfo();
                    // The URL request covers only the filtered batches. Its map is what
                    // downloadFreeChapters looks up with buildChapterKey.
                    ChapterBatchUrlRequest urlRequest = new ChapterBatchUrlRequest(object.getBookId(), "4", 1, freeList);
                    Result<HashMap<String, ChapterBatchUrlInfo>> chapterBatchUrlInfoMapResult = urlRequest.getNetData();
                    if (chapterBatchUrlInfoMapResult.getResult() == null || chapterBatchUrlInfoMapResult.getException() != null) {
                        return null;
                    }
                    // The order becomes data source, URL map, object, which is the order the UI
                    // step casts by.
                    taskResult.setResults(new Object[]{info, chapterBatchUrlInfoMapResult.getResult(), object});
                    return taskResult;
                } catch (Exception e) {
                    // 失败时返回 null，由下一步提示
                }
                return null;
            }
        }).a(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                // A null result from either earlier step ends here as the single failure toast.
                if (taskResult == null) {
                    ToastHelper.showLongToast("获取书籍信息失败，请重试！");
                    return null;
                }
                Object[] objects = taskResult.getResults();
                if (objects == null || objects.length == 0) {
                    return taskResult;
                }
                RewardBatchDataResource.RewardBatchInfoDataSource info = (RewardBatchDataResource.RewardBatchInfoDataSource) objects[0];
                HashMap<String, ChapterBatchUrlInfo> urlMap = (HashMap<String, ChapterBatchUrlInfo>) objects[1];
                BatchDownloadObject object = (BatchDownloadObject) objects[2];
                startBatchDownload(info, urlMap, object);
                return taskResult;
            }
        }).execute();
    }


    /**
     * 激励视频处理完成回调
     */
    public interface RewardCallback {

        /**
         * 激励视频任务完成回调
         * @param result    激励视频任务是否完成
         */
        void onRewardByClient(boolean result, PrizeDrawResult prizeDrawResult);

    }

    /**
     * Whole-book form of the gate. It uses the same config request and dialog, but the ad is given
     * chapter id "-1" and, on reward, the object downloads directly with no batch fetch.
     */
    public void requestSingleDownload(Context context, GeneralDownloadObject downloadObject) {
        if(downloadObject == null){
            return;
        }

        ReadRewardModel.Companion.requestRewardDownload(downloadObject.getBookId(), new TypedCallback<ReadRewardDownloadResponse>() {
            @Override
            public void onSuccess(HttpResult<ReadRewardDownloadResponse> result) {
                // A non-success code or an empty body shows the no-network toast. A failed request
                // shows nothing.
                if (result.isSuccessCode()) {
                    ReadRewardDownloadResponse rewardDownloadBean = result.getResult();
                    if(rewardDownloadBean != null){
                        showWatchVideoDialog(context, downloadObject.getBookId(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showRewardVideoAd(downloadObject.getBookId(), "-1", rewardDownloadBean, new RewardCallback() {
                                    @Override
                                    public void onRewardByClient(boolean result, PrizeDrawResult prizeDrawResult) {
                                        // The saved index is a chapter count: the id list size
                                        // when present, otherwise getChapterCount(). Example: 45
                                        // ids saves 45, which is above zero, so later
                                        // enqueueDownloadObject calls for this book skip the
                                        // video.
                                        int chapterIds = downloadObject.getChapterIds() == null ? downloadObject.getChapterCount() : downloadObject.getChapterIds().size();
                                        ReaderOperationPresenter.INSTANCE.saveDownloadMaxChapterIndex(downloadObject.getBookId(), chapterIds);

                                        // The toast is posted to the UI thread through
                                        // TaskScheduler, while startDownload is called on the
                                        // callback's own thread.
                                        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showLongToast("开始下载");
                                            }
                                        });
                                        BookDownloadManager.getInstance().startDownload("2", downloadObject, null, false);
                                    }
                                });
                            }
                        }, null);
                    } else {
                        ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.reader_download_no_net));
                    }
                } else {
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.reader_download_no_net));
                }
            }

            @Override
            public void onFailure(HttpException e) {

            }
        });
    }
}
