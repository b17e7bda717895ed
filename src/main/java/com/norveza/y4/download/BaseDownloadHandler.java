/*
 * Starts the download of one chapter file through the shared ReaderDownloadManager. When the
 * manager returns a state, it hands a matching ChapterDownloadInfo record to saveBooks, so the
 * task can be found later by its download id, group id and business type.
 */
package com.norveza.y4.download;

import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.d.download.ChapterDownloadItem;
import com.norveza.y4.d.download.ChapterDownloadParams;
import com.norveza.y4.d.download.DownloadTaskHandler;
import com.norveza.y4.d.download.DownloadUtils;
import com.norveza.y4.d.download.ReaderDownloadManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDownloadHandler implements DownloadTaskHandler {

    /**
     * 设置下载
     */
    public void download(ChapterDownloadParams downloadParams,
            ChapterDownloadItem item, String bizType) {
        // Null params or item, or a URL and size rejected by isValidGroup, end the call silently
        // with nothing started or saved.
        if (downloadParams == null || item == null) {
            return;
        }

        String url = item.getDownloadUrl();
        long fileSize = item.getTotalSize();
        if (!DownloadUtils.isValidGroup(url, fileSize)) {
            return;
        }

        // A null state means nothing is recorded; otherwise the group id doubles as the business
        // id on the saved record, so every chapter of one group shares it.
        DownloadState downLoadState = ReaderDownloadManager.getInstance()
                .startDownload(bizType, downloadParams.getGroupId(),
                        downloadParams.getGroupTotalSize(), fileSize, url);
        if (downLoadState != null) {
            // 需要将下载信息保存到task中
            ChapterDownloadInfo downloadInfo = new ChapterDownloadInfo();
            downloadInfo.setBookId(downloadParams.getBookId());
            downloadInfo.setBookName(downloadParams.getBookName());
            downloadInfo.setUserId(downloadParams.getUserId());
            downloadInfo.setChapterId(item.getChapterId());
            // With an empty chapter list on the params, the group-level detail text is stored;
            // with a non-empty list, the item's own chapter name is stored instead.
            String detail = downloadParams.getChapterDownloadInfoList()
                    .isEmpty() ? downloadParams.getDetail() : item
                            .getChapterName();
            downloadInfo.setDetail(detail);
            downloadInfo.setDownloadId(downLoadState.getId());
            downloadInfo.setDownloadUrl(url);
            downloadInfo.setTotalSize(fileSize);
            downloadInfo.setDownloadType(downloadParams.getDownloadType());
            downloadInfo.setBusinessId(downloadParams.getGroupId());
            downloadInfo.setBusinessType(bizType);
            downloadInfo.setCreateTime(System.currentTimeMillis());
            // 保存当前语音包的角色
            downloadInfo.setSpeaker(downloadParams.getSpeaker());

            // saveBooks takes a list, so the single record is wrapped in a one-element list.
            List<ChapterDownloadInfo> chapterInfoList = new ArrayList<>();
            chapterInfoList.add(downloadInfo);
            ReaderDownloadManager.getInstance().saveBooks(chapterInfoList);
        }
    }

}
