package com.norveza.operation.beans;

/**
 * 免广告时阅读页信息流广告位的占位图（NorvezaReaderAdPlaceHolderInfo）
 */
public class FreeAdAdPlaceHolder {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
