package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadEnvironment;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.util.DownloadThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一个下载任务的分片：调度分片、统计收到和写入的长度、保存断点记录。只在主线程中使用。
 */
public class Segmentation {
    private static final String RECORD_FILE_SUFFIX = ".dlrec";
    private static final long SAVE_INTERVAL_MILLS = 1000;
    private static final Object RECORD_LOCK = new Object();

    private final List<Segment> mSegments = new ArrayList<>();
    private SegmentRecordFile.ISegmentRecordFileReader mReader;
    private boolean mInited;
    private int mSegmentStrategyType;
    private ISegmentStrategy mStrategy;
    private int mSegmentType;
    private long mContentLength = -1;
    private long mRecvLength;
    private long mWroteLength;
    private long mLastSaveTime;
    private File mTargetFile;

    public static String makeRecordFileName(String fileName) {
        return fileName + RECORD_FILE_SUFFIX;
    }

    public static String makeRecordFilePath(String directory, String fileName) {
        return new File(directory, makeRecordFileName(fileName)).getPath();
    }

    public void setSegmentStrategyType(int type) {
        mSegmentStrategyType = type;
        mStrategy = null;
    }

    public int getSegmentStrategyType() {
        return mSegmentStrategyType;
    }

    private ISegmentStrategy strategy() {
        if (mStrategy == null) {
            DownloadEnvironment env = UcDownloader.getEnvironment();
            DownloadEnvironment.SegmentStrategyFactory factory = env != null
                    ? env.getSegmentStrategyFactory() : new DefaultSegmentStrategyFactory();
            mStrategy = factory.createSegmentStrategy(mSegmentStrategyType);
            if (mStrategy == null) {
                mStrategy = factory.defaultSegmentStrategy();
            }
        }
        return mStrategy;
    }

    public int getSegmentType() {
        return mSegmentType;
    }

    public void setSegmentType(int segmentType) {
        mSegmentType = segmentType;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public long getRecvLength() {
        return mRecvLength;
    }

    public void increaseRecvLength(long len) {
        mRecvLength += len;
    }

    public long getWroteLength() {
        return mWroteLength;
    }

    public void increaseWroteLength(long len) {
        mWroteLength += len;
    }

    /**
     * 第一次从断点记录中读出分片；再次开始（暂停后继续、重试）时沿用内存中的分片，只算已写入的数据。
     */
    public void init(SegmentRecordFile.ISegmentRecordFileReader reader, String directory, String fileName) {
        mReader = reader;
        mTargetFile = new File(directory, fileName);
        if (!mInited) {
            mInited = true;
            mSegments.clear();
            SegmentRecordFile record = reader != null ? reader.read() : null;
            if (record != null) {
                mContentLength = record.contentLength;
                mSegmentType = record.segmentType;
                for (long[] saved : record.segments) {
                    Segment segment = new Segment(saved[0], saved[1]);
                    segment.increaseWroteLen(saved[2]);
                    mSegments.add(segment);
                }
            }
            DownloadLog.i("[Segmentation] init " + fileName + " record:" + (record != null)
                    + " segments:" + mSegments);
        }
        mRecvLength = 0;
        mWroteLength = 0;
        for (Segment segment : mSegments) {
            segment.resetRecvToWrote();
            segment.setState(segment.isComplete() ? Segment.State.SUCCESS : Segment.State.IDLE);
            mRecvLength += segment.getRecvLen();
            mWroteLength += segment.getWroteLen();
        }
    }

    /**
     * 从头下载：已有的文件内容作废，文件截为空，免得旧的较长内容留在新文件末尾
     */
    public void reset() {
        if (mTargetFile != null && mTargetFile.isFile()) {
            try (RandomAccessFile file = new RandomAccessFile(mTargetFile, "rw")) {
                file.setLength(0);
            } catch (IOException e) {
                DownloadLog.w("[Segmentation] truncate failed:" + e);
            }
        }
        mSegments.clear();
        mSegmentType = 0;
        mContentLength = -1;
        mRecvLength = 0;
        mWroteLength = 0;
    }

    /**
     * 依次给出：未开始的分片、没有分片覆盖的区间、从进行中的分片切出的新分片（只在支持断点时）。
     */
    public Segment nextSegment(int currentCount, int maxCount, int speed) {
        Segment next = null;
        for (Segment segment : mSegments) {
            if (segment.getState() == Segment.State.IDLE && !segment.isComplete()) {
                next = segment;
                break;
            }
        }
        if (next == null && mSegments.isEmpty()) {
            next = new Segment(0, mContentLength > 0 ? mContentLength - 1 : -1);
            mSegments.add(next);
        }
        if (next == null && mSegmentType == 1 && mContentLength > 0) {
            next = findGap();
            if (next == null && currentCount < maxCount) {
                next = strategy().split(mSegments, speed);
            }
            if (next != null) {
                mSegments.add(next);
            }
        }
        if (next != null) {
            next.setState(Segment.State.PENDING);
            DownloadLog.i("[Segmentation] next segment:" + next);
        }
        return next;
    }

    private Segment findGap() {
        List<Segment> sorted = new ArrayList<>(mSegments);
        Collections.sort(sorted, new Comparator<Segment>() {
            @Override
            public int compare(Segment a, Segment b) {
                return Long.compare(a.getRangeStart(), b.getRangeStart());
            }
        });
        long pos = 0;
        for (Segment segment : sorted) {
            if (segment.getRangeStart() > pos) {
                return new Segment(pos, segment.getRangeStart() - 1);
            }
            long end = segment.getRangeEnd() < 0 ? mContentLength - 1 : segment.getRangeEnd();
            pos = Math.max(pos, end + 1);
        }
        return pos < mContentLength ? new Segment(pos, mContentLength - 1) : null;
    }

    /**
     * 新分片收到第一块数据：它所在的分片改为在它之前结束（放入 fallbacks）；
     * 若那个分片已经收过了新分片的起点，新分片作废并返回 false。
     */
    public boolean handleSegmentStart(Segment segment, List<Segment> fallbacks) {
        long start = segment.getRangeStart();
        for (Segment other : mSegments) {
            if (other == segment || other.getRangeStart() >= start
                    || (other.getRangeEnd() >= 0 && other.getRangeEnd() < start)) {
                continue;
            }
            if (other.getRequestRangeStart() > start) {
                DownloadLog.i("[Segmentation] drop " + segment + " covered by " + other);
                mSegments.remove(segment);
                return false;
            }
            other.setRangeEnd(start - 1);
            fallbacks.add(other);
        }
        return true;
    }

    /**
     * @return false 表示分片其实已收完，这次失败不算
     */
    public boolean handleSegmentFail(Segment segment) {
        if (segment.getRangeEnd() >= 0 && segment.getRecvLen() >= segment.rangeLength()) {
            return false;
        }
        segment.setState(Segment.State.FAILED);
        return true;
    }

    public boolean isWroteComplete() {
        return mContentLength > 0 && mWroteLength >= mContentLength;
    }

    public boolean isAllScheduledSegmentSuccess() {
        for (Segment segment : mSegments) {
            if (segment.getState() != Segment.State.SUCCESS && !segment.isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 长度未知又不支持断点时，已收到的数据无从接续，不再重试
     */
    public boolean isSupportRetry() {
        return mSegmentType == 1 || mContentLength > 0 || mRecvLength == 0;
    }

    /**
     * 记录在文件线程中按顺序写入；newThread 为 false 时最多每秒写一次。
     */
    public void saveToRecordFile(boolean newThread) {
        if (mReader == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!newThread && now - mLastSaveTime < SAVE_INTERVAL_MILLS) {
            return;
        }
        mLastSaveTime = now;
        final SegmentRecordFile record = new SegmentRecordFile();
        record.contentLength = mContentLength;
        record.segmentType = mSegmentType;
        for (Segment segment : mSegments) {
            record.segments.add(new long[]{segment.getRangeStart(), segment.getRangeEnd(), segment.getWroteLen()});
        }
        final String path = mReader.getRecordFilePath();
        DownloadThreadManager.getInstance().runInFileThread(new Runnable() {
            @Override
            public void run() {
                synchronized (RECORD_LOCK) {
                    try {
                        record.writeTo(path);
                    } catch (IOException e) {
                        DownloadLog.w("[Segmentation] save record failed:" + e);
                    }
                }
            }
        });
    }

    public void deleteRecordFile() {
        if (mReader == null) {
            return;
        }
        final String path = mReader.getRecordFilePath();
        DownloadThreadManager.getInstance().runInFileThread(new Runnable() {
            @Override
            public void run() {
                synchronized (RECORD_LOCK) {
                    new File(path).delete();
                }
            }
        });
    }
}
