/*
 * Immutable cache record holding a key, an absolute expiry time in epoch milliseconds, an opaque
 * payload and a ranking score. It is assembled through the nested builder, whose fields the
 * private constructor copies once.
 */
package com.elravo.sdk.business.cache;

public class CacheEntry {
    private String key;
    private long expireTime;
    private Object data;
    private double score;

    private CacheEntry(CacheEntryBuilder builder) {
        key = builder.key;
        expireTime = builder.expireTime;
        data = builder.data;
        score = builder.score;
    }

    public String getKey() {
        return key;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpired() {
        // A builder that never sets expireTime leaves it at 0, so such an entry is expired as soon
        // as it is built.
        return expireTime <= System.currentTimeMillis();
    }

    public Object getData() {
        return data;
    }

    public double getScore() {
        return score;
    }

    /**
     * Setters return the builder for chaining; build can be called repeatedly, each call creating
     * a new entry from the current values.
     */
    public static final class CacheEntryBuilder {
        private String key;
        private long expireTime;
        private Object data;
        private double score;

        public CacheEntryBuilder() {
        }

        public CacheEntryBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public CacheEntryBuilder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public CacheEntryBuilder setData(Object data) {
            this.data = data;
            return this;
        }

        public CacheEntryBuilder setScore(double score) {
            this.score = score;
            return this;
        }

        public final CacheEntry build() {
            return new CacheEntry(this);
        }
    }
}
