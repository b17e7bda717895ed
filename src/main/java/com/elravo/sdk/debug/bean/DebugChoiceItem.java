package com.elravo.sdk.debug.bean;

/**
 * A mock data project on the debug page.
 */
public class DebugChoiceItem {

    private String mProject;

    public void setProject(String project) {
        mProject = project;
    }

    public String getProject() {
        return mProject;
    }

    public String getValue() {
        return mProject;
    }
}
