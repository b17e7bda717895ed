package com.norveza.activity.introduction;

import android.media.MediaPlayer;

import com.norveza.base.common.log.Logger;

class IntroductionVideoActivity$3 implements MediaPlayer.OnErrorListener {
    final IntroductionVideoActivity this$0;

    IntroductionVideoActivity$3(IntroductionVideoActivity introductionVideoActivity) {
        this.this$0 = introductionVideoActivity;
    }

    /**
     * On any playback error, falls back to the image pages. Returning true marks the error as
     * handled, so the completion listener is not called.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.i(this.this$0.TAG, "VideoView.onError(), play video error, what = " + what + ", extra = " + extra);
        this.this$0.skipToImages();
        return true;
    }
}
