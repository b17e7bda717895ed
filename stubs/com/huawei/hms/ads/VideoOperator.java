// Stand-in for the Huawei ads SDK (HMS), which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.huawei.hms.ads;

public class VideoOperator {
    public boolean hasVideo() {
        return false;
    }

    public float getAspectRatio() {
        return 0;
    }

    public void mute(boolean mute) {
    }

    public void setVideoLifecycleListener(VideoLifecycleListener listener) {
    }

    public abstract static class VideoLifecycleListener {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean isMute) {
        }
    }
}
