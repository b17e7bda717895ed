package com.norveza.activity.introduction;

import android.media.MediaPlayer;

/**
 * When playback completes, routes to showStartButton.
 */
class IntroductionVideoActivity$1 implements MediaPlayer.OnCompletionListener {
    final IntroductionVideoActivity this$0;

    IntroductionVideoActivity$1(IntroductionVideoActivity introductionVideoActivity) {
        this.this$0 = introductionVideoActivity;
    }

    public void onCompletion(MediaPlayer mp) {
        this.this$0.showStartButton();
    }
}
