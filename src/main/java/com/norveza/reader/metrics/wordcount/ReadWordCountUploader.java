/*
 * Batches per-page word-count records and sends each batch as one JSON tracking event.
 * addWordCount and onAccountChanged both hop to the UI thread, so the pending list is only touched
 * there. A batch is cut when ten records are pending or a caller forces it, and it is then built
 * and sent on a background executor. The report carries book and user attributes plus one detail
 * entry per record. After onDestroy the executor is null, so later batches stay pending and are
 * never sent.
 */
package com.norveza.reader.metrics.wordcount;

import android.text.TextUtils;

import com.bravadex.android.readsdk.util.ThreadPools;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.font2.FlagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读打点上传
 */
public class ReadWordCountUploader {
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Capped at 100 records; further records are dropped until a flush empties the list.
     */
    private final List<WordCountItem> pendingItems = new ArrayList<>();
    /**
     * Read on the UI thread when a batch is cut; volatile so the value written by setBookInfo is
     * seen there.
     */
    private volatile BookInfo2 bookInfo;
    /**
     * onDestroy sets this to null, and uploadPending then stops sending.
     */
    private ExecutorService executor;

    public ReadWordCountUploader() {
        this.executor = ThreadPools.go("ReadWordCountUploaderThread");
    }

    public void setBookInfo(BookInfo2 bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * 增加字数打点
     * 如果打点数量达到10条，或强制上报，则上报出去
     */
    void addWordCount(String chapterId, int pagesIndex, int wordCount, int fontSize, boolean force) {
        if (DEBUG) {
            AppLog.debug("ReadWordCountUploader",
                    "addWordCount:chapterId=" + chapterId + ",pageIndex=" + pagesIndex + ",wordCount=" + wordCount
                            + ",fontSize=" + fontSize + ",exit=" + force + ",mReadWordCountChapterList.size()="
                            + pendingItems.size());
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Records with a zero or negative word count are skipped, but a forced call still
                // flushes what is pending. Example: with 9 pending, a 300-word page makes 10 and
                // triggers an upload for the current user.
                if (wordCount > 0 && pendingItems.size() < 100) {
                    WordCountItem  pageItem = createWordCountItem(chapterId, pagesIndex, wordCount, fontSize);
                    pendingItems.add(pageItem);
                }
                if (force || pendingItems.size() >= 10) {
                    DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
                    uploadPending(userInfo);
                }
            }
        });
    }

    public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pending records come from reading done before the switch, so they are sent under
                // the old user, not the new one.
                uploadPending(oldUserInfo);
            }
        });
    }

    private void uploadPending(final DbUserInfo userInfo) {
        if (executor == null) {
            // Returning here leaves pendingItems untouched, so records are kept, not cleared.
            return;
        }
        if (pendingItems.isEmpty()) {
            return;
        }
        // Copying and then clearing lets the UI thread keep adding records while the worker builds
        // its report from a separate list.
        final List<WordCountItem> mWordCountList = new ArrayList<>(pendingItems);
        pendingItems.clear();
        final BookInfo2 book = bookInfo;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The book is taken when the batch is cut, so a later setBookInfo does not change
                // which book the batch is reported under.
                JSONObject jsonObject = buildReport(book, userInfo, mWordCountList);
                if (!mWordCountList.isEmpty()) {
                    mWordCountList.clear();
                }
                // A null report means the book or user was missing or building failed. The batch
                // is then dropped, since it has already left pendingItems.
                if (jsonObject == null) {
                    return;
                }
                sendLog(jsonObject.toString());
            }
        });
    }

    public void onDestroy() {
        if (executor != null) {
            // shutdownNow discards queued batches that have not started.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 发送阅读字数统计日志
     */
    private static void sendLog(String jsonDataStr) {
        if (TextUtils.isEmpty(jsonDataStr)) {
            return;
        }
        if (DEBUG) {
            AppLog.debug("ReadWordCountUploader", "sendReadWordCount:log=" + jsonDataStr);
        }
        TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
        otherEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("read_word_cnt")
                .prepare()
                .putParam("log", jsonDataStr);
        TrackerManager.getInstance().track(otherEvent);
    }

    /**
     * 阅读字数统计上报
     */
    private static JSONObject buildReport(BookInfo2 book, DbUserInfo userInfo, List<WordCountItem> readWordCountList) {
        // Any missing input yields null, which the caller treats as nothing to send.
        if (book == null || userInfo == null || readWordCountList == null || readWordCountList.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            //bookId
            jsonObject.put("bid", book.getBookCover());
            jsonObject.put("topclass", getTopClass(book.getBookSubType()));
            //ant
            jsonObject.put("ant", FlagUtils.isSecondBitSet(book.getReadFeatureOpt()) ? "y" : "n");
            //isalipay
            jsonObject.put("isalipay", AccountUtil.isAlipayBound(userInfo) ? "y" : "n");
            //isvipbook
            jsonObject.put("isvipbook", book.isBookOffline() ? "y" : "n");
            //usertype
            jsonObject.put("usertype", getUserType(userInfo));

            JSONArray detailArray = new JSONArray();
            // Null records are skipped, so detail can have fewer entries than the list.
            for (int i = 0; i < readWordCountList.size(); i++) {
                WordCountItem readWordCount = readWordCountList.get(i);
                if (readWordCount == null) {
                    continue;
                }
                JSONObject object = new JSONObject();
                //cId
                object.put("cid", readWordCount.getChapterId());
                //pindex
                object.put("pindex", readWordCount.getPageIndex());
                //psize
                object.put("psize", readWordCount.getPageSize());
                //time
                object.put("time", readWordCount.getTime());
                //fontSize
                object.put("fsize", readWordCount.getFontSize());
                detailArray.put(object);
            }
            jsonObject.put("detail", detailArray);
            return jsonObject;
        } catch (Exception e) {
            if (DEBUG) {
                AppLog.errorTrace("ReadWordCountUploader", e);
            }
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            if (DEBUG) {
                AppLog.errorTrace("ReadWordCountUploader", oom);
            }
            System.gc();
        }
        return null;
    }

    private static String getUserType(DbUserInfo userInfo) {
        // The super state is checked first, so a user with both states equal to "2" is reported as
        // super; any other values give "non".
        if (TextUtils.equals("2", userInfo.getSuperMonthlyPaymentState())) {
            return "super";
        }
        if (TextUtils.equals("2", userInfo.getMonthlyPaymentState())) {
            return "normal";
        }
        return "non";
    }

    private static WordCountItem createWordCountItem(String chapterId, int pindex, int psize, int fontSize) {
        WordCountItem item = new WordCountItem();
        item.setChapterId(chapterId);
        item.setPageIndex(pindex);
        item.setPageSize(psize);
        item.setFontSize(fontSize);
        // The time is recorded when the item is created on the UI thread, not when it is sent.
        item.setTime(CommonUtils.currentTimeSeconds());
        return item;
    }

    /**
     * Sub-types 1, 4 and 5 each map to their own string; every other value gives "502".
     */
    public static String getTopClass(int bookSubType) {
        switch (bookSubType) {
            case 1:
                return "667";
            case 4:
                return "777";
            case 5:
                return "503";
            default:
                return "502";
        }
    }

    /**
     * One page record. pageSize holds the page's word count, which the report sends as psize.
     */
    public static class WordCountItem {

        private String mChapterId;
        private int pageIndex;
        private int pageSize;
        private long mTime;
        private int fontSize;

        public void setChapterId(String chapterId) {
            mChapterId = chapterId;
        }

        public String getChapterId() {
            return mChapterId;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public long getTime() {
            return mTime;
        }

        public void setTime(long time) {
            mTime = time;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }
    }
}
