/*
 * Runs the shared preparation for a grouped chapter download. It checks network and params,
 * assigns the group key, and blocks a second run for the same key. Then, on the download manager's
 * executor, it gathers chapter states, lets the subclass fill URLs, fills missing chapter names
 * and checks storage. Results go back to the callback on the main thread: a nonzero code through
 * onStatusChanged, or onParamsChanged on success. The subclass's onDownloadSucceeded is called on
 * the worker thread, and subclasses supply the URL step, the business id used as group type, and
 * that final hand-off.
 */
package com.norveza.y4.download;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.d.download.ChapterDownloadItem;
import com.norveza.y4.d.download.ChapterDownloadParams;
import com.norveza.y4.d.download.DownloadCallback;
import com.norveza.y4.d.download.DownloadUtils;
import com.norveza.y4.d.download.ReaderDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseVoiceDownloader {

    /**
     * Used only for the no-space toast string and not assigned here, so a subclass must set it
     * before prepareDownloadData reaches the storage check.
     */
    protected Context mContext;

    /**
     * 正在运行的任务
     */
    private ConcurrentHashMap<String, Boolean> runningTasks = new ConcurrentHashMap<>();

    public void download(final ChapterDownloadParams params,
            final DownloadCallback callback) {
        // Network is checked before params, so with no connection the callback gets code 2 even
        // when params is null.
        if (!NetworkUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onStatusChanged(2,
                        params);
            }
            AppLog.debug("BaseVoiceDownloaderProcessor", "1. 无网络，终止。");
            return;
        }
        if (params == null || !params.isParamsValid()) {
            if (callback != null) {
                callback.onStatusChanged(1,
                        params);
            }
            AppLog.debug("BaseVoiceDownloaderProcessor", "2. 参数不合法，终止。");
            return;
        }

        // 设置下载信息
        fillDownloadInfo(params);

        // The lookup uses the group id that fillDownloadInfo just set, so the key must be built
        // before this check; a true entry means a preparation for that group is still running, and
        // the call reports code 5.
        Boolean runningTask = runningTasks.get(params.getGroupId());
        if (runningTask != null && runningTask) {
            if (callback != null) {
                callback.onStatusChanged(5,
                        params);
            }
            AppLog.debug("BaseVoiceDownloaderProcessor",
                    "3. 有任务在准备下载，终止。");
            return;
        }
        // The flag stays set until the worker runnable ends, on both the error and success paths,
        // so repeated requests for the same group are rejected meanwhile.
        runningTasks.put(params.getGroupId(), true);
        AppLog.debug("BaseVoiceDownloaderProcessor",
                "4. 基础数据环境检查完毕：uid: " + params.getUserId()
                + ", bookId:" + params.getBookId() + ", type:"
                + params.getDownloadType());

        ReaderDownloadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                AppLog.debug("BaseVoiceDownloaderProcessor",
                        "5. 准备下载需要的数据...");
                // Runs off the main thread. A result of 0 means every preparation step passed; any
                // other value is the first failing step's code, e.g. 7 for no chapters, 4 for no
                // catalog, 9 for no storage.
                final int errorCode = prepareDownloadData(params);

                // 处理错误
                if (errorCode != 0) {
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // Codes for which isNotErrorCode is true show the download-URL error
                            // toast, and other codes only log; in both cases the callback still
                            // receives the code.
                            if (DownloadUtils.isNotErrorCode(errorCode)) {
                                ToastHelper.showShortToast(
                                        AppContextHolder.getApplication()
                                        .getString(
                                                R.string.download_url_error_text));
                            } else {
                                AppLog.debug("BaseVoiceDownloaderProcessor",
                                        "55. 没有下载的任务");
                            }

                            if (callback != null) {
                                callback.onStatusChanged(errorCode, params);
                            }
                        }
                    });
                } else {
                    TaskScheduler.getInstance().getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onParamsChanged(params);
                            }
                        }
                    });
                    // onParamsChanged is only posted, while this hand-off runs directly on the
                    // worker thread, so the subclass step can start before the callback has run.
                    onDownloadSucceeded(params);
                }
                // Cleared only after onDownloadSucceeded returns, so that hand-off still counts as
                // part of the running task for the group.
                runningTasks.remove(params.getGroupId());
            }
        });

    }

    /**
     * 根据给定参数自动设置其它参数
     */
    protected void fillDownloadInfo(ChapterDownloadParams downloadParams) {
        // The group id is derived from the params by buildKey, replacing any value the caller had
        // set.
        downloadParams.setGroupId(DownloadUtils.buildKey(downloadParams));
        downloadParams.setGroupType(getBusinessId());
    }

    /**
     * 准备下载数据
     */
    public int prepareDownloadData(final ChapterDownloadParams downloadParams) {
        // 1. 设置章节下载信息
        List<String> chapterIds = new ArrayList<>();
        // Maps chapter id to its item so names found later can be written straight onto the
        // params' own items; with duplicate ids the last item wins the map entry, while chapterIds
        // keeps every copy.
        Map<String, ChapterDownloadItem> chapterIdMap = new HashMap<>(16);

        for (ChapterDownloadItem chapterDownloadInfo : downloadParams
                .getChapterDownloadInfoList()) {

            String chapterId = chapterDownloadInfo.getChapterId();
            chapterIds.add(chapterId);
            chapterIdMap.put(chapterId, chapterDownloadInfo);
        }

        // 2.获取章节下载状态
        loadChapterStates(downloadParams, chapterIds);

        // Returns 7 when the params carry no chapter items, before any URL or catalog work.
        if (chapterIds.isEmpty()) {
            return 7;
        }

        // 4.获取下载的url
        int errCode = prepareDownloadUrls(downloadParams);
        // A nonzero code from the subclass URL step is passed through unchanged and stops
        // preparation.
        if (errCode != 0) {
            AppLog.debug("BaseVoiceDownloaderProcessor",
                    "6. prepareDownloadData: 设置url和meta失败");
            return errCode;
        }
        AppLog.debug("BaseVoiceDownloaderProcessor",
                "7. prepareDownloadData: 补全url和大小完成");

        // 5.对未下载的章节回填 章节名字
        errCode = fillChapterNames(downloadParams, chapterIdMap);
        if (errCode != 0) {
            AppLog.debug("BaseVoiceDownloaderProcessor",
                    "8. prepareDownloadData: 获取目录失败");
            return errCode;
        }
        AppLog.debug("BaseVoiceDownloaderProcessor",
                "9. prepareDownloadData：获取章节下载状态完成");

        // 6.1设备可用空间检查
        if (!FileUtils2.isExternalStorageMounted()
                || !FileUtils2
                .hasEnoughExternalSpace(downloadParams.getGroupTotalSize())) {
            // Space is checked against groupTotalSize only after the URL step has run; an
            // unmounted card or too little space gives a toast and code 9.
            ToastHelper.showShortToast(
                    mContext.getString(R.string.sdcard_no_space));
            AppLog.debug("BaseVoiceDownloaderProcessor",
                    "10. prepareDownloadData：设备空间不足");
            return 9;
        }

        return 0;
    }

    /**
     * 准备设置章节下载的url地址
     */
    protected abstract int prepareDownloadUrls(ChapterDownloadParams downloadParams);

    /**
     * 获取业务id
     */
    protected abstract String getBusinessId();

    /**
     * 查询章节下载状态
     */
    private void loadChapterStates(ChapterDownloadParams downloadParams,
            List<String> chapterIds) {
        // 2.获取章节下载状态
        String userId = downloadParams.getUserId();
        String bookId = downloadParams.getBookId();
        String speaker = downloadParams.getSpeaker();
        // The per-chapter states, filtered by user, book, download type and speaker, replace the
        // state map on the params for use by later steps.
        downloadParams.setChapterDownloadStateMap(ReaderDownloadManager
                .getInstance()
                .queryDownloadStatesByChapter(userId, bookId, downloadParams.getDownloadType(),
                        chapterIds, speaker));
    }

    /**
     * 补充章节名字
     */
    private int fillChapterNames(ChapterDownloadParams downloadParams,
            Map<String, ChapterDownloadItem> chapterIdMap) {
        String userId = downloadParams.getUserId();
        String bookId = downloadParams.getBookId();
        // The full catalog is fetched only to confirm one exists; a null or empty catalog returns
        // 4 even when every item already has a name.
        List<ChapterCatalogBean> chapterCatalogs = BookCatalogDataHelper.getInstance()
                .getAllCatalog(userId, bookId, "");
        if (chapterCatalogs == null || chapterCatalogs.isEmpty()) {
            return 4;
        }

        List<ChapterDownloadItem> downloadItems = downloadParams
                .getChapterDownloadInfoList();
        List<String> noNameChapterIds = new ArrayList<>();
        for (ChapterDownloadItem downloadItem : downloadItems) {
            // Null items and items that already have a name are skipped, so only nameless chapters
            // are looked up.
            if (downloadItem == null || !TextUtils.isEmpty(downloadItem.getChapterName())) {
                continue;
            }
            String chapterId = downloadItem.getChapterId();
            noNameChapterIds.add(chapterId);
        }
        if (!noNameChapterIds.isEmpty()) {
            List<ChapterCatalogBean> noNameCatalogs = BookCatalogDataHelper.getInstance()
                    .getCatalogListByIdList(userId, bookId, "", noNameChapterIds);

            if (noNameCatalogs != null && !noNameCatalogs.isEmpty()) {
                for (ChapterCatalogBean catalog : noNameCatalogs) {
                    if (catalog == null) {
                        continue;
                    }
                    String chapterId = catalog.getChapterId();
                    // This writes into the same item objects held in the params' chapter list, so
                    // the names show up there; chapters the lookup does not return keep an empty
                    // name.
                    chapterIdMap.get(chapterId).setChapterName(catalog.getChapterName());
                }
            }
        }

        return 0;
    }


    /**
     * 所有数据准备好，即将下载
     */
    protected abstract void onDownloadSucceeded(ChapterDownloadParams downloadParams);
}
