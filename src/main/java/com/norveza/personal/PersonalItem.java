/*
 * Mutable data holder for one personal entry: its id, ItemType, title, url, sort order, hidden and
 * enabled flags, and an update flag. Only the id and update flag can be read back. Every field is
 * set through a plain setter with no checks.
 */
package com.norveza.personal;

public class PersonalItem {
    
    private String id;
    private ItemType type;
    private boolean hidden;
    private CharSequence title;
    private boolean enabled;
    private String url;
    private int sortOrder;
    private int updateFlag;

    public String getId() {
        return id;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }
}
