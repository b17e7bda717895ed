// Stand-in for the Kuaishou ads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public static class Builder {
        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
