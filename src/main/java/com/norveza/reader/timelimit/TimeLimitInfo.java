package com.norveza.reader.timelimit;

/**
 * 限时免费信息：结束时间为 0 表示没有限时，状态 1 表示已结束
 */
public class TimeLimitInfo {

    private long endTime;
    private int status;

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }
}
