/*
 * Plays a top-view video ad, muted, on a SurfaceView. loadContent reads the asset path, reveals
 * the surface and calls notifyStarted at once, so the countdown runs from the reveal rather than
 * from the first frame. The surface's creation then builds a MediaPlayer that prepares
 * asynchronously and starts itself. The finish is reported only when both the countdown has ended
 * and the video has completed, by whichever of the two comes second. stop also pauses a prepared
 * player, and onRelease tears the player down.
 */
package com.elravo.adn.alimama.sdk.topview;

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

public class TopVideoAdView extends BaseTopView implements SurfaceHolder.Callback {
    private static final String TAG = "BaseAdRenderer";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private String videoUrl = "";
    private long startTime2;
    // 视频播放完成时设置为true
    private boolean completed = false;
    /**
     * Set by onPrepared and cleared by preparePlayer and onError; it gates resuming on a
     * re-created surface and pausing in stop.
     */
    private boolean prepared = false;

    public TopVideoAdView(Context context) {
        this(context, null);
    }

    public TopVideoAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopVideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // These fields have no initializers, so the values set here from the superclass
        // constructor are kept.
        surfaceView = (SurfaceView) findViewById(R.id.mm_topview_ad_video);
        surfaceView.setVisibility(INVISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void loadContent() {
        // Base for all elapsed times reported by this view and by BaseTopView.
        startTime = SystemClock.elapsedRealtime();
        videoUrl = adInfo.getAssetUrl();
        // An empty path reports error 4 and leaves the surface hidden, so no player is ever built.
        if (TextUtils.isEmpty(videoUrl)) {
            renderCallback.onAdShowError(adInfo, ERROR_NO_VIDEO_CACHE, "ERROR_NO_VIDEO_CACHE");
            return;
        }
        showVideo();
    }

    // 成功加载以后的逻辑
    private void showVideo() {
        try {
            surfaceView.setVisibility(View.VISIBLE);
            // The countdown and onAdStarted begin here, before the player has been created.
            notifyStarted();
        } catch (Throwable ex) {
            renderCallback.onAdShowError(adInfo, ERROR_SHOW_VIDEO_EXCEPTION, "ERROR_SHOW_VIDEO_EXCEPTION");
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (mediaPlayer != null) {
            // Muted before stop and release. Once released, a later surfaceCreated builds no new
            // player.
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
        // A re-created surface rebinds the existing player, which resumes only if preparation has
        // finished.
        if(mediaPlayer != null) {
            mediaPlayer.setSurface(holder.getSurface());
            if (prepared) {
                mediaPlayer.start();
            }
        } else if (!released) {
            // On first creation, build the player from videoUrl, or report error 1 if loadContent
            // never set a URL.
            if (TextUtils.isEmpty(videoUrl)) {
                renderCallback.onAdShowError(adInfo, ERROR_RS_INVALID, "ERROR_RS_INVALID");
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
        // The countdown's finished flag and video completion are both required.
        return finished && completed;
    }

    private void startPlayback() {
        mediaPlayer.start();
    }

    private void onVideoCompleted() {
        // If the countdown is still running, completion is only recorded, and handleFinish reports
        // the finish when the timer ends.
        completed = true;
        if (isFinished()) {
            renderCallback.onAdFinished(adInfo, SystemClock.elapsedRealtime() - startTime);
        }
    }

    private void onVideoError() {
        renderCallback.onAdShowError(adInfo, ERROR_PLAY_VIDEO, "ERROR_PLAY_VIDEO");
    }

    private void preparePlayer() {
        startTime2 = SystemClock.elapsedRealtime();
        // prepared is cleared first, so a failed setup leaves start and pause gated off.
        prepared = false;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surfaceHolder.getSurface());
            mediaPlayer.setDataSource(videoUrl);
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
                    // error, so a finish can still be reported after error 5.
                    return false;
                }
            });
            mediaPlayer.setVolume(0, 0);
        } catch (Throwable ex) {
            // Failures while creating the player or setting its source become error 6.
            renderCallback.onAdShowError(adInfo, ERROR_PLAY_VIDEO_EXCEPTION, "ERROR_PLAY_VIDEO_EXCEPTION");
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Only a prepared player is paused; one that is still preparing starts itself in
        // onPrepared.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }
}
