/*
 * Holds the parameters of one ad request. Callers fill an AdRequest.Builder, and build() copies
 * its fields into a new AdRequest, which exposes them only through getters. The builder keeps its
 * values after build(), so calling build() again gives another request with the same settings.
 */
package com.norveza.controller.ad.common.api;

import java.util.Map;

/**
 * 表示广告请求配置参数
 *
 */
public class AdRequest {
    /**
     * 广告位ID
     */
    private String slotId;
    /**
     * 广告代码
     */
    private String adCode;

    private int timeout;

    private Map<Object, Object> extras;

    private String adSource;

    private boolean preload = false;
    /**
     * 优先级
     */
    private int priority;

    private AdRequest(Builder builder) {
        this.slotId = builder.slotId;
        this.adCode = builder.adCode;
        this.timeout = builder.timeout;
        this.preload = builder.preload;
        this.adSource = builder.adSource;
        // The extras map is stored by reference, not copied, so changes made to the caller's map
        // after build() show up through getExtras().
        this.extras = builder.extras;
        this.priority = builder.priority;
    }

    public Map<Object, Object> getExtras() {
        return extras;
    }

    public String getAdSource() {
        return adSource;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 构造者
     *
     */
    public static final class Builder {
        private String slotId;
        private String adCode;
        /**
         * The default timeout is 25 * 1000 = 25000; any request built without setTimeout carries
         * this value.
         */
        private int timeout = 25 * 1000;
        private String adSource;
        private boolean preload = false;
        private Map<Object, Object> extras;
        /**
         * priority defaults to 0 when setPriority is never called; slotId, adCode, adSource and
         * extras default to null.
         */
        private int priority;

        public Builder setExtras(Map<Object, Object> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setAdSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setAdCode(String adCode) {
            this.adCode = adCode;
            return this;
        }

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
