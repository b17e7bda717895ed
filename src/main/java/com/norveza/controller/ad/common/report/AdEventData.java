/*
 * Read-only bundle of what is needed to report one ad event: the event id, the ad, the request
 * slot, an optional error and optional playback progress. It is created only through the nested
 * Builder, whose setters return the builder for chaining; build copies the builder's fields into a
 * new instance, so later builder changes do not touch an object already built.
 * EventReporter2.report consumes it, and the event id decides which optional parts are used.
 */
package com.norveza.controller.ad.common.report;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.PlayProgress;

public class AdEventData {

    private int eventId;
    private AdInfo2 adInfo;
    private AdRequest adSlot;
    private AdError error;
    private PlayProgress playProgress;

    private AdEventData(Builder builder) {
        eventId = builder.eventId;
        adInfo = builder.adInfo;
        adSlot = builder.adSlot;
        error = builder.error;
        playProgress = builder.playProgress;
    }

    public int getEventId() {
        return eventId;
    }

    public AdInfo2 getAdInfo() {
        return adInfo;
    }

    public AdRequest getAdSlot() {
        return adSlot;
    }

    public AdError getError() {
        return error;
    }

    public PlayProgress getPlayProgress() {
        return playProgress;
    }

    /**
     * Unset references stay null and eventId stays 0, which EventNames maps to an empty name, so
     * report drops such an event.
     */
    public static class Builder {
        private int eventId;
        private AdInfo2 adInfo;
        private AdRequest adSlot;
        private AdError error;
        private PlayProgress playProgress;

        public Builder() {
        }

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setAdInfo(AdInfo2 adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        public Builder setAdSlot(AdRequest adSlot) {
            this.adSlot = adSlot;
            return this;
        }

        public Builder setError(AdError error) {
            this.error = error;
            return this;
        }

        public Builder setPlayProgress(PlayProgress playProgress) {
            this.playProgress = playProgress;
            return this;
        }

        public AdEventData build() {
            return new AdEventData(this);
        }
    }

}
