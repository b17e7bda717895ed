package com.norveza.controller.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.controller.player.MediaPlayerBase;

/**
 * 视频播放控件：画面画在唯一的子控件 TextureView 上，播放交给 MediaPlayerBase。
 * 画面比例：0 完整显示在控件内，1 铺满控件（多出的部分裁掉）。
 */
public class VideoView extends FrameLayout {

    private final TextureView textureView;
    private MediaPlayerBase player;
    private Surface surface;
    private Uri uri;
    private boolean mute;
    private boolean startWhenPrepared;
    private int aspectRatio;
    private MediaPlayerBase.OnPreparedListener preparedListener;
    private MediaPlayerBase.OnErrorListener errorListener;
    private MediaPlayerBase.OnCompletionListener completionListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            player.setMute(mute);
        }
    }

    public void setOnPreparedListener(MediaPlayerBase.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayerBase.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayerBase.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * 设置视频地址并开始准备；准备好后若已调用过 start 则开始播放
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        release();
        final MediaPlayerBase mp = new MediaPlayerBase();
        player = mp;
        mp.setListeners(new MediaPlayerBase.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerBase p) {
                requestLayout();
                if (preparedListener != null) {
                    preparedListener.onPrepared(p);
                }
                if (startWhenPrepared) {
                    p.start();
                }
            }
        }, new MediaPlayerBase.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerBase p, int what, int extra) {
                startWhenPrepared = false;
                return errorListener != null && errorListener.onError(p, what, extra);
            }
        }, new MediaPlayerBase.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerBase p) {
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(p);
                }
            }
        });
        mp.setMute(mute);
        if (surface != null) {
            mp.setSurface(surface);
        }
        try {
            mp.open(getContext(), uri);
        } catch (Exception e) {
            // 地址打不开：按播放出错通知
            post(new Runnable() {
                @Override
                public void run() {
                    if (player == mp && errorListener != null) {
                        errorListener.onError(mp, 1, 0);
                    }
                }
            });
        }
    }

    public void start() {
        if (player == null && uri != null) {
            setVideoURI(uri);
        }
        startWhenPrepared = true;
        if (player != null && player.isPrepared()) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        startWhenPrepared = false;
        if (player != null) {
            player.stop();
            release();
        }
    }

    public void release() {
        startWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int videoWidth = player != null ? player.getVideoWidth() : 0;
        int videoHeight = player != null ? player.getVideoHeight() : 0;
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        float scale = aspectRatio == 1 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int w = Math.round(videoWidth * scale);
        int h = Math.round(videoHeight * scale);
        View child = textureView;
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        int l = (width - w) / 2;
        int t = (height - h) / 2;
        child.layout(l, t, l + w, t + h);
    }
}
