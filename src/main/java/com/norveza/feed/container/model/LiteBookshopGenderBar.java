/*
 * Holds a gender bar module with only its module id, template name and title bar. Unlike the book
 * list modules it carries no books and no display style, and an unset moduleId reads as 0.
 */
package com.norveza.feed.container.model;

public class LiteBookshopGenderBar {

    private int moduleId;
    private String displayTemplate;
    private TitleBar titlebar;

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

}
