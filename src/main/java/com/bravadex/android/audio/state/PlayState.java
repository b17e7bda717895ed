package com.bravadex.android.audio.state;

import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.service.VoicePlaybackListener;

/**
 * 播放中
 */
public class PlayState extends PlayerState {

    @Override
    public StateEnum getState() {
        return StateEnum.PLAY;
    }

    @Override
    public void play(VoicePlaybackListener listener, VoicePageContentData contentData) {
        listener.onPlayStart(contentData);
    }

    @Override
    public void pause(VoicePlaybackListener listener) {
        listener.setPlayState(new PauseState());
        listener.onPause();
    }
}
