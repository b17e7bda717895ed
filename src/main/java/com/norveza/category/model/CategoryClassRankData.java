package com.norveza.category.model;

import java.util.List;

/**
 * "classRank" module: a title with its subtitle and the categories shown in a grid.
 */
public class CategoryClassRankData {
    private String title;
    private String subTitle;
    private List<CategoryClassRankItem> categoryList;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<CategoryClassRankItem> getCategoryList() {
        return categoryList;
    }

    /**
     * One category: its id, title, left text, up to two cover URLs and the scheme it opens.
     */
    public static class CategoryClassRankItem {
        private String cid;
        private String title;
        private String leftText;
        private List<String> imgUrl;
        private String schema;

        public String getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }

        public String getLeftText() {
            return leftText;
        }

        public List<String> getImgUrl() {
            return imgUrl;
        }

        public String getSchema() {
            return schema;
        }
    }
}
