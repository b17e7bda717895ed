package com.bravadex.android.audio.listener;

import com.bravadex.android.audio.bean.VoiceProgressBean;

/**
 * Player-side events. The start and stop callbacks carry a flag, so handlers can
 * tell local-file playback from online streaming.
 */
public interface VoicePlayerListener {
    /**
     * 播放进度变化
     */
    void initVoiceProgressInfo(VoiceProgressBean progress, boolean resetSeek);

    /**
     * 章节播放完成
     */
    void onChapterComplete(boolean autoPlayNext);

    /**
     * 试听片段播放完成
     */
    void onSampleEnd(boolean hasNextSample);

    /**
     * 本地文件播放失败
     */
    void onLocalFilePlayError();

    /**
     * 播放音频前
     */
    void onAudioStart(boolean local);

    /**
     * 播放音频中异常
     */
    void onAudioStop(boolean local);

    /**
     * 播放器完成初始化
     */
    void onInitFinished(long duration);

    /**
     * Called when playback ends. The caller decides what cost means and its unit.
     */
    void onPlayEnd(long cost);

    /**
     * 拖动进度完成回调
     */
    void onSeekLoadingComplete();

    /**
     * 拖动开始回调
     */
    void onSeekLoadingStart();

    /**
     * 音频链接为空
     */
    void onUrlNotArrived();

    /**
     * 弹出网络确认弹框
     */
    void showNetWorkConfirmDialog();

    /**
     * 播放错误
     */
    void onPlayError(boolean isDirectUrl, boolean isRetry, boolean isRetryUrl, int what, int extra, String errormessage);
}
