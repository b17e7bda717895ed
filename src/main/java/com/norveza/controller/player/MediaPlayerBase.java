package com.norveza.controller.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/**
 * 播放器内核：在系统 MediaPlayer 上异步准备、播放，准备好、出错、播完时通知各自的监听
 */
public class MediaPlayerBase {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayerBase mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayerBase mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayerBase mp);
    }

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean released;

    public MediaPlayerBase() {
    }

    public void setListeners(final OnPreparedListener prepared, final OnErrorListener error,
                             final OnCompletionListener completion) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                MediaPlayerBase.this.prepared = true;
                if (prepared != null) {
                    prepared.onPrepared(MediaPlayerBase.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return error != null && error.onError(MediaPlayerBase.this, what, extra);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completion != null) {
                    completion.onCompletion(MediaPlayerBase.this);
                }
            }
        });
    }

    /**
     * 设置地址并开始异步准备；地址无法打开时抛出异常，由调用方按出错处理
     */
    public void open(Context context, Uri uri) throws Exception {
        player.setDataSource(context, uri);
        player.prepareAsync();
    }

    public void setSurface(Surface surface) {
        if (!released) {
            player.setSurface(surface);
        }
    }

    public void setMute(boolean mute) {
        if (!released) {
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public boolean isPrepared() {
        return prepared && !released;
    }

    public void start() {
        if (isPrepared()) {
            player.start();
        }
    }

    public void pause() {
        if (isPrepared() && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (isPrepared()) {
            player.stop();
            prepared = false;
        }
    }

    public void release() {
        if (!released) {
            released = true;
            prepared = false;
            player.release();
        }
    }

    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return isPrepared() ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isPrepared() ? player.getVideoHeight() : 0;
    }
}
