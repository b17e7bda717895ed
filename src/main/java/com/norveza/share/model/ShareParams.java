package com.norveza.share.model;

/**
 * Share request built through Builder. Each field is copied once in the constructor, so later
 * changes to the Builder do not reach an instance that is already built.
 */
public class ShareParams {
    public String title;
    public int platform;
    public boolean webPage;
    public String content;
    private boolean silent;
    public String url;
    /**
     * needLogin is the only final field; every other field stays writable after build.
     */
    public final boolean needLogin;

    private ShareParams(Builder builder) {
        title = builder.title;
        platform = builder.platform;
        webPage = builder.webPage;
        content = builder.content;
        silent = builder.silent;
        url = builder.url;
        needLogin = builder.needLogin;
    }

    public static class Builder {
        public String title;
        public int platform;
        public boolean webPage;
        public String content;
        private boolean needLogin;
        private boolean silent;
        public String url;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setWebPage(boolean webPage) {
            this.webPage = webPage;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setNeedLogin(boolean needLogin) {
            this.needLogin = needLogin;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /**
         * Nothing is validated here. Unset strings stay null and platform stays 0.
         */
        public ShareParams build() {
            return new ShareParams(this);
        }
    }
}
