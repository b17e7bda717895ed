// Stand-in for the Huawei ads SDK (HMS), which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.huawei.hms.ads;

public class VideoConfiguration {
    public static class Builder {
        public Builder setStartMuted(boolean muted) {
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration();
        }
    }
}
