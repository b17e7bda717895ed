/*
 * Downloader for a batch of chapter voice files. prepareDownloadUrls fills in missing bag URLs and
 * sizes through TtsUrlFetcher, then records the batch's total size; it returns 0 on success and 3
 * when that fetch fails. onDownloadSucceeded starts the per-chapter downloads, choosing chapters
 * with no download record or a failed one and handing each to the BaseDownloadHandler given in the
 * constructor, tagged with business id "1003". Failed records are cleared and their bytes are
 * reported for the group.
 */
package com.norveza.y4.voice;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.y4.download.BaseDownloadHandler;
import com.norveza.y4.download.BaseVoiceDownloader;
import com.norveza.y4.d.download.ChapterDownloadItem;
import com.norveza.y4.d.download.ChapterDownloadParams;
import com.norveza.y4.d.download.DownloadUtils;
import com.norveza.y4.d.download.ReaderDownloadManager;
import com.norveza.support.global.AppLog;
import com.norveza.y4.g.tts.TtsUrlFetcher;
import com.norveza.y4.g.tts.AudioBagInfo.BagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是对下载语音文件的封装类
 */
public class VoiceDownloadProcessor extends BaseVoiceDownloader {

    /**
     * Handler that receives one download call per chapter, together with this downloader's
     * business id.
     */
    private BaseDownloadHandler callback;

    public VoiceDownloadProcessor(Context context, BaseDownloadHandler callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     *  处理批次下载
     *
     * @param params 下载参数信息（包含批次和章节信息）
     */
    @Override
    protected void onDownloadSucceeded(ChapterDownloadParams params) {
        // Starts the per-chapter downloads for the batch by way of startDownloads.
        startDownloads(params);
    }

    /**
     * 准备下载的URL地址，已有地址的章节直接累计大小，缺少地址的章节通过网络请求获取
     * @param params 下载参数信息（包含批次和章节信息）
     * @return  0 表示准备成功，3 表示获取地址失败
     */
    @Override
    protected int prepareDownloadUrls(ChapterDownloadParams params) {
        List<ChapterDownloadItem> chapterInfoLists = params.getChapterDownloadInfoList();
        List<String> needLoadChapterIds = new ArrayList<>();
        Map<String, ChapterDownloadItem> needLoadUrlMap = new HashMap<>(16);
        long totalSize = 0;
        for (ChapterDownloadItem item : chapterInfoLists) {
            String downloadUrl = item.getDownloadUrl();
            long totalFileSize = item.getTotalSize();
            String chapterId = item.getChapterId();
            // A chapter is refetched when either its URL is empty or its size is 0 or less. For
            // example, a chapter with a URL but size 0 is refetched, and its size is not added to
            // the total here.
            if (TextUtils.isEmpty(downloadUrl) || totalFileSize <= 0) {
                needLoadChapterIds.add(item.getChapterId());
                needLoadUrlMap.put(chapterId, item);
            } else {
                totalSize += totalFileSize;
            }
        }
        if (needLoadChapterIds.isEmpty()) {
            //所有章节都已有下载地址，直接设置总大小
            params.setGroupTotalSize(totalSize);
            return 0;
        }

        // Requests bag data only for the chapters missing it, using the book id and speaker from
        // params.
        List<BagItem> bagItems = TtsUrlFetcher.fetchTtsUrls(params.getBookId(), needLoadChapterIds, false, params.getSpeaker(), true);
        // A null result or a count mismatch fails the whole batch with 3 before any item is
        // changed; for example, 4 chapters requested and 3 returned gives 3.
        if (bagItems == null || (bagItems.size() != needLoadChapterIds.size())) {
            return 3;
        }
        // Results are matched to items by chapter id, not by position. Entries with an empty id,
        // an unknown id or a bag that fails isValidGroup are skipped, leaving that chapter without
        // a URL and out of the total, while the method still returns 0.
        for (BagItem bagItem : bagItems) {
            String chapterId = bagItem.getChapterId();
            if (TextUtils.isEmpty(chapterId)) {
                continue;
            }
            ChapterDownloadItem chapterDownloadItem = needLoadUrlMap.get(chapterId);
            if (chapterDownloadItem != null) {
                String url = bagItem.getBagUrl();
                long bagSize = bagItem.getBagSize();
                if (!DownloadUtils.isValidGroup(url, bagSize)) {
                    continue;
                }
                chapterDownloadItem.setDownloadUrl(url);
                chapterDownloadItem.setBagSize(bagSize);
                totalSize += bagSize;
            }
        }
        // For example, two chapters already sized 100 and 200 plus one fetched bag of 50 give a
        // group total of 350.
        params.setGroupTotalSize(totalSize);

        return 0;
    }

    /**
     * 开始下载可以下载的章节
     */
    private void startDownloads(ChapterDownloadParams params) {
        List<ChapterDownloadItem> items = collectUnfinishedChapters(params);
        if (items != null && !items.isEmpty()) {
            //执行各个章节信息的下载请求操作
            for (ChapterDownloadItem info : items) {
                // One handler call per chapter, each tagged with getBusinessId(); the log line
                // runs once per chapter.
                callback.download(params, info, getBusinessId());
                AppLog.d("BaseVoiceDownloaderProcessor", "11. startDownload：完成下载准备和开启！");
            }
        }
    }

    /**
     * 收集那些下载失败了的或者从未下载过的，可以重新下载的章节信息
     *
     * @param params 参数封装
     * @return 可以发射下载过程的列表
     */
    private List<ChapterDownloadItem> collectUnfinishedChapters(ChapterDownloadParams params) {
        //失败了的移除下载记录后重新下载，暂停了的移除Uri
        List<ChapterDownloadItem> infoList = new ArrayList<>();
        List<ChapterDownloadItem> chapterDownloadItems = params.getChapterDownloadInfoList();
        Map<String, DownloadState> stateMap = params.getChapterDownloadStateMap();
        long failedSize = 0;
        // Each chapter is handled by its state. A chapter with no record is queued. A
        // DOWNLOAD_FAILED chapter has its bytes added to failedSize, its record removed and is
        // queued again. A DOWNLOAD_PAUSED chapter only has its Uri removed and is not queued in
        // this pass. Any other state is skipped.
        for (ChapterDownloadItem itBean : chapterDownloadItems) {
            String cid = itBean.getChapterId();
            // A null state map counts as no records at all, so every chapter is queued.
            if (stateMap != null && stateMap.get(cid) != null) {  //有下载记录
                DownloadState statusInfo = stateMap.get(cid);
                if (statusInfo.getState() == DownloadState.State.DOWNLOAD_FAILED) {  //失败了，直接插入
                    failedSize += statusInfo.getTotalBytes();
                    ReaderDownloadManager.getInstance().removeDownloadState(statusInfo);
                    infoList.add(itBean);
                } else if (statusInfo.getState() == DownloadState.State.DOWNLOAD_PAUSED) {
                    //被暂停了的，必须把Uri删除掉，才能再次开始下载
                    ReaderDownloadManager.getInstance().removeUri(statusInfo.getUri());
                }
            } else { //没有下载过的，可以加入下载
                infoList.add(itBean);
            }
        }

        // Failed bytes are reported once for the whole group and only when above zero; for
        // example, failed records of 300 and 700 bytes report 1000.
        if (failedSize > 0) {
            ReaderDownloadManager.getInstance().reportDownloadedBytes(params.getGroupType(),
                    params.getGroupId(), failedSize);  //上报失败的下载
        }
        return infoList;
    }

    /**
     * 获取业务的数据
     *
     * @return 业务ID
     */
    @Override
    protected String getBusinessId() {
        // Fixed business id passed with every chapter download from this processor.
        return "1003";
    }
}
