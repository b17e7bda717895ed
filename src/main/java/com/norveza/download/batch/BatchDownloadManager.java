/*
 * Gathers the current user's download tasks into per-book entries, each holding a list of child
 * task entries, and deletes, pauses or resumes them in bulk. Whole-book records come from
 * DownloadInfoDao and chapter tasks from ReaderDownloadManager. A caller can collect chapter tasks
 * by status, merge them into the whole-book list with mergeDownloadInfos, and then pass the chosen
 * entries to deleteDownloadTasks. Deletion splits by book kind. Ordinary books go through
 * BookDownloadManager and bookmark removal, while comic and voice entries lose their
 * ReaderDownloadManager tasks, their cache or voice files, and the catalog's downloaded flags for
 * chapters without a speaker. The status checks and the state update all query the same three
 * status codes, and the async variants run on ReaderDownloadManager's executor.
 */
package com.norveza.download.batch;

import android.text.TextUtils;

import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.util.DownloadUtil;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.support.global.AppLog;
import com.norveza.y4.cache.CacheUtils;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.d.download.ReaderDownloadManager;
import com.norveza.y4.voice.VoiceFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载任务管理器，进行任务的查询、批量删除、批量修改下载状态。
 */
public final class BatchDownloadManager {

    /**
     * 获取当前用户所有的图书下载任务信息
     */
    public static List<AllBookDownloadInfo> getAllBookDownloadInfos() {
        //所有图书
        List<AllBookDownloadInfo> allBookDownloadInfoLists = new ArrayList<>();
        //当前用户数据库中的图书
        List<DownloadInfo> allDownloadInfoLists = DownloadInfoDao.getInstance().getAllDownloadInfo(AccountUtil.getCurrentUserId());
        // Holds every row, including rows that share a book id. The grouping loop below scans it
        // for each book's children.
        List<DownloadInfo> fileDownloadInfoLists = new ArrayList<>();
        if (!allDownloadInfoLists.isEmpty()) {
            fileDownloadInfoLists.addAll(allDownloadInfoLists);
            //过滤掉重复bid的数据
            List<DownloadInfo> list = new ArrayList<>();
            // Keeps only the first row per book id, in query order, by comparing each row against
            // those already kept. For example, rows A(type 0), A(type 5), B give [A, B]. Book ids
            // must be non-null here because equals is called on them.
            for (DownloadInfo fileDownloadInfo : allDownloadInfoLists) {
                boolean isSame = false;
                for (DownloadInfo info : list) {
                    if (fileDownloadInfo.getBookId().equals(info.getBookId())) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    list.add(fileDownloadInfo);
                }
            }
            // Builds one parent per distinct book. Its children are every row with that book id,
            // including the first row itself, so a book with two rows gets two children.
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo downloadInfo = list.get(i);
                AllBookDownloadInfo allBookDownPartInfo = new AllBookDownloadInfo();
                allBookDownPartInfo.getChildBookDownloadInfoList().clear();
                for (int e = 0; e < fileDownloadInfoLists.size(); e++) {
                    DownloadInfo info = fileDownloadInfoLists.get(e);
                    if (downloadInfo.getBookId().equals(info.getBookId())) {
                        // Each child takes its URL, details, status, percent, type, key, time and
                        // size from its own row. The user, name, format and id come from the
                        // book's first row.
                        AllBookDownloadInfo allBookDownloadInfo = new AllBookDownloadInfo();
                        allBookDownloadInfo.setUserId(downloadInfo.getUserId());
                        allBookDownloadInfo.setBookId(downloadInfo.getBookId());
                        allBookDownloadInfo.setBookName(downloadInfo.getBookName());
                        allBookDownloadInfo.setDownloadUrl(info.getFileUrl());
                        allBookDownloadInfo.setBookDownloadDetail(info.getDownloadDetails());
                        allBookDownloadInfo.setDownloadStatus(info.getDownloadStatus());
                        allBookDownloadInfo.setDownloadPercent(info.getDownloadPercent());
                        // The row's numeric download type becomes the child's type string, which
                        // deleteDownloadTasks compares with "5" to find chapter batches.
                        allBookDownloadInfo.setDownloadBookType(String.valueOf(info.getDownloadType()));
                        allBookDownloadInfo.setGetBookDownloadKey(info.getDownloadKey());
                        allBookDownloadInfo.setCreateTime(info.getCreateTime());
                        allBookDownloadInfo.setFileTotalSize(info.getFileTotalSize());
                        allBookDownloadInfo.setFormat(downloadInfo.getFormat());
                        allBookDownloadInfo.setId(downloadInfo.getId());
                        allBookDownPartInfo.getChildBookDownloadInfoList().add(allBookDownloadInfo);
                    }
                }
                // The parent's fields come from the book's first row, with the type fixed to "0"
                // and the total size taken from getDownLength.
                allBookDownPartInfo.setUserId(downloadInfo.getUserId());
                allBookDownPartInfo.setBookId(downloadInfo.getBookId());
                allBookDownPartInfo.setDownloadStatus(downloadInfo.getDownloadStatus());
                allBookDownPartInfo.setBookName(downloadInfo.getBookName());
                allBookDownPartInfo.setDownloadBookType("0");
                allBookDownPartInfo.setDownloadUrl(downloadInfo.getFileUrl());
                allBookDownPartInfo.setDownloadPercent(downloadInfo.getDownloadPercent());
                allBookDownPartInfo.setCreateTime(downloadInfo.getCreateTime());
                allBookDownPartInfo.setFileTotalSize(downloadInfo.getDownLength());
                allBookDownPartInfo.setFormat(downloadInfo.getFormat());
                allBookDownloadInfoLists.add(allBookDownPartInfo);
            }
        }
        // Empty when the user has no rows.
        return allBookDownloadInfoLists;
    }

    /**
     * 获取图书的此状态的所有章节的下载任务
     *
     * @param userId 当前用户ID
     * @param tasks  要收集的任务表
     * @param status 对应的状态，正在下载的，暂停的，等待的
     */
    public static void collectDownloadInfos(String userId, List<AllBookDownloadInfo> tasks, List<String> status) {

        // Returns only chapter tasks of this user whose status is one of the given codes.
        List<ChapterDownloadInfo> downloadInfos = ReaderDownloadManager.getInstance().queryBooksWithStatus(userId, status);

        // Keyed by book id. Insertion order keeps books in the order their first chapter appears
        // in the query result.
        Map<String, AllBookDownloadInfo> tmpMap = new LinkedHashMap<>();
        for (ChapterDownloadInfo taskInfo : downloadInfos) {

            String bookId = taskInfo.getBookId();

            String cid = taskInfo.getChapterId();
            String bookName = taskInfo.getBookName();
            String url = taskInfo.getDownloadUrl();
            String downloadType = taskInfo.getDownloadType();
            String downloadDetail = taskInfo.getDetail();
            // The cast drops any fractional part of the percent.
            long percent = (long) taskInfo.getPercent();
            long fileSize = taskInfo.getTotalSize();
            int downloadStatus = taskInfo.getStatus();

            AllBookDownloadInfo allBookDownloadInfo = new AllBookDownloadInfo();
            allBookDownloadInfo.setUserId(userId);
            allBookDownloadInfo.setBookId(bookId);
            allBookDownloadInfo.setCid(cid);
            allBookDownloadInfo.setBookName(bookName);
            allBookDownloadInfo.setDownloadUrl(url);
            allBookDownloadInfo.setBookDownloadDetail(downloadDetail);
            allBookDownloadInfo.setDownloadStatus(downloadStatus);
            allBookDownloadInfo.setDownloadPercent(percent);
            allBookDownloadInfo.setDownloadBookType("0");
            // 设置章节的下载类型
            allBookDownloadInfo.setDownloadType(downloadType);
            // Without a speaker, the key is the cache key of type, user, book and chapter. With a
            // speaker, the voice key also includes the speaker, so one chapter read by two
            // speakers gets two distinct keys.
            if (TextUtils.isEmpty(taskInfo.getSpeaker())) {
                allBookDownloadInfo.setGetBookDownloadKey(CacheUtils.buildCacheKey(downloadType, userId, bookId, cid));
            } else {
                allBookDownloadInfo.setGetBookDownloadKey(VoiceFileUtil.buildVoiceKey(downloadType, userId, bookId, cid, taskInfo.getSpeaker()));
            }
            allBookDownloadInfo.setCreateTime(taskInfo.getCreateTime());
            allBookDownloadInfo.setFileTotalSize(fileSize);
            allBookDownloadInfo.setId(taskInfo.getDownloadId());
            allBookDownloadInfo.setFormat("1");
            allBookDownloadInfo.setBusinessType(taskInfo.getBusinessType());
            allBookDownloadInfo.setSpeaker(taskInfo.getSpeaker());
            // 章节是否可编辑，对于听书的书籍下载章节可编辑
            boolean childEditable = taskInfo.isAudioBook() || taskInfo.isOnlineVoiceBook();
            if (childEditable) {
                allBookDownloadInfo.setChildEditable(true);
            }

            // The first chapter seen for a book creates the parent from that chapter's status,
            // percent, size and URL, and later chapters only append. For example, c1 and c2 of
            // book A and c3 of book B give A[c1, c2] and B[c3].
            if (tmpMap.containsKey(bookId)) {
                tmpMap.get(bookId).getChildBookDownloadInfoList().add(allBookDownloadInfo);
            } else {
                // 构造一个图书信息
                AllBookDownloadInfo bookDownloadInfo = new AllBookDownloadInfo();
                bookDownloadInfo.setUserId(userId);
                bookDownloadInfo.setBookId(bookId);
                bookDownloadInfo.setDownloadStatus(downloadStatus);
                bookDownloadInfo.setBookName(bookName);
                bookDownloadInfo.setDownloadBookType("0");
                bookDownloadInfo.setDownloadUrl(url);
                bookDownloadInfo.setDownloadType(downloadType);
                bookDownloadInfo.setDownloadPercent(percent);
                bookDownloadInfo.setFileTotalSize(fileSize);
                bookDownloadInfo.setCreateTime(taskInfo.getCreateTime());
                bookDownloadInfo.setFormat("1");
                bookDownloadInfo.setBusinessType(taskInfo.getBusinessType());
                allBookDownloadInfo.setSpeaker(taskInfo.getSpeaker());
                if (childEditable) {
                    bookDownloadInfo.setChildEditable(true);
                }
                bookDownloadInfo.getChildBookDownloadInfoList().add(allBookDownloadInfo);
                tmpMap.put(taskInfo.getBookId(), bookDownloadInfo);
            }
        }

        // Appends without clearing, so the caller's existing entries stay, and repeated calls add
        // the same books again.
        tasks.addAll(tmpMap.values());
    }


    /**
     * 合并下载任务，对图书已经在列表中进行合并，对于不存在的图书添加到列表中
     *
     * @param source 原始数据
     * @param patch  要合并的数据
     */
    public static void mergeDownloadInfos(List<AllBookDownloadInfo> source, List<AllBookDownloadInfo> patch) {
        // Each patch book is matched against the first source entry with the same id. Because
        // unmatched entries are added to source itself, a later patch entry for the same book
        // merges into it.
        for (AllBookDownloadInfo info : patch) {
            String bid = info.getBookId();
            AllBookDownloadInfo bookDownloadInfo = findByBookId(bid, source);
            if (bookDownloadInfo == null || bookDownloadInfo.getChildBookDownloadInfoList() == null) {
                // 直接将图书下载任务添加到列表中
                source.add(info);
            } else {
                // 将这本书所有合并下的到该图书下
                bookDownloadInfo.setChildEditable(true);
                // The matched entry is marked editable even when the patch has no children. Patch
                // children are inserted at index 0, so they come before the existing ones.
                List<AllBookDownloadInfo> newInfo = info.getChildBookDownloadInfoList();
                if (newInfo != null && newInfo.size() > 0) {
                    bookDownloadInfo.getChildBookDownloadInfoList().addAll(0, info.getChildBookDownloadInfoList());
                }
            }
        }
    }


    /**
     * 根据bookId从列表中找到第一个对应的图书下载任务
     */
    private static AllBookDownloadInfo findByBookId(String bid, List<AllBookDownloadInfo> source) {
        // Returns null for an empty id, a null or empty list, or no match. TextUtils.equals
        // tolerates entries with a null book id.
        if (!TextUtils.isEmpty(bid) && source != null && !source.isEmpty()) {
            for (AllBookDownloadInfo info : source) {
                if (TextUtils.equals(bid, info.getBookId())) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Three paths per entry. Ordinary books have both whole-book records removed (type 0 keyed by
     * bid, type 1 keyed by the "free" download id) and their chapter batches (type 5), and their
     * bookmark is queued. Editable comic
     * or voice entries are grouped by book and deleted together. Other special books delete their
     * child chapter tasks.
     */
    public static void deleteDownloadTasks(List<AllBookDownloadInfo> bookDownloadInfoList) {
        // Nothing is deleted or logged for an empty input.
        if (bookDownloadInfoList == null || bookDownloadInfoList.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        String uid = AccountUtil.getCurrentUserId();
        List<BookMarkInfo> bookMarkInfoList = new ArrayList<>();

        int bookCount = 0;
        int chapterCount = 0;
        // Editable comic or voice entries are gathered per book id so each book's chapters are
        // removed in one deleteChapterTasks call after the loop.
        Map<String, List<AllBookDownloadInfo>> delMap = new HashMap<>(16);
        for (AllBookDownloadInfo info : bookDownloadInfoList) {
            String bid = info.getBookId();
            boolean isComicsBook = info.isComicsBook();
            boolean isAudioBook = info.isAudioBook();
            boolean isOnlineVoiceBook = info.isOnlineVoiceBook();
            if (!(isComicsBook || isAudioBook || isOnlineVoiceBook)) {
                BookDownloadManager.getInstance().removeDownload(uid, bid,
                        0, bid);
                BookDownloadManager.getInstance().removeDownload(uid, bid,
                        1, DownloadUtil.buildKey(bid, "free"));
                // the book's chapter batches (type 5), each under its own key
                for (AllBookDownloadInfo child : info.getChildBookDownloadInfoList()) {
                    // Matches the type string set from the row's download type in
                    // getAllBookDownloadInfos.
                    if ("5".equals(child.getDownloadBookType())) {
                        BookDownloadManager.getInstance().removeDownload(uid, bid, 5, child.getGetBookDownloadKey());
                    }
                }

                // Bookmarks are only collected here and then deleted in one batch after the loop.
                BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(bid);
                if (bookMarkInfo != null) {
                    bookMarkInfoList.add(bookMarkInfo);
                }
            } else if (info.isChildEditable()) {
                // A book is counted once, when its first entry arrives, and every entry counts as
                // a chapter. The continue skips the per-entry book count below. For example,
                // editable entries A1, A2 and B1 give 2 books and 3 chapters.
                if (delMap.containsKey(bid)) {
                    delMap.get(bid).add(info);
                } else {
                    List<AllBookDownloadInfo> infoList = new ArrayList<>();
                    infoList.add(info);
                    delMap.put(bid, infoList);
                    bookCount++;
                }
                chapterCount++;
                continue;
            } else {
                // A special book that is not editable is removed through its own child list,
                // without grouping.
                deleteChapterTasks(uid, bid, info.getChildBookDownloadInfoList());
            }
            // Counts each ordinary entry and each non-editable special entry as one book.
            bookCount++;
        }
        // Runs after the loop so every grouped book is complete before its tasks are removed.
        deleteGroupedTasks(uid, delMap);

        // Called even when no bookmark was found, with an empty list. The false argument is passed
        // to deleteBookMarkWithFiles unchanged.
        BookMarkInfoManager.getInstance().deleteBookMarkWithFiles(bookMarkInfoList, false);

        // Logs the counts and the elapsed milliseconds for the whole deletion.
        AppLog.error("BookDownloadDataManager", "deleteDownloadTask: book: " + bookCount + ", chapter:" +
                chapterCount + ",time: " + (System.currentTimeMillis() - start));
    }

    /**
     * Makes one chapter-deletion pass per book id in the map.
     */
    private static void deleteGroupedTasks(String uid, Map<String, List<AllBookDownloadInfo>> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        Set<String> bids = data.keySet();
        for (String bid : bids) {
            deleteChapterTasks(uid, bid, data.get(bid));
        }
    }

    /**
     * Removes a book's chapter tasks in two batches: all task ids in one call, and all non-voice
     * chapter ids in one catalog update.
     */
    private static void deleteChapterTasks(String uid, String bid, List<AllBookDownloadInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        List<String> cids = new ArrayList<>();
        List<Long> taskIds = new ArrayList<>();
        // Every entry contributes its task id. Only entries without a speaker contribute a chapter
        // id, because voice tasks are keyed by speaker.
        for (AllBookDownloadInfo info : infos) {
            // 只有非听书下载才用cid
            if (TextUtils.isEmpty(info.getSpeaker())) {
                cids.add(info.getCid());
            }
            taskIds.add(info.getId());
            // Cache or voice files are deleted per entry before the batch task removal.
            clearSpecialBookProgress(info);
        }

        if (!taskIds.isEmpty()) {
            ReaderDownloadManager.getInstance().removeDownloads(taskIds);
        }

        if (!cids.isEmpty()) {
            // Marks the listed chapters of this book as not downloaded for the user. The empty
            // third argument is passed through unchanged.
            BookCatalogDataHelper.getInstance().batchUpdateCatalogToUnDown(uid, bid, "", cids);
        }

        AppLog.error("BookDownloadDataManager", "delete: uid: " + uid + ",bid: " + bid +
                ",time " + (System.currentTimeMillis() - start) + ",cids: " + cids);
    }

    /**
     * 删除特殊书籍的缓存文件
     */
    private static void clearSpecialBookProgress(AllBookDownloadInfo info) {
        // Uses the entry's own user id rather than the current account. Comics are checked first.
        // Audio books that are not online voice books have no files removed here.
        String uid = info.getUserId();
        String bid = info.getBookId();
        String cid = info.getCid();
        String speaker = info.getSpeaker();
        if (info.isComicsBook()) {
            // 删除漫画下载的缓存文件
            CacheUtils.deleteBookCache(uid, bid, cid);
        } else if (info.isOnlineVoiceBook()) {
            // 删除听书下载的缓存文件
            VoiceFileUtil.deleteVoiceFile(uid, bid, cid, speaker);
        }
    }

    /**
     * 是否存在未完成的任务
     */
    public static boolean hasAnyTaskInState(String uid) {
        // The same three status codes are used by allTasksSatisfied, hasAnyAudioTask and
        // updateDownloadState.
        List<String> status = new ArrayList<>();
        status.add("1002");
        status.add("1001");
        status.add("1003");

        List<ChapterDownloadInfo> downloadInfos = ReaderDownloadManager.getInstance().queryBooksWithStatus(uid, status);
        // Null entries are skipped. The method returns true at the first failed or paused task,
        // and false when none match or the result is empty.
        for (ChapterDownloadInfo downloadInfo : downloadInfos) {
            if (downloadInfo == null) {
                continue;
            }
            if (downloadInfo.isFailedOrPaused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否还有未下载完成的任务
     */
    public static boolean allTasksSatisfied(String uid) {
        List<String> status = new ArrayList<>();
        status.add("1002");
        status.add("1001");
        status.add("1003");

        List<ChapterDownloadInfo> downloadInfos = ReaderDownloadManager.getInstance().queryBooksWithStatus(uid, status);
        // The method returns false at the first task that is not downloaded. An empty result
        // counts as satisfied and gives true.
        for (ChapterDownloadInfo downloadInfo : downloadInfos) {
            if (downloadInfo == null) {
                continue;
            }
            if (!downloadInfo.isDownloaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否还存在未完成的下载任务
     */
    public static boolean hasAnyAudioTask(String uid) {
        List<String> status = new ArrayList<>();
        status.add("1002");
        status.add("1001");
        status.add("1003");

        List<ChapterDownloadInfo> downloadInfos = ReaderDownloadManager.getInstance().queryBooksWithStatus(uid, status);
        // The method returns true at the first task that is downloading or pending, and false
        // otherwise.
        for (ChapterDownloadInfo downloadInfo : downloadInfos) {
            if (downloadInfo == null) {
                continue;
            }
            if (downloadInfo.isDownloadingOrPending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 异步更新所有下载任务的状态
     *
     * @param pause 下载状态
     */
    public static void updateDownloadStateAsync(final String uid, final boolean pause) {
        // Runs on ReaderDownloadManager's executor, so the caller returns before the state
        // changes.
        ReaderDownloadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateDownloadState(uid, pause);
            }
        });
    }

    /**
     * 更新所有下载任务的状态
     */
    public static void updateDownloadState(String uid, boolean pause) {
        List<String> status = new ArrayList<>();
        status.add("1001");
        status.add("1002");
        status.add("1003");

        // The pause flag is inverted because applyDownloadAction takes a start flag.
        boolean start = !pause;
        ReaderDownloadManager.getInstance().applyDownloadAction(uid, start, status);
    }

    /**
     * 存在下载中或等待中的任务时，更新这些任务的下载状态
     */
    public static void refreshDownloadState(final String uid) {
        // No work is scheduled when there is no user id.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        ReaderDownloadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Both the check and the resume run on the executor thread. This path only ever
                // resumes tasks, never pauses them.
                if (hasAnyAudioTask(uid)) {
                    updateDownloadState(uid, false);
                }
            }
        });
    }

}
