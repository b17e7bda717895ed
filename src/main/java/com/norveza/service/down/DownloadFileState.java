/*
 * Mutable progress record for one download, shared by reference: its DownloadTask writes it on the
 * worker thread and listeners read it.
 */
package com.norveza.service.down;

/**
 *       下载文件状态
 */
public class DownloadFileState {

    public DownloadFileState(String uniqueKey, String url) {
        this.uniqueKey = uniqueKey;
        this.url = url;
    }

    public int state = -100; // 没有动作的初始状态
    public String message;

    public long totalLength = 0;
    public long downloadLength = 0;
    /**
     * Fraction from 0 to 1, downloadLength divided by totalLength; e.g. 250 of 1000 bytes gives
     * 0.25.
     */
    public float percent = 0;

    private String uniqueKey;
    private String url;

    @Override
    public String toString() {
        return "DownLoadFileState{" +
                "uniqueKey='" + uniqueKey + '\'' +
                ", url='" + url + '\'' +
                ", state=" + state +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", percent=" + percent +
                '}';
    }
}
