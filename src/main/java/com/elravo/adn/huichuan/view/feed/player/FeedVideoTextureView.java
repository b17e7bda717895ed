/*
 * Provides a TextureView that owns a MediaPlayer and is also its render target, implementing
 * VideoPlayer for FeedVideoController. Each MediaPlayer listener event is forwarded to one
 * PlayerCallback. Two flags hold the state: prepared is set in onPrepared and cleared by setPath
 * and stop, and guards isPlaying and start. playWhenReady decides whether onPrepared starts
 * playback at once. The normal path is setPath, then prepareAsync, then onPrepared, which
 * auto-starts while playWhenReady holds. The surface listener gives the player a Surface when the
 * texture becomes available and releases it when the texture is destroyed.
 */
package com.elravo.adn.huichuan.view.feed.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * 视频播放view Provide {@link TextureView} to render video
 */

public class FeedVideoTextureView extends TextureView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        VideoPlayer {
    private static final String TAG = "NoahSDKHCFeedVideoView";

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    PlayerCallback playCallback;
    /**
     * True by default, so the first prepared source starts playing without an explicit start call.
     */
    private boolean playWhenReady = true;


    public FeedVideoTextureView(Context context) {
        super(context);
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } catch (Exception e) {
            Log.e(TAG, "createMediaPlayer exp : " + e.getMessage());
        }
        // Video can only be drawn after onSurfaceTextureAvailable hands this view's texture to the
        // player.
        setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public void setPlayCallback(PlayerCallback playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public boolean isPlaying() {
        // Reports false until onPrepared, which avoids querying an unprepared player.
        if (prepared) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playCallback != null) {
            playCallback.onCompletion();
        }
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playCallback != null) {
            return playCallback.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (playCallback != null) {
            return playCallback.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The callback runs before prepared is set, so isPlaying still returns false inside it.
        if (playCallback != null) {
            playCallback.onPrepared();
        }
        prepared = true;

        // pause, stop and release clear the flag, so a prepare that finishes after them does not
        // start playback.
        if(playWhenReady){
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "onPrepared startAd exp : " + e.getMessage());
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (playCallback != null) {
            playCallback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void seekTo(int millis) {
        Log.i(TAG, "seekTo : " + millis);
        mediaPlayer.seekTo(millis);
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            // The flag is set so that onPrepared starts playback if it runs after prepare.
            // Failures are only printed, for example when prepare is called in a state MediaPlayer
            // rejects.
            playWhenReady = true;
            try {
                mediaPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {
        // Clearing the flag here keeps a pending prepare from auto-starting after a pause.
        playWhenReady = false;
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        playWhenReady = false;
        // With prepared cleared, a later start goes through prepare again, which MediaPlayer
        // allows from the stopped state.
        prepared = false;
        mediaPlayer.stop();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        mediaPlayer.release();
        // Removing the listener keeps later surface events from reaching the released player.
        setSurfaceTextureListener(null);

        playWhenReady = false;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setPath(String path) {
        Log.i(TAG, "player setDataSource, path = " + path);
        // reset returns the player to the idle state that setDataSource requires. Clearing
        // prepared makes isPlaying report false until the new source's onPrepared.
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous; playback starts later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Only IOException is handled here; other exceptions propagate to the caller, where
            // FeedVideoController.prepareDataSource catches them.
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void setVolume(int left, int right) {
        mediaPlayer.setVolume(left, right);
    }

    @Override
    public View createVideoView(int viewWidth, int viewHeight, int scaleType) {
        // This same TextureView is the render target.
        return this;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if(playCallback!=null){
            playCallback.onBufferingUpdate(percent);
        }
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        // Kept so the Surface wrapping the texture can be released when the texture is destroyed.
        private Surface surface;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            try {
                surface = new Surface(surfaceTexture);

                // Gives the player the texture to draw decoded frames into.
                mediaPlayer.setSurface(surface);
            } catch (IllegalStateException e) {
                Log.e(TAG, "onSurfaceTextureAvailable setSurface exp : " + e.getMessage());
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if(playCallback!=null){
                // The controller is told about the stop before the surface is released.
                playCallback.onStop();
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            if(playCallback!=null){
                // Runs on every texture update, that is each drawn frame, and is forwarded as
                // onRelease.
                playCallback.onRelease();
            }
        }
    };

}
