/*
 * Plays a splash ad's video asset, muted, on a SurfaceView in a subclass of the renderer base
 * class, and reports errors and the finish through the inherited listener. onRenderContent reads
 * the asset URL, reveals the surface and starts the countdown. Revealing the surface leads the
 * system to create it, and surfaceCreated then builds a MediaPlayer that prepares asynchronously
 * and starts itself once prepared. The finish is reported only when the inherited finished flag
 * and the local completed flag are both set. releaseBitmap and stopTimer tear down or pause the
 * player after the base class cleanup.
 */
package com.elravo.adn.alimama.sdk.splash;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elravo.adn.alimama.R;
import com.elravo.adn.alimama.sdk.api.AdConfig2;

public class SplashVideoAdView extends BaseAdRenderer implements SurfaceHolder.Callback {
    private static final String TAG = "BaseAdRenderer";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Set by onPrepared and cleared by preparePlayer and onError; it gates start on a re-created
     * surface and pause in stopTimer, because MediaPlayer rejects start or pause before
     * preparation.
     */
    private boolean prepared = false;
    /**
     * Starts empty, so a surfaceCreated that arrives before onRenderContent reports
     * ERROR_RS_INVALID instead of preparing a player with no source.
     */
    private String videoUrl = "";
    private long prepareStartTime;
    // 视频播放完成时设置为true
    private boolean completed = false;

    public SplashVideoAdView(Context context, AdConfig2 config) {
        this(context, null, config);
    }

    public SplashVideoAdView(Context context, AttributeSet attrs, AdConfig2 config) {
        this(context, attrs, 0, config);
    }

    public SplashVideoAdView(Context context, AttributeSet attrs, int defStyle, AdConfig2 config) {
        super(context, attrs, defStyle, config);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // The surface stays hidden until content is rendered, and the holder callback lets the
        // surface lifecycle drive when the player is created.
        surfaceView = (SurfaceView) findViewById(R.id.mm_splash_video);
        surfaceView.setVisibility(INVISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onRenderContent() {
        // Base for the elapsed milliseconds passed to onAdFinished.
        startTime = SystemClock.elapsedRealtime();
        videoUrl = adInfo.getAssetUrl();
        // An empty URL reports error 4 and leaves the surface hidden, so no surface callback
        // prepares a player.
        if (TextUtils.isEmpty(videoUrl)) {
            listener.onAdShowError(adInfo, 4, "ERROR_NO_VIDEO_CACHE");
            return;
        }
        showVideo();
    }

    // 成功加载以后的逻辑
    private void showVideo() {
        try {
            // The countdown starts as soon as the surface is revealed, before the player exists or
            // the first frame is drawn.
            surfaceView.setVisibility(View.VISIBLE);
            startCountdown();
        } catch (Throwable ex) {
            listener.onAdShowError(adInfo, 7, "ERROR_SHOW_VIDEO_EXCEPTION");
        }
    }

    @Override
    public void releaseBitmap () {
        super.releaseBitmap();
        // The player is muted and stopped before release; nulling the field keeps stopTimer and
        // repeat calls away from the released player.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A re-created surface rebinds the existing player and resumes it only if preparation has
        // finished; otherwise onPrepared starts it later.
        if(mediaPlayer != null) {
            mediaPlayer.setSurface(holder.getSurface());
            if (prepared) {
                mediaPlayer.start();
            }
        } else {
            // No player exists yet: build one from videoUrl, or report error 1 when no URL was
            // set.
            if (TextUtils.isEmpty(videoUrl)) {
                listener.onAdShowError(adInfo, 1, "ERROR_RS_INVALID");
            } else {
                preparePlayer();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected boolean isFinished() {
        // Completion alone is not enough: the inherited finished flag must also be true.
        return finished && completed;
    }

    private void startPlayback() {
        mediaPlayer.start();
    }

    private void onVideoCompleted() {
        // The completion is recorded even when the finished flag is still false, so isFinished can
        // become true once that flag is set.
        completed = true;
        if (isFinished()) {
            listener.onAdFinished(adInfo, SystemClock.elapsedRealtime() - startTime);
        }
    }

    private void onVideoError() {
        listener.onAdShowError(adInfo, 5, "ERROR_PLAY_VIDEO");
    }

    private void preparePlayer() {
        // prepared is cleared first, so a failure during setup leaves start and pause gated off.
        prepareStartTime = SystemClock.elapsedRealtime();
        prepared = false;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surfaceHolder.getSurface());
            mediaPlayer.setDataSource(videoUrl);
            // prepareAsync returns at once, and the onPrepared listener later sets prepared and
            // starts playback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    startPlayback();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoCompleted();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prepared = false;
                    onVideoError();
                    // Returning false makes MediaPlayer also call the completion listener after an
                    // error, so onVideoCompleted can run after onVideoError has reported error 5.
                    return false;
                }
            });
            // Both channels at zero, so the ad always plays muted.
            mediaPlayer.setVolume(0, 0);
        } catch (Throwable ex) {
            // Failures while creating the player or setting the source (for example an unreadable
            // path) become error 6.
            listener.onAdShowError(adInfo, 6, "ERROR_PLAY_VIDEO_EXCEPTION");
        }
    }

    @Override
    public void stopTimer() {
        super.stopTimer();
        // A player that is still preparing is not paused; its onPrepared still starts it.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }
}
