/*
 * Describes a category book module: module id, template name, title bar and a list of Categories.
 * Each category carries a name, a defaultChecked flag and its own list of Books.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteCategoryBook {

    private int moduleId;
    private String displayTemplate;
    private TitleBar titlebar;
    private List<Categories> categories;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public TitleBar getTitleBar() {
        return titlebar;
    }

    public void setTitleBar(TitleBar titlebar) {
        this.titlebar = titlebar;
    }

    public List<Categories> getCategories() {
        return categories;
    }

    public void setCategories(List<Categories> categories) {
        this.categories = categories;
    }


    /**
     * A static nested group of books under one category name. defaultChecked is a plain boolean
     * that starts false, and nothing here keeps it true for only one category, so several
     * categories or none may be checked. Its getter is named getDefaultChecked rather than
     * isDefaultChecked.
     */
    public static class Categories {
        private String categoryName;
        private boolean defaultChecked;
        private List<Books> books;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public boolean getDefaultChecked() {
            return defaultChecked;
        }

        public void setDefaultChecked(boolean defaultChecked) {
            this.defaultChecked = defaultChecked;
        }

        public List<Books> getBooks() {
            return books;
        }

        public void setBooks(List<Books> books) {
            this.books = books;
        }
    }
}
