package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * 书券页顶部横幅
 */
public class DouTicketBanner implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String bannerUrl;
    private String bannerJumpUrl;

    public String getTitle() {
        return title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerJumpUrl() {
        return bannerJumpUrl;
    }
}
