package com.bravadex.android.audio.state;

import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.service.VoicePlaybackListener;

/**
 * 已关闭: 播放时从头开始
 */
public class CloseState extends PlayerState {

    @Override
    public StateEnum getState() {
        return StateEnum.CLOSE;
    }

    @Override
    public void play(VoicePlaybackListener listener, VoicePageContentData contentData) {
        listener.setPlayState(new PlayState());
        listener.onPlayStart(contentData);
    }

    @Override
    public void pause(VoicePlaybackListener listener) {
    }

    @Override
    public void stop(VoicePlaybackListener listener) {
    }
}
