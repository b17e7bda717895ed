/*
 * Download task that passes its downloadBean, when non-null, to
 * VoiceFileUtil.handleDownloadComplete.
 */
package com.norveza.y4.voice;

import com.norveza.y4.download.DownloadRunnable;

/**
 * 处理语音下载完成的任务
 */
public class CleanVoiceTask extends DownloadRunnable {

    @Override
    public void run() {
        if (downloadBean != null) {
            VoiceFileUtil.handleDownloadComplete(downloadBean);
        }
    }
}
