/*
 * Android service built on BaseVoiceService that creates an AudioPlayerModel tied to itself when
 * the service starts. Binding hands out no binder interface. The notification, play-state and
 * completion hooks do nothing, and isPaused always reports false.
 */
package com.norveza.controller.voiceonline.service;

import android.content.Intent;
import android.os.IBinder;

import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.manager.VoiceNotificationManager;
import com.bravadex.android.audio.service.AudioPlayerModel;
import com.bravadex.android.audio.service.BaseVoiceService;
import com.bravadex.android.audio.state.PlayerState;

public class AudioOnlineService extends BaseVoiceService {

    private AudioPlayerModel voiceService;


    @Override
    public void onCreate() {
        super.onCreate();
        // Created after super.onCreate, so the base service is set up before the player model is
        // given this service.
        voiceService = new AudioPlayerModel(this);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null from onBind gives bind requests no interface, so clients cannot call into
        // this service through a binder.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (VoiceNotificationManager.getInstance().isShowing()) {
            VoicePageContentData contentData = pageContentData;
        }
        return super.onUnbind(intent);
    }


    @Override
    protected void showNotification() {

    }

    @Override
    public void setNotificationEnabled(boolean enable) {

    }

    @Override
    protected void cancelNotification() {

    }

    @Override
    public void setPlayState(PlayerState state) {

    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onPlayCompleted() {

    }
}
