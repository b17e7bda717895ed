package com.uc.browser.download.downloader.impl.segment;

/**
 * 文件中的一段 [rangeStart, rangeEnd]，rangeEnd < 0 表示到文件末尾
 */
public class Segment {
    public enum State {
        IDLE,
        PENDING,
        RECEIVING,
        SUCCESS,
        FAILED
    }

    private final long mRangeStart;
    private long mRangeEnd;
    private long mRecvLen;
    private long mWroteLen;
    private boolean mUseRangeHeader = true;
    private State mState = State.IDLE;

    public Segment(long rangeStart, long rangeEnd) {
        mRangeStart = rangeStart;
        mRangeEnd = rangeEnd;
    }

    public long getRangeStart() {
        return mRangeStart;
    }

    public long getRangeEnd() {
        return mRangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        mRangeEnd = rangeEnd;
    }

    /**
     * 下次请求从已收到的数据之后开始
     */
    public long getRequestRangeStart() {
        return mRangeStart + mRecvLen;
    }

    /**
     * 分片总长度，未知结尾时为 -1
     */
    public long rangeLength() {
        return mRangeEnd < 0 ? -1 : mRangeEnd - mRangeStart + 1;
    }

    public boolean useRangeHeader() {
        return mUseRangeHeader;
    }

    public void setUseRangeHeader(boolean useRangeHeader) {
        mUseRangeHeader = useRangeHeader;
    }

    public long getRecvLen() {
        return mRecvLen;
    }

    public void increaseRecvLen(long len) {
        mRecvLen += len;
    }

    public long getWroteLen() {
        return mWroteLen;
    }

    public void increaseWroteLen(long len) {
        mWroteLen += len;
    }

    /**
     * 重新开始时只算已写入文件的数据
     */
    void resetRecvToWrote() {
        mRecvLen = mWroteLen;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public boolean isComplete() {
        return mRangeEnd >= 0 && mWroteLen >= rangeLength();
    }

    /**
     * 连接已收完：分片在已收到的数据处结束，返回因此少掉的长度
     */
    public long markAsRecvComplete() {
        long delta = mRangeEnd < 0 ? 0 : rangeLength() - mRecvLen;
        mRangeEnd = mRangeStart + mRecvLen - 1;
        return delta > 0 ? delta : 0;
    }

    @Override
    public String toString() {
        return "[" + mRangeStart + "-" + mRangeEnd + " recv:" + mRecvLen + " wrote:" + mWroteLen
                + " " + mState + "]";
    }
}
