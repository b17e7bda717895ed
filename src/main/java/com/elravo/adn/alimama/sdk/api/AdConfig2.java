package com.elravo.adn.alimama.sdk.api;

/**
 * Immutable once built; create it only through Builder. Fields never set on the builder keep Java
 * defaults: 0 for pageType and duration, false for autoPlay.
 */
public class AdConfig2 {
    private int pageType;
    private int duration;
    private boolean autoPlay;

    public int getPageType() {
        return pageType;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Copies the builder's values at build time, so later setter calls on the same builder do not
     * change a config already built.
     */
    private AdConfig2(Builder builder) {
        duration = builder.duration;
        pageType = builder.pageType;
        autoPlay = builder.autoPlay;
    }

    /**
     * {@code AdConfig2} builder static inner class.
     */
    public static final class Builder {
        private int pageType;
        private int duration;
        private boolean autoPlay;

        public Builder() {
        }

        /**
         * Sets the {@code pageType} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param pageType the {@code pageType} to set
         * @return a reference to this Builder
         */
        public Builder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Returns a {@code AdConfig2} built from the parameters previously set.
         *
         * @return a {@code AdConfig2} built with parameters of this {@code AdConfig2.Builder}
         */
        public AdConfig2 build() {
            return new AdConfig2(this);
        }
    }
}
