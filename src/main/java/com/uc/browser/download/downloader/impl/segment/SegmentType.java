package com.uc.browser.download.downloader.impl.segment;

/**
 * 分片类型：0 知道长度、未知是否支持断点；1 支持断点，可多片下载；3 不支持断点或长度未知，只能单片
 */
public class SegmentType {

    public static boolean canTranformTo(int currentType, boolean newPartial) {
        if (newPartial) {
            return currentType == 0;
        }
        return currentType == 0 || currentType == 1;
    }
}
