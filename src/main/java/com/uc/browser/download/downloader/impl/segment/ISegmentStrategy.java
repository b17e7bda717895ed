package com.uc.browser.download.downloader.impl.segment;

import java.util.List;

/**
 * 决定何时从正在下载的分片中再切出一片
 */
public interface ISegmentStrategy {
    /**
     * @return 新的分片，不可再分时返回 null
     */
    Segment split(List<Segment> segments, int speed);
}
