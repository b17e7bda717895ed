package com.norveza.category.model;

import java.util.List;

/**
 * "subject" module: a title and its subjects, each an image with a name.
 */
public class CategoryGridImgTag {
    private String title;
    private List<CategoryGridImgTagItem> subjectList;

    public String getTitle() {
        return title;
    }

    public List<CategoryGridImgTagItem> getSubjectList() {
        return subjectList;
    }

    public static class CategoryGridImgTagItem {
        private String name;
        private String cover;
        private String schema;
        private int isRecommend;

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public String getSchema() {
            return schema;
        }

        public int getIsRecommend() {
            return isRecommend;
        }
    }
}
