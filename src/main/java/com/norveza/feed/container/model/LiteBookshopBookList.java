/*
 * Carries a bookshop book list module: module id, template name, title bar, a list of Books and an
 * int display style. It has the same field layout as LiteSingleColBookList and
 * LiteBigTitleThreeColBookList, and nothing here checks or converts any value.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteBookshopBookList {
    private int moduleId;
    private String displayTemplate;
    private TitleBar titlebar;
    /**
     * The list is stored by reference, and an unset list reads as null rather than empty, so
     * readers need to check it before iterating.
     */
    private List<Books> books;
    private int displayStyle;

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

    public List<Books> getBooks() {
        return books;
    }

    public void setBooks(List<Books> books) {
        this.books = books;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }


}
