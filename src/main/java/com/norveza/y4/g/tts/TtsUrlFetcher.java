/*
 * Asks the aggregate server for TTS audio package URLs of a book's chapters, and can also answer
 * from completed local downloads. Both fetch paths call the same ttsurl endpoint with the same
 * fields. The async overloads send them as parameters with encryption enabled and deliver the
 * parsed AudioBagInfo to a TypedCallback. The blocking overloads send them as legacy headers and
 * return only the package list. List-taking overloads join chapter ids with joinIds before
 * delegating, and getLocalBag checks the download manager for the first matching record without
 * any request.
 */
package com.norveza.y4.g.tts;

import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.account2.AccountUtil;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.d.download.ReaderDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实现TTS的下载网络请求
 */
public class TtsUrlFetcher {


    public static void fetchTtsUrlsAsync(final String bookId, List<String> chapterIds, final String speaker,
                                         final boolean getAll, final boolean isDownload, TypedCallback<AudioBagInfo> typedCallback) {
        fetchTtsUrlsAsync(bookId, joinIds(chapterIds), speaker, getAll, isDownload,typedCallback);
    }


    /**
     * 根据bookid和chapterIds，异步获取章节对应数据包信息
     *
     * @param isDownload 是否是下载音包
     */
    public static void fetchTtsUrlsAsync(final String bookId, String chapterIds, final String speaker,
                                         final boolean getAll, final boolean isDownload, TypedCallback<AudioBagInfo> typedCallback) {
        String userId = AccountUtil.getCurrentUserId();
        // getAllUrl is "1" when every URL is wanted and an empty string otherwise, unlike
        // isDownload, which is sent as "1" or "0".
        String get = "";
        if (getAll) {
            get = "1";
        }
        // One retry is allowed, and the timestamp is in seconds.
        NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                "/jsan/sqliteapi/bff/api/v1/audio/chapter/ttsurl"))
                .setRetryCount(1)
                .addParam("bookId", bookId)
                .addParam("chapterIds", chapterIds)
                .addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .addParam("speaker", speaker)
                .addParam("user_id", userId)
                .addParam("isDownload", boolToFlag(isDownload))
                .addParam("getAllUrl", get)
                .setEncrypted(true)
                .dispatch(typedCallback);
    }


    /**
     * 从本地已下载完成的记录中获取一个数据包
     */
    public static AudioBagInfo getLocalBag(String bookId, String chapterId, String speaker) {
        String userId = AccountUtil.getCurrentUserId();
        // Takes the first record matching the current user, book, chapter and speaker.
        ChapterDownloadInfo downloadInfo =
                ReaderDownloadManager.getInstance().queryFirstBook(userId, bookId, chapterId, speaker);
        if (downloadInfo != null) {
            List<Long> taskLongIds = new ArrayList<>(1);
            taskLongIds.add(downloadInfo.getDownloadId());
            Map<String, DownloadState> states =
                    DownloadManager2.getInstance(AppContextHolder.getApplication()).queryStatesByUri(taskLongIds);
            if (states != null && states.size() > 0) {
                // Only one download id was queried, so the value under the map's first key is that
                // record's state.
                DownloadState taskState = states.get(states.keySet().toArray()[0]);
                // A package that is not completed yields null, the same as having no record.
                if (taskState != null && taskState.isCompleted()) {
                    AudioBagInfo bagInfo = new AudioBagInfo();
                    bagInfo.setBookId(downloadInfo.getBookId());
                    bagInfo.setSpeaker(downloadInfo.getSpeaker());
                    AudioBagInfo.BagItem bagItem = new AudioBagInfo.BagItem();
                    bagItem.setChapterId(downloadInfo.getChapterId());
                    bagItem.setBagSize(downloadInfo.getTotalSize());
                    bagItem.setBagUrl(downloadInfo.getDownloadUrl());
                    // Local packages are marked with play type 1; duration stays 0 because BagItem
                    // has no setter for it.
                    bagItem.setType(1);
                    List<AudioBagInfo.BagItem> bagItems = new ArrayList<>(1);
                    bagItems.add(bagItem);
                    bagInfo.setBagInfo(bagItems);
                    return bagInfo;
                }
            }
        }
        return null;
    }

    /**
     * 根据bookid和chapterIds，批量获取章节对应数据包信息
     *
     * @param isDownload 是否是下载音包
     */
    public static List<AudioBagInfo.BagItem> fetchTtsUrls(String bookId, List<String> chapterIds, boolean getAll, String speaker, boolean isDownload) {
        return fetchTtsUrls(bookId, joinIds(chapterIds), getAll, speaker, isDownload);
    }

    /**
     * 根据bookid和chapterIds，批量获取章节对应数据包信息
     *
     * @param isDownload 是否是下载音包
     */
    public static List<AudioBagInfo.BagItem> fetchTtsUrls(String bookId, String chapterIds, boolean getAll, String speaker, boolean isDownload) {
        String userId = AccountUtil.getCurrentUserId();
        String get = "";
        if (getAll) {
            get = "1";
        }
        // Returns only once the request has finished, so the calling thread waits on it.
        HttpResult<AudioBagInfo> httpResult = NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                "/jsan/sqliteapi/bff/api/v1/audio/chapter/ttsurl"))
                .setRetryCount(1).addHeaderLegacy("bookId", bookId)
                .addHeaderLegacy("chapterIds", chapterIds)
                .addHeaderLegacy("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .addHeaderLegacy("speaker", speaker)
                .addHeaderLegacy("user_id", userId)
                .addHeaderLegacy("isDownload", boolToFlag(isDownload))
                .addHeaderLegacy("getAllUrl", get)
                .executeSync(AudioBagInfo.class);
        if (httpResult.isSuccessCode()) {
            AudioBagInfo audioBagInfo = httpResult.getResult();
            // Callers get either a non-empty list or null, never an empty list; a failed status, a
            // missing body or an empty bagInfo all give null.
            if (audioBagInfo != null && audioBagInfo.getBagInfo() != null && !audioBagInfo.getBagInfo().isEmpty()) {
                return audioBagInfo.getBagInfo();
            }
        }
        return null;
    }

    private static String joinIds(List<String> chapterIds) {
        // For example, ["101","102","103"] becomes "101,102,103", and a null or empty list gives
        // "".
        StringBuilder builder = new StringBuilder();
        if (chapterIds != null) {
            for (int i = 0; i < chapterIds.size(); i++) {
                if (i != 0) builder.append(",");
                builder.append(chapterIds.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * 将boolean转变为1/0标识
     */
    private static String boolToFlag(boolean flag) {
        if (flag) {
            return "1";
        } else {
            return "0";
        }
    }
}
