/*
 * Runs bookmark cloud sync for the logged-in user and reports the outcome to registered
 * SyncListeners. startSync turns a run away while another is marked as syncing, or while the user
 * is anonymous or logged out. Otherwise it sets the syncing flag and, on the async handler or
 * inline, loads two bookmark lists from BookMarkInfoManager into a BookmarkSyncTask. The task
 * reports back through SyncCallback: for sendData "0" it writes the server data or resets change
 * types; for any other value it merges server and local items, saves them, clears the flag and
 * notifies listeners. The volatile syncing flag is shared with BookmarkSyncTask, which also clears
 * it on some failures.
 */
package com.norveza.bookshelf.bookmark.sync;

import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.user.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书签的上传下载；
 */
public class BookmarkSyncManager {

    /**
     * Gates only the debug logs in startSync; the other log calls run unconditionally.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    public interface SyncListener {
        void onSyncFinished(boolean success, List<BookMarkInfo> list, int readHistoryCount);
    }

    /**
     * add and remove hold this object's lock; notifyListeners iterates over a copy, so a listener
     * may remove itself during its callback.
     */
    private final List<SyncListener> listeners;

    private BookmarkSyncManager() {
        listeners = new ArrayList<SyncListener>();
    }

    private static BookmarkSyncManager instance = null;

    /**
     * Lazily created singleton; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized BookmarkSyncManager getInstance() {
        if (instance == null) {
            instance = new BookmarkSyncManager();
        }

        return instance;
    }

    /**
     * A listener already present by equals is not added again.
     */
    public synchronized void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    // 是否在同步
    private volatile boolean syncing;

    /**
     * On failure the list is null and the count is 0.
     */
    private void notifyListeners(boolean isSuccess, List<BookMarkInfo> list, int readHistoryCount) {
        for (SyncListener listener : new ArrayList<SyncListener>(listeners)) {
            listener.onSyncFinished(isSuccess, list, readHistoryCount);
        }
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Public so that BookmarkSyncTask can clear the flag on its own error paths.
     */
    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    // 已登录时同步书签
    public void syncIfLoggedIn() {
        // Returns silently when logged out; otherwise syncs asynchronously with sendData "1".
        if(!LoginManager.isLogin()) {
            return;
        }
        final DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        // 同步书签
        BookmarkSyncManager.getInstance().syncBookmarks(userInfo, "1");
    }

    /**
     * Always schedules the work on the async handler.
     */
    public void syncBookmarks(DbUserInfo userInfo, String sendData)  {
        startSync(userInfo, sendData, true);
    }

    // 同步数据
    public synchronized void startSync(final DbUserInfo userInfo, final String sendData, boolean bAsyncRun) {
        // A turned-away call still notifies listeners with a failure, so a second call during a
        // sync reports false to every listener while the first sync continues.
        if (isSyncing() || AccountUtil.isAnonymous(userInfo) || !LoginManager.isLogin()) {
            if (DEBUG) {
                AppLog.debug("SyncBookmark",
                        "return, " + (isSyncing() ? "is Syncing BookMark " : "this user syncBookMark permission denied"));
            }

            notifyListeners(false, null, 0);
            return;
        }

        // Set while holding the lock and before any work is scheduled, so an overlapping startSync
        // sees it.
        setSyncing(true);
        if (DEBUG) {
            AppLog.debug("SyncBookmark", "开始云同步书签：" + isSyncing() + ",userId=" + userInfo.getUserId()
                    + ",sendData=" + sendData);
        }

        final BookmarkSyncTask.SyncResultCallback callback = new SyncCallback(userInfo, sendData);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The getSyncBookMarkList result goes in as the task's third argument and returns
                // to SyncCallback as localList; the full list goes in fourth.
                List<BookMarkInfo> localList = BookMarkInfoManager.getInstance().getSyncBookMarkList(userInfo.getUserId());
                List<BookMarkInfo> cloundList = BookMarkInfoManager.getInstance().getBookMarkList();
                BookmarkSyncTask task = new BookmarkSyncTask(AppContextHolder.getApplication(), callback);
                task.execute(userInfo.getUserId(), sendData, localList, cloundList);
            }
        };

        // With bAsyncRun false, the database reads and the request setup run on the caller's
        // thread while this lock is held.
        if(bAsyncRun) {
            TaskScheduler.getInstance().getAsyncHandler().post(runnable);
        }else {
            runnable.run();
        }
    }

    /**
     * Returns the index of the first item whose non-empty book id equals bookId; for example, "b2"
     * in [b1, b2] gives 1. It returns -1 for a null or empty list or an empty bookId.
     */
    private int indexOfBookId(String bookId, List<BookMarkInfo> list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }

        int i = 0;
        for (BookMarkInfo me : list) {
            String id = me.getBookId();

            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(id) && bookId.equals(id)) {
                return i;
            }

            i++;
        }

        return -1;
    }

    /**
     * Sets the user id and book type on each server item and removes the local items with the same book id.
     */
    private List<BookMarkInfo> mergeBookmarks(List<BookMarkInfo> net, List<BookMarkInfo> local, String userId) {
        // 将网络中已有的书籍从本地列表中去掉；
        for (BookMarkInfo markInfo : net) {
            // Changes both lists in place: each server item takes the user id and book type 9, and
            // at most one local entry, the first with the same id, is removed.
            markInfo.setUserId(userId);
            String id = markInfo.getBookId();

            int localIndex = indexOfBookId(id, local);
            if (-1 != localIndex) {
                local.remove(localIndex);
            }

            markInfo.setBookType(9);
        }

        return net;
    }

    /**
     * Keeps the user and the sendData captured when startSync ran.
     */
    private class SyncCallback implements BookmarkSyncTask.SyncResultCallback {

        private final DbUserInfo user;

        private final String sendData;

        private SyncCallback(DbUserInfo user, String sendData) {
            this.user = user;
            this.sendData = sendData;
        }

        @Override
        public void onResult(boolean success, final List<BookMarkInfo> list,
                              final List<BookMarkInfo> localList) {
            // In this branch the flag is cleared at once, and listeners are never notified.
            if ("0".equals(sendData)) {
                setSyncing(false);
                //下发数据为空或同步失败时，都需要重置上传的状态
                if (success) {
                    if (list != null) {
                        // Keyed by getSynKey, so a later item with the same key replaces an
                        // earlier one.
                        final HashMap<String, BookMarkInfo> bookMarkMap = new HashMap<String, BookMarkInfo>(16);
                        for (BookMarkInfo bookMark : list) {
                            if (bookMark == null) {
                                continue;
                            }
                            bookMarkMap.put(bookMark.getSynKey(), bookMark);
                        }

                        // The database write is posted to the async handler, and its exceptions
                        // are logged, not rethrown.
                        TaskScheduler.getInstance().getAsyncHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppLog.info("SyncBookMarks", "");
                                    BookMarkInfoManager.getInstance().updateOrSaveBookMarkMap(user.getUserId(), bookMarkMap, false);
                                }catch (Exception e) {
                                    AppLog.errorTrace("SyncBookmark", e);
                                }
                            }
                        });

                    } else {
                        // A null list and a failure both end in resetChangeType for the user.
                        BookMarkInfoManager.getInstance().resetChangeType(user.getUserId());
                    }
                } else {
                    BookMarkInfoManager.getInstance().resetChangeType(user.getUserId());
                }
            } else {
                if (success && list != null) {
                    List<BookMarkInfo> outList = new ArrayList<BookMarkInfo>();

                    if (!list.isEmpty()) {
                        AppLog.debug("SyncBookmark", "on SyncResult: list.Size=" + list.size());

                        // outList holds the server items first, then the local ones left after
                        // merging; for example, server [A, B] and local [B, C] give [A, B
                        // (server), C].
                        outList.addAll(mergeBookmarks(list, localList, user.getUserId()));
                    }

                    if (localList != null && !localList.isEmpty()) {
                        outList.addAll(localList);
                    }
                    AppLog.debug("SyncBookmark", "云书签下发数据" + outList);

                    final HashMap<String, BookMarkInfo> bookMarkMap = new HashMap<String, BookMarkInfo>(16);
                    for (BookMarkInfo bookMark : outList) {
                        if (bookMark == null) {
                            continue;
                        }

                        float per = bookMark.getPercent();
                        // A zero percent is raised to 0.01 when the read byte is not -1; for
                        // example, percent 0 with readByte 120 becomes 0.01, but readByte -1 stays
                        // at 0.
                        if (per == 0f && bookMark.getBookReadByte() != -1) {
                            bookMark.setPercent(0.01f);
                        }
                        bookMarkMap.put(bookMark.getSynKey(), bookMark);
                    }

                    final List<BookMarkInfo> finalList = outList;
                    TaskScheduler.getInstance().getAsyncHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String userId = user.getUserId();
                            AppLog.info("SyncBookMarks", "更新数据库和缓存");
                            List<BookMarkInfo> bookMarkList = BookMarkInfoManager.getInstance().getBookMarkList();
                            // readHistoryCount is the list size after saving minus the size
                            // before; for example, 10 before and 13 after gives 3, and 0 when only
                            // existing entries change.
                            int readHistoryCountBefore = 0;
                            if (bookMarkList != null) {
                                readHistoryCountBefore = bookMarkList.size();
                            }
                            // 更新数据库
                            BookMarkInfoManager.getInstance().updateOrSaveBookMarkMap(userId, bookMarkMap, true);
                            // Cleared only after the database write, so startSync calls made
                            // during the write are turned away.
                            setSyncing(false);

                            bookMarkList = BookMarkInfoManager.getInstance().getBookMarkList();
                            int readHistoryCount = 0;
                            if (bookMarkList != null) {
                                readHistoryCount = bookMarkList.size() - readHistoryCountBefore;
                            }
                            notifyListeners(true, finalList, readHistoryCount);
                        }
                    });
                } else {
                    // Listeners run before the flag is cleared, so isSyncing() still returns true
                    // inside their callbacks.
                    notifyListeners(false, null, 0);
                    setSyncing(false);
                    BookMarkInfoManager.getInstance().resetChangeType(user.getUserId());
                }
            }
        }
    }
}
