/*
 * Measures reading or listening time per chapter and uploads it as read-time logs. A singleton
 * tracks one open chapter record and one open page (a SpeechRecord), stamping start and end times
 * in seconds shifted by the server offset. Closed pages collect in their chapter, and closed
 * chapters collect in finishedChapters. stopRead deep-copies the finished chapters, uploads them
 * on a worker thread and resets; every tenth closed page triggers the same flush. The upload posts
 * through ReadTimeSendTask when online and otherwise hands the log to WaStatistics. Only
 * getInstance and the upload step are synchronized.
 */
package com.norveza.base.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log.model.BookFlags;
import com.norveza.base.log.model.ChapterRecord;
import com.norveza.base.log.model.ReadingRecord;
import com.norveza.base.log.model.SpeechRecord;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.support.global.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeManager {

    private String TAG = CommonUtils.addSqPrefix(ReadTimeManager.class.getSimpleName());
    private static ReadTimeManager instance;

    // 服务器时间和手机时间的差值
    private long timeOffset = 0;
    // 读书时长开始计算的手机时间
    private long startTime = 0;

    /**
     * Set true by setTimeOffset and false by reset. It decides arg3 in the upload and whether
     * ReadTimeSendTask adds the offset to its timestamp.
     */
    private boolean isTimeOffsetSet;

    private String mUserId;
    private String mBookId;
    private Context mContext;
    private BookFlags bookInfo;
    /**
     * Counts pages closed since the last flush; reaching 10 in stopReadPage forces an upload.
     */
    private int pageCount = 0;
    /**
     * Created on the first online upload and reused afterwards, with its user and payload replaced
     * each time.
     */
    private ReadTimeSendTask sendTask;

    private ArrayList<ReadingRecord> copiedChapters;
    /**
     * Chapters closed since the last upload, in closing order; stopRead clears this list after
     * copying it.
     */
    private ArrayList<ReadingRecord> finishedChapters = new ArrayList<>();
    /**
     * Deep copy built by copyChapters. Each stopRead replaces it with a new list, so a running
     * upload keeps its own list.
     */
    private ArrayList<ReadingRecord> chapterCopies = new ArrayList<>();
    /**
     * The batch currently being uploaded. The worker sets it under the lock, and uploadReadTime
     * clears it when done.
     */
    private ArrayList<ReadingRecord> uploadingCopies;

    private ReadingRecord currentChapter;
    private SpeechRecord currentPage;
    private String speaker; // 当前说话人

    private ReadTimeManager() {
    }

    /**
     * Sets the user, book flags and context used by later uploads. A null bookFlags leaves the
     * previous book id in place but clears bookInfo.
     */
    public void init(BookFlags bookFlags, String userId, Context context) {
        setUserId(userId);
        bookInfo = bookFlags;
        if (bookFlags != null) {
            setBookId(bookFlags.getBookId());
        }
        setContext(context);
    }

    /**
     * Changes the voice flag only when bookId matches the current book.
     */
    public void setBookVoice(String bookId, boolean isVoice) {
        if(bookInfo != null && TextUtils.equals(bookInfo.getBookId(),bookId)){
            bookInfo.setVoice(isVoice);
        }
    }

    public static synchronized ReadTimeManager getInstance() {
        if (instance == null) {
            instance = new ReadTimeManager();
        }
        return instance;
    }

    // 设置时间偏移量，应该为服务器时间-手机时间
    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
        isTimeOffsetSet = true;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public boolean isTimeOffsetSet() {
        return isTimeOffsetSet;
    }


    private void setBookId(String bookId) {
        mBookId = bookId;
    }

    private void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Opens a new chapter and its first page. With firstSpeech, the page gets sentence id "1",
     * which the upload sends as sAction. startTime only feeds the debug log.
     */
    public void startRead(ChapterRecord chapter, boolean firstSpeech, boolean vipStatus) {
        Log.e(TAG, "start read");
        startTime = CommonUtils.currentTimeSeconds();
        startChapter(chapter, vipStatus);

        if (firstSpeech && currentPage != null) {
            currentPage.setSentenceId("1");
        }

        AppLog.debug(TAG, "start to compute reading time, current phone time is："
                + startTime + " and time difference is:" + timeOffset);
    }

    /**
     * 停止阅读.
     *
     * @param sentenceId 句点ID
     * @param vipStatus  vip状态
     */
    public void stopRead(String sentenceId, boolean vipStatus) {
        Log.e(TAG, "stop read");

        // Closes the open page into the open chapter and queues that chapter. If no chapter is
        // open, only chapters finished earlier are uploaded.
        if (currentChapter != null) {
            if (currentPage != null) {
                currentPage.setEndTime(String.valueOf(CommonUtils.currentTimeSeconds() + timeOffset));
                currentPage.setSuccess(vipStatus);
                currentPage.setSentenceText(sentenceId);
                List<SpeechRecord> speeches = currentChapter.getSpeeches();
                if (speeches == null) {
                    speeches = new ArrayList<>();
                    currentChapter.setSpeeches(speeches);
                }
                speeches.add(currentPage);
            }
            finishedChapters.add(currentChapter);
        }

        // Copy before the worker task starts and before the clears below; the upload reads only
        // the list copied here.
        copyChapters();
        final ArrayList<ReadingRecord> copies = chapterCopies;

        AppLog.debug(TAG, "finish computing reading time and total reading time is: "
                + (CommonUtils.currentTimeSeconds() - startTime) + " and current phone time is:");
        // 这里在新线程中执行，不阻塞当前线程
        TaskManager taskManager = new TaskManager(CommonUtils.addThreadPrefix("ReadTimeLogUpload"));
        // Each stop creates its own TaskManager. The lock on this instance keeps two uploads from
        // overlapping on uploadingCopies.
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                try {
                    synchronized (ReadTimeManager.this) {
                        uploadingCopies = copies;
                        uploadReadTime();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return taskResult;
            }
        }).execute();

        // These are reset right after scheduling, so the next startRead begins with an empty batch
        // and a page count of 0.
        finishedChapters.clear();
        currentPage = null;
        currentChapter = null;
        if (copiedChapters != null) {
            copiedChapters.clear();
        }
        pageCount = 0;
    }

    public void startReadPage(boolean vipStatus) {
        AppLog.debug(TAG, "start read page");
        // An already open page is reused so repeated calls don't restart its timer; only the VIP
        // flag and speaker are refreshed.
        if (currentPage == null) {
            currentPage = new SpeechRecord();
            // Stamps are phone seconds plus the offset: phone time 1000 with offset 30 gives
            // "1030".
            currentPage.setStartTime(String.valueOf(CommonUtils.currentTimeSeconds() + getTimeOffset()));
        }
        currentPage.setSuccess(vipStatus);
        currentPage.setSpeaker(speaker);
    }

    public void stopReadPage(String sentenceId, boolean vipStatus) {
        AppLog.debug(TAG, "stop read page");
        // Nothing is recorded unless both a page and a chapter are open.
        if (currentPage == null || currentChapter == null) {
            return;
        }

        currentPage.setEndTime(String.valueOf(CommonUtils.currentTimeSeconds() + getTimeOffset()));
        currentPage.setSuccess(vipStatus);
        currentPage.setSentenceText(sentenceId);
        List<SpeechRecord> speeches = currentChapter.getSpeeches();
        if (speeches == null) {
            speeches = new ArrayList<>();
            currentChapter.setSpeeches(speeches);
        }
        speeches.add(currentPage);

        // Clearing the page here matters for the flush below. The nested stopReadPage inside
        // stopChapter then returns at once instead of closing the same page twice.
        currentPage = null;

        pageCount++;

        // On the tenth page, stopChapter moves the chapter into finishedChapters. stopRead then
        // finds no open chapter and uploads that batch. Finally startRead reopens the same chapter
        // with a fresh page and no sentence id.
        if (pageCount >= 10) {
            ChapterRecord chapter = currentChapter.getChapter();
            stopChapter(vipStatus);
            stopRead(sentenceId, vipStatus);
            startRead(chapter, false, vipStatus);
        }
    }

    /**
     * 开始新章节，并开始记录页面停留时间
     *
     * @param chapter  章节对象
     * @param vipStatus vip状态
     */
    public void startChapter(ChapterRecord chapter, boolean vipStatus) {
        AppLog.debug(TAG, "start read chapter");
        // Any chapter still open is replaced without being queued, so it must be closed first with
        // stopChapter.
        currentChapter = new ReadingRecord();
        currentChapter.setChapter(chapter);
        startReadPage(vipStatus);
    }

    public void stopChapter(boolean vipStatus) {
        AppLog.debug(TAG, "stop read chapter");
        if (currentChapter != null) {
            ReadingRecord chapter = currentChapter;
            // Closes the open page with end action "3" before the chapter is queued.
            stopReadPage("3", vipStatus);
            // A ten-page flush inside stopReadPage has already moved this chapter.
            if (currentChapter == chapter) {
                finishedChapters.add(currentChapter);
            }
            currentChapter = null;
        }
    }

    /**
     * With no open chapter, a fresh session starts and is marked as first speech. A different
     * chapter id closes the old chapter and opens the new one. The same id, or an open chapter
     * with no ChapterRecord, only ensures that a page is open.
     */
    public void onChapterChanged(ChapterRecord chapter, boolean vipStatus) {
        if (currentChapter == null) {
            startRead(chapter, true, vipStatus);
        } else if (currentChapter.getChapter() != null && !TextUtils.equals(chapter.getChapterId(), currentChapter.getChapter().getChapterId())) {
            stopChapter(vipStatus);
            startChapter(chapter, vipStatus);
        } else {
            startReadPage(vipStatus);
        }
    }

    /**
     * Actions 1 and 2 end the session with end actions "1" and "4". Action 3 closes only the
     * current page, with "2". Any other value does nothing.
     */
    public void onReadAction(int action, boolean vipStatus) {
        switch (action) {
            case 1:
                stopRead("1", vipStatus);
                break;
            case 2:
                stopRead("4", vipStatus);
                break;
            case 3:
                stopReadPage("2", vipStatus);
                break;
        }

    }

    /**
     * 内部自动拷贝数据
     */
    private void copyChapters() {
        long start = System.currentTimeMillis();
        chapterCopies = new ArrayList<>();
        if (finishedChapters.isEmpty()) {
            return;
        }

        for (ReadingRecord reading : finishedChapters) {
            if (reading == null) {
                continue;
            }

            // The copy builds new ReadingRecord and SpeechRecord objects and skips null entries,
            // but the ChapterRecord itself is shared. Every copy gets a non-null speech list,
            // which uploadReadTime relies on when iterating.
            ReadingRecord chapterRecord = new ReadingRecord();
            chapterRecord.setChapter(reading.getChapter());

            List<SpeechRecord> speechesCopy = new ArrayList<>();
            if (reading.getSpeeches() != null && !reading.getSpeeches().isEmpty()) {
                for (SpeechRecord speech : reading.getSpeeches()) {
                    if (speech == null) {
                        continue;
                    }
                    SpeechRecord copy = new SpeechRecord();
                    copy.setStartTime(speech.getStartTime());
                    copy.setEndTime(speech.getEndTime());
                    copy.setSentenceText(speech.getSentenceText());
                    copy.setSentenceId(speech.getSentenceId());
                    copy.setSuccess(speech.isSuccess());
                    copy.setSpeaker(speech.getSpeaker());
                    speechesCopy.add(copy);
                }
            }

            chapterRecord.setSpeeches(speechesCopy);
            chapterCopies.add(chapterRecord);
        }

        AppLog.debug(TAG, " deep copy time is:" + (System.currentTimeMillis() - start));

    }

    /**
     * Builds one JSON object for the book. arg1 is the book id, followed by the book flags. arg2
     * is an array of chapters, each with cid, pay and unlock values and a time array of pages.
     * arg3 is y or n depending on whether the offset was set, and arg4 is the URL-encoded book
     * source.
     */
    private void uploadReadTime() throws JSONException {
        JSONArray chapters = new JSONArray();

        for (ReadingRecord chapter : uploadingCopies) {
            JSONObject chapterObj = new JSONObject();
            if (chapter.getChapter() != null) {
                chapterObj.put("cid", chapter.getChapter().getChapterId());
                chapterObj.put("is_pay_chapter", chapter.getChapter().getReadFinishedValue());
                chapterObj.put("is_unlocked", chapter.getChapter().getAutoBuyValue());
            }

            JSONArray timePairs = new JSONArray();

            for (SpeechRecord timeObj : chapter.getSpeeches()) {
                JSONObject timePair = new JSONObject();
                timePair.put("stime", timeObj.getStartTime());
                timePair.put("etime", timeObj.getEndTime());
                timePair.put("eAction", timeObj.getSentenceText());
                timePair.put("is_listen", timeObj.isSuccess() ? 1 : 0);
                // voice_name is sent only for pages marked success that have a speaker. sAction is
                // sent only when a sentence id was set.
                if (timeObj.isSuccess() && !TextUtils.isEmpty(timeObj.getSpeaker())) {
                    timePair.put("voice_name", timeObj.getSpeaker());
                }
                if (!TextUtils.isEmpty(timeObj.getSentenceId())) {
                    timePair.put("sAction", timeObj.getSentenceId());
                }
                timePairs.put(timePair);
            }

            chapterObj.put("time", timePairs);

            chapters.put(chapterObj);
        }

        JSONObject json = new JSONObject();
        json.put("arg1", mBookId);
        if (bookInfo != null) {
            json.put("is_ad_book", bookInfo.getVoiceFlag());
            json.put("is_vip_book", bookInfo.getDownloadFlag());
            json.put("is_super_vip_book", bookInfo.getCommentFlag());
            json.put("is_free_book", bookInfo.getShareFlag());
        }

        json.put("arg2", chapters);
        if (isTimeOffsetSet()) {
            json.put("arg3", "y");
        } else {
            json.put("arg3", "n");
        }
        try {
            json.put("arg4", URLEncoder.encode(BookSourceRecord.getSource(mUserId, mBookId),
                    "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Removes every backslash from the serialized text, so escapes such as \/ become plain
        // characters.
        String log = json.toString().replace("\\", "");

        sendOrSaveLog(log, json);

        TrackerManager.ReadTimeEvent readTimeClick = new TrackerManager.ReadTimeEvent();
        readTimeClick.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070).
                setActionId("read_time").
                prepare().putParam("log", log);
        TrackerManager.getInstance().track(readTimeClick);

        // This clears the list that stopRead handed over, marking the batch as done.
        uploadingCopies.clear();
    }

    /**
     * Does nothing unless the host reports full screen. Without a context, or when offline, the
     * log goes to WaStatistics. Otherwise the payload {"app":[json]} is sent through sendTask, and
     * any code other than 200 falls back to WaStatistics.
     */
    private void sendOrSaveLog(String log, JSONObject json) throws JSONException {
        if (!ServiceManager.getService(NorvezaHost.class).isFullScreen()) {
            return;
        }

        if (mContext == null || !NetworkUtils.isNetworkConnected()) {
            WaStatistics.reportReadTime(mUserId, log, String.valueOf(mBookId), isTimeOffsetSet);

            AppLog.debug(TAG, "save read time statistics log and info is:" + log);
        } else {
            if (sendTask == null) {
                sendTask = new ReadTimeSendTask();
            }

            sendTask.setUserId(mUserId);

            JSONObject parent = new JSONObject();
            JSONArray allLogs = new JSONArray();
            allLogs.put(json);
            parent.put("app", allLogs);
            String result = parent.toString();
            sendTask.setPayload(result);

            if (sendTask.getNetData().getCode() != 200) {
                WaStatistics.reportReadTime(mUserId, log, String.valueOf(mBookId), isTimeOffsetSet);

                AppLog.debug(TAG, "save read time statistics log and info is:" + log);
            } else {
                AppLog.debug(TAG, "send read time statistics log and info is:" + result);
            }
        }
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * Clears only the offset state and the page count; open and finished chapters are kept.
     */
    public void reset() {
        isTimeOffsetSet = false;
        timeOffset = 0;
        pageCount = 0;
    }
}
