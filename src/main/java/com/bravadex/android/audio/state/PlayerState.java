package com.bravadex.android.audio.state;

import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.service.VoicePlaybackListener;

/**
 * 播放状态对象: 每个状态决定播放、暂停、停止时如何转到下一状态
 */
public abstract class PlayerState {

    public abstract StateEnum getState();

    public abstract void play(VoicePlaybackListener listener, VoicePageContentData contentData);

    public abstract void pause(VoicePlaybackListener listener);

    public void stop(VoicePlaybackListener listener) {
        listener.setPlayState(new CloseState());
        listener.onClose();
    }
}
