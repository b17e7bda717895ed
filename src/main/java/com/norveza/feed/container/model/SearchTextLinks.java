/*
 * A list of text links: a module id, a display template and a list of Data entries, each pairing
 * display text with a jump URL. The list is stored and returned as given, so it may be null or
 * empty.
 */
package com.norveza.feed.container.model;

import java.util.List;

/**
 * 搜索的文字链接列表
 */
public class SearchTextLinks {
    private int moduleId;
    private String displayTemplate;

    private List<Data> data;

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<Data> getData() {
        return data;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    /**
     * Static nested class, so each entry can be built on its own and then added to the list.
     */
    public static class Data {


        /**
         * 展示文字
         */
        private String display;

        /**
         * 跳转url
         */
        private String jumpUrl;

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getDisplay() {
            return display;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

}
