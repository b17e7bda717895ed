/*
 * Callbacks for playback start, pause, resume and stop, and for changes of speed, speaker, or the
 * book and chapter being played.
 */
package com.norveza;

public interface PlayerStateListener {
    void onPlayStart();
    void onPlayPause();
    void onPlayResume();
    void onPlayStop();
    void setSpeed(float speed);
    void onBookChanged(String bookId, String chapterId);
    void setSpeaker(String speaker);
}
