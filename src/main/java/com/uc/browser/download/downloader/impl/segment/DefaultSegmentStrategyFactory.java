package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadEnvironment;

import java.util.List;

/**
 * 默认分片策略：把剩余最多的进行中分片从剩余部分的中间切开，每片不少于 MIN_SEGMENT_SIZE
 */
public class DefaultSegmentStrategyFactory implements DownloadEnvironment.SegmentStrategyFactory {
    public static final long MIN_SEGMENT_SIZE = 256 * 1024;

    private static final ISegmentStrategy DEFAULT = new ISegmentStrategy() {
        @Override
        public Segment split(List<Segment> segments, int speed) {
            Segment target = null;
            long targetStart = 0;
            long targetRemain = 0;
            for (Segment segment : segments) {
                Segment.State state = segment.getState();
                if (segment.getRangeEnd() < 0
                        || (state != Segment.State.PENDING && state != Segment.State.RECEIVING)) {
                    continue;
                }
                long start = segment.getRequestRangeStart();
                long end = segment.getRangeEnd();
                // 已经切出去但还没开始的部分不算在内
                for (Segment other : segments) {
                    if (other != segment && other.getRangeStart() > start && other.getRangeStart() <= end) {
                        end = other.getRangeStart() - 1;
                    }
                }
                long remain = end - start + 1;
                if (remain > targetRemain) {
                    target = segment;
                    targetStart = start;
                    targetRemain = remain;
                }
            }
            if (target == null || targetRemain < MIN_SEGMENT_SIZE * 2) {
                return null;
            }
            long splitStart = targetStart + targetRemain / 2;
            return new Segment(splitStart, targetStart + targetRemain - 1);
        }
    };

    @Override
    public ISegmentStrategy createSegmentStrategy(int type) {
        return DEFAULT;
    }

    @Override
    public ISegmentStrategy defaultSegmentStrategy() {
        return DEFAULT;
    }
}
