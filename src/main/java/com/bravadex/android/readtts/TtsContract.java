/*
 * Defines the text-to-speech playback contract. TtsController is the command surface: play, pause,
 * resume and stop; stepping to the next or previous item and chapter; queueing; speaker, speed and
 * play mode. PlayGuard gives two yes/no checks, and PlayStateListener receives init, state,
 * progress, playing, buffering and mute changes. AlwaysAllowGuard and EmptyPlayStateListener are
 * ready-made defaults for the two callback types, and PlayState names the lifecycle stages a
 * controller reports.
 */
package com.bravadex.android.readtts;

import com.bravadex.android.readtts.speed.SpeedSetting;
import com.bravadex.android.readtts.bean.Speaker;
import com.bravadex.android.readtts.tts.TtsPlayer;

import java.util.List;

/**
 * TTS Contract
 */

public interface TtsContract {

    public interface TtsController {

        void stop();

        PlayState getPlayState();

        void play();

        void playNext();

        void playPrevious();

        void pause();

        void resume();

        void clearQueue();

        List<Speaker> getSpeakers();

        Speaker getSpeaker();

        void nextChapter();

        void previousChapter();

        void reload();

        void setPlayGuard(PlayGuard playGuard);

        void addPlayStateListener(PlayStateListener playStateListener);

        void setSpeaker(Speaker speaker);

        /**
         * Takes the TtsPlayer class to instantiate and its string parameters, along with a boolean
         * flag whose meaning is left to the implementation.
         */
        void init(Class<? extends TtsPlayer> cls, String[] params, boolean z);

        SpeedSetting setSpeedRate(float speedRate);

        void removePlayStateListener(PlayStateListener playStateListener);

        void destroy();

        void setPlayMode(int playMode);

        boolean isPlaying();

        void speak(String text);

        void speakQueued(String text);

        void setSpeed(float speed);
    }

    /**
     * Two yes/no checks, one for starting and one for continuing playback. Each receives a boolean
     * flag whose meaning the caller defines.
     */
    public interface PlayGuard {
        boolean canStart(boolean z);

        boolean canContinue(boolean z);
    }

    /**
     * Returns true from both checks whatever the flag, so it never blocks playback.
     */
    public static class AlwaysAllowGuard implements PlayGuard {
        @Override
        public boolean canStart(boolean z) {
            return true;
        }

        @Override
        public boolean canContinue(boolean z) {
            return true;
        }
    }

    public interface PlayStateListener {
        void onInit();

        /**
         * Receives both the previous and the new state, so a listener can react to a specific
         * transition such as PLAYING to PAUSE without tracking state itself.
         */
        void onPlayStateChanged(PlayState oldState, PlayState newState);

        /**
         * Progress arrives as a current position and a total rather than as a fraction.
         */
        void onProgressChanged(int current, int total);

        void onPlayingChanged(boolean isPlaying);

        void onBufferingChanged(boolean isBuffering);

        void onMuteChanged(boolean isMute);
    }

    /**
     * All six callbacks are empty, so a subclass overrides only the ones it needs.
     */
    public static class EmptyPlayStateListener implements PlayStateListener {
        @Override
        public void onInit() {
        }

        @Override
        public void onPlayStateChanged(PlayState oldState, PlayState newState) {
        }

        @Override
        public void onProgressChanged(int current, int total) {
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onBufferingChanged(boolean isBuffering) {
        }

        @Override
        public void onMuteChanged(boolean isMute) {
        }
    }

    public enum PlayState {
        NOT_INIT,
        IDLE,
        PLAYING,
        PAUSE,
        STOPPING,
        DESTROYED
    }

}
