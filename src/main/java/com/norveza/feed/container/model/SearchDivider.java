/*
 * A divider entry that carries only a display template and a module id, with no content of its
 * own.
 */
package com.norveza.feed.container.model;

public class SearchDivider {
    private String displayTemplate;
    private int moduleId;

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

}
