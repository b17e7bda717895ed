package com.bravadex.android.audio.state;

import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.service.VoicePlaybackListener;

/**
 * 暂停: 播放时从暂停处继续
 */
public class PauseState extends PlayerState {

    @Override
    public StateEnum getState() {
        return StateEnum.PAUSE;
    }

    @Override
    public void play(VoicePlaybackListener listener, VoicePageContentData contentData) {
        listener.setPlayState(new PlayState());
        listener.onResume();
    }

    @Override
    public void pause(VoicePlaybackListener listener) {
    }
}
