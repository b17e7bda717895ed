/*
 * An author entry: a display template string plus a nested Data object holding the author's avatar
 * URL, name, id, tag, jump URL, description and an exposure flag. Every value is stored exactly as
 * passed to its setter, with no checks, so any field not set stays null, or false for the flag.
 */
package com.norveza.feed.container.model;

public class SearchAuthor {

    private String displayTemplate;
    private Data data;

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested class, so a Data can be built and filled without an enclosing SearchAuthor and
     * attached later through setData.
     */
    public static class Data {

        /**
         * 作者头像url
         */
        private String avatarUrl;
        /**
         * 作者Name
         */
        private String authorName;

        /**
         * 作者id
         */
        private String authorId;

        /**
         * 作者标签
         */
        private String tag;

        /**
         * 点击作者后的跳转地址
         */
        private String jumpUrl;

        private String desc;

        /**
         * Starts as false on each new Data and changes only through setHasExposed; nothing in this
         * class resets it.
         */
        private boolean hasExposed;

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Reads the exposure flag; the name has no get or is prefix, so callers must use this
         * exact method name.
         */
        public boolean hasExposed() {
            return hasExposed;
        }

        public void setHasExposed(boolean hasExposed) {
            this.hasExposed = hasExposed;
        }
    }


}
