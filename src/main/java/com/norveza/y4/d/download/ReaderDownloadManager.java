/*
 * Keeps per-chapter download records in step with the shared download engine. It reads and writes
 * chapter rows through ChapterDownloadDao, and it starts, pauses, resumes and cancels transfers
 * through DownloadManager2 and GroupDownloadManager. Chapter sizes are rolled up into per-book
 * group totals keyed by GroupDownloadManager.buildKey(businessType, businessId). One lazily
 * created instance subscribes to group change events; each event refreshes the matching chapter,
 * may run a callback registered for the business type, and then notifies listeners. Start requests
 * pass through applyDownloadAction, which sorts chapters by their live state, and then through
 * groupAndDownload, which settles group totals, fetches voice package URLs and starts each
 * chapter.
 */
package com.norveza.y4.d.download;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.bravadex.android.downloads.DownloadService;
import com.bravadex.android.downloads.api.DownloadInfo2;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.download.group.GroupChangeListener;
import com.norveza.download.group.GroupDownloadInfo;
import com.norveza.download.group.GroupDownloadManager;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.download.DownloadRunnable;
import com.norveza.y4.d.db.ChapterDownloadDao;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.g.tts.AudioBagInfo;
import com.norveza.y4.g.tts.TtsUrlFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 自有下载管理器：负责按章节下载
 */
public class ReaderDownloadManager implements GroupChangeListener {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile ReaderDownloadManager instance;

    /**
     * Copy-on-write so that iteration in notifyListeners never fails when a listener is added or
     * removed during a notification; add and remove are also synchronized with it.
     */
    private final List<DownloadStateListener> listeners;
    /**
     * Holds at most 100 chapter records keyed by download id. Entries come from getBook and
     * saveBooks, and nothing in this class removes them, so older ids leave only through
     * least-recently-used eviction.
     */
    private final LruCache<Long, ChapterDownloadInfo> chapterCache;
    /**
     * Fixed pool of five worker threads used only by execute; tasks beyond five wait in the pool's
     * queue.
     */
    private Executor executor;
    /**
     * One callback per business type; registering the same type again replaces the earlier
     * callback.
     */
    private final Map<String, DownloadRunnable> callbacks;

    /**
     * Building the singleton also subscribes it to GroupDownloadManager, so onGroupChanged only
     * starts firing after the first getInstance call.
     */
    private ReaderDownloadManager() {
        listeners = new CopyOnWriteArrayList<>();
        chapterCache = new LruCache<>(100);
        executor = Executors.newFixedThreadPool(5);
        callbacks = new ConcurrentHashMap<>();

        GroupDownloadManager.getInstance().addListener(this);
    }

    /**
     * The first null check skips locking once the instance exists; the second, under the class
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static ReaderDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ReaderDownloadManager.class) {
                if (instance == null) {
                    instance = new ReaderDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册回调
     *
     * @param businessType 业务类型
     * @param callback     回调
     */
    public void registerCallback(String businessType, DownloadRunnable callback) {
        // An empty business type or a null callback is ignored without error.
        if (!TextUtils.isEmpty(businessType) && callback != null) {
            callbacks.put(businessType, callback);
        }
    }

    @Override
    public void onGroupChanged(GroupDownloadInfo info) {
        // Only the group's latest download is examined, so each event updates at most one chapter
        // record.
        DownloadInfo2 latest = info.getLatestDownload();
        if (latest == null) {
            return;
        }
        int status = latest.getStatus();
        long downloadId = latest.getId();
        // Events for download ids with no chapter row, either in the cache or in the database, are
        // ignored, and listeners are not told about them.
        ChapterDownloadInfo chapter = getBook(downloadId);
        if (chapter == null) {
            return;
        }

        // Status 403 is passed to ChapterTimestampCache before progress is read, so
        // resolveLatestTime below already sees that notification.
        if (403 == status) {
            ChapterTimestampCache.notifyDownloadState(chapter);
        }
        long currentBytes = latest.getCurrentBytes();
        // resolveLatestTime may report more bytes than the engine does. In that case the percent
        // is recomputed from it: with 200 current bytes, 400 resolved bytes and 1000 total bytes,
        // the value becomes 0.4. A total of zero gives 0 instead of dividing by zero.
        long downloadedSize = ChapterTimestampCache.resolveLatestTime(downloadId, currentBytes);
        float percent = latest.getPercent();
        long totalSize = latest.getTotalBytes();
        float computedPercent = percent;
        if (downloadedSize > currentBytes) {
            computedPercent = totalSize == 0 ? 0 : (float) downloadedSize / totalSize;
        }

        // These setters change the object held in chapterCache, so later getBook calls see the new
        // progress. Nothing here writes it back to the database.
        chapter.setDownloadedSize(downloadedSize);
        chapter.setFilePath(latest.getPath());
        chapter.setPercent(computedPercent);
        chapter.setProgressRate(info.getPercent());
        chapter.setGroupTotalSize(info.getTotalSize());

        // The raw status goes through two conversions, engine code to DownloadState and then to
        // this module's code, so the callback test below and listeners compare against the
        // module's codes. The group-level state code is stored with setRetryCount.
        int statusCode = DownloadUtils.stateToCode(DownloadState.stateFromCode(latest.getStatus()));
        chapter.setStatus(statusCode);
        chapter.setRetryCount(DownloadUtils.stateToCode(info.getState()));

        // A registered callback runs only when the group's business type matches and the chapter's
        // status code is 5. The chapter is handed to the callback before run, on the thread that
        // delivered the event.
        if (!callbacks.isEmpty()) {
            String businessType = info.getBusinessType();
            if (!TextUtils.isEmpty(businessType) && callbacks.containsKey(businessType)) {
                DownloadRunnable callback = callbacks.get(businessType);
                if (callback != null && 5 == statusCode) {
                    callback.setDownloadBean(chapter);
                    callback.run();
                }
            }
        }

        // Listeners are notified for every matched event, whether or not a callback ran.
        notifyListeners(chapter);
    }

    /**
     * Listeners are called while this manager's lock is held. A slow listener therefore delays
     * addListener and removeListener on other threads.
     */
    private synchronized void notifyListeners(ChapterDownloadInfo chapter) {
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadStateChanged(chapter);
        }
    }

    public synchronized void addListener(DownloadStateListener l) {
        // Adding the same listener twice has no effect, so each listener is notified at most once
        // per event.
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    public synchronized void removeListener(DownloadStateListener l) {
        listeners.remove(l);
    }

    /**
     * 按业务 ID + 章节列表查询下载数据
     *
     * @param userId       userId
     * @param businessId   业务ID
     * @param chapterIds   章节ID列表
     * @param businessType 业务类型
     * @param sourceType   下载来源
     */
    public List<ChapterDownloadInfo> queryBooks(String userId, String businessId, List<String> chapterIds, String businessType, String sourceType) {
        // Passes straight to the DAO with no argument checks; downloadBooks performs the
        // validation before it calls this.
        return ChapterDownloadDao.getInstance().queryChapters(userId, businessId, chapterIds, businessType, sourceType);
    }

    public ChapterDownloadInfo queryFirstBook(String userId, String bookId, String chapterId, String sourceType) {
        // The business type is fixed to "1003" here. Only the first matching row is returned, and
        // null is returned when there is none.
        List<ChapterDownloadInfo> list = ChapterDownloadDao.getInstance().queryExistingChapter(userId, bookId, chapterId, "1003", sourceType);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 按下载id查询下载数据
     *
     * @param downloadId 下载id
     */
    public ChapterDownloadInfo getBook(long downloadId) {
        // Looks in the cache first and queries the database only on a miss. A database hit is
        // cached, but a miss is not, so an unknown id queries the database on every call.
        ChapterDownloadInfo chapter = chapterCache.get(downloadId);
        if (chapter == null) {
            chapter = ChapterDownloadDao.getInstance().queryByDownloadId(downloadId);
            if (chapter != null) {
                chapterCache.put(downloadId, chapter);
            }
        }
        return chapter;
    }

    /**
     * 按ids列表查询下载数据
     *
     * @param userId 用户id
     * @param ids    ids列表
     */
    public List<ChapterDownloadInfo> queryBooksByIds(String userId, List<String> ids) {
        return ChapterDownloadDao.getInstance().queryByUserAndTypes(userId, ids);
    }

    public List<ChapterDownloadInfo> queryBooksByBook(String userId, String bookId, String businessType) {
        return ChapterDownloadDao.getInstance().queryByBookAndBusinessType(userId, bookId, businessType);
    }

    /**
     * 保存下载对象数据
     *
     * @param downloadBooks 保存对象列表
     */
    public void saveBooks(List<ChapterDownloadInfo> downloadBooks) {
        // The cache is updated before the database write, keyed by each record's current download
        // id. A null or empty list skips the cache and is passed to the DAO unchanged.
        if (downloadBooks != null && !downloadBooks.isEmpty()) {
            for (ChapterDownloadInfo downloadBook : downloadBooks) {
                chapterCache.put(downloadBook.getDownloadId(), downloadBook);
            }
        }
        ChapterDownloadDao.getInstance().saveChapters(downloadBooks);
    }

    /**
     * 删除对象数据
     */
    public int deleteBooks(List<Long> downloadIds) {
        // Removes only database rows; running transfers and group totals are handled by
        // removeDownloads and removeDownloadState.
        return ChapterDownloadDao.getInstance().deleteByDownloadIds(downloadIds);
    }

    public int deleteBooksByBook(String userId, String bookId, String businessType) {
        return ChapterDownloadDao.getInstance().deleteByBookAndBusinessType(userId, bookId, businessType);
    }

    public Map<Long, DownloadState> queryDownloadStates(List<Long> downloadIds) {
        // Returns null, not an empty map, for a null or empty id list, and every caller checks for
        // null.
        if (downloadIds == null || downloadIds.isEmpty()) {
            return null;
        }
        return DownloadManager2.getInstance(AppContextHolder.getApplication()).queryStatesById(downloadIds);
    }

    public void applyDownloadAction(String userId, boolean isStop, List<String> ids) {
        // An empty user id ends the call with no lookup; otherwise the DAO result for the ids goes
        // to the private overload.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        List<ChapterDownloadInfo> books = queryBooksByIds(userId, ids);
        applyDownloadAction(isStop, books);
    }

    /**
     * For a stop, only chapters whose transfer has not started or is downloading are paused. For a
     * resume, paused or failed transfers that are resumable and not online voice books are resumed
     * in place; others are downloaded again. Chapters with no transfer are queued only when
     * resuming and only if at least one chapter has a live state. If none has, every chapter is
     * queued without going through markNeedDownload.
     */
    private void applyDownloadAction(boolean isStop, List<ChapterDownloadInfo> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        // Every element is read here before the null check further down, so the list must not
        // contain null entries.
        List<Long> ids = new ArrayList<>();
        for (ChapterDownloadInfo book : books) {
            ids.add(book.getDownloadId());
        }

        List<ChapterDownloadInfo> needDownloadList = new ArrayList<>();

        // 已创建的下载
        Map<Long, DownloadState> downloadStates = queryDownloadStates(ids);
        if (downloadStates != null && !downloadStates.isEmpty()) {
            List<Long> pauseOrResumeList = new ArrayList<>();
            List<ChapterDownloadInfo> noDownloadList = new ArrayList<>();

            for (ChapterDownloadInfo book : books) {
                if (book == null) {
                    continue;
                }
                DownloadState state = downloadStates.get(book.getDownloadId());
                if (state != null) {
                    if (isStop) {
                        if (state.getState() == DownloadState.State.NOT_START
                                || state.getState() == DownloadState.State.DOWNLOADING) {
                            pauseOrResumeList.add(state.getId());
                        }
                    } else {
                        if (state.getState() == DownloadState.State.DOWNLOAD_PAUSED
                                || state.getState() == DownloadState.State.DOWNLOAD_FAILED) {
                            if (state.isResumable() && !book.isOnlineVoiceBook()) {
                                pauseOrResumeList.add(state.getId());
                            } else {
                                needDownloadList.add(book);
                            }
                        }
                    }
                } else {
                    if (!isStop) {
                        noDownloadList.add(book);
                    }
                }
            }

            if (!pauseOrResumeList.isEmpty()) {
                int size = pauseOrResumeList.size();
                // The engine's pause and resume calls take a primitive long array, so the boxed
                // ids are copied into one.
                long[] ids2 = new long[size];
                for (int i = 0; i < size; i++) {
                    ids2[i] = pauseOrResumeList.get(i);
                }

                if (isStop) {
                    DownloadManager2.getInstance(AppContextHolder.getApplication()).pauseDownloads(ids2);
                } else {
                    DownloadManager2.getInstance(AppContextHolder.getApplication()).resumeDownloads(ids2);
                }
            }
            if (!noDownloadList.isEmpty()) {
                //按目录标记章节状态
                markNeedDownload(noDownloadList.get(0).getUserId(), noDownloadList);
                //状态不为5的章节加入待下载列表
                for (ChapterDownloadInfo down : noDownloadList) {
                    if (down.getStatus() != 5) {
                        needDownloadList.add(down);
                    }
                }
            }
        } else {
            if (!isStop) {
                // 未创建下载
                needDownloadList.addAll(books);
            }
        }
        if (!needDownloadList.isEmpty()) {
            // Reached from both branches. Re-downloads of non-resumable or voice chapters and
            // newly marked chapters are started together.
            groupAndDownload(needDownloadList);
        }
    }

    private void groupAndDownload(List<ChapterDownloadInfo> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        // Chapters missing a business id or business type are dropped. The rest are bucketed by
        // the group key, so each group's size bookkeeping and voice URL fetch happen once per
        // group.
        Map<String, List<ChapterDownloadInfo>> groups = new HashMap<>(16);
        for (ChapterDownloadInfo book : books) {
            if (book == null) {
                continue;
            }
            String businessId = book.getBusinessId();
            String businessType = book.getBusinessType();
            if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(businessType)) {
                continue;
            }

            String key = GroupDownloadManager.buildKey(businessType, businessId);
            if (groups.containsKey(key) && groups.get(key) != null) {
                groups.get(key).add(book);
            } else {
                List<ChapterDownloadInfo> group = new ArrayList<>();
                group.add(book);
                groups.put(key, group);
            }
        }

        if (groups.isEmpty()) {
            return;
        }

        for (Map.Entry<String, List<ChapterDownloadInfo>> entry : groups.entrySet()) {
            String key = entry.getKey();
            List<ChapterDownloadInfo> group = entry.getValue();
            if (group == null || group.isEmpty()) {
                continue;
            }

            // A positive total means the group already has a size. In that branch, live transfers
            // for these download ids are removed and their sizes are passed to addTotalBytes.
            // Otherwise adjustTotalBytes rebuilds the total from the database.
            long totalSize = getInstance().getBookSize(key);
            if (totalSize > 0) {
                List<Long> downloadIds = new ArrayList<>();
                for (ChapterDownloadInfo book : group) {
                    book.setGroupTotalSize(totalSize);
                    downloadIds.add(book.getDownloadId());
                }
                // 移除已存在的下载
                Map<Long, DownloadState> existingDownloads = getInstance().queryDownloadStates(downloadIds);
                if (existingDownloads != null && !existingDownloads.isEmpty()) {
                    long removedSize = 0;
                    for (Map.Entry<Long, DownloadState> entry1 : existingDownloads.entrySet()) {
                        DownloadState state = entry1.getValue();
                        removedSize += state.getTotalBytes();

                        // Each live transfer is removed from both the engine and its group, and
                        // its reported total bytes are counted toward removedSize.
                        removeDownloadState(state);
                    }
                    if (removedSize > 0) {
                        getInstance().addTotalBytes(key, removedSize);
                    }
                } else {
                    Map<String, Set<Long>> delete = new HashMap<>(16);
                    Set<Long> deleteIds = new HashSet<>();
                    for (Long id : downloadIds) {
                        deleteIds.add(id);
                    }
                    delete.put(key, deleteIds);
                    // With no live transfers, the ids are still cleared from the group record, and
                    // any size GroupDownloadManager reports as removed is passed to addTotalBytes.
                    long removedSize = GroupDownloadManager.getInstance().removeDownloads(delete);
                    if (removedSize > 0) {
                        addTotalBytes(key, removedSize);
                    }
                }
            } else {
                adjustTotalBytes(group.get(0).getBusinessType(), group.get(0).getBusinessId(), group);
            }
            // Voice URLs and sizes must be filled in before startChapterDownload, because that
            // method skips any chapter whose URL and size fail the validity check.
            fetchVoiceUrls(group);

            // 单章下载
            for (ChapterDownloadInfo book : group) {
                startChapterDownload(book);
            }
        }
    }

    private void fetchVoiceUrls(List<ChapterDownloadInfo> group) {
        if (group == null || group.isEmpty()) {
            return;
        }
        // Online voice chapters are grouped by the (bookId, speaker) Pair, which compares both
        // values, so one TTS request is made per book and speaker. Other chapters keep the URL and
        // size they already have.
        Map<Pair<String, String>, List<String>> groups = new HashMap<>(16);
        Map<String, ChapterDownloadInfo> mapping = new HashMap<>(16);
        for (ChapterDownloadInfo book : group) {
            mapping.put(book.getChapterId(), book);
            String bookId = book.getBookId();
            if (book.isOnlineVoiceBook()) {
                List<String> list = groups.get(new Pair<>(bookId, book.getSpeaker()));
                if (list == null) {
                    list = new ArrayList<>();
                    groups.put(new Pair<>(bookId, book.getSpeaker()), list);
                }
                list.add(book.getChapterId());
            }
        }

        for (Map.Entry<Pair<String, String>, List<String>> entry : groups.entrySet()) {
            String bookId = entry.getKey().first;
            String speaker = entry.getKey().second;
            List<String> chapterIds = entry.getValue();

            List<AudioBagInfo.BagItem> bagList = TtsUrlFetcher.fetchTtsUrls(bookId, chapterIds, false, speaker, true);
            // 返回数量与请求章节数不一致时跳过
            if (bagList == null || bagList.size() != chapterIds.size()) {
                continue;
            }
            for (AudioBagInfo.BagItem bag : bagList) {
                String chapterId = bag.getChapterId();
                if (TextUtils.isEmpty(chapterId)) {
                    continue;
                }
                // Items are matched back to chapters by chapter id alone; if two chapters in the
                // group share an id, the one added to the mapping last receives the URL.
                ChapterDownloadInfo book = mapping.get(chapterId);
                if (book == null) {
                    continue;
                }
                String bagUrl = bag.getBagUrl();
                long bagSize = bag.getBagSize();
                // 跳过无效的地址或大小
                if (!DownloadUtils.isValidGroup(bagUrl, bagSize)) {
                    continue;
                }
                book.setDownloadUrl(bagUrl);
                book.setTotalSize(bagSize);
            }
        }
    }

    private void startChapterDownload(ChapterDownloadInfo book) {
        if (book == null) {
            return;
        }
        String downloadUrl = book.getDownloadUrl();
        long totalSize = book.getTotalSize();
        // A chapter with an invalid URL or size is neither started nor saved.
        if (!DownloadUtils.isValidGroup(downloadUrl, totalSize)) {
            return;
        }

        // The group total and the chapter's own size are both passed to the engine. When it
        // returns a state, the new download id replaces the chapter's old one and the record is
        // saved, which also caches it under the new id.
        DownloadState state = getInstance().startDownload(book.getBusinessType(), book.getBusinessId(), book.getGroupTotalSize(), book.getTotalSize(), downloadUrl);
        if (state != null) {
            book.setDownloadId(state.getId());
            List<ChapterDownloadInfo> downloadBooks = new ArrayList<>();
            downloadBooks.add(book);
            getInstance().saveBooks(downloadBooks);
        }
    }

    public void removeDownloads(List<Long> downloadIds) {
        // When none of the ids has a live state, the method returns before touching the database
        // or the group records.
        Map<Long, DownloadState> states = queryDownloadStates(downloadIds);
        if (states == null || states.isEmpty()) {
            return;
        }
        Map<String, Set<Long>> deleteGroup = new HashMap<>(16);
        for (Long downloadId : downloadIds) {
            DownloadState state = states.get(downloadId);
            if (state != null) {
                // 取消下载
                DownloadManager2.getInstance(AppContextHolder.getApplication()).cancelById(downloadId, state.getPath(), true);

                String key = GroupDownloadManager.buildKey(state.getBusinessType(), state.getBusinessId());

                if (deleteGroup.containsKey(key) && deleteGroup.get(key) != null) {
                    deleteGroup.get(key).add(downloadId);
                } else {
                    Set<Long> set = new HashSet<>();
                    set.add(downloadId);
                    deleteGroup.put(key, set);
                }
            }
        }

        //从数据库中移除
        ReaderDownloadManager.getInstance().deleteBooks(downloadIds);

        // 移除下载组信息
        GroupDownloadManager.getInstance().removeDownloads(deleteGroup);
    }

    /**
     * 删除下载区的对象
     *
     * @param userId       用户id
     * @param bookId       书籍id
     * @param businessType 业务类型
     */
    public boolean deleteBookDownloads(String userId, String bookId, String businessType) {
        try {
            // Distinct group keys are collected as well as download ids, so whole groups can be
            // dropped once the rows are deleted. The method returns false when there is nothing to
            // delete or when any step throws, and the exception is only printed.
            List<ChapterDownloadInfo> books = getInstance().queryBooksByBook(userId, bookId, businessType);
            if (books == null || books.isEmpty()) {
                return false;
            }
            List<Long> downloadIds = new ArrayList<>();
            List<String> groupIds = new ArrayList<>();
            for (ChapterDownloadInfo book : books) {
                downloadIds.add(book.getDownloadId());
                String groupId = GroupDownloadManager.buildKey(book.getBusinessType(), book.getBusinessId());
                if (!groupIds.contains(groupId)) {
                    groupIds.add(groupId);
                }
            }
            // 取消下载
            Map<Long, DownloadState> states = queryDownloadStates(downloadIds);
            if (states != null && !states.isEmpty()) {
                for (Long id : downloadIds) {
                    DownloadState state = states.get(id);
                    if (state != null) {
                        DownloadManager2.getInstance(AppContextHolder.getApplication()).cancelById(id, state.getPath(), true);
                    }
                }
            }

            // 删除下载数据
            getInstance().deleteBooksByBook(userId, bookId, businessType);
            GroupDownloadManager.getInstance().removeGroups(groupIds);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void downloadBooks(String userId, String bookId, String businessType, List<String> ids, boolean isStop, String sourceType) {
        // All string arguments must be non-empty and the id list non-empty; otherwise nothing is
        // queried or changed.
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(bookId)
                || TextUtils.isEmpty(businessType)
                || ids == null
                || ids.isEmpty()) {
            return;
        }
        List<ChapterDownloadInfo> books = getInstance().queryBooks(userId, bookId, ids, businessType, sourceType);
        if (books == null || books.isEmpty()) {
            return;
        }
        applyDownloadAction(isStop, books);
    }

    public Map<String, DownloadState> queryDownloadStatesByChapter(String userId, String bookId, String businessType, List<String> ids, String sourceType) {
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(bookId)
                || TextUtils.isEmpty(businessType)
                || ids == null
                || ids.isEmpty()) {
            return null;
        }

        List<ChapterDownloadInfo> books = getInstance().queryBooks(userId, bookId, ids, businessType, sourceType);
        return mapByChapterId(books);
    }

    /**
     * Builds a map from chapter id to live state. A chapter with no live state maps to null, and
     * duplicate chapter ids keep the last download id seen. Null is returned, not an empty map,
     * when no chapter or no state is found.
     */
    private Map<String, DownloadState> mapByChapterId(List<ChapterDownloadInfo> books) {
        if (books == null || books.isEmpty()) {
            return null;
        }

        Map<String, Long> mapping = new HashMap<>(16);
        List<Long> ids = new ArrayList<>();
        for (ChapterDownloadInfo book : books) {
            long downloadId = book.getDownloadId();
            ids.add(downloadId);
            mapping.put(book.getChapterId(), downloadId);
        }

        Map<Long, DownloadState> states = null;
        if (!ids.isEmpty()) {
            states = queryDownloadStates(ids);
        }
        if (mapping.isEmpty() || states == null || states.isEmpty()) {
            return null;
        }
        Map<String, DownloadState> results = new HashMap<>(16);
        for (Map.Entry<String, Long> entry : mapping.entrySet()) {
            results.put(entry.getKey(), states.get(entry.getValue()));
        }
        return results;
    }

    /**
     * Chapters with a live state receive its status, progress, path and byte count. Chapters whose
     * download id is zero or negative, or has no state, are marked through markNeedDownload
     * instead. The returned objects are the ones the DAO produced, updated in place.
     */
    public List<ChapterDownloadInfo> queryBooksWithStatus(String userId, List<String> ids) {
        List<ChapterDownloadInfo> downloadBooks = getInstance().queryBooksByIds(userId, ids);
        if (downloadBooks == null || downloadBooks.isEmpty()) {
            return downloadBooks;
        }
        List<Long> downloadIds = new ArrayList<>();
        for (ChapterDownloadInfo book : downloadBooks) {
            downloadIds.add(book.getDownloadId());
        }
        Map<Long, DownloadState> states = getInstance().queryDownloadStates(downloadIds);
        if (states == null || states.isEmpty()) {
            markNeedDownload(userId, downloadBooks);
            return downloadBooks;
        }
        List<ChapterDownloadInfo> moreBooks = new ArrayList<>();
        for (ChapterDownloadInfo book : downloadBooks) {
            long downloadId = book.getDownloadId();
            if (downloadId <= 0 || !states.containsKey(downloadId)) {
                moreBooks.add(book);
                continue;
            }
            DownloadState state = states.get(downloadId);
            if (state == null) {
                moreBooks.add(book);
            } else {
                book.setStatus(DownloadUtils.stateToCode(state.getState()));
                book.setPercent(state.getProgress());
                book.setFilePath(state.getPath());
                book.setDownloadedSize(state.getCurrentBytes());
            }
        }
        if (!moreBooks.isEmpty()) {
            markNeedDownload(userId, moreBooks);
        }
        return downloadBooks;
    }

    private String joinKey(String bookId, String chapterId) {
        // Joins with a comma, so book "b1" and chapter "c7" give "b1,c7"; this keeps chapter ids
        // from different books apart in markNeedDownload's mapping.
        return bookId + "," + chapterId;
    }

    /**
     * Every chapter that has a book id is set to status 5, then the catalog is asked once per book
     * which of its chapters still need download, and those are set to -1. For example, with
     * chapters c1, c2 and c3 of book b and an answer of [c2], c1 and c3 end at 5 and c2 at -1.
     * Chapters without a book id keep their status.
     */
    private void markNeedDownload(String userId, List<ChapterDownloadInfo> downloadBooks) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (downloadBooks == null || downloadBooks.isEmpty()) {
            return;
        }
        Map<String, List<String>> groups = new HashMap<>(16);
        Map<String, ChapterDownloadInfo> mapping = new HashMap<>(16);
        for (ChapterDownloadInfo book : downloadBooks) {
            if (book == null) {
                continue;
            }
            String bookId = book.getBookId();
            if (TextUtils.isEmpty(bookId)) {
                continue;
            }
            String chapterId = book.getChapterId();
            if (groups.containsKey(bookId) && groups.get(bookId) != null) {
                groups.get(bookId).add(chapterId);
            } else {
                List<String> chapterIds = new ArrayList<>();
                chapterIds.add(chapterId);
                groups.put(bookId, chapterIds);
            }
            mapping.put(joinKey(bookId, chapterId), book);
            book.setStatus(5);
        }
        if (groups.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
            List<String> chapterIds = entry.getValue();
            if (chapterIds == null || chapterIds.isEmpty()) {
                continue;
            }
            String bookId = entry.getKey();
            List<String> needDownload = BookCatalogDataHelper.getInstance()
                    .getNeedDownLoadCidList(userId, "", bookId, chapterIds);
            if (needDownload == null || needDownload.isEmpty()) {
                continue;
            }
            for (String chapterId : needDownload) {
                String key = joinKey(bookId, chapterId);
                if (TextUtils.isEmpty(chapterId) || !mapping.containsKey(key)) {
                    continue;
                }
                ChapterDownloadInfo book = mapping.get(key);
                if (book == null) {
                    continue;
                }
                book.setStatus(-1);
            }
        }
    }

    public void removeDownloadState(DownloadState state) {
        if (state == null) {
            return;
        }
        // The engine removal by URI always happens. The group record is updated only when the id
        // is not negative and both business fields are present.
        DownloadManager2.getInstance(AppContextHolder.getApplication()).removeDownload(state.getUri(), true);
        long downloadId = state.getId();
        String businessType = state.getBusinessType();
        String businessId = state.getBusinessId();
        if (downloadId < 0 || TextUtils.isEmpty(businessType) || TextUtils.isEmpty(businessId)) {
            return;
        }
        Map<String, Set<Long>> delete = new HashMap<>(16);
        Set<Long> deleteIds = new HashSet<>();
        deleteIds.add(state.getId());
        delete.put(GroupDownloadManager.buildKey(businessType, businessId), deleteIds);
        GroupDownloadManager.getInstance().removeDownloads(delete);
    }

    public long reportDownloadedBytes(String businessType, String businessId, long bytes) {
        // Adds the given bytes to the group's total through GroupDownloadManager and returns what
        // it reports; adjustTotalBytes passes the sizes of the transfers it removed.
        return GroupDownloadManager.getInstance().addTotalSizeForBook(businessType, businessId, bytes);
    }

    public long addTotalBytes(String key, long bytes) {
        // Same as reportDownloadedBytes but addressed by an already built group key.
        return GroupDownloadManager.getInstance().addTotalSize(key, bytes);
    }

    public void removeUri(Uri uri) {
        DownloadManager2.getInstance(AppContextHolder.getApplication()).resumeDownload(uri);
    }

    public DownloadState startDownload(String businessType, String businessId, long totalSize, long expectedSize, String downloadUrl) {
        // TextUtils.equals accepts null, so a null business type simply yields false for the flag
        // passed to GroupDownloadManager.
        boolean isMainTheme = TextUtils.equals("1002", businessType);
        return GroupDownloadManager.getInstance().startDownload(businessType, businessId, totalSize, expectedSize, downloadUrl, isMainTheme);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * @param info 待填充对象
     */
    public static void fillDownloadTasks(GroupDownloadInfo info) {
        // Works on the GroupDownloadInfo it is given, filling its details map by download id and
        // setting its total size. If the group has no chapter rows or no live states, info is left
        // untouched and its total is not set.
        List<ChapterDownloadInfo> downloadBooks = ChapterDownloadDao.getInstance().queryByBusiness(info.getBusinessType(), info.getGroupId());
        if (downloadBooks == null || downloadBooks.isEmpty()) {
            return;
        }

        List<Long> downloadIds = new ArrayList<>();
        Map<Long, Long> sizeMapping = new HashMap<>(16);
        for (ChapterDownloadInfo downloadBook : downloadBooks) {
            long downloadId = downloadBook.getDownloadId();
            downloadIds.add(downloadId);
            sizeMapping.put(downloadId, downloadBook.getTotalSize());
        }

        Map<Long, DownloadState> downloadStates = getInstance().queryDownloadStates(downloadIds);
        if (downloadStates == null || downloadStates.isEmpty()) {
            return;
        }

        long totalSize = 0;
        for (Map.Entry<Long, DownloadState> entry : downloadStates.entrySet()) {
            // Each live download becomes a DownloadInfo2 in the group's details. A reported size of
            // 0 or less falls back to the size stored for that chapter. For example, 300 plus a
            // stored 500 gives a group total of 800.
            DownloadState state = entry.getValue();

            DownloadInfo2 item = new DownloadInfo2();
            long expectedSize = state.getTotalBytes();
            if (expectedSize <= 0) {
                // The fallback is looked up by the state's id, so it relies on the engine
                // returning only ids that were in the query.
                expectedSize = sizeMapping.get(state.getId());
            }

            totalSize += expectedSize;
            item.update(DownloadService.convertStatus(DownloadState.toStatusCode(state.getState())),
                    state.getId(),
                    state.getDownloadUrl(),
                    state.getPath(),
                    state.getCurrentBytes(),
                    expectedSize,
                    state.getBusinessType(),
                    state.getBusinessId());
            info.getDownloadDetails().put(item.getId(), item);
        }
        info.setTotalSize(totalSize);
    }

    /**
     * 重新计算预期下载总大小，并移除失败且不可续传的旧下载
     *
     * @param businessType 业务类型
     * @param businessId   业务ID
     * @param books        新添加待下载区的对象
     */
    private void adjustTotalBytes(String businessType, String businessId, List<ChapterDownloadInfo> books) {
        // Recomputes the group total from every chapter row for this business, then stores it on
        // each chapter in books. With no live states, the total is the sum of the stored sizes.
        if (TextUtils.isEmpty(businessType)
                || TextUtils.isEmpty(businessId)
                || books == null
                || books.isEmpty()) {
            return;
        }

        List<ChapterDownloadInfo> downloadBooks = ChapterDownloadDao.getInstance().queryByBusiness(businessType, businessId);
        if (downloadBooks == null || downloadBooks.isEmpty()) {
            return;
        }

        List<Long> downloadIds = new ArrayList<>();
        Map<Long, Long> sizeMapping = new HashMap<>(16);
        long totalSize = 0;
        for (ChapterDownloadInfo downloadBook : downloadBooks) {
            long downloadId = downloadBook.getDownloadId();
            downloadIds.add(downloadId);
            sizeMapping.put(downloadId, downloadBook.getTotalSize());
        }

        Map<Long, DownloadState> downloadStates = getInstance().queryDownloadStates(downloadIds);
        if (downloadStates == null || downloadStates.isEmpty()) {
            for (ChapterDownloadInfo downloadBook : downloadBooks) {
                totalSize += downloadBook.getTotalSize();
            }
            for (ChapterDownloadInfo downloadBook : books) {
                downloadBook.setGroupTotalSize(totalSize);
            }
            return;
        }

        // Each live state adds its reported size, or the stored size when that is 0 or less, and
        // is taken out of sizeMapping. Failed non-resumable transfers are also removed, and their
        // size is reported to the group, but it stays in the total. Stored sizes still in
        // sizeMapping are added afterwards. For example, rows A 500, B 300 and C 200 with live
        // states A 600 and B 0 give 600 + 300 + 200 = 1100.
        long removedSize = 0;
        for (Map.Entry<Long, DownloadState> entry : downloadStates.entrySet()) {
            DownloadState state = entry.getValue();
            long expectedSize = state.getTotalBytes();
            if (expectedSize <= 0) {
                expectedSize = sizeMapping.get(state.getId());
            }

            long downloadId = state.getId();
            totalSize += expectedSize;
            if (sizeMapping.containsKey(downloadId)) {
                downloadIds.remove(downloadId);
                sizeMapping.remove(downloadId);
                if (state.getState() == DownloadState.State.DOWNLOAD_FAILED && !state.isResumable()) {
                    removedSize += state.getTotalBytes();

                    removeDownloadState(state);
                }
            }
        }
        if (removedSize > 0) {
            getInstance().reportDownloadedBytes(businessType, businessId, removedSize);
        }
        if (!sizeMapping.isEmpty()) {
            for (Map.Entry<Long, Long> entry : sizeMapping.entrySet()) {
                totalSize += entry.getValue();
            }
        }
        for (ChapterDownloadInfo book : books) {
            book.setGroupTotalSize(totalSize);
        }
    }

    public long getBookSize(String groupId) {
        // Returns the size GroupDownloadManager holds for this key; groupAndDownload treats a
        // value that is not positive as a sign that the total must be rebuilt.
        return GroupDownloadManager.getInstance().getTotalSizeByKey(groupId);
    }
}
