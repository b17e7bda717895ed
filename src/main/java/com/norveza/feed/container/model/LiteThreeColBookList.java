/*
 * Mutable holder for a three-column book list module: a module id, a display template string, a
 * title bar, the book list and an integer display style. Each value has a plain getter and setter,
 * with no validation and no copying.
 */
package com.norveza.feed.container.model;

import java.util.List;

/**
 * 三列的书籍列表
 */
public class LiteThreeColBookList {
    private int moduleId;
    private String displayTemplate;
    /**
     * 标题栏
     */
    private TitleBar titlebar;
    /**
     * 书籍列表
     */
    private List<Books> books;

    /**
     * 样式
     */
    private int displayStyle;

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setTitleBar(TitleBar titlebar) {
        this.titlebar = titlebar;
    }

    public TitleBar getTitleBar() {
        return titlebar;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getBooks, and a null list stays null.
     */
    public void setBooks(List<Books> books) {
        this.books = books;
    }

    public List<Books> getBooks() {
        return books;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

}
