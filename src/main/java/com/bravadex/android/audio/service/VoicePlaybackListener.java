/*
 * Declares the playback events BaseVoiceService implements (start, resume, pause, close, idle and
 * completion), plus setters for the current PlayerState and for enabling notifications.
 */
package com.bravadex.android.audio.service;

import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.state.PlayerState;

public interface VoicePlaybackListener {

    void setPlayState(PlayerState state);

    void onPlayStart(VoicePageContentData contentData);

    void onResume();

    void onPause();

    void onClose();

    void onIdle();

    boolean isPaused();

    void onPlayCompleted();

    void setNotificationEnabled(boolean enabled);
}
