/*
 * Intended to play an intro video, but onCreate hands off to the image pages at once and finishes.
 * The remaining members describe playback: completion may show a start button, preparation hides
 * the placeholder, and an error falls back to the image pages. onStop pauses and onDestroy stops
 * playback, both guarded against a null view. skipVideo decides whether the start buttons skip to
 * the images or open the main screen.
 */
package com.norveza.activity.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ViewAnimUtils;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;

public class IntroductionVideoActivity extends IntroductionBaseActivity {
    final String TAG = CommonUtils.addSqPrefix("IntroductionVideoActivity");
    private IntroductionVideoView videoView;
    private Button startButton;
    /**
     * True by default and not changed here, so completion and the first start button both lead to
     * the image pages.
     */
    boolean skipVideo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipToImages();
    }

    /**
     * The video view's and the start button's listeners. Nothing attaches them: onCreate goes to the
     * image pages before the video is set up.
     */
    private void setVideoListeners() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showStartButton();
            }
        });
        // Once the video is ready, the placeholder is hidden.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AppLog.e(TAG, "VideoView.onPrepared(), video prepared");
                findViewById(R.id.placeholder).setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not report it
                // further before the skip.
                AppLog.i(TAG, "VideoView.onError(), play video error, what = " + what + ", extra = " + extra);
                skipToImages();
                return true;
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    if (skipVideo) {
                        skipToImages();
                    } else {
                        enterMainPage(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because onCreate calls finish, Android skips onStart. This runs only if onCreate stops
        // finishing, and then both fields must be set beforehand.
        videoView.start();
        startButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Forwards the launch Uri like IntroductionImageActivity.start, but the caller must not be
     * null, and no transition is overridden.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(activity, IntroductionVideoActivity.class);

        Intent originIntent = activity.getIntent();
        if (originIntent != null) {
            Uri data = originIntent.getData();
            if (data != null) {
                intent.setData(data);
            }
        }

        activity.startActivity(intent);
    }

    protected void showStartButton() {
        // While skipVideo is true, the animation below is never reached.
        if (skipVideo) {
            skipToImages();
            return;
        }

        // Hides the field's button and then shows a separate button; the local variable shadows
        // the field.
        ViewAnimUtils.animateVisibility(startButton, false, true, null);
        Button startButton = (Button) findViewById(R.id.live_begin_btn);
        ViewAnimUtils.animateVisibility(startButton, true, true, null);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that ClickUtils.isFastClick rejects are ignored.
                if (ClickUtils.isFastClick()) {
                    enterMainPage(false);
                }
            }
        });
    }

    protected Uri getVideoUri(int id) {
        try {
            Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + id);
            AppLog.d(TAG, " video uri = " + uri);
            return uri;
        } catch (NullPointerException e) {
            AppLog.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            // The AudioManager for this activity comes from the application context rather than
            // the activity.
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    /**
     * The image activity starts without animation, and this one finishes, so Back cannot return
     * here.
     */
    protected void skipToImages() {
        IntroductionImageActivity.start(this, false);
        finish();
    }
}
