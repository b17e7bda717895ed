/*
 * Drives a VideoPlayer that renders into a Flutter texture, and reports its events to Dart over a
 * PlayerEventChannel named by the texture id. Callers go through setDataSource, which registers
 * the player listeners and sets the url, then prepare, which builds a Surface and starts an
 * asynchronous load, then play or pause once the prepared listener has moved the state to
 * FINISH_LOAD. The playState field gates each operation; the public methods and the listener
 * callbacks together move it from NONE through LOADING and FINISH_LOAD to PLAYING, PAUSING or END,
 * through RESETTING while a url is reloaded, and to STOP or ERROR on release or failure. While
 * playing, a Timer sends the position every 100 ms.
 */
package com.norveza.plugins.sqplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.Surface;

import com.norveza.plugins.sqplayer.log.PlayerLog;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

class SqFlutterPlayer {
    private static final String TAG = "SqFlutterPlayer";
    private Context context;
    /**
     * A fresh Timer is created on each play, because a cancelled Timer cannot be scheduled again;
     * pause, completion, error, reset and stop cancel it.
     */
    private Timer progressTimer;
    private PlayerEventChannel eventChannel;
    /**
     * Nulled after release in stop, so a second stop skips it.
     */
    private TextureRegistry.SurfaceTextureEntry textureEntry;
    /**
     * Rebuilt on every prepare, with the previous one released first.
     */
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private VideoPlayer player;

    private AudioManager audioManager;
    /**
     * While false, handleKeyEvent lets every key through.
     */
    private boolean volumeKeysEnabled = false;
    boolean autoPlay = false;

    /**
     * Position captured by resetDataSource and sought to in onPrepared once the new url has
     * loaded.
     */
    private int savedPosition;

    public enum PlayState {
        NONE,
        LOADING,
        FINISH_LOAD,
        PLAYING,
        PAUSING,
        END,
        STOP,
        ERROR,
        RESETTING, // 重新加载url
    };

    // 当前播放器状态
    private PlayState playState = PlayState.NONE;
    /**
     * Makes sendStarted fire once per load; resetDataSource clears it so a reloaded url reports
     * again.
     */
    private boolean firstFrameSent = false;

    /**
     * Holds a mute requested before loading finished; onPrepared applies it only when it is true.
     */
    private boolean pendingMute = false;

    /**
     * No Surface is created here; it waits until prepare, when the texture's SurfaceTexture is
     * wrapped.
     */
    SqFlutterPlayer(Context context, VideoPlayer play, BinaryMessenger binaryMessenger, TextureRegistry.SurfaceTextureEntry textureEntry) {
        this.context = context;
        this.player = play;
        this.eventChannel = new PlayerEventChannel(binaryMessenger, textureEntry.id());
        this.textureEntry = textureEntry;
        this.surfaceTexture = textureEntry.surfaceTexture();
    }

    void setDataSource(String url) {
        // The AudioManager is fetched here, so handleKeyEvent and sendVolumeState need
        // setDataSource to have run first.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Listeners go on before the url is set, so they are in place before any loading callback
        // can fire.
        registerListeners();

        // A failure is reported as an error event instead of being thrown, and playState stays
        // unchanged.
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            PlayerLog.e(TAG, "err:", e);
            eventChannel.sendError(
                    "init video", "set url error: " + e.getMessage());
        }
    }

    void prepare() {
        // In any other state the call is silently ignored.
        if (playState == PlayState.NONE || playState == PlayState.RESETTING) {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);

            player.setMediaType(3);
            player.setScreenOnWhilePlaying(true);

            if (player != null) {
                player.setSurface(surface);
                try {
                    player.prepareAsync();
                } catch (Exception e) {
                    PlayerLog.e(TAG, "err:", e);
                    eventChannel.sendError(
                            "start video", "video load failed");
                }

                // RESETTING is left as it is, so onPrepared can tell a reload (sendReloaded plus a
                // seek) from a first load.
                if (playState == PlayState.NONE) {
                    playState = PlayState.LOADING;
                }
            }
        }
    }

    void play() {
        // A call made while LOADING is dropped, so the caller must wait for the loaded event; END
        // is accepted so a finished video can be replayed from the start.
        if (playState == PlayState.PAUSING || playState == PlayState.END
                || playState == PlayState.FINISH_LOAD) {
            // 设置播放状态
            playState = PlayState.PLAYING;
            player.start();
            player.setScreenOnWhilePlaying(true);
            final int width = player.getVideoWidth();
            final int height = player.getVideoHeight();
            // The texture buffer is sized to the video frames, and the size is sent again on every
            // play.
            surfaceTexture.setDefaultBufferSize(width, height);
            eventChannel.sendVideoSize(width, height);
            // 发送当前播放进度
            progressTimer = new Timer();
            TimerTask progress_timer_task =
                    new TimerTask() {
                        @Override
                        public void run() {
                            long cur;
                            // Shares the lock with stop's state write: once stop has set STOP, a
                            // tick returns instead of querying the player that stop is releasing.
                            synchronized (SqFlutterPlayer.this) {
                                if (playState == PlayState.STOP) {
                                    return;
                                }
                                cur = player.getCurrentPosition();
                                eventChannel.sendProgress(cur);
                            }
                            PlayerLog.d(TAG, "send progress " + cur);
                        }
                    };
            // 100ms发送一次进度
            progressTimer.schedule(progress_timer_task, 0, 100);
        }
    }

    void pause() {
        // Only PLAYING is paused; any other state leaves the timer and player untouched.
        if (playState == PlayState.PLAYING) {
            playState = PlayState.PAUSING;
            player.pause();
            progressTimer.cancel();
        }
    }

    void stop() {
        PlayerLog.d(TAG, "stop");
        // STOP is written under the lock before anything is released below, so progress ticks stop
        // first.
        synchronized (this) {
            playState = PlayState.STOP;
        }
        eventChannel.release();
        if (textureEntry != null) {
            textureEntry.release();
            textureEntry = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
        }
    }

    void resetDataSource(String url) {
        // Only a loaded player can be reloaded; from any other state an error event is sent and
        // nothing changes.
        if (playState == PlayState.PLAYING
                || playState == PlayState.FINISH_LOAD
                || playState == PlayState.PAUSING) {
            playState = PlayState.RESETTING;
            firstFrameSent = false;

            // 停止发送播放进度
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            // 重新加载url
            if (player != null) {
                // 保存进度
                savedPosition = player.getCurrentPosition();
                player.stop();
                player.reset();
                try {
                    // If this throws, the error is sent but prepare still runs below.
                    player.setDataSource(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    eventChannel.sendError(
                            "reset video", "video set data source failed "+ e.getMessage());
                }
                // prepare accepts RESETTING, builds a new Surface and reloads; onPrepared then
                // seeks back to savedPosition.
                prepare();
            }
        } else {
            eventChannel.sendError(
                    "reset video", "video state error");
        }
    }

    void setMuted(boolean muted) {
        // Before loading ends the request is only stored, and onPrepared applies it.
        if (playState == PlayState.NONE || playState == PlayState.LOADING) {
            pendingMute = muted;
            return;
        }
        // Volume is either off or full on both channels; no level in between is set.
        if (muted) {
            player.setVolume(0.0f, 0.0f);
        } else {
            player.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Any rate is accepted and ignored.
     */
    void setPlaybackSpeed(float rate) {
        // Does nothing
    }

    private void registerListeners() {
        // 注册准备完成事件回调
        player.setOnPreparedListener(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(VideoPlayer iMediaPlayer) {
                // In any other state the callback only applies a pending mute.
                if (playState == PlayState.LOADING) {
                    playState = PlayState.FINISH_LOAD;
                    eventChannel.sendLoaded(iMediaPlayer.getDuration());
                } else if (playState == PlayState.RESETTING) {
                    playState = PlayState.FINISH_LOAD;
                    eventChannel.sendReloaded(iMediaPlayer.getDuration());
                    iMediaPlayer.seekTo(savedPosition);
                }

                // The state is FINISH_LOAD by now, so setMuted sets the volume straight away.
                if (pendingMute) {
                    setMuted(true);
                }
            }
        });

        player.setOnCompletionListener(new VideoPlayer.CompletionListener() {
            @Override
            public void onCompletion(VideoPlayer iMediaPlayer) {
                // Completion is acted on only while PLAYING; the player is rewound to 0 and
                // paused, so a later play starts from the beginning.
                if (playState == PlayState.PLAYING) {
                    playState = PlayState.END;
                    
                    if (iMediaPlayer != null) {
                        iMediaPlayer.seekTo(0);
                        iMediaPlayer.pause();
                    }
                    
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    eventChannel.sendCompleted();
                }
            }
        });

        // 注册播放错误事件回调
        player.setOnErrorListener(new VideoPlayer.ErrorListener() {
            @Override
            public boolean onError(VideoPlayer iMediaPlayer, int code, int extra) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                // ERROR is set from whatever state the player was in.
                playState = PlayState.ERROR;
                eventChannel.sendError(
                        "player error", "error: " + code);
                return false;
            }
        });

        // 注册信息回调
        player.setOnInfoListener(new VideoPlayer.InfoListener() {
            @Override
            public boolean onInfo(VideoPlayer iMediaPlayer, int type, int extra) {
                // Any type not listed is ignored.
                switch (type) {
                    // 视频首帧渲染
                    case 3:
                        if (!firstFrameSent) {
                            firstFrameSent = true;
                            final int width = iMediaPlayer.getVideoWidth();
                            final int height = iMediaPlayer.getVideoHeight();
                            PlayerLog.d(TAG, "video player item test sendStarted width"+ width + "height" + height);
                            eventChannel.sendStarted(
                                    width, height);
                        }
                        break;
                    // 开始缓冲
                    case 701:
                        PlayerLog.d(TAG, "video player buffer start");
                        eventChannel.sendBufferingStart();
                        break;
                    // 缓冲结束
                    case 702:
                        PlayerLog.d(TAG, "video player buffer end");
                        eventChannel.sendBufferingEnd();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Reports the music stream's current and maximum volume after a key adjustment.
     */
    private void sendVolumeState() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        eventChannel.sendVolumeChanged(
                current, max);
    }

    void setVolumeKeysEnabled(boolean enabled) {
        this.volumeKeysEnabled = enabled;
    }

    void setCacheEnabled(boolean enabled) {
        // Caching is not supported
        PlayerLog.d(TAG, "Player not support cache"+enabled);
    }

    /**
     * Passes straight to the player, whatever playState is.
     */
    void seekTo(int seekToPosition) {
        player.seekTo(seekToPosition);
    }

    int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    int getDuration() {
        return player.getDuration();
    }

    /**
     * Returns true, marking the key as consumed, only for volume up or down while volume keys are
     * enabled; each press moves the music stream one step without sound or vibration and sends the
     * new level.
     */
    boolean handleKeyEvent(KeyEvent keyEvent) {
        if (volumeKeysEnabled) {
            int keyCode = keyEvent.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    sendVolumeState();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    sendVolumeState();
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
