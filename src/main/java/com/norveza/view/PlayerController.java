/*
 * Declares the calls a player screen accepts, so playback code can push progress, loading, play
 * state, timer, speaker and title changes into it and read the seek bar's values back.
 */
package com.norveza.view;

public interface PlayerController {

    public void onPlayCompleted();

    public void setProgress(int progress);

    public void showLoading();

    public void setPlayState(int state);

    public int getSeekBarMax();

    public int getSeekBarProgress();

    public void setSecondaryProgress(int progress);

    public void onSpeakerSelected(String newSpeakerTag, String newSpeakerName);

    public void onStateChanged(int newState);

    public void onTimeRun(int totalSecondRun, int timeIndex);

    public void setMiddleTitle(String content);

    public boolean isLoading();
}
