/*
 * Runnable base that carries a ChapterDownloadInfo, set through setDownloadBean, for subclasses;
 * its own run does nothing.
 */
package com.norveza.y4.download;

import com.norveza.y4.d.db.ChapterDownloadInfo;

public class DownloadRunnable implements Runnable{

    protected ChapterDownloadInfo downloadBean;

    public void setDownloadBean(ChapterDownloadInfo downloadBean) {
        this.downloadBean = downloadBean;
    }

    @Override
    public void run() {
    }
}
