package com.norveza.operation.beans;

import java.util.List;

/**
 * 词链运营资源（NorvezaBusinessWordBag）：更新时间、曝光和点击上报地址、词链列表
 */
public class WordLinkData {

    private long timestamp;
    private String exposureLink;
    private String clickLink;
    private List<WordLinkItem> list;

    public long getTimestamp() {
        return timestamp;
    }

    public String getExposureLink() {
        return exposureLink;
    }

    public String getClickLink() {
        return clickLink;
    }

    public List<WordLinkItem> getList() {
        return list;
    }
}
