package com.bravadex.android.audio.listener;

import com.bravadex.android.audio.bean.VoiceProgressBean;

/**
 * Player-side events. onProgress and the start and stop callbacks carry a flag, so handlers can
 * tell local-file playback from online streaming.
 */
public interface VoicePlayerListener {
    /**
     * 播放进度变化
     */
    void onProgress(VoiceProgressBean progress, boolean isLocalFile);

    /**
     * 播放状态变化回调
     *
     * @param isPlaying      是否正在播放
     * @param isPlayerActive 是否PLAY_WHEN_READY
     * @param isLoading      是否加载中
     * @param status         播放状态
     * @param bufferPercent  缓冲百分比
     * @param lastPosition   上次播放进度
     */
    void onStateChanged(boolean isPlaying, boolean isPlayerActive, boolean isLoading,
                        int status, int bufferPercent, String lastPosition);

    /**
     * 检测当前是否正在播放
     */
    void onPlayingChanged(boolean isPlaying);

    /**
     * 缓冲状态改变回调
     */
    void onBufferingChanged(boolean isBuffering);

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
    void onPlayError();
}
