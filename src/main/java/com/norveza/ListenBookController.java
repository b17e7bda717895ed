/*
 * Contract for a listening screen's controller. It covers chapter position and navigation,
 * play/pause and seek tracking, bookmarking and opening the reader, speaker and speed changes, a
 * countdown timer, and speaker downloads that report through OnSpeakerDownloadListener.
 */
package com.norveza;

import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.norveza.bean.ListenBookInfo;

public interface ListenBookController {
    boolean isLastChapter();
    boolean isFirstChapter();
    void onClickBack();
    void onPreChapter();
    void onNextChapter();
    int getCurrentChapterIndex();
    void jumpSpecificChapter(int index);
    void switchPlayState();
    void onStartTrack();
    void addBookMarkInfo();
    void onStopTrack();
    void gotoReaderPage(final ListenBookInfo listenBookInfo);
    void changeAudioSpeaker(final String type);
    void changeAudioSpeed(float speed);
    void trackProgress(int time);
    void startCountDownTime(int mode,int from);
    void stopCountDownTime(int stopCause,boolean showListener);
    void startDownloadSpeaker(SpeakerInfo speakerInfo, OnSpeakerDownloadListener listener);

}
