/*
 * A tag entry with a numeric id, display name, hot flag, type string and selection flag, with
 * plain setters and getters.
 */
package com.norveza.operation.beans;

public class BookShelfRecommListGroupList {

    private int tagId;

    private String showName;

    private boolean isHot;

    private String type;

    private boolean selected;

    public void setTagId(int num) {
        this.tagId = num;
    }

    public int getTagId() {
        return tagId;
    }

    public void setShowName(String txt) {
        this.showName = txt;
    }

    public String getShowName() {
        return showName;
    }

    /**
     * The hot flag's accessors are named setIsHot and getIsHot.
     */
    public void setIsHot(boolean b) {
        this.isHot = b;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setType(String val) {
        this.type = val;
    }

    public String getType() {
        return type;
    }

    /**
     * The selection flag defaults to false until set.
     */
    public void setSelected(boolean sld) {
        this.selected = sld;
    }

    public boolean getSelected() {
        return selected;
    }
}
