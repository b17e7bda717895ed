/*
 * Wraps a VideoPlayer, here a FeedVideoTextureView, keeps its own coarse status code and forwards
 * player events to one VideoStateListener. Public controls call the player, catch
 * IllegalStateException, update status and start or stop a progress timer. The timer posts
 * onProgress every 500 ms until status becomes paused, stopped or completed. Player callbacks also
 * move status: onPrepared to playing, onCompletion to completed and onError to idle. The status is
 * tracked here rather than read from the player, so getStatus and isPaused reflect the last call
 * or event, while isPlaying asks the player.
 */
package com.elravo.adn.huichuan.view.feed.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elravo.sdk.util.ThreadUtil;

public class FeedVideoController implements PlayerCallback {
    private static final String TAG = "NoahSDKHCFeedVideoView";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_COMPLETED = 4;
    private VideoStateListener callback;
    private VideoPlayer videoPlayer;
    private int status = STATE_IDLE;
    /**
     * Each run reports progress and reposts itself after 500 ms unless status is paused, stopped
     * or completed, so it keeps running in idle and playing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onProgress();
            }
            if(status!= STATE_PAUSED && status != STATE_STOPPED && status != STATE_COMPLETED){
                ThreadUtil.postDelayed(2, this, 500);
            }
        }
    };

    public FeedVideoController(Context context){
        initPlayer(context);
    }

    private void initPlayer(Context context){
        // The player view is built on the application context, not on the context passed in.
        videoPlayer = new FeedVideoTextureView(context.getApplicationContext());
        videoPlayer.setPlayCallback(this);
    }

    //每个player自己的render view
    public View createVideoView(int viewWidth, int viewHeight, int scaleType){
        // The returned view is where the video is drawn, so the caller must add it to its layout
        // for frames to appear.
        return videoPlayer.createVideoView(viewWidth, viewHeight, scaleType);
    }

    private void stopProgressTimer() {
        ThreadUtil.removeCallbacks(progressRunnable);
    }

    private void startProgressTimer() {
        // Any earlier chain is removed first, so only one progress loop runs at a time.
        stopProgressTimer();
        ThreadUtil.post(2, progressRunnable);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onCompletion() {
        // Status is set before the listener runs, so getStatus already reports completed inside
        // onCompletion.
        status = STATE_COMPLETED;
        stopProgressTimer();
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        status = STATE_IDLE;
        stopProgressTimer();
        if (callback != null) {
            return callback.onError(what, extra);
        }
        // With no listener, true is returned to MediaPlayer, which means the error counts as
        // handled and no completion callback follows.
        return true;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        Log.i(TAG, "onInfo what:" + what + " status:" + status);
        if (callback != null) {
            return callback.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {

    }

    @Override
    public void onPrepared() {
        // The texture view starts playback itself on prepare when playWhenReady is set, so
        // prepared is treated as playing.
        status = STATE_PLAYING;
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onStop(){
        if(callback!=null){
            callback.onStop();
        }
    }

    @Override
    public void onRelease(){
        if(callback!=null){
            callback.onRelease();
        }
        // The texture view calls this on every surface texture update, so each new frame restarts
        // the progress timer. Progress keeps coming while frames are drawn, even after the timer
        // stopped itself.
        startProgressTimer();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }


    public void seekTo(int millis) {
        try {
            Log.i(TAG, "seekTo : " + millis);
            videoPlayer.seekTo(millis);
        } catch (IllegalStateException e) {
            Log.e(TAG, "seekTo exp : " + e.getMessage());
        }
    }

    public void reset(){
        try {
            Log.i(TAG, "reset ");
            videoPlayer.reset();
        } catch (IllegalStateException e) {
            Log.e(TAG, "reset exp : " + e.getMessage());
        }
    }

    public void setCallback(VideoStateListener listener) {
        callback = listener;
    }

    public boolean play() {
        try {
            // An already playing player returns true without setting status or sending onStart
            // again.
            if (videoPlayer.isPlaying()) {
                Log.i(TAG, "startAd but is playing, return.");
                return true;
            }
            // If the player is not prepared yet, start prepares it synchronously instead of
            // playing at once.
            videoPlayer.start();
            status= STATE_PLAYING;

            Log.i(TAG, "startAd play called ");
            startProgressTimer();
            if (callback != null) {
                callback.onStart();

            }
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "startAd exp : " + e.getMessage());
            return false;
        }
    }

    public void setDataSource(String path) {
        // A null or empty path only logs, leaving the current source and player state untouched.
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "invalidate file path, set data source failed");
        } else {
            prepareDataSource(path);
        }
    }

    public boolean pause() {
        try {
            videoPlayer.pause();
            // Status changes only if pause did not throw; on failure it keeps its previous value
            // and false is returned.
            status= STATE_PAUSED;
            stopProgressTimer();
            Log.i(TAG, "pauseAd play");

            if (callback != null) {
                callback.onPause();
            }
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "Player pauseAd IllegalStateException");
            return false;
        }
    }

    public int getCurrentPosition() {
        int pos = 0;
        try {
            pos = videoPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.e(TAG, "getCurrentPosition IllegalStateException");
        }
        return pos;
    }

    public boolean stop() {
        try {
            videoPlayer.stop();
            status= STATE_STOPPED;
            stopProgressTimer();
            Log.i(TAG, "stop play");
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "Player stop IllegalStateException");
            return false;
        }
    }

    /**
     * Status returns to idle whether or not release throws; the timer is stopped only when it does
     * not throw.
     */
    public void release() {
        try {
            videoPlayer.release();
            stopProgressTimer();
        } catch (IllegalStateException e) {
            Log.e(TAG, "player release IllegalStateException");
        }
        status = STATE_IDLE;
        Log.i(TAG, "player release called");
    }

    public int getDuration() {
        // 0 is returned when the player rejects the query in its current state.
        int duration = 0;
        try {
            duration = videoPlayer.getDuration();
        } catch (IllegalStateException e) {
            Log.e(TAG, "getDuration IllegalStateException");
        }
        return duration;
    }

    public boolean isPlaying(){
        // The player reports false until it has been prepared.
        return videoPlayer.isPlaying();
    }

    public boolean isPaused(){
        return status == STATE_PAUSED;
    }

    private void prepareDataSource(String path) {
        try {
            Log.i(TAG, "player setDataSource, path = " + path);

            //视频url变更，需要重置播放器
            videoPlayer.reset();
            videoPlayer.setPath(path);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Log.e(TAG, "Player setDataSource failed ");
        }
    }

    public boolean setMuted(boolean mute) {
        try {
            if (!mute) {
                videoPlayer.setVolume(1, 1);
            } else {
                videoPlayer.setVolume(0, 0);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "setVolume IllegalStateException");
        }

        // Returns the requested mute flag, not whether setting the volume worked.
        return mute;
    }


    /**
     * Receives every player event forwarded by the controller. The boolean results of onError and
     * onInfo are handed back to MediaPlayer.
     */
    public interface VideoStateListener {
        void onPrepared();

        void onStart();

        void onStop();

        void onProgress();

        void onCompletion();

        void onPause();

        void onRelease();

        void onBufferingUpdate(int percent);

        boolean onError(int what, int extra);

        boolean onInfo(int what, int extra);
    }

}
