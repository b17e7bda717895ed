package com.bravadex.android.audio.listener;

import com.bravadex.android.audio.bean.VoiceProgressBean;

/**
 * Control-side callbacks for listening mode: chapter navigation, service lifecycle, progress
 * refresh and bookmarks. Several share names and parameters with VoicePlayerListener, so one
 * object can relay player events here. Unlike most methods, checkSampleChapterWhenEnd and
 * onTimeRun return a boolean.
 */
public interface VoiceControlListener {
    /**
     * 检查章尾是否有免费试听，并弹框
     *
     * @return false: 无试听 true: 有且已弹框
     */
    boolean checkSampleChapterWhenEnd();

    /**
     * 关闭听书
     */
    void closeVoiceMode();

    /**
     * 是否当前章节加载报错了
     */
    boolean isChapterLoadError();

    /**
     * 是否第一章
     */
    boolean isFirstChapter();

    /**
     * 是否最后一章
     */
    boolean isLastChapter();

    /**
     * 是否章节信息加载中
     */
    boolean isLoadingChapterInfo();

    /**
     * 下一章
     */
    void loadNextChapter();

    /**
     * 上一章
     */
    void loadPreChapter();

    /**
     * 播放音频开始
     *
     * @param local 是否是本地文件播放
     */
    void onAudioStart(boolean local);

    /**
     * 播放音频开始失败
     *
     * @param local 是否是本地文件播放
     */
    void onAudioStop(boolean local);

    /**
     * 当前播放状态变化回调
     */
    void onCurPlayStateChanged();

    /**
     * 播放本地文件错误
     */
    void onLocalFilePlayError();

    /**
     * 刷新缓存百分比
     */
    void onRefreshBufferProgress(VoiceProgressBean bean);

    /**
     * 刷新播放进度
     */
    void onRefreshProgress(VoiceProgressBean bean, boolean isLocal);

    /**
     * 拖动进度完成回调
     */
    void onSeekLoadingComplete();

    /**
     * 拖动开始回调
     */
    void onSeekLoadingStart();

    /**
     * 播放服务连接成功回调
     */
    void onServiceBinded();

    /**
     * 播放服务停止回调
     *
     * @param onExit 是否退出
     */
    void onServiceStop(boolean onExit);

    /**
     * 计时更新
     *
     * @param remaining 剩余时间
     * @param total     总时间
     */
    boolean onTimeRun(int remaining, int total);

    /**
     * 音频链接为空
     */
    void onUrlEmpty(boolean isEmpty);

    /**
     * 在线播放未回调
     */
    void onUrlNotArrived();

    /**
     * 打开阅读页面
     */
    void openReadActivity();

    /**
     * 保存书签
     */
    void saveBookmark();
}
