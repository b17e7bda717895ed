package com.bravadex.android.readtts.tts;

import com.bravadex.android.readtts.exception.TtsException;

/**
 * 播放器事件回调
 */
public interface TtsPlayerListener {

    void onStart();

    void onResume();

    void onPause();

    void onError(TtsException e);

    void onException(TtsException e);

    void onComplete();
}
