/*
 * Static helpers shared by the download code: mapping a DownloadState.State to the integer status
 * stored on ChapterDownloadInfo, building the string key that identifies a download request,
 * registering one handler per business type with ReaderDownloadManager, and small checks on types,
 * groups and codes. buildKey derives a missing chapter range from the request's own chapter list
 * before delegating to buildKeyFromParts.
 */
package com.norveza.y4.d.download;

import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.y4.download.DownloadRunnable;
import com.norveza.y4.voice.CleanVoiceTask;

import java.util.List;

public class DownloadUtils {

    /**
     * Checked in order with null first; any state not listed maps to 1.
     */
    public static int stateToCode(DownloadState.State state) {
        if (state == null) {
            return -100;
        }
        if (DownloadState.State.DOWNLOADED == state) {
            return 5;
        }

        if (DownloadState.State.DOWNLOAD_PAUSED == state) {
            return 6;
        }

        if (DownloadState.State.DOWNLOAD_FAILED == state) {
            return -1;
        }

        if (DownloadState.State.NOT_START == state) {
            return 0;
        }

        return 1;
    }

    public static String buildKey(ChapterDownloadParams paramsObject) {
        String userId = paramsObject.getUserId();
        String bookId = paramsObject.getBookId();
        String downloadType = paramsObject.getDownloadType();
        String startChapterId = paramsObject.getStartChapterId();
        String endChapterId = paramsObject.getEndChapterId();
        String voiceType = paramsObject.getSpeaker();

        // For type "1" a missing start or end is replaced by the first and last chapters in the
        // list, which must then be non-empty; chapters 3 to 8 give start 3 and end 8.
        if ("1".equals(downloadType) && (TextUtils.isEmpty(startChapterId) || TextUtils.isEmpty(endChapterId))) {
            List<ChapterDownloadItem> chapterDownloadInfos = paramsObject.getChapterDownloadInfoList();
            startChapterId = chapterDownloadInfos.get(0).getChapterId();
            endChapterId = chapterDownloadInfos.get(chapterDownloadInfos.size() - 1).getChapterId();
        }
        return buildKeyFromParts(userId, bookId, downloadType, startChapterId, endChapterId, voiceType);
    }

    public static String buildKeyFromParts(String userId,
                                           String bookId,
                                           String downloadType,
                                           String startChapterId,
                                           String endChapterId,
                                           String voiceType) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(userId).append("_");
        stringBuilder.append(bookId).append("_");
        stringBuilder.append(downloadType);
        // User u1, book b9, type "1", chapters 3 to 8 and no speaker give u1_b9_1_3_8; type "1002"
        // with speaker v gives u1_b9_1002_v.
        if ("1".equals(downloadType)) {
            stringBuilder.append("_").append(startChapterId).append("_").append(endChapterId);
        }
        if (!TextUtils.isEmpty(voiceType)) {
            stringBuilder.append("_").append(voiceType);
        }
        return stringBuilder.toString();
    }


    /**
     * "1001" and "1002" each get their own DownloadRunnable instance and "1003" a CleanVoiceTask;
     * these are the same three types isSupportedType accepts.
     */
    public static void registerDownloaders() {
        ReaderDownloadManager.getInstance().registerCallback("1001", new DownloadRunnable());
        //听书下载
        ReaderDownloadManager.getInstance().registerCallback("1002", new DownloadRunnable());
        ReaderDownloadManager.getInstance().registerCallback("1003", new CleanVoiceTask());
    }

    public static boolean isSupportedType(String downloadType) {
        return TextUtils.equals(downloadType, "1002")
                || TextUtils.equals(downloadType, "1001")
                || TextUtils.equals(downloadType, "1003");
    }
    
    public static boolean isValidGroup(String groupId, long groupTotalSize) {
        return !TextUtils.isEmpty(groupId) && groupTotalSize > 0;
    }

    /**
     * False only for 7, 8 and 9; every other code passes.
     */
    public static boolean isNotErrorCode(int code) {
        return 7 != code && 9 != code && 8 != code;
    }
}
