package com.norveza.search.model;

import java.util.List;

/**
 * 搜索联想词接口的返回：data.suggests 为联想词列表．
 */
public class SearchSuggestionBean {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Suggests> suggests;

        public List<Suggests> getSuggests() {
            return suggests;
        }
    }

    /**
     * 一个联想词：显示名、类型（书、作者、分类、标签）和点击打开的链接．
     */
    public static class Suggests {
        private String showName;
        private String kind;
        private String jumpUrl;

        public String getShowName() {
            return showName;
        }

        public String getKind() {
            return kind;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
