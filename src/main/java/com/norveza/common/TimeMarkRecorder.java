/*
 * Collects millisecond wall-clock timestamps with labels in two parallel lists. start and mark
 * each append one entry to both, so index i in one list pairs with index i in the other. The lists
 * are not synchronized.
 */
package com.norveza.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间标记记录器
 *
 * 用于记录方法执行的时间节点及其名称。
 */
public class TimeMarkRecorder {

    private List<Long> timestamps;

    private List<String> labels;

    public TimeMarkRecorder() {
        this.timestamps = new ArrayList<>();
        this.labels = new ArrayList<>();
    }

    /**
     * 记录起始时间点
     */
    public void start() {
        record("start", now());
    }

    /**
     * 添加一个时间标记
     *
     * @param label 标记名称
     */
    public void mark(String label) {
        record(label, now());
    }

    private void record(String label, long timestamp) {
        timestamps.add(timestamp);
        // A null label becomes "mark_" plus the timestamp, for example "mark_12345".
        labels.add(label == null ? "mark_" + timestamp : label);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * 遍历已记录的时间标记，读取相邻标记的时间值（结果未被使用）
     */
    public void computeIntervals() {
        if (timestamps == null || labels == null) {
            return;
        }

        int markCount = timestamps.size();
        int labelCount = labels.size();

        if (markCount > 0 && labelCount > 0) {
            // The bound takes the shorter list, so indexes stay in range even if the two lists
            // differ in size.
            for (int i = 0; i < markCount && i < labelCount; i++) {
                if (i == 0) {
                    timestamps.get(i).longValue();
                } else {
                    timestamps.get(i).longValue();
                    timestamps.get(i - 1).longValue();
                }
            }
        }
    }
}
