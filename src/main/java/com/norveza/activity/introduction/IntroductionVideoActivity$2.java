package com.norveza.activity.introduction;

import android.media.MediaPlayer;

import com.norveza.base.common.log.Logger;
import com.norveza.controller.main.R;

class IntroductionVideoActivity$2 implements MediaPlayer.OnPreparedListener {
    final IntroductionVideoActivity this$0;

    IntroductionVideoActivity$2(IntroductionVideoActivity introductionVideoActivity) {
        this.this$0 = introductionVideoActivity;
    }

    /**
     * Once the video is ready, the placeholder is hidden; 8 is View.GONE.
     */
    public void onPrepared(MediaPlayer mp) {
        Logger.e(this.this$0.TAG, "VideoView.onPrepared(), video prepared");
        this.this$0.findViewById(R.id.placeholder).setVisibility(8);
    }
}
