/*
 * Runs one HTTP download into a target file by splitting it into segments, each fetched by its own
 * DownloadWorker, with progress kept in a Segmentation that is saved to a record file. start()
 * checks the URL and target file, then startInner() builds a fresh speed calculator, reloads the
 * segmentation and starts workers up to the concurrency limit. Workers report back through the
 * listener methods. The first HTTP response fixes the content length and segment type. Received
 * data is clipped to the segment range and passed to the worker's writer. Each write completion
 * lowers the active count and decides between success, failure and pause. Failures try a
 * per-worker retry first, then a task-level RetryHandler that reruns startInner() after a delay,
 * and every outward event is posted to the callback handler.
 */
package com.uc.browser.download.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;
import com.uc.browser.download.downloader.impl.segment.DefaultSegmentRecordFileReader;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.segment.SegmentType;
import com.uc.browser.download.downloader.impl.segment.Segmentation;
import com.uc.browser.download.downloader.impl.util.DownloadThreadManager;
import com.uc.browser.download.downloader.impl.util.HttpUtil;
import com.uc.browser.download.downloader.impl.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Listens to its own workers and to the speed calculator, so every progress, error and completion
 * event flows into this object. mWorkers, mSegmentation and mState are read and changed from those
 * callbacks without locking, and removeWorker and stopWorkers assert they run on the main looper
 * thread.
 */
public class UcDownloadTask implements
        DownloadWorker.DownloadWorkerListener, ISpeedCalculator.SpeedCallback {

    /**
     * The normal count is the retry limit given to a newly created worker. The larger count
     * replaces it once that worker's segment starts receiving data. A non-negative
     * forceWorkerMaxRetryCount in the task info overrides both.
     */
    public static final int DEFAULT_WORKER_RETRY_TIMES_NORMAL = 3;
    public static final int DEFAULT_WORKER_RETRY_TIMES_F_DLING = 10;

    public static final int WORKER_RETRY_NO_PARTIAL_ACTION = 1;
    public static final int WORKER_RETRY_USE_ORIGINAL_URL_ACTION = 2;

    /**
     * Fixed delay before a scheduled per-worker retry runs on the main thread.
     */
    private static final int WORKER_RETRY_DELAY_MILLS = 1000;
    private int mTaskId;
    private ISpeedCalculator mSpeedCalculator;

    private CreateTaskInfo mTaskInfo;
    private IDownloadTaskCallback mCallback;
    /**
     * Holds the workers that still belong to the task. removeWorker and stopWorkers take them out,
     * and its size is compared against mMaxSegmentCount when deciding whether to start more.
     */
    private List<DownloadWorker> mWorkers = new ArrayList<>(5);
    /**
     * Zero means no error has been recorded in the current attempt. setErrorInfo keeps the first
     * non-zero code unless forced.
     */
    private int mLastErrorCode = 0;
    private String mLastExceptionMessage;
    private File mTargetFile;

    private Handler mCallbackHandler;
    private DownloadTaskState mState = DownloadTaskState.PENDING;
    private RetryHandler mTaskRetryHandler;
    private boolean mRetryEnable = true;
    private int mMaxRetryCount = DEFAULT_WORKER_RETRY_TIMES_NORMAL;
    /**
     * Stays -1 until a ranged response yields a measured offset of 0 or 1, as worked out in
     * onWorkerHttpResp. Only a positive value is passed to workers and used to pull segment ends
     * back.
     */
    private int mRangeEndOffset = -1;

    private Segmentation mSegmentation;
    private int mLastFailedWorkerRespCode;
    private DownloadWorkerCreator mWorkerCreator = new DownloadWorkerCreator();

    private HashMap<String, String> mFirstResponseHeaders = new HashMap<>();

    /**
     * Incremented for each created worker and decremented only in onWorkerFileIOComplete, never
     * when a worker leaves mWorkers. It can therefore differ from mWorkers.size(), and pause and
     * completion handling rely on it reaching zero.
     */
    private int mActiveSegmentCount = 0;
    /**
     * The default of 3 is always overwritten by the constructor from the task info.
     */
    private int mMaxSegmentCount = 3;
    private boolean mForcePartialDownload = false;
    /**
     * One shared instance is posted on every speed change, so repeated posts reuse the same
     * runnable instead of allocating one each time.
     */
    private SpeedCallbackRunnable mSpeedCallbackRunnable = new SpeedCallbackRunnable();
    /**
     * Non-null only between doTaskRetry scheduling a delayed restart and that restart running.
     * stopRetryIfNeeded uses it to cancel the pending restart.
     */
    private Runnable mRetryDelayRunnable;

    /**
     * Rejects a null task info or callback with a NullPointerException. Takes the segment strategy
     * and the concurrency limit from the task info, and the task stays PENDING until start() is
     * called.
     */
    public UcDownloadTask(CreateTaskInfo taskInfo, IDownloadTaskCallback callback) {
        if (taskInfo == null || callback == null) {
            throw new NullPointerException("arguments error");
        }

        mCallback = callback;
        mTaskInfo = taskInfo;
        mSegmentation = new Segmentation();
        mSegmentation.setSegmentStrategyType(taskInfo.segmentStrategyType);
        mMaxSegmentCount = taskInfo.getMaxConcurrenceSegmentCount();
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public int getLastFailedWorkerRespCode() {
        return mLastFailedWorkerRespCode;
    }

    /**
     * Deletes the target file and its record file, named through Segmentation.makeRecordFileName,
     * and ignores whether either delete succeeds.
     */
    public static void deleteTaskFile(String directory, String fileName) {
        File f = new File(directory, fileName);
        File recordFile = new File(directory, Segmentation.makeRecordFileName(fileName));
        f.delete();
        recordFile.delete();
    }

    public DownloadWorkerCreator getWorkerCreator() {
        return mWorkerCreator;
    }

    /**
     * Returns the live map rather than a copy. fillResponseHeaders clears and refills it on the
     * first response or on a connection error that arrives before any headers were kept.
     */
    public HashMap<String, String> getResponseHeaders() {
        return mFirstResponseHeaders;
    }

    public CreateTaskInfo getInfo() {
        return mTaskInfo;
    }


    public int getLastError() {
        return mLastErrorCode;
    }


    public String getLastExceptionMessage() {
        return mLastExceptionMessage;
    }

    public DownloadTaskState getState() {
        return mState;
    }

    /**
     * Counts bytes whose writes have been reported through onWorkerDataWrote, not bytes merely
     * received.
     */
    public long getCurSize() {
        return mSegmentation.getWroteLength();
    }

    /**
     * May be zero or negative while the server has not reported a length.
     */
    public long getTotalSize() {
        return mSegmentation.getContentLength();
    }

    /**
     * Reports 0 when retries were disabled before start() or when start() has not yet built a
     * handler.
     */
    public int getRetryCount() {
        return mTaskRetryHandler == null ? 0 : mTaskRetryHandler.getCurrentRetryCount();
    }

    public ISpeedCalculator getSpeedCalculator() {
        return mSpeedCalculator;
    }

    public int getSegmentType() {
        return mSegmentation.getSegmentType();
    }

    public int getSegmentStrategyType() {
        return mSegmentation.getSegmentStrategyType();
    }

    public void setCallbackHandler(Handler handler) {
        mCallbackHandler = handler;
    }


    public void setRetryEnable(boolean enable) {
        mRetryEnable = enable;
    }

    public void setForcePartialDownload(boolean enable) {
        mForcePartialDownload = enable;
    }

    /**
     * Takes effect at once by trying to start more workers. A lower limit does not stop workers
     * that are already running; it only prevents new ones.
     */
    public void setMaxConcurrenceSegmentCount(int count) {
        mMaxSegmentCount = count;
        startNewWorkersIfPossible();
    }

    /**
     * Also pushes the limit into an existing handler, so a change made mid-download applies to
     * later task retries.
     */
    public void setMaxRetryCount(int maxRetryCount) {
        mMaxRetryCount = maxRetryCount;
        if (mTaskRetryHandler != null) {
            mTaskRetryHandler.setMaxRetryCount(maxRetryCount);
        }
    }

    /**
     * Applies only the moves DownloadTaskState allows and otherwise leaves the state unchanged.
     * Callers use the boolean to send each terminal notification at most once, for example success
     * is only notified when the move to SUCCESS is accepted.
     */
    public boolean transferToState(DownloadTaskState newState) {
        if (DownloadTaskState.canTransferToState(mState, newState)) {
            logi("transferToState", "from :" + mState + " to:" + newState);
            mState = newState;
            return true;
        }

        logi("transferToState", "failed from:" + mState + " to:" + newState);
        return false;

    }

    /**
     * Keeps the first error of an attempt: if 803 is already recorded, a later unforced worker
     * error leaves 803 in place. onWorkerFileIOError passes force so a file error always replaces
     * what was there.
     */
    private void setErrorInfo(int code, String exception, boolean force) {
        logi("setErrorInfo", "code:" + code + " msg:" + exception + " force:" + force);
        if (force || mLastErrorCode == 0) {
            mLastErrorCode = code;
            mLastExceptionMessage = exception;
        }
    }

    /**
     * Called at the start of every startInner, including task retries, so the first-error rule
     * applies to each attempt separately.
     */
    private void resetErrorInfo() {
        mLastErrorCode = 0;
        mLastExceptionMessage = "";
    }

    /**
     * Besides validating the URL, fills in defaults that later code assumes are non-null. These
     * are a record reader at the record file path, a handler on the main looper for callbacks, and
     * a retry handler taken from the task info or created when retries are enabled.
     */
    private boolean checkArgs() {
        if (!HttpUtil.isValidUrl(mTaskInfo.url)) {
            setErrorInfo(803, "invalid url:" + mTaskInfo.url,
                    false);
            return false;
        }

        if (mTaskInfo.recordFileReader == null) {
            mTaskInfo.recordFileReader = new DefaultSegmentRecordFileReader(Segmentation
                    .makeRecordFilePath(mTaskInfo.directory, mTaskInfo.fileName));
        }

        if (mCallbackHandler == null) {
            mCallbackHandler = new Handler(Looper.getMainLooper());
        }

        // A retry handler supplied in the task info is used even when mRetryEnable is false.
        // handleTaskFailed checks mRetryEnable again before asking it.
        mTaskRetryHandler = mTaskInfo.taskRetryHandler;
        if (mTaskRetryHandler == null && mRetryEnable) {
            mTaskRetryHandler = new RetryHandler();
            mTaskRetryHandler.setMaxRetryCount(mMaxRetryCount);
        }
        return true;
    }

    /**
     * Moves to STARTED before validating, so a failed check can still move the task to FAILED. A
     * failed start records an error code but posts no failure callback. Only the STOP_CREATE
     * existing-file case posts onTargetFileExist.
     */
    public boolean start() {
        logi("start", "");
        if (!transferToState(DownloadTaskState.STARTED)) {
            return false;
        }

        if (checkArgs() && checkFile()) {
            startInner();
            return true;
        } else {
            transferToState(DownloadTaskState.FAILED);
            return false;
        }
    }

    /**
     * Requires a non-empty file name and directory. When the file already exists and is not a
     * directory, the existFileOperation mode decides the outcome. STOP_CREATE fails without an
     * error code. RECREATE deletes the file and any record file. RENAME switches
     * mTaskInfo.fileName to the strategy's new name. Any other mode keeps the existing file and
     * its record as they are.
     */
    private boolean checkFile() {
        if (TextUtils.isEmpty(mTaskInfo.fileName) ||
                TextUtils.isEmpty(mTaskInfo.directory)) {
            setErrorInfo(707,
                    "checkFile:" + mTaskInfo.fileName + " dir:" + mTaskInfo.directory, false);
            return false;
        }

        mTargetFile = new File(mTaskInfo.directory, mTaskInfo.fileName);
        if (mTargetFile.exists()) {

            if (mTargetFile.isDirectory()) {
                setErrorInfo(707,
                        "checkFile targetFile isDir:" + mTargetFile.getPath(), false);
                return false;
            }

            CreateTaskInfo.ExistFileOperation opMode = mTaskInfo.existFileOperation;
            logi("checkFile", "mode:" + opMode);
            if (opMode == CreateTaskInfo.ExistFileOperation.STOP_CREATE) {
                notifyTaskFileExist();
                return false;
            } else if (opMode == CreateTaskInfo.ExistFileOperation.RECREATE) {
                if (!mTargetFile.delete()) {
                    setErrorInfo(708,
                            "checkFile recrt del fail:" + mTargetFile.getPath(), false);
                    return false;
                }

                // The record reader was set in checkArgs, which start() always runs first, so its
                // path is available here.
                File recordFile = new File(mTaskInfo.recordFileReader.getRecordFilePath());
                if (recordFile.exists()
                        && !recordFile.delete()) {
                    setErrorInfo(708,
                            "checkFile recrt del fail:" + recordFile.getPath(),
                            false);
                    return false;
                }
            } else if (opMode == CreateTaskInfo.ExistFileOperation.RENAME) {
                IDuplicateFileHandler renameStrategy = mTaskInfo.fileRenameStrategy;
                if (renameStrategy == null) {
                    renameStrategy = new DefaultDuplicateFileHandler();
                }
                // The new name is written back into the shared task info, so workers created later
                // and getInfo() see the renamed file.
                mTaskInfo.fileName = renameStrategy.renameFrom(mTaskInfo.directory,
                            mTaskInfo.fileName);
                mTargetFile = new File(mTaskInfo.directory, mTaskInfo.fileName);
            }

            return true;
        }

        try {
            //2.	使用mkdirs创建对应的文件路径
            mTargetFile.getParentFile().mkdirs();
            //3.	使用createNewFile创建文件
            mTargetFile.createNewFile();
        } catch (IOException e) {
            // On failure mTargetFile is cleared and an error is recorded, and start() then moves
            // the task to FAILED.
            e.printStackTrace();
            setErrorInfo(703,
                    "checkFile crt new fail:" + e.getMessage()
                            + " path:" + mTargetFile.getPath(), false);
            mTargetFile = null;
            return false;
        }
        return true;
    }

    /**
     * Runs on every start and on every task retry. A new speed calculator replaces the old one,
     * and the segmentation reloads from the record file. Unless the loaded segment type is 1,
     * progress is either forced to type 1 or reset. So saved progress survives a restart only as
     * type 1.
     */
    private void startInner() {
        logi("startInner", "url:" + mTaskInfo.url + " file:" + mTaskInfo.fileName);

        resetErrorInfo();
        mSpeedCalculator = new DefaultSpeedCalculator();
        mSpeedCalculator.setCallback(this);
        mSegmentation.init(mTaskInfo.recordFileReader,
                mTaskInfo.directory, mTaskInfo.fileName);
        if (mSegmentation.getSegmentType() != 1) {
            if (mForcePartialDownload) {
                logi("startInner", "set force partial");
                mSegmentation.setSegmentType(1);
            } else {
                logi("startInner", "reset segment info");
                mSegmentation.reset();
            }
        }
        startNewWorkersIfPossible();
    }

    /**
     * Does nothing in states that may not create workers. Otherwise it keeps asking the
     * segmentation for the next segment, passing the current worker count, the limit and the
     * instant speed. It stops when the list reaches the limit or no segment is returned. With a
     * limit of 3 and one running worker it asks at most twice.
     */
    private void startNewWorkersIfPossible() {
        if (!DownloadTaskState.isStateCanCreateNewWorker(mState)) {
            logi("startNewWorkers", "state illegal:" + mState);
            return;
        }

        int speed = mSpeedCalculator.getInstantSpeed();
        int maxSegmentCount = mMaxSegmentCount;
        logi("startNewWorkers", "maxCount:" + maxSegmentCount
                + " currentCount:" + mWorkers.size()
                + " speed:" + speed
                + " current segmentType:" + mSegmentation.getSegmentType());
        Segment segment;
        while (mWorkers.size() < maxSegmentCount) {
            segment = mSegmentation.nextSegment(mWorkers.size(),
                    maxSegmentCount, speed);
            if (segment == null) {
                return;
            }

            createAndStartWorker(segment);
        }
    }

    /**
     * The worker is linked to its switcher and counted in both mWorkers and mActiveSegmentCount
     * before worker.start() is handed to a worker thread. Callbacks that follow therefore find it
     * already registered.
     */
    private void createAndStartWorker(Segment segment) {
        DownloadCallbackThreadSwitcher switcher = new DownloadCallbackThreadSwitcher(this);
        // A positive expected size from the caller wins. With expectFileSize 0 and a content
        // length of 5000, the worker gets 5000.
        long totalLength = mTaskInfo.expectFileSize > 0 ? mTaskInfo.expectFileSize : mSegmentation
                .getContentLength();
        int maxTimes = getWorkerRetryCount(DEFAULT_WORKER_RETRY_TIMES_NORMAL);
        final DownloadWorker worker = mWorkerCreator.createWorker(segment,
                mTaskInfo,
                maxTimes,
                mTargetFile,
                totalLength,
                switcher, mRangeEndOffset > 0 ? mRangeEndOffset : 0);
        switcher.setDownloadWorker(worker);

        mWorkers.add(worker);

        logi("createAndStartWorker", segment + " url:" + worker.getUrl()
                + " workerRetryCount:" + maxTimes
                + " redirectUrl:" + mTaskInfo.redirectUrl
                + " cur worker Size:" + mWorkers.size());
        mActiveSegmentCount++;

        DownloadThreadManager.getInstance().runInWorkerThread(new Runnable() {
            @Override
            public void run() {
                worker.start();
            }
        });

    }

    /**
     * A negative forceWorkerMaxRetryCount means no override, and 0 is a valid override that
     * disables worker retries.
     */
    private int getWorkerRetryCount(int retryDefaultValue) {
        if (mTaskInfo.forceWorkerMaxRetryCount >= 0) {
            return mTaskInfo.forceWorkerMaxRetryCount;
        }
        return retryDefaultValue;
    }

    /**
     * Checks that TO_PAUSE is allowed without moving there yet. It then cancels any pending task
     * retry and resets the speed. With no segments still writing it pauses at once. Otherwise it
     * enters TO_PAUSE and cancels the workers, and the last onWorkerFileIOComplete completes the
     * pause.
     */
    public boolean pause() {
        logi("pause", null);
        if (!DownloadTaskState.canTransferToState(mState, DownloadTaskState.TO_PAUSE)) {
            logi("pause", "state invalid:" + mState);
            return false;
        }

        // Removing the delayed restart first keeps it from calling startInner after the pause. Its
        // own RETRYING transition check acts as a second guard.
        stopRetryIfNeeded();
        mSpeedCalculator.reset();

        if (mActiveSegmentCount == 0) {
            logi("pause", "no act seg, pause now");
            switchToPause();
            return true;
        }

        transferToState(DownloadTaskState.TO_PAUSE);
        logi("pause", "TO_PAUSE worker count:" + mWorkers.size());
        stopWorkers();
        return true;
    }

    private void stopRetryIfNeeded() {
        if (mRetryDelayRunnable != null) {
            DownloadThreadManager.getInstance().removeMainThreadRunnable(mRetryDelayRunnable);
        }
    }

    /**
     * Saves the record file before notifying, so the pause callback sees progress already being
     * written. The true flag passes through to Segmentation.saveToRecordFile.
     */
    private void switchToPause() {
        logi("switchToPause", null);
        transferToState(DownloadTaskState.PAUSE);
        saveRecordFile(true);
        notifyTaskPaused();
    }

    /**
     * Cancels every worker and empties the list but leaves mActiveSegmentCount alone. Each
     * cancelled worker is still expected to end in onWorkerFileIOComplete, which drives the final
     * state.
     */
    private void stopWorkers() {
        DownloadLog.assertTrue(Thread.currentThread().getId() == Looper.getMainLooper().getThread()
                .getId());

        logi("stopWorkers", " count:" + mWorkers.size());
        for (DownloadWorker worker : mWorkers) {
            worker.cancel();
        }

        mWorkers.clear();
    }

    /**
     * Changes the type only when SegmentType allows the move. A partial response sets 1 and any
     * other sets 3, and the change is posted to the callback.
     */
    private void checkSegmentTypeChanged(boolean newPartial) {
        if (!SegmentType.canTranformTo(mSegmentation.getSegmentType(), newPartial)) {
            return;
        }

        mSegmentation.setSegmentType(
                newPartial ? 1 : 3);
        DownloadLog.i("SegmentTypeChanged, partital: " + newPartial);
        notifyTaskSegmentTypeChanged(mSegmentation.getSegmentType());
    }

    /**
     * checkSize is true when writing stopped without the segmentation reporting completion. Every
     * scheduled segment must have succeeded, and, when the length is known, the written bytes must
     * equal it. For example, a length of 1000 with 800 written fails with 607 if anything was
     * received, or 606 if nothing was.
     */
    private void handleTaskFinished(boolean checkSize) {
        boolean success = true;

        if (checkSize) {
            success = mSegmentation.isAllScheduledSegmentSuccess();
            // When the content length is zero or negative, only segment success decides the
            // result.
            if (success && mSegmentation.getContentLength() > 0) {
                success = mSegmentation.getWroteLength() == mSegmentation.getContentLength();
                logi("handleTaskFinished", "size matched:" + success
                        + " expect:" + mSegmentation.getContentLength()
                        + " current:" + mSegmentation.getWroteLength());
                if (!success) {
                    setErrorInfo(
                            mSegmentation.getRecvLength() == 0 ? 606 : 607,
                            "hanTskFin wlen:" + mSegmentation.getWroteLength() + " clen:" + mSegmentation
                                    .getContentLength(),
                            false);
                }
            }
        }

        logi("handleTaskFinished", "Task SUCCESS :" + success);

        // On success the record file is deleted, because resume data is no longer needed.
        if (success) {
            mSegmentation.deleteRecordFile();
            mSpeedCalculator.reset();
            if (transferToState(DownloadTaskState.SUCCESS)) {
                notifyTaskSuccess();
            }
        } else {
            // Passes whatever code was recorded first in this attempt, which the retry handler
            // uses to choose a delay.
            handleTaskFailed(mLastErrorCode);
        }
    }

    /**
     * Cancels the worker before dropping it from the list. startNewIfNeeded refills free slots
     * right away, which finished or rejected workers use and failed workers do not.
     */
    private void removeWorker(DownloadWorker worker, boolean startNewIfNeeded) {
        DownloadLog.assertTrue(Thread.currentThread().getId()
                == Looper.getMainLooper().getThread().getId());
        logi("rmeoveWorker",
                "worker:" + worker + " startNew:" + startNewIfNeeded);
        worker.cancel();
        mWorkers.remove(worker);
        if (startNewIfNeeded) {
            startNewWorkersIfPossible();
        }
    }

    /**
     * Asks the retry handler for a delay only when retries are enabled, a handler exists and the
     * segmentation supports retry. -1 means give up. In that case the worker creator is restored,
     * progress is saved and the task moves to FAILED. Any other value schedules a task retry after
     * that many milliseconds.
     */
    private void handleTaskFailed(int errCode) {
        logi("handleTaskFailed", "errCode: " + errCode);
        mSpeedCalculator.reset();

        int retryDelayTime = -1;
        if (mRetryEnable
                && mTaskRetryHandler != null
                && mSegmentation.isSupportRetry()) {
            retryDelayTime = mTaskRetryHandler.shouldRetry(errCode);
        }

        logi("handleTaskFailed", "should retry:" + retryDelayTime);
        if ((retryDelayTime) == -1) {
            mWorkerCreator.restoreToLastSaved();
            saveRecordFile(true);

            if (transferToState(DownloadTaskState.FAILED)) {
                notifyTaskFailed();
            }
        } else {
            doTaskRetry(errCode, retryDelayTime);
        }
    }

    /**
     * The retry callback is posted right away, and the restart itself runs after the delay on the
     * main thread. At that point the runnable clears its own reference and aborts if the task can
     * no longer enter RETRYING, for example after a pause. Otherwise it tells the worker creator
     * the retry counts and reruns startInner.
     */
    private void doTaskRetry(final int errCode, long delayMills) {
        logi("doTaskRetry", "currentCount:" + mTaskRetryHandler.getCurrentRetryCount()
                + " will retry in " + delayMills + " mills");
        mRetryDelayRunnable = new Runnable() {
            @Override
            public void run() {
                mRetryDelayRunnable = null;
                if (!transferToState(DownloadTaskState.RETRYING)) {
                    logi("doTaskRetry", "already stopped");
                    return;
                }
                mWorkerCreator.handleTaskRetry(errCode,
                        mTaskRetryHandler.getCurrentRetryCount(),
                        mTaskRetryHandler.getMaxRetryCount());

                logi("doTaskRetry", "startInner");
                startInner();
            }
        };
        DownloadThreadManager.getInstance().postToMainThreadDelayed(mRetryDelayRunnable,
                delayMills);
        notifyTaskRetry();
    }


    /**
     * Pause and failure pass true, while every data write passes false. The flag is handed to the
     * segmentation unchanged.
     */
    private void saveRecordFile(boolean newThread) {
        mSegmentation.saveToRecordFile(newThread);
    }

    /**
     * A response counts as the first while the task has received no bytes at all. So several
     * workers connecting before any data arrives each go through handleTaskFirstResponse and
     * re-derive the length and type.
     */
    @Override
    public void onWorkerHttpResp(DownloadWorker worker,
                                 int respCode,
                                 long contentLength,
                                 long contentRangeLength, HashMap<String, String> headers) {
        logi("onWorkerHttpResp", "state:" + mState
                + " worker:" + worker
                + " statusCode:" + respCode
                + " contentLength:" + contentLength
                + " contentRangeLen:" + contentRangeLength);
        boolean firstResp = mSegmentation.getRecvLength() == 0;

        if (firstResp) {
            handleTaskFirstResponse(
                    worker, respCode, contentLength, contentRangeLength, headers);
        } else {
            // Later responses can still change the segment type, depending on whether the range
            // length is positive. They can also fill in a length that is still unknown.
            checkSegmentTypeChanged(contentRangeLength > 0);
            checkContentLengthUpdated(respCode, contentRangeLength);
        }

        // For ranged segments, the server's Content-Range is matched against the segment. If the
        // server ends earlier than requested, the segment end shrinks to the server's end.
        if (worker.getSegment().useRangeHeader() && contentLength > 0) {
            String contentRange = HttpUtil.getHeaderValue("Content-Range",
                    headers);
            HttpUtil.ContentRange range = HttpUtil.parseContentRange(
                    contentRange);
            if (range != null
                    && range.end != -1
                    && range.start != -1) {
                Segment segment = worker.getSegment();
                if (segment.getRangeEnd() > range.end) {
                    DownloadLog.w(String.format(
                            Locale.ENGLISH,
                            "onWorkerHttpResp: adjust seg end due to resp end not match: from %d to %d",
                            segment.getRangeEnd(), range.end
                    ));
                    segment.setRangeEnd(range.end);
                }

                // Measured from the first usable response and kept after that. Content-Range bytes
                // 0-999 with Content-Length 1000 gives 999-0+1-1000 = 0; with Content-Length 999
                // it gives 1. Any other result leaves -1, so the next response tries again.
                if (mRangeEndOffset == -1) {
                    long offset = range.end - range.start + 1 - contentLength;
                    if (offset == 0 || offset == 1) {
                        mRangeEndOffset = (int) offset;
                    }
                }

                // With an offset of 1, a segment ending exactly at the server's end is pulled back
                // one byte, so an end of 999 becomes 998.
                if (mRangeEndOffset > 0 && segment.getRangeEnd() == range.end) {
                    segment.setRangeEnd(segment.getRangeEnd() - mRangeEndOffset);
                }
            }
        }

        notifyTaskResponse(firstResp, respCode, headers);
        // Only the first response after start() moves STARTED to RECEIVING and posts the started
        // callback. In other states only the response callback is sent.
        if (mState == DownloadTaskState.STARTED) {
            transferToState(DownloadTaskState.RECEIVING);
            notifyTaskStarted();
        }
    }

    /**
     * The range length is used as the length when it is non-negative, otherwise the content
     * length. A length of zero or less gives type 3, and a positive length gives type 0. It is
     * raised to 1 for a 206 whose range covers the whole file without chunked encoding. Example:
     * 206, Content-Length 5000, range length 5000, Content-Range bytes 0-4999/5000 gives type 1.
     */
    private void handleTaskFirstResponse(DownloadWorker worker, int respCode, long contentLength,
            long contentRangeLength,
            HashMap<String, String> headers) {
        long truelyContentLength = contentRangeLength >= 0 ? contentRangeLength : contentLength;
        mSegmentation.setContentLength(truelyContentLength);
        int segmentType = truelyContentLength > 0 ? 0 : 3;

        // a 206 response covering the whole file without chunked encoding supports partial download
        if (segmentType == 0
                && respCode == 206
                && contentRangeLength == contentLength) {

            String transferEncoding =
                    HttpUtil.getHeaderValue("Transfer-Encoding", headers);
            String contentRange = HttpUtil.getHeaderValue("Content-Range",
                    headers);
            HttpUtil.ContentRange range = HttpUtil.parseContentRange(
                    contentRange);

            if (!"chunked".equals(transferEncoding)
                    && range != null
                    && range.start == 0
                    && range.end == range.fileSize - 1) {
                segmentType = 1;
            }
        }

        mSegmentation.setSegmentType(segmentType);

        Segment segment = worker.getSegment();
        // An open-ended segment starting at 0 gets its end fixed from the length, so a length of
        // 5000 gives an end of 4999.
        if (truelyContentLength > 0
                && segment.getRangeStart() == 0 && segment.getRangeEnd() <= 0) {
            long end = truelyContentLength - 1;
            logi("handleFirstResp", "range end confirmed:" + end + " for:" + segment);
            segment.setRangeEnd(end);
        }

        fillResponseHeaders(headers);
    }

    /**
     * Replaces the saved headers. A null or empty map leaves them empty.
     */
    private void fillResponseHeaders(HashMap<String, String> headers) {
        mFirstResponseHeaders.clear();
        if (headers != null && headers.size() > 0) {
            mFirstResponseHeaders.putAll(headers);
        }
    }

    /**
     * Receives the range length from onWorkerHttpResp. It only fills in a missing length and never
     * overwrites a known positive one.
     */
    private void checkContentLengthUpdated(int httpCode, long contentLength) {
        if (mSegmentation.getContentLength() <= 0 && contentLength > 0) {
            mSegmentation.setContentLength(contentLength);
            logi("checkContentLenUpdated", "update to :" + contentLength
                    + " statusCode:" + httpCode);
        }
    }


    /**
     * Keeps the failing worker's response code for getLastFailedWorkerRespCode. Headers are saved
     * only if none were kept yet, so callers can inspect a request that failed before any good
     * response.
     */
    @Override
    public void onWorkerConnectionError(DownloadWorker worker, int errCode, String errMsg) {
        DownloadLog.e("onWorkerConErr: worker:" + worker + " " + errCode + " " + errMsg);
        mLastFailedWorkerRespCode = worker.getRespCode();

        if (mFirstResponseHeaders.size() == 0) {
            fillResponseHeaders(worker.getRespHeaders());
        }

        handleWorkerFailed(worker, errCode, errMsg);
    }

    /**
     * A per-worker retry is tried only while the network is connected. A worker that received
     * nothing on a connected network may downgrade the segment type to 3. The segmentation decides
     * whether the failure counts as a task error. The worker is removed without starting
     * replacements, and the task outcome is decided later in onWorkerFileIOComplete.
     */
    private void handleWorkerFailed(DownloadWorker worker, int errCode, String errMsg) {
        boolean isNetConnected = NetworkUtil
                .isNetworkConnected(UcDownloader.getAppContext());
        DownloadLog.w("handleWorkerFailed: net connected:" + isNetConnected);
        if (isNetConnected && doWorkerRetry(worker, errCode)) {
            return;
        }

        if (worker.getSegment().getRecvLen() == 0 && isNetConnected) {
            checkSegmentTypeChanged(false);
        }

        Segment segment = worker.getSegment();
        if (mSegmentation.handleSegmentFail(segment)) {
            setErrorInfo(errCode, errMsg, false);
        } else {
            DownloadLog.i("Ignore worker failed : " + errCode + " segment:"
                    + segment);
        }

        removeWorker(worker, false);
        DownloadLog.e("HandleWorkerFailed: worker:" + worker
                + " left worker count:" + mWorkers.size());
    }

    /**
     * Returns true only when a retry was scheduled. The task callback can veto it, and a worker at
     * its retry limit is refused. Codes 700 to 799 are never retried here, and neither is data
     * already received on a segment type other than 0 or 1.
     */
    private boolean doWorkerRetry(final DownloadWorker worker, int errCode) {
        if (mCallback.onInterceptDownloadWorkerRetry(this, worker, errCode)) {
            logi("doWorkerRetry", "intercepted by task callback");
            return false;
        }

        if (worker.isRetryReachedMaxTimes()) {
            logi("doWorkerRetry", "reached max times");
            return false;
        }

        boolean anyDataReceived = mSegmentation.getRecvLength() > 0;
        int segmentType = mSegmentation.getSegmentType();
        boolean supportPartial = segmentType == 1
                || segmentType == 0;
        boolean isIOError = errCode >= 700
                && errCode <= 799;

        logi("doWorkerRetry", "anyDataReceived:" + anyDataReceived
                + " supportPartial:" + supportPartial
                + " isIoError:" + isIOError);
        if (!isIOError && (supportPartial || !anyDataReceived)) {
            // The worker's retry count picks what changes. At 1, a lone worker that has received
            // nothing and whose segment starts at 0 drops the Range header. At 2 it switches to
            // the original URL. At any other count the Range header is turned back on.
            if (worker.getRetryTimes() == 1) {
                if (!anyDataReceived
                        && worker.getSegment().getRequestRangeStart() == 0
                        && mWorkers.size() == 1) {
                    logi("doWorkerRetry", "change to no range header mode:"
                            + worker);
                    worker.getSegment().setUseRangeHeader(false);
                }
            } else if (worker.getRetryTimes() == 2) {
                logi("doWorkerRetry", "use original url:"
                        + worker);
                worker.setUseOriginalUrl(true);
            } else {
                worker.getSegment().setUseRangeHeader(true);
            }

            // After the delay the state and the worker's cancel flag are checked again on the main
            // thread, because a pause, a stop or a removal may have happened meanwhile. Only then
            // does the retry run on a worker thread.
            DownloadThreadManager.getInstance().postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DownloadTaskState.isStateCanDoWorkerRetry(mState)
                            || worker.isCanceled()) {
                        logi("doWorkerRetry", "not allow, state:"
                                + mState + " isCanceld:" + worker.isCanceled());
                        return;
                    }
                    DownloadThreadManager.getInstance().runInWorkerThread(new Runnable() {
                        @Override
                        public void run() {
                            worker.retry();
                        }
                    });
                }
            }, WORKER_RETRY_DELAY_MILLS);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The finished worker is removed and free slots are refilled before the segment is examined.
     * For type 3, a positive value from markAsRecvComplete is subtracted from the length, so 10000
     * with 400 becomes 9600. The loop that follows only logs the segments still running.
     */
    @Override
    public void onWorkerFinished(DownloadWorker worker) {
        logi("onWorkerFinished", "worker:" + worker + " task state:" + mState);
        removeWorker(worker, true);

        if (mSegmentation.getSegmentType() == 3) {
            long delta = worker.getSegment().markAsRecvComplete();
            if (delta > 0) {
                mSegmentation.setContentLength(
                        mSegmentation.getContentLength() - delta);
            }
        }

        for (DownloadWorker leftWorker : mWorkers) {
            logi("onWorkerFinished", "unfinished worker:" + leftWorker.getSegment());
        }
    }

    /**
     * The first chunk of a segment lets the segmentation accept or reject it. A rejection returns
     * the buffer to the pool and drops the worker. Fallback segments it returns get their workers'
     * expected lengths updated. The first chunk after a segment enters RECEIVING raises the
     * worker's retry limit and tries to start more workers.
     */
    @Override
    public void onWorkerReceiveData(DownloadWorker worker,
                                    int len, Buffer buf) {
        Segment segment = worker.getSegment();

        boolean isFirstReceive = segment.getRecvLen() == 0;
        boolean isFirstTimeReceiving = segment.getState() != Segment.State.RECEIVING;

        if (isFirstReceive) {
            final List<Segment> fallbacks = new ArrayList<>(1);
            boolean isContinue = mSegmentation.handleSegmentStart(segment, fallbacks);
            if (!isContinue) {
                BufferPool.recycle(buf);
                removeWorker(worker, true);
                return;
            }

            for (Segment fallbackSegment : fallbacks) {
                DownloadLog.w("adjust segment to: " + fallbackSegment);
                DownloadWorker fallbackWorker = findWorkerBySegment(fallbackSegment);
                if (fallbackWorker != null) {
                    fallbackWorker.setExpectReceiveLength(fallbackSegment.rangeLength());
                }
            }
        }

        if (isFirstTimeReceiving) {
            segment.setState(Segment.State.RECEIVING);
            worker.setMaxRetryTimes(getWorkerRetryCount(DEFAULT_WORKER_RETRY_TIMES_F_DLING));
            startNewWorkersIfPossible();
        }

        // The chunk is clipped so it never writes past the segment's range end.
        int needWriteLen = (int) calcNeedWriteLen(segment, len);
        if (len != needWriteLen) {
            logi("onWorkerRecvData", "calcNeedWriteLen recv:" + len
                    + " write:" + needWriteLen
                    + " mSegment:" + segment);
        }

        // Nothing left to write means the segment is already full, so the chunk is discarded, the
        // buffer is recycled and the worker is removed.
        if (needWriteLen <= 0) {
            removeWorker(worker, true);
            BufferPool.recycle(buf);
            return;
        }

        segment.increaseRecvLen(needWriteLen);
        mSegmentation.increaseRecvLength(needWriteLen);

        // The buffer length is trimmed to the clipped size before writing, so the writer only
        // stores bytes inside the range.
        buf.length = needWriteLen;
        worker.getWriter().write(buf);

        // The speed counts the full received length, including any clipped bytes.
        mSpeedCalculator.updateSpeed(len);

        // Data arriving again shows the connection recovered, so the task retry count is reset and
        // a RETRYING task returns to RECEIVING with a resume callback.
        if (isFirstTimeReceiving) {
            if (mTaskRetryHandler != null
                    && mTaskRetryHandler.getCurrentRetryCount() != 0) {
                mTaskRetryHandler.reset();
            }
            if (mState == DownloadTaskState.RETRYING) {
                transferToState(DownloadTaskState.RECEIVING);
                notifyTaskResumed();
            }
        }
    }

    /**
     * Clips only when the segment end is known, meaning it is positive, and the chunk would push
     * the received bytes past rangeLength(). Example: start 0, end 999, 900 received, chunk 4096
     * gives 999-0-900+1 = 100 bytes.
     */
    private long calcNeedWriteLen(Segment segment, int recvLen) {
        if (segment.getRangeEnd() > 0) {
            long segmentCurrentLength = segment.getRecvLen();
            if (recvLen + segmentCurrentLength > segment.rangeLength()) {
                return segment.getRangeEnd() - segment.getRangeStart() - segmentCurrentLength
                        + 1;
            }
        }

        return recvLen;
    }

    /**
     * Matches by identity, so only the exact Segment object a worker holds is found.
     */
    private DownloadWorker findWorkerBySegment(Segment target) {

        if (mWorkers == null || mWorkers.size() == 0) {
            return null;
        }

        for (DownloadWorker worker : mWorkers) {
            if (worker.getSegment() == target) {
                return worker;
            }
        }

        return null;
    }

    /**
     * Both the task total and the segment total grow before the record is saved. The save happens
     * on every write, so the record tracks written bytes rather than received ones.
     */
    @Override
    public void onWorkerDataWrote(DownloadWorker worker, int wroteLen) {
        mSegmentation.increaseWroteLength(wroteLen);
        worker.getSegment().increaseWroteLen(wroteLen);
        saveRecordFile(false);
    }

    @Override
    public void onWorkerRedirect(DownloadWorker worker, String redirectUrl) {
        handleWorkerRedirect(worker, redirectUrl);
    }

    /**
     * Stores the redirect in the shared task info, which workers created afterwards are given.
     */
    private void handleWorkerRedirect(DownloadWorker worker, String redirectUrl) {
        mTaskInfo.redirectUrl = redirectUrl;
        notifyTaskRedirect(redirectUrl);
    }

    /**
     * Forces this error over any earlier one and cancels all workers. The final failure is reached
     * once the active count drains in onWorkerFileIOComplete.
     */
    @Override
    public void onWorkerFileIOError(DownloadWorker worker, int errCode, String errMsg) {
        logi("onWorkerIoErr", "" + worker);
        setErrorInfo(errCode, errMsg, true);
        stopWorkers();
    }

    /**
     * Runs once per worker when its writing ends. A segment still RECEIVING gets its final state
     * here. With an unknown length it follows the worker's error code, otherwise
     * segment.isComplete().
     */
    @Override
    public void onWorkerFileIOComplete(DownloadWorker worker) {
        mActiveSegmentCount--;

        Segment segment = worker.getSegment();
        logi("onWorkerIoComplete", worker + " activeSegmentCount:" + mActiveSegmentCount
                + " segmentState:" + segment.getState());

        if (segment.getState() == Segment.State.RECEIVING) {
            if (mSegmentation.getContentLength() < 0) {
                segment.setState(worker.getErrorCode() == 0 ?
                        Segment.State.SUCCESS : Segment.State.FAILED);
            } else {
                segment.setState(segment.isComplete() ? Segment.State.SUCCESS : Segment.State.FAILED);
            }
        }

        // When the whole file is written, success is decided without a size check and any leftover
        // workers are cancelled. Otherwise the last active segment either finishes a pending pause
        // or runs the checked finish.
        if (mSegmentation.isWroteComplete()) {
            logi("onWorkerIoComplete", "all segment wrote complete, cur worker:"
                    + worker);
            handleTaskFinished(false);
            stopWorkers();
        } else if (mActiveSegmentCount == 0) {
            logi("onWorkerIoComplete", "no workers, handleTaskFinished task state:" + mState);
            if (mState == DownloadTaskState.TO_PAUSE) {
                switchToPause();
            } else {
                handleTaskFinished(true);
            }
        }
    }

    /**
     * Posts to the callback handler rather than calling directly, so the speed callback runs on
     * that handler's thread.
     */
    @Override
    public void onSpeedChanged() {
        mCallbackHandler.post(mSpeedCallbackRunnable);
    }

    /**
     * Each notify method posts to mCallbackHandler, which is the main looper by default. Callbacks
     * therefore run in posting order on that thread, after the current handler code returns.
     */
    private void notifyTaskFailed() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskFailed(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskSuccess() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskSuccess(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskRedirect(final String url) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskRedirect(UcDownloadTask.this, url);
            }
        });
    }

    private void notifyTaskSegmentTypeChanged(final int segmentType) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskUpdateSegmentType(UcDownloadTask.this, segmentType);
            }
        });
    }

    private void notifyTaskFileExist() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onTargetFileExist(mTaskInfo);
            }
        });
    }

    private void notifyTaskPaused() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskPause(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskStarted() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskStarted(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskResponse(final boolean firstResp,
                                    final int respCode,
                                    final HashMap<String, String> headers) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskResponse(UcDownloadTask.this, firstResp, respCode, headers);
            }
        });
    }

    private void notifyTaskRetry() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The retry count is read when the runnable runs, not when it was posted.
                mCallback.onDownloadTaskRetry(UcDownloadTask.this,
                        mTaskRetryHandler.getCurrentRetryCount());
            }
        });
    }

    private void notifyTaskResumed() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskResume(UcDownloadTask.this);
            }
        });
    }

    /**
     * Builds the message "[Task][prefix][taskId]" plus the message text, and leaves the text out
     * when it is null or empty.
     */
    public void logi(String prefix, String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append("[Task]")
               .append("[")
               .append(prefix)
               .append("]")
               .append("[")
               .append(mTaskId)
               .append("]");
        if (!TextUtils.isEmpty(msg)) {
            builder.append(msg);
        }
        DownloadLog.i(builder.toString());
    }

    /**
     * Reads the speed when it runs and reports only while RECEIVING. Speed posts that arrive
     * during pause, retry or after completion are dropped.
     */
    class SpeedCallbackRunnable implements Runnable {

        @Override
        public void run() {
            if (mState == DownloadTaskState.RECEIVING) {
                mCallback.onDownloadTaskSpeedChanged(UcDownloadTask.this,
                        mSpeedCalculator.getInstantSpeed());
            }
        }
    }

    /**
     * Receives task events on the callback handler's thread. onInterceptDownloadWorkerRetry is
     * called directly rather than posted, and returning true makes a failing worker skip its own
     * retry and fail.
     */
    public interface IDownloadTaskCallback {
        public void onDownloadTaskStarted(UcDownloadTask task);

        public void onDownloadTaskResponse(UcDownloadTask task,
                                           boolean firstResp,
                                           int respCode,
                                           HashMap<String, String> headers);


        public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed);

        public void onDownloadTaskSuccess(UcDownloadTask task);

        public void onDownloadTaskFailed(UcDownloadTask task);

        public void onDownloadTaskPause(UcDownloadTask task);

        public void onDownloadTaskResume(UcDownloadTask task);

        public boolean onInterceptDownloadWorkerRetry(UcDownloadTask task,
                DownloadWorker worker,
                int errorCode);

        public void onDownloadTaskUpdateSegmentType(UcDownloadTask task, int segmentType);

        public void onDownloadTaskRedirect(UcDownloadTask task, String redirectUrl);

        public void onDownloadTaskRetry(UcDownloadTask task, int retryCount);

        /**
         * Receives only the task info because start() stops before any download begins.
         */
        public void onTargetFileExist(CreateTaskInfo info);

    }


}
