/*
 * Describes one three-column book list module with a big title: its module id, template name,
 * title bar, a list of Books and an int display style. Nothing checks the template or style
 * values.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteBigTitleThreeColBookList {
    private int moduleId;
    private String displayTemplate;
    private TitleBar titlebar;
    private List<Books> books;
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
     * Keeps the given list reference as is, so a null or empty list reaches readers of getBooks
     * unchanged.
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
