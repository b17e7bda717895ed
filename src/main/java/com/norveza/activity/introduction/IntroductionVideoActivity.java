package com.norveza.activity.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.ViewAnimHelper;
import com.norveza.android.utils.StringUtils;
import com.norveza.base.common.log.Logger;
import com.norveza.controller.main.R;

/**
 * Starts by going straight to the image introduction, because onCreate calls skipToImages.
 */
public class IntroductionVideoActivity extends IntroductionBaseActivity {
    final String TAG = StringUtils.buildTag("IntroductionVideoActivity");
    private IntroductionVideoView videoView;
    private Button startButton;
    /**
     * While true, both video completion and the start button route to the image pages instead of
     * the main page.
     */
    boolean skipVideo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipToImages();
    }

    @Override
    protected void onStart() {
        super.onStart();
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

    /**
     * With the video shown, the start button is swapped for the one in R.id.live_begin_btn with an
     * animation.
     */
    protected void showStartButton() {
        if (skipVideo) {
            skipToImages();
            return;
        }

        ViewAnimHelper.setVisibleWithAnim(startButton, false, null);
        Button startButton = (Button) findViewById(R.id.live_begin_btn);
        ViewAnimHelper.setVisibleWithAnim(startButton, true, null);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that ClickUtils.isValidClick rejects are ignored.
                if (ClickUtils.isValidClick()) {
                    enterMainPage(false);
                }
            }
        });
    }

    protected Uri getVideoUri(int id) {
        try {
            Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + id);
            Logger.d(TAG, " video uri = " + uri);
            return uri;
        } catch (NullPointerException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public Object getSystemService(String name) {
        // The audio service comes from the application context, so it is not tied to this
        // activity's context.
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    /**
     * Finishes this activity after launching the image pages, without a slide animation.
     */
    protected void skipToImages() {
        IntroductionImageActivity.start(this, false);
        finish();
    }
}
