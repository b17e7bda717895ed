package com.norveza.operation.beans;

/**
 * 免广告时阅读页 banner 广告位的占位图（NorvezaReaderBannerPlaceHolderInfo）
 */
public class FreeAdBannerAdPlaceHolder {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
