/*
 * A category or tag link entry: a display template and a nested Data with text colour, display
 * name, tag, jump URL, description and an exposure flag. Values are stored as given. The colour
 * stays a string and is not parsed here, so any format check falls to the code that applies it.
 */
package com.norveza.feed.container.model;

public class SearchCategoryTagLink {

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
     * Static nested class, so a Data can exist without an enclosing SearchCategoryTagLink
     * instance.
     */
    public static class Data {

        /**
         * 分类＆标签文字颜色
         */
        private String color;

        /**
         * 分类＆标签名称
         */
        private String display;

        /**
         * tag标签
         */
        private String tag;

        /**
         * 跳转url
         */
        private String jumpUrl;

        private String desc;

        /**
         * False by default, and changed only through setHasExposed.
         */
        private boolean hasExposed;

        public void setColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getDisplay() {
            return display;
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

        public boolean hasExposed() {
            return hasExposed;
        }

        public void setHasExposed(boolean hasExposed) {
            this.hasExposed = hasExposed;
        }
    }
}
