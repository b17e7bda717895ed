package com.norveza.category.model;

import java.util.List;

/**
 * "tag" module: a title and its text tags.
 */
public class CategoryGridTextTag {
    private String title;
    private List<CategoryGridTextTagItem> tags;

    public String getTitle() {
        return title;
    }

    public List<CategoryGridTextTagItem> getTags() {
        return tags;
    }

    public static class CategoryGridTextTagItem {
        private String name;
        private String schema;
        private int isRecommend;

        public String getName() {
            return name;
        }

        public String getSchema() {
            return schema;
        }

        public int getIsRecommend() {
            return isRecommend;
        }
    }
}
