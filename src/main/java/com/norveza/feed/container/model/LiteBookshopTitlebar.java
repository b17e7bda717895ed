/*
 * Carries a title bar module: a module id, a template name and one TitleBar, stored and read back
 * with no checks.
 */
package com.norveza.feed.container.model;

public class LiteBookshopTitlebar {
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
