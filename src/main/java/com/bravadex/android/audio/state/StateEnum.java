package com.bravadex.android.audio.state;

/**
 * 播放状态
 */
public enum StateEnum {
    PLAY,
    PAUSE,
    CLOSE
}
