package com.uc.browser.download.downloader.impl;

/**
 * 新建 worker 时的选项
 */
public class DownloadWorkerCreateParams implements Cloneable {
    public boolean isUseOriginalUrl = false;
    public boolean isUseReferrer = true;
    public boolean isUseProxy = true;

    @Override
    public DownloadWorkerCreateParams clone() {
        try {
            return (DownloadWorkerCreateParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
