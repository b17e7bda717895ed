/*
 * Download handler that creates a VoiceDownloadProcessor bound to itself and forwards every
 * startDownload call to it. The processor later calls back into this handler's download method
 * once for each chapter it starts.
 */
package com.norveza.y4.voice;

import android.content.Context;

import com.norveza.y4.download.BaseDownloadHandler;
import com.norveza.y4.download.BaseVoiceDownloader;
import com.norveza.y4.d.download.ChapterDownloadParams;
import com.norveza.y4.d.download.DownloadCallback;

/**
 * 听书语音下载适配器，将下载请求交给 VoiceDownloadProcessor 处理
 */
public class VoiceDownloadAdapter extends BaseDownloadHandler {

    private BaseVoiceDownloader processor;

    public VoiceDownloadAdapter(Context context) {
        processor = new VoiceDownloadProcessor(context, this);
    }

    /**
     * 交由处理器触发下载
     */
    @Override
    public void startDownload(ChapterDownloadParams params, DownloadCallback callback) {
        processor.download(params, callback);
    }
}
