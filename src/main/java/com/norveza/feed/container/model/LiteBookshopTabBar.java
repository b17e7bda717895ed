/*
 * Holds a tab bar module as a module id, a template name and a list of TitleBar.Tabs. Tabs is the
 * same type that FeedTrackReporter.trackTabBarClick reports, and this module has no title bar of
 * its own.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteBookshopTabBar {
    private int moduleId;
    private String displayTemplate;
    private List<TitleBar.Tabs> tabs;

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

    public List<TitleBar.Tabs> getTabs() {
        return tabs;
    }

    public void setTabs(List<TitleBar.Tabs> tabs) {
        this.tabs = tabs;
    }

}
